/*
 * Orders FileInfo entries by their lower-cased names, so case alone never decides the order, and
 * reports a tie whenever either name is null; lower-casing uses the default locale.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.Comparator;

final class NameComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        int ret = 0;
        FileInfo firstFile = (FileInfo) first;
        FileInfo secondFile = (FileInfo) second;

        if (firstFile.name == null || secondFile.name == null) {
            ret = 0;
        } else {
            ret = firstFile.name.toLowerCase().compareTo(secondFile.name.toLowerCase());
        }

        return ret;
    }
}
