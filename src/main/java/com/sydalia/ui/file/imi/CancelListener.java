/*
 * Marks the hub as cancelled when its upload progress dialog is cancelled, so isCancelled reports
 * true afterwards.
 */
package com.sydalia.ui.file.imi;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

    final FileViewInteractionHub hub;

    CancelListener(FileViewInteractionHub fileviewinteractionhub) {
        hub = fileviewinteractionhub;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        hub.cancelled = true;
    }
}
