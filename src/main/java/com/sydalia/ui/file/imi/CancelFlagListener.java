/*
 * Cancel listener for the upload progress dialog; cancelling sets the browser's cancelRequested
 * flag, which isCancelled reports back.
 */
package com.sydalia.ui.file.imi;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    final SdFileBrowser browser;

    CancelFlagListener(SdFileBrowser sdFileBrowser) {
        this.browser = sdFileBrowser;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.browser.cancelRequested = true;
    }
}
