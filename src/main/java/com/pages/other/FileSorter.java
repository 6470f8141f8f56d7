/*
 * Reorders an array of FileInfo entries in place: entries whose length is -1 go first and the rest
 * follow, each group ordered by name length with the case-insensitive name breaking ties. Every
 * entry must be non-null.
 */
package com.pages.other;

import com.sydalia.ui.file.FileInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileSorter {

	private static FileInfo[] toFileArray(List<FileInfo> list) {
		FileInfo[] arr = new FileInfo[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = list.get(i);
		}
		return arr;
	}

	public static final void sortFiles(FileInfo[] mFileList) {
		List<FileInfo> file = new ArrayList<FileInfo>();
		List<FileInfo> folder = new ArrayList<FileInfo>();
		for (int i = 0; i < mFileList.length; i++) {
			if (mFileList[i].length == -1) {
				folder.add(mFileList[i]);
			} else {
				file.add(mFileList[i]);
			}
		}
		FileInfo[] folders = toFileArray(folder);
		FileInfo[] files = toFileArray(file);
		Arrays.sort(folders, new NameComparator());
		// The second sort is stable, so it keeps name order among names of equal length, e.g. b,
		// ab, a becomes a, b, ab.
		Arrays.sort(folders, new LengthComparator());
		Arrays.sort(files, new NameComparator());
		Arrays.sort(files, new LengthComparator());
		for (int i = 0; i < folders.length; i++) {
			mFileList[i] = folders[i];
		}
		for (int i = 0; i < files.length; i++) {
			mFileList[i + folders.length] = files[i];
		}
	}
}
