/*
 * Renders one row of a file list and drives multi-selection through an action mode. bindItem fills
 * the row from a FileItem. Unless the model is in Pick view mode, it also wires the checkbox area
 * to checkClickListener. A tap flips the item's selected flag, starts an action mode on the first
 * selection or invalidates the running one, and lets the model accept or reject the change. The
 * two nested callbacks, one for the platform ActionMode and one for the support-library
 * ActionMode, build the same menu, route each action to the shared FileListModel and clear the
 * selection when the mode ends. bindItem must run before any tap, because the listener reads
 * listModel.
 */
package net.melbeZo.fexplorer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileUploadHub;

public class FileListItem  extends LinearLayout{
    /**
     * True when assertions are disabled for this class, computed once at class load;
     * checkClickListener skips its null checks in that case.
     */
    private static final boolean assertionsOff;

    static {
        assertionsOff = !FileListItem.class.desiredAssertionStatus();
    }

    /**
     * Platform action-mode callback, created by checkClickListener on the first checkbox tap.
     * context must be a FileAct_Imi activity, since several methods cast it. The menu is kept from
     * onCreateActionMode so later clicks can toggle items in it.
     */
    public static final class ActionModeCallback implements ActionMode.Callback
    {
        /**
         * Package-private; the Runnables posted for move and copy read it after the mode has
         * finished.
         */
        FileListModel model;
        private Menu menu;
        private Context context;


        public ActionModeCallback(Context context, FileListModel model){
            this.context = context;
            this.model = model;
        }

