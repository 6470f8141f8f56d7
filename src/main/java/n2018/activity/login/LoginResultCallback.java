/*
 * Stores the result of the login post. On HTTP 200 it parses the XML login check into the item's
 * channel, which performLogin reads as 3 or 1. Every status is stored in count and increments
 * limit.
 */
package n2018.activity.login;

import com.service.NameValueItem;
import com.widget.util.router.ResponseCallback;
import com.widget.util.router.XmlResponseParser;

import n2018.util.State;

final class LoginResultCallback implements ResponseCallback {
	private final NameValueItem item;
	private final State state;

	LoginResultCallback(NameValueItem itemValue, State statevalue){
		this.item = itemValue;
		this.state = statevalue;
	}

	@Override
	public void onResponse(int statusCode, String xmlDoc) {
		int counter;
		if (statusCode == 200) {
			item.channel = XmlResponseParser.parseLoginCheck(xmlDoc);
		}
		counter = statusCode;
		state.count = counter;
		state.limit++;
	}
}
