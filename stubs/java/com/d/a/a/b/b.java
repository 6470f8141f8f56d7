// Stand-in for com.d.a.a.b.b, the file callback of an HTTP helper library under short names (not served by a
// registry): only the members this app calls.
package com.d.a.a.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a response body as dir/name (making the folder); a(Object, int) then gets the File, a(Exception, int) the
 * error.
 */
public abstract class b {

    private final String dir;
    private final String name;

    public b(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public abstract void a(Object file, int id);

    public abstract void a(Exception e, int id);

    public File save(InputStream in) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
