package com.sydalia.ui.smb;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * Opens an SMB share as guest. Callers run this on a worker thread.
 */
public final class SmbShare {

    public SmbShare() {
    }

    /** False when the share cannot be reached. */
    public static boolean connect(String smbUrl) {
        try {
            // Any exception, whether the share is unreachable or refuses guest access, gives
            // false.
            new SmbFile(smbUrl, NtlmPasswordAuthentication.ANONYMOUS).connect();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
