/*
 * Orders FileInfo entries by name length, shortest first, and reports a tie whenever either name
 * is null; arguments that are not FileInfo fail the casts.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.Comparator;

final class LengthComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        int ret = 0;
        FileInfo firstFile = (FileInfo) first;
        FileInfo secondFile = (FileInfo) second;

        if (firstFile.name == null || secondFile.name == null) {
            ret = 0;
        } else {
            ret = firstFile.name.length() - secondFile.name.length();
        }

        return ret;
    }
}
