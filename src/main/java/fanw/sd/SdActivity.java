package fanw.sd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.RouterClient;

import fanw.sd.adapter.FileRecordAdapter;
import fanw.sd.adapter.LocalFileAdapter;
import fanw.sd.model.FileItem;
import fanw.sd.model.LocalFileInfo;
import fanw.sd.progress.ProgressListener;
import fanw.sd.progress.ProgressRequestBody;
import fanw.sd.util.BoltApi;
import fanw.sd.widget.InputDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import n2018.activity.SN2018BaseActivity;
import n2018.activity.login.SLogin;
import n2018.dialog.preset.ConfirmDialog;
import n2018.util.FileDeleter;
import n2018.util.Logger;
import n2018.widget.menu.MenuPopup;
import net.melbeZo.fexplorer.EntryConverter;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Wi-Fi disk of the n2018 home: the router's SD card. Lists a folder (or a search, or all files of
 * a kind), opens folders, pictures and files, and makes folders, renames, deletes and uploads;
 * "More" opens the menu, a long press or "Select" the edit mode.
 */
public class SdActivity extends SN2018BaseActivity {
	static final int REQ_LOGIN = 1;
	static final int REQ_SEARCH = 2;
	/** The search screen's result codes for the kinds, and the listing filter of each. */
	static final int[][] KIND_FILTERS = {{8, 8}, {2, 2}, {4, 4}, {100, 1}, {16, 16}};
	/**
	 * Same order as KIND_FILTERS: title i goes with row i.
	 */
	static final int[] KIND_TITLES = {R.string.fanw_sd_all_documents, R.string.fanw_sd_all_audios,
			R.string.fanw_sd_all_videos, R.string.fanw_sd_all_images, R.string.fanw_sd_all_packages};

