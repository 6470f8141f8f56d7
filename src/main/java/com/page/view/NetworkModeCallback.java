/*
 * Handles the router's reply to a network-mode change: a 200 reply marks the shared OpResult
 * successful only when net_mode reads 1, and any other status sets setRequestFailed.
 */
package com.page.view;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.XmlResponseParser;

import java.net.HttpURLConnection;

final class NetworkModeCallback implements ResponseCallback {
    final QuickSetView view;
    private final int mode;

    NetworkModeCallback(QuickSetView view, int mode){
        this.view = view;
        this.mode = mode;
    }

    @Override
    public void onResponse(int code, String response) {
        if(HttpURLConnection.HTTP_OK == code){
            int m = XmlResponseParser.stringToIntDefault(XmlResponseParser.getXmlMarkContent(response, "net_mode"));
            view.actions.success = (m==1);
            if(view.actions.success){
                // Stores the sent mode as saved, so the next change check in QuickSetView sees no
                // difference.
                view.networkSettings.netMode = mode;
            }
        }else{
            view.setRequestFailed = 1;
        }
    }
}
