/*
 * Background thread that fills in missing thumbnails for a snapshot of picture items, skipping
 * index 0 and any item that already has one. Each file is opened through FileItem twice: once to
 * read only its dimensions, then again to decode a downsampled bitmap. Each decode is followed by
 * a notifyDataSetChanged posted to the UI thread. The snapshot holds the same PicItem objects as
 * the adapter's list, so thumbnails set here appear in the grid.
 */
package com.sydalia.ui.PIC;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.BaseAdapter;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileItem;

import java.io.InputStream;
import java.util.ArrayList;

public final class ThumbnailLoader extends Thread {

    /**
     * A copy of the adapter's list; its elements are shared with the adapter.
     */
    ArrayList<Object> items;

    /**
     * Must be an Activity, for runOnUiThread.
     */
    Context context;

    BaseAdapter adapter;

    public ThumbnailLoader(ArrayList<Object> items, BaseAdapter adapter, Context context) {
        this.items = items;
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final void run() {
        for (int i = 1; i < items.size(); i++) {
            // interrupted() also clears the flag. It is checked once per item, so a decode already
            // under way finishes first.
            if (interrupted()) {
                break;
            }

            PicItem item = (PicItem)items.get(i);
            if (item.thumbnail != null) {
                continue;
            }

            // The name is appended directly to the path, with no separator inserted.
            String path = item.path + item.name;

            FileItem fileItem = new FileItem(path);

            InputStream is = fileItem.openInputStream();
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This bounds-only pass fills in outWidth and outHeight without decoding any
                // pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch (Exception e) {

                }
                is = fileItem.openInputStream();
                int target = UiUtils.dpToPx(context, 50.0F);
                int sample = 1;
                // Picks the largest power of two that keeps both sides at or above target.
                // Example: a 4000x3000 image with target 150 px doubles through 2, 4 and 8 to 16,
                // then stops because 4000/32 = 125. The result decodes at 250x187.
                while (options.outWidth / (sample * 2) >= target
                        && options.outHeight / (sample * 2) >= target) {
                    sample *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                // If the reopen fails, the thumbnail stays null and the adapter keeps showing its
                // placeholder.
                item.thumbnail = is != null ? BitmapFactory.decodeStream(is, null, options) : null;

                ((Activity)context).runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        adapter.notifyDataSetChanged();
                    }

                });
            } else {
                continue;
            }

            try {
                is.close();
            } catch (Exception e) {

            }


        }
    }

}
