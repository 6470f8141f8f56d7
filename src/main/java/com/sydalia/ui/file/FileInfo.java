/*
 * Plain mutable record for one listed entry: its kind, path, name and length, with a debug string
 * that leaves out the kind.
 */
package com.sydalia.ui.file;

public final class FileInfo {
	public enum FileType {
		CLS_FILE, CLS_CATGORY, CLS_DEFAULT,
	}

	public FileInfo(){
	}
	public FileType type = FileType.CLS_DEFAULT;
	public String path = "";
	public String name = "";
	public long length = 0;
	@Override
	public String toString(){
		return "[name: "+name+", path: " + path + ", length: " + length +"]";
	}
}
