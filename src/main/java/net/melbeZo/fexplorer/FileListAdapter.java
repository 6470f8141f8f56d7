package net.melbeZo.fexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sydalia.cn.nubia.m3z.R;

import java.util.List;

/**
 * The file list adapter class, which handles the important parts for the list, the FileListModel,
 * its LayoutInflater, and the FileIconHelper.
 */
public class FileListAdapter extends ArrayAdapter<FileItem> {

    /** The members */
    protected LayoutInflater inflater;
    protected FileListModel source;
    protected FileIconHelper iconMapper;

    /**
     * The constructor
     * @param context The context
     * @param textViewResourceId The text view resource id
     * @param objectsList The objects list
     * @param source The list source
     * @param iconMapper The icon mapper
     */
    public FileListAdapter(Context context, int textViewResourceId, List<FileItem>
        objectsList, FileListModel source, FileIconHelper iconMapper) {
        // getView reads rows from source, while the row count comes from objectsList. Both must
        // stay the same size and order.
        super(context, textViewResourceId, objectsList);
        this.inflater = LayoutInflater.from(context);
        this.source = source;
        this.iconMapper = iconMapper;
    }

    /** (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView " + position + " " + convertView);
        // A recycled row is reused and inflation happens only when there is none. The layout root
        // must be a FileListItem, or the cast below throws ClassCastException.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.file_browse_item, parent, false);
        }
        ((FileListItem) convertView).bindItem(this.source.getFileAt(position), this.source);
        return convertView;
    }
}
