/*
 * Renders file entries with the file_browse_item_imi row layout, reusing recycled rows and letting
 * each FileListItem_Imi row bind its own entry.
 */
package com.sydalia.ui.file.imi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sydalia.cn.nubia.m3z.R;

import java.util.List;

import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListModel;

public final class ImiFileListAdapter extends net.melbeZo.fexplorer.FileListAdapter {

    public ImiFileListAdapter(Context context, List<FileItem> fileList,
                                   FileListModel hub, FileIconHelper iconHelper) {
        super(context, R.layout.file_browse_item_imi, fileList, hub, iconHelper);
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView " + position + " " + convertView);
        View v;
        // A new row is inflated only when the list view has no recycled row to pass in.
        if (convertView == null) {
            v = inflater.inflate(R.layout.file_browse_item_imi, parent, false);
        } else {
            v = convertView;
        }

        // The cast requires the root of file_browse_item_imi to be a FileListItem_Imi; rows
        // recycled from this adapter always are.
        FileListItem_Imi ei = (FileListItem_Imi) v;
        FileItem entry = source.getFileAt(position);
        FileListModel setting = source;
        FileIconHelper iconMap = iconMapper;
        // Each row takes the entry from source.getFileAt(position) and also receives source
        // itself.
        ei.bindItem(entry, source);
        return v;
    }
}
