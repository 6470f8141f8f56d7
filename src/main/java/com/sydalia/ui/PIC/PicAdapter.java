/*
 * Backs the picture grid. Index 0 is a fixed camera entry, followed by the local files found at
 * construction and then any entries fetched from a remote listing. localCount marks where the
 * local part ends, so each new listing replaces only the remote tail. The same list goes to
 * MyImageSwitcher through UiUtils.objects, and a copy goes to ThumbnailLoader, whose writes to the
 * shared PicItem objects fill in missing thumbnails. The mode field switches between normal and
 * check mode; getView reads it to show or hide checkboxes.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.FileItem;
import com.sydalia.ui.file.ListingCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 *the adapter of the picture grid, item click response
 *the three different situation:
 *1. click #1 item, the camera would be opened
 *2.click #2 - #n item, a image switcher would be popup, and preview photo.
 *3.long click an item, check mode is switched on or off.
 */
public final class PicAdapter       extends BaseAdapter
									implements 	AdapterView.OnItemClickListener,
												AdapterView.OnItemLongClickListener {

	/**
	 * Must be an Activity, because onItemClick and ThumbnailLoader cast it to one.
	 */
	Context context;
	
	/**
	 * Output path of the most recent camera request.
	 */
	String pendingPath;
	
	/**
	 * Placeholder drawn for any item whose thumbnail is still null.
	 */
	Bitmap defaultThumb;
	
	/**
	 * The latest loader thread. A new one replaces it after each completed listing.
	 */
	ThumbnailLoader loaderThread;
	
	enum ActionMode2 { ACTION_CHECK, ACTION_NORML };
	
	public ActionMode2 mode = ActionMode2.ACTION_NORML;
	
	/**
	 * Holds PicItem objects typed as Object. Entry 0 is always the camera item.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();

	/**
	 * List size after the camera item and the local files are added. Remote entries start at this
	 * index.
	 */
	private int localCount;

    public PicAdapter(Context context) {
        this.context = context;
        
    	defaultThumb = UiUtils.decodeRawResourceScaled(context, R.drawable.hanicon_pic);
        
        PicItem camItem = new PicItem();
        camItem.thumbnail = UiUtils.decodeRawResourceScaled(context, R.drawable.action);
        camItem.path = "~Camera";
        camItem.name = "Camera";
        items.add(camItem);
        
        FilenameFilter filter = new FilenameFilter() {
			@Override
			public final boolean accept(File directory, String fileName) {
				// The match is case-sensitive and needs no dot: "a.jpg" and "xjpg" pass, "a.JPG"
				// does not.
				return fileName.endsWith("jpg");
			}
        };  
        
        String dir = UiUtils.getPicDirectory();
        
        // listFiles returns null when the directory is missing or unreadable, so that case simply
        // adds no local items.
        File[] files = new File(dir).listFiles(filter);
        if (files != null) {
            for (int i = 0; i  < files.length; i++) {
                File picFile = files[i];
                PicItem item = new PicItem();
                item.name = picFile.getName();
                item.path = picFile.getAbsolutePath();
                // Local thumbnails are decoded here in the constructor, so construction time grows
                // with the number of files.
                item.thumbnail = UiUtils.decodeFileScaled(picFile, 100);
                items.add(item);
            }
        }
        localCount = items.size();

    }

	@Override
	public final boolean onItemLongClick(
			AdapterView<?> parent, View view, int position, long id) {
	        // A long press toggles the mode. Entering check mode ticks the pressed cell, and
	        // notifyDataSetChanged rebinds every cell so checkboxes appear or disappear.
	        if (mode == ActionMode2.ACTION_NORML) {
	        	mode = ActionMode2.ACTION_CHECK;
	        	// The cast holds because getView always returns a ViewHolder.
	        	ViewHolder holder = (ViewHolder)view;
	        	holder.checkBox.setChecked(true);
	        	notifyDataSetChanged();
	        } else if (mode == ActionMode2.ACTION_CHECK) {
	        	mode = ActionMode2.ACTION_NORML;
	        	notifyDataSetChanged();
	        }
	        return true;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In check mode a click only flips the checkbox. ViewHolder makes the checkbox itself
        // unclickable, so this is the path that toggles it.
        if (mode == ActionMode2.ACTION_CHECK) {
            ViewHolder holder = (ViewHolder)view;
            CheckBox checkBox = holder.checkBox;
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }

            return;
        }

		if (position == 0) {
			// The file is named after the current local time, to the second.
			String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".jpg";
			String directory = UiUtils.getPicDirectory();
            File file = new File(directory);
            if (!file.exists()) {
                // The directory is created first so the camera app has somewhere to write the
                // output file.
                file.mkdirs();
            }
            
			String path = directory + "/" + fileName;
			File out = new File(path);
			pendingPath = path;
			Uri uri = Uri.fromFile(out);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			
			((Activity)context).startActivityForResult(intent, 1);


            // After the camera starts, a remote listing is requested. fetchListing fills results,
            // and onComplete reads from it.
            FileInfo fileInfo = new FileInfo();
            fileInfo.path = "/xyl-test/pic";

            FileItem directoryItem = new FileItem(FileItem.FileType.HTTP_FILE, fileInfo);

            final ArrayList results = new ArrayList();

            directoryItem.fetchListing(new ListingCallback() {

                @Override
                public final void onComplete() {
                    final ArrayList<PicItem> fetched = new ArrayList<PicItem>();
                    // Conversion stops at the first entry that is not a FileInfo, and all later
                    // entries are dropped.
                    for (int i = 0; i < results.size(); i++) {
                        Object obj = results.get(i);
                        if (!(obj instanceof FileInfo)) {
                            break;
                        }

                        FileInfo fileInfo = (FileInfo)obj;

                        PicItem item = new PicItem();
                        item.name = fileInfo.name;
                        item.path = fileInfo.path;
                        fetched.add(item);
                    }

                    ((Activity)context).runOnUiThread(new Runnable() {

                        @Override
                        public final void run() {
                            // Removes the previous remote tail before appending the new batch, so
                            // repeated listings do not accumulate. Example: with localCount 4 and
                            // size 7, indices 4 to 6 are removed.
                            items.subList(localCount, items.size()).clear();
                            items.addAll(fetched);
                            PicAdapter.this.notifyDataSetChanged();

                            // Any earlier loader is interrupted before a new one starts, so only
                            // one thread fills thumbnails. It reads a copy, as the list changes here.
                            if (loaderThread != null) {
                                loaderThread.interrupt();
                            }
                            loaderThread = new ThumbnailLoader(new ArrayList<Object>(items), PicAdapter.this, context);
                            loaderThread.start();
                        }

                    });
                }

            }, results);

			
		} else {
			// Any other position opens the full-screen viewer.
			Intent intent = new Intent(context, MyImageSwitcher.class);
			// The live list is handed over through a static field. MyImageSwitcher reads it in
			// onCreate, so it must be set before startActivity.
			UiUtils.objects = items;
			context.startActivity(intent);
		}
	}

	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled cell is reused when the grid supplies one. New cells are 110dp wide and 125dp
		// tall: the 100dp image plus room for padding and the label.
		if (convertView == null) {
			viewHolder = new ViewHolder(context);
			int px100 = UiUtils.dpToPx(context, 100.0F);
			viewHolder.setLayoutParams(new AbsListView.LayoutParams(px100 + UiUtils.dpToPx(context, 10.0F),
					px100 + UiUtils.dpToPx(context, 25.0F),
					Gravity.CENTER));
		} else {
			viewHolder = (ViewHolder)convertView;
		}

		// The camera cell never shows a checkbox, in either mode.
		if (position == 0) {
			PicItem item = (PicItem)items.get(position);
			viewHolder.imageView.setImageBitmap(item.thumbnail);
			viewHolder.label.setText(item.name);
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			PicItem item = (PicItem)items.get(position);
			// Remote items have no thumbnail until ThumbnailLoader fills one in, so the
			// placeholder is shown until then.
			if (item.thumbnail == null) {
				viewHolder.imageView.setImageBitmap(defaultThumb);
			} else {
				viewHolder.imageView.setImageBitmap(item.thumbnail);
			}
			viewHolder.label.setText(item.name);
	        if (mode == ActionMode2.ACTION_CHECK) {
	        	viewHolder.checkBox.setVisibility(View.VISIBLE);
	        } else {
	        	viewHolder.checkBox.setVisibility(View.GONE);
	        }
		}
		return viewHolder;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The ID is the position, so it changes whenever the list before it changes.
		return position;
	}
}