	private boolean isLogined;
	Handler handler;
	/** The folder listed, ending in "/". */
	String currentPath = "/";
	/** The listing filter: 255 the folder's entries, another value the card's files of those kinds. */
	int filter = 255;
	/** When set, the card's files whose names hold it are listed instead. */
	String searchText;
	ArrayList<FileItem> items = new ArrayList<FileItem>();
	FileRecordAdapter adapter;
	ListView listView;
	TextView pathView;
	View editBar;
	View uploadBar;
	TextView uploadText;
	ProgressBar uploadProgress;
	MenuPopup menuPopup;
	InputDialog inputDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		setTitleRes(R.string.title_wifi_disk);
		setTitleBarType(3);
		isLogined = getIntent().getBooleanExtra("is_logined", false);
		addPage(R.layout.fanw_sd_main, true);
		View page = getPageView();
		pathView = (TextView) page.findViewById(R.id.sd_path);
		listView = (ListView) page.findViewById(R.id.sd_list);
		editBar = page.findViewById(R.id.sd_edit_bar);
		uploadBar = page.findViewById(R.id.sd_upload_bar);
		uploadText = (TextView) page.findViewById(R.id.sd_upload_text);
		uploadProgress = (ProgressBar) page.findViewById(R.id.sd_upload_progress);
		adapter = new FileRecordAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles the row's check instead of opening it.
				if (adapter.editMode) {
					adapter.toggleSelection(items, position);
				} else {
					open(items.get(position));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press enters edit mode and checks the pressed row in one step.
				setEditMode(true);
				adapter.toggleSelection(items, position);
				return true;
			}
		});
		page.findViewById(R.id.sd_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(activity, searchViewActivity.class), REQ_SEARCH);
			}
		});
		page.findViewById(R.id.sd_rename).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<FileItem> checked = checkedItems();
				// Renaming needs exactly one checked entry. None or several give the tip instead.
				if (checked.size() == 1) {
					askRename(checked.get(0));
				} else {
					showLongToast(R.string.info_file_rename_tips);
				}
			}
		});
		page.findViewById(R.id.sd_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askDelete(checkedItems());
			}
		});
		page.findViewById(R.id.sd_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditMode(false);
			}
		});
		menuPopup = new MenuPopup(this);
		menuPopup.setAnchor(findViewById(R.id.btnRight));
		menuPopup.setItemListener(new MenuPopup.ItemListener() {
			@Override
			public void onItemSelected(int index) {
				// The indices follow the order of the menu's entries.
				if (index == 0) {
					askNewFolder();
				} else if (index == 1) {
					pickUploads();
				} else if (index == 2) {
					setEditMode(true);
				} else if (index == 3) {
					launchActivity(SSdAbout.class);
				}
			}
		});
		setOnTitleBarListener(new TitleBarListener() {
			@Override
			public void onBackClick() {
			}

			@Override
			public void onRightClick() {
				menuPopup.showMenu();
			}
		});
		// Logged in, the wait view shows at once. Otherwise the login screen comes first, and its
		// REQ_LOGIN answer decides.
		if (isLogined) {
			showWaitView();
		} else {
			launchAutoInActivityForResult(SLogin.class, REQ_LOGIN);
		}
	}

	@Override protected final void onHeatServiceConnected() { }
	@Override public final View[] getTouchableViews() { return null; }
	@Override public final EditText[] getEditTexts() { return null; }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_LOGIN) {
			if (resultCode == RESULT_OK) {
				isLogined = true;
				reload();
			} else {
				// A refused or cancelled login closes the page, since nothing can be listed
				// without it.
				finishPage();
			}
		} else if (requestCode == REQ_SEARCH) {
			// Code 1000 carries a name to search. It matches no kind code, so the loop below does
			// not reload again.
			if (resultCode == 1000 && data != null && data.getStringExtra("search_name") != null) {
				searchText = data.getStringExtra("search_name");
				filter = 255;
				pathView.setText(getString(R.string.fanw_sd_search_result, searchText));
				reload();
			}
			// Codes 8, 2, 4, 100 and 16 pick a kind. Images come back as 100 but are listed with
			// filter 1. A code matching none, such as a cancel, changes nothing.
			for (int i = 0; i < KIND_FILTERS.length; i++) {
				if (resultCode == KIND_FILTERS[i][0]) {
					searchText = null;
					filter = KIND_FILTERS[i][1];
					pathView.setText(KIND_TITLES[i]);
					reload();
				}
			}
		}
	}

	/** Back leaves the edit mode, then a search or a kind, then goes up a folder, then closes. */
	@Override
	public void onBackPressed() {
		if (adapter.editMode) {
			setEditMode(false);
		} else if (searchText != null || filter != 255) {
			// Returns to the folder that was open before the search or kind, without going up.
			openFolder(currentPath);
		} else if (!currentPath.equals("/")) {
			// Example: "/a/b/" becomes "/a/b", and cutting after its last "/" gives "/a/".
			String parent = currentPath.substring(0, currentPath.length() - 1);
			openFolder(parent.substring(0, parent.lastIndexOf('/') + 1));
		} else {
			finishPage();
		}
	}

	/**
	 * path must end in "/", since names are appended to it and onBackPressed relies on the slash.
	 */
	void openFolder(String path) {
		currentPath = path;
		searchText = null;
		filter = 255;
		pathView.setText(path);
		reload();
	}

	/** Lists again, with the wait view (at most one) shown until the answer. */
	void reload() {
		hideStatusViews();
		showWaitView();
	}

	/** Lists what is chosen (folder, search or kind), every page of 100, on a worker thread. */
	@Override
	public void onRetry() {
		// Copied before the thread starts, so a later change of folder, search or kind does not
		// alter this fetch midway.
		final String path = currentPath;
		final String search = searchText;
		final int kinds = filter;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<FileItem> found = new ArrayList<FileItem>();
				final String[] body = new String[1];
				// Pages are fetched while each one comes back full. Example: 230 entries take
				// pages 0, 1 and 2, with 100, 100 and 30; the short page ends the loop.
				int count = 100;
				for (int page = 0; count == 100; page++) {
					Map<String, String> form = new HashMap<String, String>();
					form.put("path", search == null ? path : "/");
					form.put("page", String.valueOf(page));
					if (search == null) {
						form.put("filter", String.valueOf(kinds));
					} else {
						form.put("search", search);
					}
					body[0] = null;
					// body[0] is read right after this call, so this relies on requestPost calling
					// back before it returns.
					RouterClient.requestPost(search == null ? "wxml/sd_show_curr.xml" : "wxml/sd_show_search.xml", form,
							new ResponseCallback() {
								@Override
								public void onResponse(int status, String text) {
									// Any status other than 200 counts as no answer.
									body[0] = status == 200 ? text : null;
								}
							});
					// A missing or unparsable page stops the loop. Entries from earlier pages are
					// kept.
					FileInfo[] infos = body[0] == null ? null : UiUtils.parseFileList(body[0]);
					if (infos == null) {
						break;
					}
					count = infos.length;
					for (FileInfo info : infos) {
						if (info != null) {
							FileItem item = new FileItem();
							item.path = info.path;
							item.name = info.name;
							// open() treats a size of "-1" as a folder.
							item.size = String.valueOf(info.length);
							found.add(item);
						}
					}
				}
				// An empty listing still counts as success when the last answer holds "<init>".
				// Any entries found at all also mean success.
				final boolean failed = found.isEmpty() && (body[0] == null || !body[0].contains("<init>"));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failure whose answer is a login page goes to login. Its REQ_LOGIN
						// result then lists again or closes the page.
						if (failed && body[0] != null && (UiUtils.isSdLoginPage(body[0]) || UiUtils.isLoginPage(body[0]))) {
							Logger.log("SD card needs a login");
							launchAutoInActivityForResult(SLogin.class, REQ_LOGIN);
						} else if (failed) {
							showRetryView();
						} else {
							hideStatusViews();
							// items is only replaced here, on the UI thread, so the list handlers
							// always see a whole listing.
							items = found;
							adapter.setData(found);
							editBar.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	void setEditMode(boolean edit) {
		adapter.setData(items);
		adapter.editMode = edit;
		adapter.notifyDataSetChanged();
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
	}

	/**
	 * Positions in checkedStates match indices in items. A position with no entry counts as
	 * unchecked.
	 */
	List<FileItem> checkedItems() {
		List<FileItem> checked = new ArrayList<FileItem>();
		for (int i = 0; i < items.size(); i++) {
			if (Boolean.TRUE.equals(adapter.checkedStates.get(i))) {
				checked.add(items.get(i));
			}
		}
		return checked;
	}

	/** A folder opens in the list, a picture in the picture viewer with the others listed, another file in an app. */
	void open(FileItem item) {
		if (item.size.equals("-1")) {
			// The added "/" keeps the rule that currentPath ends in a slash.
			openFolder(item.path + item.name + "/");
		} else if (BoltApi.getFileType(item.name) == 2) {
			ArrayList<String> paths = new ArrayList<String>();
			int index = 0;
			// index counts only pictures. Example: items [folder, a.jpg, b.txt, c.png] and a tap
			// on c.png give paths [a.jpg, c.png] and index 1.
			for (FileItem other : items) {
				if (!other.size.equals("-1") && BoltApi.getFileType(other.name) == 2) {
					if (other == item) {
						index = paths.size();
					}
					paths.add(other.path + other.name);
				}
			}
			Intent intent = new Intent(this, showPicturesActivity.class);
			intent.putStringArrayListExtra("paths", paths);
			intent.putExtra("index", index);
			startActivity(intent);
		} else {
			String ext = EntryConverter.getExtension(item.name).toLowerCase(Locale.ENGLISH);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			Intent view = new Intent(Intent.ACTION_VIEW);
			// Uri.encode keeps "/" so the path stays a path. Example: "/DCIM/my pic.jpg" becomes
			// sdUrl + "/DCIM/my%20pic.jpg".
			view.setDataAndType(Uri.parse(BoltApi.sdUrl + Uri.encode(item.path + item.name, "/")), type == null ? "*/*" : type);
			startActivity(Intent.createChooser(view, item.name));
		}
	}

	/** The input popup with a title and a starting text; the right button hands the text to the listener. */
	void askName(int title, String text, InputDialog.OnInputListener listener) {
		// At most one input popup is open; an earlier one is closed first.
		if (inputDialog != null) {
			inputDialog.dismiss();
		}
		inputDialog = new InputDialog(this);
		inputDialog.setButtonTexts(title, text, R.string.cancel, R.string.dialog_button_ok);
		inputDialog.setOnInputListener(listener);
		inputDialog.show(200);
	}

	void askNewFolder() {
		askName(R.string.title_new_folder, "", new InputDialog.OnInputListener() {
			@Override
			public void onInput(String name) {
				// inputDialog is the popup askName just made, since each ask replaces it.
				inputDialog.dismiss();
				Map<String, String> form = new HashMap<String, String>();
				form.put("path", currentPath);
				form.put("name", name.trim());
				change("wxml/sd_new.xml", form, "<new>1</new>");
			}
		});
	}

	void askRename(final FileItem item) {
		askName(R.string.title_rename, item.name, new InputDialog.OnInputListener() {
			@Override
			public void onInput(String name) {
				inputDialog.dismiss();
				Map<String, String> form = new HashMap<String, String>();
				form.put("path", item.path);
				form.put("old_name", item.name);
				form.put("new_name", name.trim());
				change("wxml/sd_rename.xml", form, "<rename>1</rename>");
			}
		});
	}

	/** Posts a change of the card; its answer holds success when it went through, "exist" when the name is taken. */
	void change(final String page, final Map<String, String> form, final String success) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] body = new String[1];
				RouterClient.requestPost(page, form, new ResponseCallback() {
					@Override
					public void onResponse(int status, String text) {
						body[0] = text;
					}
				});
				// The answer is read after requestPost returns, as in onRetry. No answer at all
				// gives the failure toast.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// success is checked before "exist", so an answer holding both counts as
						// done.
						if (body[0] != null && body[0].contains(success)) {
							showLongToast(R.string.operation_succeeds);
						} else if (body[0] != null && body[0].contains("<exist>1</exist>")) {
							showLongToast(R.string.toast_sd_rename_duplicate);
						} else {
							showLongToast(R.string.operation_failed);
						}
						// The list is read again whatever the outcome.
						reload();
					}
				});
			}
		}).start();
	}

	void askDelete(final List<FileItem> checked) {
		// With nothing checked, no dialog is shown.
		if (checked.isEmpty()) {
			return;
		}
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent(R.string.title_wifi_disk, R.string.info_sd_delete, R.string.cancel,
				R.string.dialog_right_button_delete_message_sms, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(checked);
					}
				});
		dialog.show();
	}

	/** Deletes one file after the other; the list is read again when the last one is answered. */
	void delete(final List<FileItem> checked) {
		// This counts answers, not successes. Example: 3 entries with 1 failing give one toast and
		// one reload, after the third answer.
		final int[] left = {checked.size()};
		FileDeleter.DeleteCallback callback = new FileDeleter.DeleteCallback() {
			@Override
			public void onSuccess() {
				done();
			}

			@Override
			public void onFailure() {
				showLongToast(R.string.operation_failed);
				done();
			}

			void done() {
				// This relies on deleteFile calling back exactly once per entry; otherwise the
				// reload never comes or comes early.
				if (--left[0] == 0) {
					reload();
				}
			}
		};
		FileDeleter deleter = new FileDeleter(this);
		for (FileItem item : checked) {
			deleter.deleteFile(item.path, item.name, callback);
		}
	}

	/** The phone's files (under its storage), checked in a list, are uploaded into the open folder. */
	void pickUploads() {
		final ArrayList<LocalFileInfo> files = new ArrayList<LocalFileInfo>();
		// Walks the whole storage tree before the dialog shows.
		collectLocalFiles(Environment.getExternalStorageDirectory(), files);
		final LocalFileAdapter localAdapter = new LocalFileAdapter(files, this);
		ListView list = new ListView(this);
		list.setAdapter(localAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				localAdapter.checkedStates.put(position, !localAdapter.checkedStates.get(position));
				localAdapter.notifyDataSetChanged();
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.fanw_sd_pick_upload).setView(list)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.title_upload_single, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ArrayList<File> chosen = new ArrayList<File>();
						for (int i = 0; i < files.size(); i++) {
							if (localAdapter.checkedStates.get(i)) {
								chosen.add(new File(files.get(i).filePath));
							}
						}
						// currentPath is read when the button is pressed, so the files go to the
						// folder open at that moment.
						upload(chosen, currentPath);
					}
				}).show();
	}

	/**
	 * Depth-first, in File sort order within each folder. A folder that cannot be listed gives
	 * null and is skipped.
	 */
	static void collectLocalFiles(File dir, ArrayList<LocalFileInfo> found) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				collectLocalFiles(f, found);
			} else {
				LocalFileInfo info = new LocalFileInfo();
				info.setFilePath(f.getPath());
				info.setFileName(f.getName());
				info.setFileSize(f.length());
				info.setFileType(BoltApi.getFileType(f.getName()));
				// sortIndex equals the entry's index in found.
				info.setSortIndex(found.size());
				found.add(info);
			}
		}
	}

	/** Sends each file to the router's upload port (multipart, "path" is "sd" and the folder), showing the progress. */
	void upload(final List<File> files, final String folder) {
		if (files.isEmpty()) {
			return;
		}
		uploadBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				OkHttpClient client = new OkHttpClient();
				String url = BoltApi.serverBaseUrl.substring(0, BoltApi.serverBaseUrl.length() - 1) + ":61726/upload";
				boolean ok = true;
				for (final File file : files) {
					RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
							.addFormDataPart("upload_file_id", "55555")
							.addFormDataPart("path", "sd" + folder)
							.addFormDataPart("files", file.getName(),
									RequestBody.create(MediaType.parse("application/octet-stream"), file))
							.build();
					ProgressRequestBody progressBody = new ProgressRequestBody(body, new ProgressListener() {
						@Override
						public void onProgress(long progress, long total, boolean done) {
							// Example: 512 of 2048 bytes gives 25. A total of 0 or less gives 0,
							// avoiding a division by zero.
							int percent = total > 0 ? (int) (progress * 100 / total) : 0;
							uploadProgress.setProgress(percent);
							uploadText.setText(getString(R.string.fanw_sd_uploading, file.getName(), percent));
						}
					});
					try {
						Response response = client.newCall(new Request.Builder().url(url).post(progressBody).build()).execute();
						// A file counts only with a 2xx status and a body holding "OK". One
						// failure makes the whole batch fail, yet the later files are still sent.
						ok &= response.isSuccessful() && response.body().string().contains("OK");
						response.close();
					} catch (Exception e) {
						Logger.warn("upload failed: " + e);
						ok = false;
					}
				}
				// Copied into a final for the inner Runnable.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						uploadBar.setVisibility(View.GONE);
						showLongToast(success ? R.string.uploadsuccess : R.string.operation_failed);
						reload();
					}
				});
			}
		}).start();
	}
}
