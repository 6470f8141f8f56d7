/*
 * Takes the rand token from the first login request and stores it in the item's ssid, which
 * performLogin needs before it posts the credentials.
 */
package n2018.activity.login;

import com.service.NameValueItem;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.XmlResponseParser;

import n2018.util.State;

final class RandMarkCallback implements ResponseCallback {

	private final NameValueItem item;
	private final State state;

	RandMarkCallback(NameValueItem itemValue,State statevalue){
		this.item = itemValue;
		this.state = statevalue;
	}

	@Override
	public void onResponse(int statusCode, String xmlDoc) {
		int counter =0;
		if (statusCode == 200) {
			String mark = XmlResponseParser.getXmlMarkContent(xmlDoc, "rand");
			// A 200 reply with no rand element returns here, so ssid stays null and count and
			// limit are not changed.
			if (mark == null) return;
			item.ssid = mark;
		}
		counter = statusCode;
		state.count = counter;
		state.limit++;
	}
}
