/*
 * One filter type accepted by both local java.io and jCIFS SMB directory listings.
 */
package com.sydalia.ui.file;

import java.io.FilenameFilter;

import jcifs.smb.SmbFilenameFilter;

public interface FileNameFilter extends FilenameFilter,SmbFilenameFilter {

}
