/*
 * Binds one row of the multi-select upload picker, where the checkbox is always shown and works
 * without any action mode. Each tap toggles the item through the list model and sets the activity
 * title to the selected-item count, so the row's context must be an Activity.
 */
package com.sydalia.ui.file.imi;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sydalia.cn.nubia.m3z.R;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileListModel;

public class FileListItem_MultiChoose extends FileListItem {

    public FileListItem_MultiChoose(Context context) {
        super(context);
    }

    public FileListItem_MultiChoose(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindItem(FileItem fileItem,
                               FileListModel listModel) {
        this.listModel = listModel;
        // When the model keeps selections by path, its answer overrides the item's own selected
        // flag.
        if (this.listModel.hasSelectionCache()) {
        	fileItem.selected = this.listModel.isPathSelected(fileItem.path);
        }
        ImageView checkbox = (ImageView)findViewById(R.id.file_checkbox);
        checkbox.setImageResource(fileItem.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
        // The tag lets the one shared listener find this row's item.
        checkbox.setTag(fileItem);
        
        findViewById(R.id.file_checkbox_area).setOnClickListener(checkboxListener);
        
        this.setSelected(fileItem.selected);
        EntryConverter.setText(this, R.id.file_name, fileItem.name);
        if (fileItem.directory) {
            // Directories show "-- --" in place of a size.
            EntryConverter.setText(this, R.id.file_size, "-- --");
        } else {
            EntryConverter.setText(this, R.id.file_size, EntryConverter.formatSize(fileItem.size));
        }
        ImageView imgView = (ImageView)findViewById(R.id.file_image);
        if (fileItem.directory){
            imgView.setImageResource(R.drawable.hanicon_directory);
        } else {
            FileIconHelper.setIconFor(fileItem, imgView);
        }
    }
    
    protected View.OnClickListener checkboxListener = new View.OnClickListener() {
		
    	@Override
    	public final void onClick(View v) {
            ImageView iv = (ImageView)(v.findViewById(R.id.file_checkbox));
            assert iv != null && iv.getTag() != null;
            FileItem itemData = (FileItem)iv.getTag();
            // The flag flips before updateSelection so the model sees the new state, and is
            // flipped back if refused.
            itemData.selected = !itemData.selected;
            // The title set afterwards uses the count after the toggle or revert, so it matches
            // the selection the model accepted.
            if (listModel.updateSelection(itemData)) {
                iv.setImageResource(itemData.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
            } else {
                // selection was refused, revert the flag
                itemData.selected = !itemData.selected;
            }
            ((Activity)context).setTitle(context.getString(R.string.value_multi_select_title, listModel.getSelectedItems().size()));
    	}
    };
}
