package net.melbeZo.fexplorer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import jcifs.smb.SmbFile;

/**
 * The class for file extension filtering
 *
 */
public final class FileNameFilter implements com.sydalia.ui.file.FileNameFilter {

    /** The filter list */
    private HashSet<String> extensions = new HashSet<String>();

    /**
     * The extensions constructor
     * @param extensions The extension list
     */
    public FileNameFilter(String[] extensions) {
        // A null array leaves the set empty, so only directories are accepted.
        if (extensions != null)
            this.extensions.addAll(Arrays.asList(extensions));
    }

    /**
     * Return true if the extension is leagal
     * @param e The extension
     * @return true if allowed
     */
    private final boolean isAllowedExtension(final String e) {
        // Only the candidate is lowercased, so extensions must be given in lower case to ever
        // match.
        return this.extensions.contains(e.toLowerCase());
    }

    /** (non-Javadoc)
     * @see com.sydalia.ui.file.FileNameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public final boolean accept(final File file, final String name) {
        // Directories pass whatever their name, so they stay visible for browsing.
        if (new File(file + File.separator + name).isDirectory()) return true;

        // The extension starts after the last dot: "a.tar.gz" gives "gz". A name with no dot is
        // rejected. "a." gives an empty extension.
        final int index = name.lastIndexOf('.');
        return index != -1 ? isAllowedExtension(name
            .subSequence(index + 1, name.length()).toString().toLowerCase())
            : false;
    }
    
    /** (non-Javadoc)
     * @see com.sydalia.ui.file.FileNameFilter#accept(jcifs.smb.SmbFile, java.lang.String)
     */
    @Override
    public final boolean accept(final SmbFile file, final String name) {
	// Any failure in the SMB lookup is printed and the name is rejected.
	try {
        if (new SmbFile(file + File.separator + name).isDirectory()) return true;

        final int index = name.lastIndexOf('.');
        return index != -1 ? isAllowedExtension(name
            .subSequence(index + 1, name.length()).toString().toLowerCase())
            : false;
	} catch(Exception ex) {ex.printStackTrace();}
	return false;
    }
}