        /**
         * Shows Cancel only when every item is selected and Select all otherwise, so exactly one
         * of the two is visible. Needs menu to have been stored by onCreateActionMode first.
         */
        private void updateMenuVisibility() {
            boolean z = model.isAllSelected();
            menu.findItem(R.id.action_cancel).setVisible(z);
            menu.findItem(R.id.action_select_all).setVisible(!z);
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            // Mode 1 gets the separate operation_menu_http menu. Any other mode gets
            // operation_menu, from which copy and move are hidden when the model is a
            // FileUploadHub; findItem can return null, hence the checks.
            if (FileAct_Imi.getMode(context) == 1) {
                menuInflater.inflate(R.menu.operation_menu_http, menu);
            } else {
                menuInflater.inflate(R.menu.operation_menu, menu);
                if( model instanceof FileUploadHub){
                    MenuItem item = menu.findItem(R.id.action_copy);
                    if( item != null ){
                        item.setVisible(false);
                    }

                    item = menu.findItem(R.id.action_move);
                    if( item != null ){
                        item.setVisible(false);
                    }
                }
            }

            updateMenuVisibility();
            // Rename is only offered for a single selected entry
            if( this.model.getSelectedItems().size() != 1 ){
                MenuItem item = menu.findItem(R.id.action_rename);
                if( item!=null){
                    item.setVisible(false);
                }
            }else{
                MenuItem item = menu.findItem(R.id.action_rename);
                if( item!=null){
                    item.setVisible(true);
                }

            }
            return true;
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Only modes 1, 3, 4 and 5 ask the model to prepare the action mode, and mode 1 also
            // refreshes the file view first. Other modes do nothing here, and the method returns
            // true either way.
            if (FileAct_Imi.getMode(context) == 1) {
                ((FileAct_Imi)context).refreshFileView();
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 3) {
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 4) {
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 5) {
                model.prepareActionMode();
            }
            return true;
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete, cancel, rename, and move or copy with a non-empty selection end the mode
            // with finish, which leads to onDestroyActionMode. Download and select all leave the
            // mode open. The method returns false for every item.
            switch (item.getItemId()) {
                case R.id.action_download:
                    this.model.downloadSelectedItems();
                    break;

                case R.id.action_delete: {
                    this.model.deleteSelected();
                    mode.finish();
                    break;
                }

                case R.id.action_cancel:
                    this.model.clearSelection();
                    // The menu is updated before finish; onDestroyActionMode then calls
                    // clearSelection again.
                    updateMenuVisibility();
                    mode.finish();
                    break;

                case R.id.action_select_all: {
                    this.model.selectAll();
                    updateMenuVisibility();
                    break;
                }

                case R.id.action_rename: {
                    this.model.renameSelected();
                    mode.finish();
                    break;
                }
                case R.id.action_move: {
                    // With an empty selection, a toast is shown and the mode stays open.
                    if( this.model.getSelectedItems().size() == 0 ){
                        Toast.makeText(context, context.getString(R.string.w_nofilewasselected),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.model.moveSelected();
                    mode.finish();
                    ((FileAct_Imi) context).getHandler().post(new Runnable(){
                        @Override
                        public final void run(){
                            model.startPaste();
                        }
                    });
                    break;
                }
                case R.id.action_copy:{
                    if( this.model.getSelectedItems().size() == 0 ){
                        Toast.makeText(context, context.getString(R.string.w_nofilewasselected),
                                Toast.LENGTH_SHORT).show();
                       break;
                    }
                    // Same flow as move, except that copySelected is called before the posted
                    // startPaste.
                    this.model.copySelected();
                    mode.finish();
                    ((FileAct_Imi) context).getHandler().post(new Runnable(){
                        @Override
                        public final void run(){
                            model.startPaste();
                        }
                    });
                    break;
                }
            }

            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
            ((FileAct_Imi)context).setActionMode( null );
            if (FileAct_Imi.getMode(context) == 1) {
                ((FileAct_Imi)context).refreshFileView();
            }
            model.clearSelection();
        }
    }

    /**
     * Support-library twin of ActionModeCallback. Its constructor takes the context and model,
     * as ActionModeCallback's does.
     */
    public static class ModeCallbackSupport implements android.support.v7.view.ActionMode.Callback
    {
        FileListModel model;
        private Menu menu;
        private Context context;

        public ModeCallbackSupport(){
        }

        public ModeCallbackSupport(Context context, FileListModel model){
            this.context = context;
            this.model = model;
        }

        /**
         * Same Cancel and Select all toggle as in ActionModeCallback, using the menu stored by
         * this class's onCreateActionMode.
         */
        private void updateMenuVisibility() {
            boolean z = model.isAllSelected();
            menu.findItem(R.id.action_cancel).setVisible(z);
            menu.findItem(R.id.action_select_all).setVisible(!z);
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            MenuInflater menuInflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            // Menu choice, the FileUploadHub hiding and the rename rule all match
            // ActionModeCallback.
            if (FileAct_Imi.getMode(context) == 1) {
                menuInflater.inflate(R.menu.operation_menu_http, menu);
            } else {
                menuInflater.inflate(R.menu.operation_menu, menu);
                if( model instanceof FileUploadHub){
                    MenuItem item = menu.findItem(R.id.action_copy);
                    if( item != null ){
                        item.setVisible(false);
                    }

                    item = menu.findItem(R.id.action_move);
                    if( item != null ){
                        item.setVisible(false);
                    }
                }
            }

            updateMenuVisibility();
            // Rename is only offered for a single selected entry
            if( this.model.getSelectedItems().size() != 1 ){
                MenuItem item = menu.findItem(R.id.action_rename);
                if( item!=null){
                    item.setVisible(false);
                }
            }else{
                MenuItem item = menu.findItem(R.id.action_rename);
                if( item!=null){
                    item.setVisible(true);
                }

            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            // Same mode checks as ActionModeCallback: only modes 1, 3, 4 and 5 call
            // prepareActionMode.
            if (FileAct_Imi.getMode(context) == 1) {
                ((FileAct_Imi)context).refreshFileView();
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 3) {
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 4) {
                model.prepareActionMode();
            }else if (FileAct_Imi.getMode(context) == 5) {
                model.prepareActionMode();
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            // Same dispatch as ActionModeCallback. Move and copy need a non-empty selection,
            // finish the mode and post startPaste to the activity handler.
            switch (item.getItemId()) {
                case R.id.action_download:
                    this.model.downloadSelectedItems();
                    break;

                case R.id.action_delete: {
                    this.model.deleteSelected();
                    mode.finish();
                    break;
                }

                case R.id.action_cancel:
                    this.model.clearSelection();
                    updateMenuVisibility();
                    mode.finish();
                    break;

                case R.id.action_select_all: {
                    this.model.selectAll();
                    updateMenuVisibility();
                    break;
                }

                case R.id.action_rename: {
                    this.model.renameSelected();
                    mode.finish();
                    break;
                }
                case R.id.action_move: {
                    if( this.model.getSelectedItems().size() == 0 ){
                        Toast.makeText(context, context.getString(R.string.w_nofilewasselected),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.model.moveSelected();
                    mode.finish();
                    ((FileAct_Imi) context).getHandler().post(new Runnable(){
                        @Override
                        public final void run(){
                            model.startPaste();
                        }
                    });
                    break;
                }
                case R.id.action_copy:{
                    if( this.model.getSelectedItems().size() == 0 ){
                        Toast.makeText(context, context.getString(R.string.w_nofilewasselected),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.model.copySelected();
                    mode.finish();
                    ((FileAct_Imi) context).getHandler().post(new Runnable(){
                        @Override
                        public final void run(){
                            model.startPaste();
                        }
                    });
                    break;
                }
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            ((FileAct_Imi)context).clearSupportActionMode();
            if (FileAct_Imi.getMode(context) == 1) {
                ((FileAct_Imi)context).refreshFileView();
            }
            model.clearSelection();
        }
    }

    /**
     * The context is kept because checkClickListener casts it to FileAct_Imi to read and store the
     * action mode.
     */
    public FileListItem(Context paramContext){
        super(paramContext);
        this.context = paramContext;
    }

    public FileListItem(Context paramContext, AttributeSet paramAttributeSet){
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
    }

    /**
     * Attached to file_checkbox_area, so paramView is that area, and the checkbox image must be a
     * descendant of it for findViewById to find it.
     */
    protected View.OnClickListener checkClickListener = new View.OnClickListener() {
        public final void onClick(View paramView)
        {
            ImageView localImageView = (ImageView)paramView.findViewById(R.id.file_checkbox);
            // Only when assertions are enabled: fails if the checkbox image or its tag, set by
            // bindItem, is missing.
            if (!assertionsOff)
            {
                if (localImageView != null){
                    if( localImageView.getTag() != null){

                    }else{
                        throw new AssertionError();
                    }
                }else{
                    throw new AssertionError();
                }
            }
            // The tag is the FileItem that bindItem attached to this row.
            FileItem localFileItem = (FileItem)localImageView.getTag();
            // The flag is flipped before updateSelection, so the model sees the new state and can
            // veto it.
            localFileItem.selected = (true ^ localFileItem.selected);
            // The activity holds the single running action mode. On the first tap, one is started
            // with a new ActionModeCallback and stored. Later taps invalidate it, so
            // onPrepareActionMode runs again.
            ActionMode localActionMode = ((FileAct_Imi)context).getActionMode();
            if (localActionMode == null)
            {
                localActionMode = FileListItem.this.startActionMode(new ActionModeCallback(context, listModel));
                ((FileAct_Imi)context).setActionMode( localActionMode );
            }else
                localActionMode.invalidate();
            // Example: an unselected item is tapped and selected becomes true. If updateSelection
            // returns true, the check-on drawable is shown. If it returns false, selected returns
            // to false and the image keeps its old drawable.
            if (FileListItem.this.listModel.updateSelection(localFileItem))
            {
                int i = localFileItem.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light;
                localImageView.setImageResource(i);
            }
            else
            {
                // The model rejected the change, so undo the toggle
                localFileItem.selected = (true ^ localFileItem.selected);
            }
            // The title is refreshed with the model's selection count whether or not the change
            // was accepted; for example, it shows 3 after a third accepted tap.
            EntryConverter.updateActionModeTitle( localActionMode,
                            FileListItem.this.context,
                            FileListItem.this.listModel.getSelectedItems().size() );
        }
    };

    protected Context context;
    /**
     * Set by bindItem and read by checkClickListener; null until the first bind.
     */
    protected FileListModel listModel;
    /**
     * Binds a FileItem to this row. When the model keeps a selection cache, the item's selected
     * flag is first overwritten from it by path, so the row shows the model's state rather than
     * the flag the item arrived with.
     */
    public void bindItem(FileItem item, FileListModel listModel)
    {
        this.listModel = listModel;
        if (this.listModel.hasSelectionCache())
            item.selected = this.listModel.isPathSelected(item.path);
        ImageView localImageView1 = (ImageView)findViewById(R.id.file_checkbox);
        // In Pick view mode the checkbox is hidden, and no tag or click listener is set here.
        if( listModel.getViewMode() == FileListModel.ViewMode.Pick  ) {
            localImageView1.setVisibility(View.GONE);
        }else {
            // The checkbox shows only while the model reports an active action mode; its drawable
            // still follows the selected flag, so it is correct once it appears.
            int i = this.listModel.isActionModeActive() ? View.VISIBLE : View.GONE;
            localImageView1.setVisibility(i);
            int j = item.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light;
            localImageView1.setImageResource(j);
            // checkClickListener reads this tag to find the FileItem to toggle.
            localImageView1.setTag(item);
            findViewById(R.id.file_checkbox_area).setOnClickListener(this.checkClickListener);
            // Mirrors the selection on the row view itself as well as on the checkbox.
            setSelected(item.selected);
        }
        EntryConverter.setText(this, R.id.file_name, item.name);
        ImageView localImageView2 = (ImageView)findViewById(R.id.file_image);
        View localView = findViewById(R.id.file_image_frame);
        // Directories get a fixed icon; every other entry gets its icon from FileIconHelper.
        if (item.directory)
            localImageView2.setImageResource(R.drawable.hanicon_directory);
        else
            FileIconHelper.setIconFor(item, localImageView2);
    }


}
