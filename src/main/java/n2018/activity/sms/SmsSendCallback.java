/*
 * Turns the SMS send response into a status stored in the page's sendStatus, which initViews reads
 * after the request: 1 when the body is not an auth result, otherwise 4, 2 or 3 from the submit
 * counts.
 */
package n2018.activity.sms;

import com.widget.util.router.ResponseCallback;
import com.widget.util.router.XmlResponseParser;

final class SmsSendCallback implements ResponseCallback {

    final SmsAppendPageView page;

    SmsSendCallback(SmsAppendPageView page) {
        this.page = page;
    }

    @Override
    public void onResponse(int code, String response) {
        // Any other HTTP code sets nothing, so sendStatus keeps the 0 that initViews wrote.
        if (200 == code) {
            if (!XmlResponseParser.isAuthResult(response)) {
                page.sendStatus = 1;
            } else {
                // check[1] equal to -4 is tested first, so it wins even when check[0] is positive.
                int[] check = XmlResponseParser.parseSubmitCounts(response);
                if (check[1] == -4) {
                    page.sendStatus = 4;
                } else if (check[0] > 0) {
                    page.sendStatus = 2;
                } else {
                    page.sendStatus = 3;
                }
            }
        }
    }
}
