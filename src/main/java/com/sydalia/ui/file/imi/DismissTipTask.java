/*
 * Runnable that hides the browser's download tip popup; SdFileBrowser posts it five seconds after
 * showing the tip.
 */
package com.sydalia.ui.file.imi;

final class DismissTipTask implements Runnable {
    final SdFileBrowser browser;

    DismissTipTask(SdFileBrowser sdFileBrowser) {
        this.browser = sdFileBrowser;
    }

    @Override
    public final void run() {
        this.browser.tipPopup.dismiss();
    }
}
