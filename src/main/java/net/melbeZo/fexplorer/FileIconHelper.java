package net.melbeZo.fexplorer;

import android.widget.ImageView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.HashMap;

/**
 * Utility class for mapping file extensions to icon ids.
 *
 */
public final class FileIconHelper {
    /** The file extension, icon image ids */
    private static HashMap<String, Integer> extensionIcons = new HashMap<String, Integer>();
    private static HashMap<ImageView, ImageView> viewIcons = new HashMap<ImageView, ImageView>();
    
    /** The initialisation of the mappings */
    static {
    	   
    	// Each extension maps to one drawable. Registering the same extension again overwrites the
    	// earlier id.
    	registerExtensions(new String[] {"mp3"}, R.drawable.hanicon_msc);
        registerExtensions(new String[] {"wma"}, R.drawable.hanicon_msc);
        registerExtensions(new String[] {"wav"}, R.drawable.hanicon_msc);
        registerExtensions(new String[] {"mid"}, R.drawable.hanicon_msc);
    
        registerExtensions(new String[] {"mp4"}, R.drawable.hanicon_mov);
        registerExtensions(new String[] {"wmv"}, R.drawable.hanicon_mov);
        registerExtensions(new String[] {"mpeg"}, R.drawable.hanicon_mov);
        registerExtensions(new String[] {"m4v"}, R.drawable.hanicon_mov);
        registerExtensions(new String[] {"3gp", "3gpp", "3g2", "3gpp2"}, R.drawable.hanicon_mov);
        registerExtensions(new String[] {"asf"}, R.drawable.hanicon_mov);
        
        registerExtensions(new String[] {"jpg", "jpeg", "gif", "png","bmp","wbmp"}, R.drawable.hanicon_pic);

        registerExtensions(new String[] {"txt", "log", "xml", "ini", "lrc"}, R.drawable.hanicon_txt);
        registerExtensions(new String[] {"doc", "ppt","docx","pptx","xsl","xslx"}, R.drawable.hanicon_doc);
        registerExtensions(new String[] {"pdf"}, R.drawable.hanicon_pdf);

        registerExtensions(new String[] {"zip"}, R.drawable.hanicon_zip);
        registerExtensions(new String[] {"mtz"}, R.drawable.file_icon_theme);
        registerExtensions(new String[] {"rar"}, R.drawable.hanicon_zip);
        
        registerExtensions(new String[] {"apk"}, R.drawable.hanicon_android);
    }

    /**
     * Add a mapping of the given file extensions to the icon image id
     * @param extensions The file extensions to add
     * @param id The icon image id
     */
    private static final void registerExtensions(final String[] extensions,
                                       final int id) {
        // A null array is ignored, but a null element throws a NullPointerException on
        // toLowerCase.
        if (extensions == null) return;
        
        // Keys are stored lower-case, and setIconFor lowercases before lookup. So "PHOTO.JPG" gets
        // the picture icon.
        for(int x = 0; x < extensions.length; x++)
            extensionIcons.put(extensions[x].toLowerCase(), id);
    }

    /**
     * Picks the icon by extension, case-insensitively. Unknown extensions get hanicon_other.
     */
    public static void setIconFor(FileItem fileItem, ImageView viewForIcon) {
        Integer iconId = null;

        String extension = EntryConverter.getExtension(fileItem.name);
        // try to find the icon via the file extension
        iconId = extensionIcons.get(extension.toLowerCase());

        // set the icon or default document icon
        viewForIcon.setImageResource(iconId == null ? R.drawable.hanicon_other : iconId.intValue());
    }
}
