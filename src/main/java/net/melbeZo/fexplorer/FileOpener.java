package net.melbeZo.fexplorer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a local file in the app the user picks, by its extension's MIME type.
 */
public final class FileOpener {

    public static void open(Context context, String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                EntryConverter.getExtension(path).toLowerCase());
        // With an unknown extension, the chooser offers any app.
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        // The chooser is always shown, even when a default app exists. The title is left empty.
        context.startActivity(Intent.createChooser(intent, ""));
    }
}
