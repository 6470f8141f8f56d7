/*
 * Binds one file row in the browsing list and handles taps on its checkbox area. bindItem copies
 * selection from the list model's cache, shows the checkbox only while an action mode runs and
 * never in Pick view, then fills in name, size and icon. The checkbox tag carries the FileItem for
 * the shared listener. A tap toggles the item through the model, then updates the rename action
 * and the action mode title from the new selection count.
 */
package com.sydalia.ui.file.imi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.sydalia.cn.nubia.m3z.R;

import net.melbeZo.fexplorer.EntryConverter;
import net.melbeZo.fexplorer.FileIconHelper;
import net.melbeZo.fexplorer.FileItem;
import net.melbeZo.fexplorer.FileListItem;
import net.melbeZo.fexplorer.FileListModel;

public class FileListItem_Imi extends FileListItem {

    public FileListItem_Imi(Context context) {
        super(context);
    }

    public FileListItem_Imi(Context context, AttributeSet attrs) {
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
        // In Pick view the checkbox stays hidden, and neither a tag nor the click listener is set.
        if (listModel.getViewMode() == FileListModel.ViewMode.Pick) {
            checkbox.setVisibility(View.GONE);
        } else {
			checkbox.setVisibility(this.listModel.isActionModeActive() ? View.VISIBLE : View.GONE);
			checkbox.setImageResource(fileItem.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
            // The tag lets the one shared listener find this row's item.
            checkbox.setTag(fileItem);
            
            findViewById(R.id.file_checkbox_area).setOnClickListener(checkboxListener);  
            this.setSelected(fileItem.selected);
        }
        EntryConverter.setText(this, R.id.file_name, fileItem.name);
        // Directories show a blank size.
        if (fileItem.directory) {
            EntryConverter.setText(this, R.id.file_size, "");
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
            // Assumes the row lives in a FileAct_Imi. The checkbox shows only in selection mode,
            // so without an action mode a tap on its area selects nothing.
            ActionMode mode = ((FileAct_Imi)context).getActionMode();
            if (mode == null) {
                return;
            }
            // The flag flips before updateSelection so the model sees the new state.
            itemData.selected = !itemData.selected;
            if (listModel.updateSelection(itemData)) {
                iv.setImageResource(itemData.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
            } else {
                // selection was refused, revert the flag
                itemData.selected = !itemData.selected;
            }
            // Rename is offered only for exactly one selected item: a count of 1 shows it, 0 or 2
            // hide it.
            MenuItem item = mode.getMenu().findItem(R.id.action_rename);
            if (item != null) {
            	if (listModel.getSelectedItems().size() == 1) {
            		item.setVisible(true);
            	} else {
            		item.setVisible(false);
            	}
            }
            // The title count is read after the toggle or revert, so it matches the selection the
            // model accepted.
            EntryConverter.updateActionModeTitle(mode, context, listModel.getSelectedItems().size());
    	}
    };
}
