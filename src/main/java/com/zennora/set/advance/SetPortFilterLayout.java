/*
 * Builds a settings screen for port filtering: a checkbox that switches the filter on and a table
 * of port ranges, each row held as a "start,end" string. The constructor lays out the views and
 * starts a background GET that fills the table and the checkbox from the server's XML. Item clicks
 * open an edit/delete menu whose choices rewrite the table's rows in place. The apply button calls
 * initViews, which POSTs the checkbox state and the rows as ten from/to pairs. Network work runs
 * on plain threads, view changes are posted back through runOnUiThread, and a loader dialog is
 * shown while each request runs.
 */
package com.zennora.set.advance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pages.other.utils.ViewFactory;
import com.pages.other.utils.WdgLinearLayout;
import com.sydalia.session.HttpUtil;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.DeviceConfig;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.Main.Reloadable;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.common.MyTableSheet;

import java.lang.reflect.Field;
import java.util.ArrayList;

import n2018.util.ScreenInfo;

public class SetPortFilterLayout extends WdgLinearLayout implements
		AdapterView.OnItemClickListener, Reloadable {

	/**
	 * Font size in sp, shared by the table and by the labels and inputs of the edit dialog; the
	 * dialog also converts it to pixels to size its labels.
	 */
	int textSize = 15;

	/**
	 * Static, so every new instance overwrites the one value seen by all instances; it holds the
	 * caption text shown under the table.
	 */
	public static String portFilterHelp = null;

	CheckBox enableCheck;
	TextView helpLabel;
	MyTableSheet portTable;
	/**
	 * Set to the frame that holds the table and the help caption, so hiding it hides both while
	 * the filter is off.
	 */
	View filterContainer = null;

	/**
	 * Backing list handed to the table; the GET handler clears and refills it before asking the
	 * table to redraw.
	 */
	ArrayList<String> portList = null;

	/**
	 * Menu entries are added edit first and delete second, and the menu click handler relies on
	 * that order through the index it receives.
	 */
	private String editLabel = null;
	private String deleteLabel = null;

	public SetPortFilterLayout(final Context context) {
		super(context);

		editLabel = DeviceConfig
				.getString2(context, R.string.portfiltersetting_edit);
		deleteLabel = DeviceConfig.getString2(context,
				R.string.portfiltersetting_delete);
		portFilterHelp = DeviceConfig.getString2(context,
				R.string.portfiltersetting_enableipfilter_help);

		final ScreenInfo s = ScreenInfo.get(context);

		enableCheck = ViewFactory.addCheckBoxRow(scrollContent,
				context.getString(R.string.portfiltersetting_enableportfilter),
				context.getString(R.string.portfiltersetting_warning));
		// The listener can fire before the table and frame below are built, so it only changes
		// visibility once portTable exists.
		enableCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (portTable != null) {
							if (enableCheck.isChecked())
								filterContainer.setVisibility(View.VISIBLE);
							else
								filterContainer.setVisibility(View.GONE);
						}

					}
				});

		final LinearLayout frame = new LinearLayout(context);
		frame.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams frameParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		frameParam.topMargin = s.margin;

		scrollContent.addView(frame, frameParam);
		filterContainer = frame;

		final LinearLayout inner_box = new LinearLayout(context);

		inner_box.setOrientation(LinearLayout.VERTICAL);
		inner_box.setPadding(s.padding, 0, s.padding, 0);

		final LinearLayout.LayoutParams boxP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		frame.addView(inner_box, boxP);

		portList = new ArrayList<String>();

		portTable = new MyTableSheet(context, textSize, portList);

		final LinearLayout.LayoutParams portTableP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		portTableP.topMargin = s.margin;

		inner_box.addView(portTable, portTableP);

		helpLabel = ViewFactory.addCaption(frame, portFilterHelp);

		ViewFactory.addButton(bottomContainer,
				context.getString(R.string.apply)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						initViews();
					}
				});

		// Any loader still showing is stopped before a new one is started for the initial fetch.
		DialogHelper.stopLoader();
		this.getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(this.getContext());

		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = null;

				// Joins the server URL and the page name with exactly one slash, whether or not
				// the base URL ends in "/".
				if (MainActivity.getServerUrl().endsWith("/"))
					url = MainActivity.getServerUrl() + "mark_set_port.w.xml";
				else
					url = MainActivity.getServerUrl() + "/mark_set_port.w.xml";

				final HttpUtil.HttpResult result = HttpUtil.httpGet(url);

				boolean dataValid = false;

				// A status code of 0 is treated as a successful request; any other code falls
				// through to the toast and the failure broadcast below.
				if (result.statusCode == 0) {
					final String page = result.body;

					// The reply counts as valid only if all four tags appear; otherwise nothing is
					// parsed and the login-page check below decides what happens.
					if (result.body.indexOf("<dsc>") != -1
							&& result.body.indexOf("<enable>") != -1
							&& result.body.indexOf("<port_filter>") != -1
							&& result.body.indexOf("<port>") != -1) {

						// The enable value is read here on the worker thread and captured by the
						// UI runnable, which tests it against "0".
						final String enable = UiUtils.extractXmlValue(
								result.body, "<enable>", "</enable>");

						dataValid = true;

						final TitleContextHolder holder = new TitleContextHolder();
						holder.title = page;

						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								portList.clear();

								// Ends only when the helper returns null, so each call must yield
								// the next <port> value from the holder's text. Values of "-" are
								// empty slots and are skipped.
								while (true) {
									String port = UiUtils
											.extractBetweenTags(holder,
													"<port>", "</port>");
									if (port == null)
										break;

									if (!port.equals("-"))
										portList.add(port);
								}

								// When fewer than ten rules came back, one "xx-kk" placeholder row
								// is appended; initViews later sends that row as an empty pair.
								if (portList.size() < 10)
									portList.add("xx-kk");

								// Only the exact string "0" turns the filter off; any other enable
								// value checks the box and shows the table.
								if (enable.equals("0")) {
									enableCheck.setChecked(false);
									filterContainer.setVisibility(View.GONE);
								} else {
									enableCheck.setChecked(true);
									filterContainer.setVisibility(View.VISIBLE);
								}

								portTable.refreshRows();
							}
						});
					}

					// A reply that failed the tag check but is a login page means the session is
					// gone, so the auth-lost broadcast is sent instead of stopping the loader.
					if (dataValid == false && UiUtils.isLoginPage(page)) {
						final Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
					} else {
						try {
							// The half-second pause runs on the worker thread, so the loader is
							// stopped only after the parsing runnable posted above has been queued
							// first.
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}

						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										DialogHelper.stopLoader();
									}
								});

					}

				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.stopLoader();

							Toast.makeText(
									getContext(),
									R.string.getting_data_failed,
									Toast.LENGTH_SHORT).show();

							Intent intent = new Intent();
							intent.setAction("com.sydalia.fail.get.data");
							getContext().sendBroadcast(intent);

						}
					});
				}
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posT,
			long arg3) {
		int pos = posT;

		// Position 0 opens no menu; every other position is shifted down by one to index the
		// table's rows, so a click at position 3 edits or deletes rows.get(2).
		if (pos == 0)
			return;

		pos -= 1;

		final int position = pos;

		ArrayList<String> menuItems = new ArrayList<String>();
		menuItems.add(editLabel);
		menuItems.add(deleteLabel);

		// Wraps the context in the custom alert style so the edit/delete menu is themed.
		Context ctx = new ContextThemeWrapper(getContext(),
				R.style.AlertDialogCustom);
		new AlertDialog.Builder(ctx)
				.setItems(menuItems.toArray(new String[] {}),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the edit entry; any other index takes the delete
								// branch.
								if (which == 0) {
									final int margin = UiUtils.dpToPx(
											getContext(), 5f);

									Paint p = new Paint();
									p.setTextSize(UiUtils.spToPx(
											getContext(),
											SetPortFilterLayout.this.textSize));
									// Pixel width of the sample text at the table's font size;
									// both labels get this fixed width, so the two inputs line up.
									int txtLen = (int) p
											.measureText("START PORT  ");

									LinearLayout layout = new LinearLayout(
											getContext());
									UiUtils.applyMatchWidthWrapHeightParams(layout);
									layout.setOrientation(LinearLayout.VERTICAL);

									// Rows are stored one per rule as "start,end" at index pos.
									String[] pair = portTable.rows.get(position).split(",");
									// A row without a comma yields a one-element array, so the end
									// value falls back to "-". Both "-" values become empty text,
									// so a deleted row "-" opens with two empty boxes, while
									// "80,90" opens with 80 and 90.
									String sp = pair[0];
									String ep = pair.length > 1 ? pair[1] : "-";

									if (sp.equals("-"))
										sp = "";

									if (ep.equals("-"))
										ep = "";

									LinearLayout startFrame = new LinearLayout(
											getContext());
									LinearLayout.LayoutParams lp = UiUtils
											.applyMatchWidthWrapHeightParams(startFrame);
									lp.setMargins(margin, margin, margin,
											margin);
									layout.addView(startFrame);

									TextView startLabel = new TextView(
											getContext());
									startLabel
											.setText(getContext()
													.getResources()
													.getString(
															R.string.portfiltersetting_startport));

									startLabel
											.setTextSize(SetPortFilterLayout.this.textSize);
									UiUtils.applyFixedWidthParams(startLabel,
											txtLen);
									startFrame.addView(startLabel);

									final EditText startInput = new EditText(
											getContext());
									InputFilter[] filterArray = new InputFilter[1];
									filterArray[0] = new InputFilter.LengthFilter(
											6);
									startInput.setFilters(filterArray);

									startInput
											.setTextSize(SetPortFilterLayout.this.textSize);
									// Only digits can be typed.
									startInput.setInputType(InputType.TYPE_CLASS_NUMBER);
									startInput
											.setImeOptions(EditorInfo.IME_ACTION_NEXT);
									// The start box gets a 6-character length filter just above,
									// and then this helper with a limit of 5.
									UiUtils.setMaxLength(startInput, 5);
									startInput.setText(sp);

									UiUtils.applyMatchWidthWrapHeightParams(startInput);
									startFrame.addView(startInput);

									LinearLayout endFrame = new LinearLayout(
											getContext());
									LinearLayout.LayoutParams lp2 = UiUtils
											.applyMatchWidthWrapHeightParams(endFrame);
									lp2.setMargins(margin, margin, margin,
											margin);

									layout.addView(endFrame);

									TextView endLabel = new TextView(
											getContext());
									endLabel.setText(getContext()
											.getResources()
											.getString(
													R.string.portfiltersetting_endport));

									endLabel.setTextSize(SetPortFilterLayout.this.textSize);
									UiUtils.applyFixedWidthParams(endLabel,
											txtLen);
									endFrame.addView(endLabel);

									final EditText endInput = new EditText(getContext());
									endInput.setTextSize(SetPortFilterLayout.this.textSize);
									endInput.setInputType(InputType.TYPE_CLASS_NUMBER);
									endInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
									UiUtils.setMaxLength(endInput, 5);
									endInput.setText(ep);

									UiUtils.applyMatchWidthWrapHeightParams(endInput);
									endFrame.addView(endInput);

									AlertDialog dia = new AlertDialog.Builder(
											getContext())
											.setView(layout)
											.setPositiveButton(
													getContext()
															.getResources()
															.getString(
																	R.string.confirm),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															String startStr = startInput
																	.getText()
																	.toString();
															String endStr = endInput
																	.getText()
																	.toString();

															boolean valOk = true;

															// Integer.valueOf throws on empty or non-numeric
															// text, so a blank box lands in the catch block and
															// shows the generic input-error toast.
															try {
																int s = Integer
																		.valueOf(startStr);
																int e = Integer
																		.valueOf(endStr);

																// Checks run in this order and only the first
																// failure is reported: start 100 with end 50 gives
																// the start-bigger-than-end warning, and start 70000
																// with end 80000 passes that check but fails the
																// start range check.
																if (e < s) {
																	valOk = false;

																	Toast.makeText(
																			getContext(),
																			getContext()
																					.getResources()
																					.getString(
																							R.string.portfiltersetting_portinput_startbiggerthanendwarning),
																			Toast.LENGTH_SHORT)
																			.show();
																} else if (s > 65535) {
																	valOk = false;

																	Toast.makeText(
																			getContext(),
																			getContext()
																					.getResources()
																					.getString(
																							R.string.portfiltersetting_portinput_startinputinvalidwarning),
																			Toast.LENGTH_SHORT)
																			.show();
																} else if (e > 65535) {
																	// The end-range failure reuses the same warning
																	// string as the start-range failure.
																	valOk = false;

																	Toast.makeText(
																			getContext(),
																			getContext()
																					.getResources()
																					.getString(
																							R.string.portfiltersetting_portinput_startinputinvalidwarning),
																			Toast.LENGTH_SHORT)
																			.show();
																}
															} catch (Exception e) {
																e.printStackTrace();
																valOk = false;

																Toast.makeText(
																		getContext(),
																		getContext()
																				.getResources()
																				.getString(
																						R.string.portfiltersetting_portinput_errorinput),
																		Toast.LENGTH_SHORT)
																		.show();
															}
															// The dialog's internal "mShowing" flag decides whether it
															// closes after the click; clearing it keeps it open.
															if (!valOk) {
																try {
																	Field field = dialog
																			.getClass()
																			.getSuperclass()
																			.getDeclaredField(
																					"mShowing");
																	field.setAccessible(true);
																	field.set(dialog,
																			false);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															} else {
																// The flag is set back to true on success so the
																// dialog closes after a valid entry, even if an
																// earlier confirm had left it open.
																try {
																	Field field = dialog
																			.getClass()
																			.getSuperclass()
																			.getDeclaredField(
																					"mShowing");
																	field.setAccessible(true);
																	field.set(dialog,
																			true);
																} catch (Exception e) {
																	e.printStackTrace();
																}

																// Replaces the rule's row in place as "start,end".
																portTable.rows.set(position,
																		startStr + "," + endStr);
																// Rebuilds the table's adapter so the edited row is
																// shown at once; nothing is sent to the server until
																// apply.
																portTable.initAdapter();
															}
														}
													})
											.setNegativeButton(
													getContext()
															.getResources()
															.getString(
																	R.string.cancel),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Cancel restores the flag so the dialog can close,
															// even after a failed confirm had cleared it.
															try {
																Field field = dialog
																		.getClass()
																		.getSuperclass()
																		.getDeclaredField(
																				"mShowing");
																field.setAccessible(true);
																field.set(dialog,
																		true);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													})
											.create();

									dia.setTitle(getContext().getResources()
											.getString(R.string.portfiltersetting_pleaseenterport));

									dia.show();
								} else {
									// Deleting writes "-" into the rule's row instead of removing
									// it. This keeps the row count and the indexing of the
									// other rules unchanged.
									portTable.rows.set(position, "-");
									portTable.initAdapter();
								}
							}
						}).create().show();

	}

	@Override
	public final void refresh() {

	}

	/**
	 * Called by the apply button; it sends the current checkbox and table state to the server and
	 * reports the outcome on the UI thread.
	 */
	public final void initViews() {
		this.getContext().getString(R.string.please_wait);
		DialogHelper.startLoaderCancelled(this.getContext());

		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = null;
				StringBuffer ds = new StringBuffer();

				if (MainActivity.getServerUrl().endsWith("/"))
					url = MainActivity.getServerUrl() + "wxml/set_port.xml";
				else
					url = MainActivity.getServerUrl() + "/wxml/set_port.xml";

				// The filter mode is taken from the checkbox, 1 when checked and 0 when not,
				// regardless of which rows are present.
				if (enableCheck.isChecked())
					HttpUtil.appendParam(ds, "mode", "1");
				else
					HttpUtil.appendParam(ds, "mode", "0");

				ArrayList<String> datas = portTable.rows;
				// Exactly ten from/to pairs are always sent, from0/to0 to from9/to9. Slots past
				// the end of the list are sent empty.
				for (int i = 0; i < 10; i++) {
					if (i < datas.size()) {
						// Worked case: rows ["80,90", "-", "xx-kk"] send from0=80 and to0=90;
						// from1/to1 and from2/to2 are empty; slots 3 to 9 are empty because the
						// list has ended.
						String[] p = datas.get(i).split(",");
						String s, t;

						// The placeholder row and any row without a comma are sent as an empty pair.
						if (datas.get(i).equals("xx-kk") || p.length < 2) {
							s = "";
							t = "";
						} else {
							s = p[0];
							t = p[1];
						}

						HttpUtil.appendUrlParam(ds, "from" + i, s);
						HttpUtil.appendUrlParam(ds, "to" + i, t);
					} else {
						HttpUtil.appendUrlParam(ds, "from" + i, "");
						HttpUtil.appendUrlParam(ds, "to" + i, "");
					}
				}

				final HttpUtil.HttpResult result = HttpUtil.httpPost(url,
						ds.toString());

				if (result.statusCode == 0) {

					final String page = result.body;

					// A login page in place of the reply is shown as lost authentication. The
					// toast and loader stop go to the UI thread, and the broadcast is sent from
					// this worker thread.
					if (UiUtils.isLoginPage(page)) {
						((Activity) getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getContext(),
										R.string.auth_lost,
										Toast.LENGTH_SHORT).show();

								DialogHelper.stopLoader();
							}
						});

						final Intent intent = new Intent();
						intent.setAction("com.sydalia.webserver.auth.lost");
						getContext().sendBroadcast(intent);
					} else {

						final boolean ok;
						// Success needs "<enable>1</enable>" in the reply and no ">0<" anywhere in
						// it, so a reply that also has "<x>0</x>" counts as failed.
						if (page.indexOf("<enable>1</enable>") != -1) {
							ok = page.indexOf(">0<") == -1;
						} else {
							// With no enable tag at all the reply is treated as unreadable and
							// reported through the shared failure helper; an enable tag with any
							// value other than 1 means failure.
							if (UiUtils.extractXmlTagValue(page, "enable") == null) {
								HttpUtil.showGetDataFailure(getContext());
								return;
							}
							ok = false;
						}

						((Activity) getContext())
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (ok) {
											Toast.makeText(
													getContext(),
													R.string.operation_succeeds,
													Toast.LENGTH_SHORT)
													.show();

											((Activity) 
											getContext()).finish();
										} else {
											Toast.makeText(
													getContext(),
													R.string.operation_failed,
													Toast.LENGTH_SHORT)
													.show();
										}

										DialogHelper.stopLoader();
									}
								});
					}
				} else {
					// A non-zero status code goes to the same failure helper used for a reply
					// without an enable tag.
					HttpUtil.showGetDataFailure(getContext());
				}

			}
		}).start();

	}
}
