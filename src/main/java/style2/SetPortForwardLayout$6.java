/*
 * Sends the port-forward save for a SetPortForwardLayout as two form posts: set_pf.xml carries
 * slots 0–3, then set_pf1.xml carries the enable flag and slot 4, and the second post is sent only
 * if the first reply counts as success. It reads the layout's portForwardItems and enableCheckBox,
 * does blocking HTTP in run(), and hands UI work back through runOnUiThread to the auth-lost or
 * result Runnables. portForwardItems must hold at least five entries, since indexes 0 through 4
 * are read directly.
 */
package style2;

import android.app.Activity;
import android.content.Intent;

import com.sydalia.session.HttpUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.zennora.set.advance.PortFowardList;

final class SetPortForwardLayout$6 implements Runnable {
	final SetPortForwardLayout parent;

	SetPortForwardLayout$6(SetPortForwardLayout parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		String url1;
		// The base URL is joined with exactly one slash, so a base that ends in "/" and one that
		// doesn't both yield ".../set_pf.xml".
		if (MainActivity.getServerUrl().endsWith("/"))
			url1 = MainActivity.getServerUrl() + "set_pf.xml";
		else
			url1 = MainActivity.getServerUrl() + "/" + "set_pf.xml";
		

		// items 0-3 go to the first request, item 4 and the enable flag to the second
		StringBuffer param1 = new StringBuffer();
		for (int itemIndex = 0; itemIndex < 4; itemIndex++) {
			String indexStr = String.valueOf(itemIndex);
			PortFowardList.PortForwardEntry entry = parent.portForwardItems.get(itemIndex);
			// A slot counts as empty only when both name and MAC are "-". It is then sent cleared,
			// so slot 2 gives name2=, um2=0, rm2=0, mac2=.
			if (entry.name.equals("-") && entry.macAddress.equals("-")) {
				HttpUtil.appendUrlParam(param1, "name" + indexStr, "");
				HttpUtil.appendUrlParam(param1, "um" + indexStr, "0");
				HttpUtil.appendUrlParam(param1, "rm" + indexStr, "0");
				HttpUtil.appendUrlParam(param1, "mac" + indexStr, "");
			} else {
				// Only the name goes through escapeUrlParam. um carries the WAN port and rm the
				// local port, as stored in the entry.
				HttpUtil.appendUrlParam(param1, "name" + indexStr, UiUtils.escapeUrlParam(entry.name));
				HttpUtil.appendUrlParam(param1, "um" + indexStr, entry.wanPort);
				HttpUtil.appendUrlParam(param1, "rm" + indexStr, entry.localPort);
				HttpUtil.appendUrlParam(param1, "mac" + indexStr, entry.macAddress);
			}
		}

		// Stays false unless the first reply parses as success, so a non-zero status skips the
		// second post and reports failure.
		boolean execResult = false;

		// First
		HttpUtil.HttpResult result1 = HttpUtil.httpPost(url1, param1.toString());

		if (result1.statusCode == 0) {
			String response = result1.body;
			// A login page means the session is gone: the toast, the auth.lost broadcast and the
			// early return replace the result report.
			if (UiUtils.isLoginPage(response)) {
				((Activity) parent.getContext()).runOnUiThread(new SetPortForwardLayout$6$1(this));
				
				Intent i = new Intent();
				i.setAction("com.sydalia.webserver.auth.lost");
				parent.getContext().sendBroadcast(i);
            	
				return;
            	}else{
            		// Without a set0 tag the reply is treated as unreadable: the get-data failure
            		// is shown and no result Runnable is posted.
            		String errorString = UiUtils.extractXmlTagValue(response, "set0");
            		if (errorString == null) {
						HttpUtil.showGetDataFailure(parent.getContext());
						return;
					}
            		boolean bOK = false;
					// Any ">0<" in the reply means failure. Otherwise both "set0" and "set1" must
					// appear, so "<set0>1</set0><set1>1</set1>" passes and "<set0>0</set0>" fails.
					if(response.indexOf(">" + 0 + "<") != -1)
						bOK = false;
					else if( response.indexOf("set0") != -1 && response.indexOf("set1") != -1)
						bOK=true;
					execResult = bOK;
            	}
		}				

		if (execResult) {
			String url2;
			if (MainActivity.getServerUrl().endsWith("/"))
				url2 = MainActivity.getServerUrl() + "set_pf1.xml";
			else
				url2 = MainActivity.getServerUrl() + "/" + "set_pf1.xml";
			
			StringBuffer param2 = new StringBuffer();

			// The enable flag is added first, with appendParam rather than appendUrlParam, so it
			// leads the second form body.
			if (parent.enableCheckBox.isChecked()) {
				HttpUtil.appendParam(param2, "enable", "1");
			} else {
				HttpUtil.appendParam(param2, "enable", "0");
			}

			{
				String indexStr = String.valueOf(4);
				PortFowardList.PortForwardEntry entry = parent.portForwardItems.get(4);
				if (entry.name.equals("-") && entry.macAddress.equals("-")) {
					HttpUtil.appendUrlParam(param2, "name" + indexStr, "");
					HttpUtil.appendUrlParam(param2, "um" + indexStr, "0");
					HttpUtil.appendUrlParam(param2, "rm" + indexStr, "0");
					HttpUtil.appendUrlParam(param2, "mac" + indexStr, "");
				} else {
					HttpUtil.appendUrlParam(param2, "name" + indexStr, UiUtils.escapeUrlParam(entry.name));
					HttpUtil.appendUrlParam(param2, "um" + indexStr, entry.wanPort);
					HttpUtil.appendUrlParam(param2, "rm" + indexStr, entry.localPort);
					HttpUtil.appendUrlParam(param2, "mac" + indexStr, entry.macAddress);
				}
			}

			// With forwarding off, slots 5 and 6 are also sent as cleared, using a fixed parameter
			// string.
			if (!parent.enableCheckBox.isChecked()) {
				param2.append("&name5=&um5=0&rm5=0&mac5=&name6=&um6=0&rm6=0&mac6=");
			}

			// Second
			HttpUtil.HttpResult result2 = HttpUtil.httpPost(url2, param2.toString());
			// A non-zero status on the second post turns the whole save into a failure.
			if (result2.statusCode == 0) {
				String response = result2.body;
				if (UiUtils.isLoginPage(response)) {
					((Activity) parent.getContext()).runOnUiThread(new SetPortForwardLayout$6$2(this));
					Intent i = new Intent();
					i.setAction("com.sydalia.webserver.auth.lost");
					parent.getContext().sendBroadcast(i);
					
					return;
				} else {
					boolean bOK = false;
					// The second reply fails on any ">0<". Otherwise it only has to contain
					// "enable" somewhere.
					if(response.indexOf(">" + 0 + "<") != -1)
						bOK = false;
					else if( response.indexOf("enable") != -1 )
						bOK=true;
					execResult = bOK;
				}
			} else {
				execResult = false;
			}
		}

		((Activity) parent.getContext()).runOnUiThread(new SetPortForwardLayout$6$3(this, execResult));
	}
}
