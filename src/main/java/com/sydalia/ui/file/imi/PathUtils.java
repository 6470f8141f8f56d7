/*
 * Cuts a path before its last '/', skipping one trailing slash; for example, "/a/b/" gives "/a".
 */
package com.sydalia.ui.file.imi;

public final class PathUtils {

    public static String getParentPath(String path) {
        int pos = path.lastIndexOf('/', path.length() - 2);
        return path.substring(0, pos);
    }
}
