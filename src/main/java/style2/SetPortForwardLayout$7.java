/*
 * Sends the whole port-forward setup for a SetPortForwardLayout in one form post: the enable flag
 * plus slots 0–4, posted to set_pf.xml, with a "wxml/" prefix in LTE mode. It reads
 * portForwardItems and enableCheckBox from the layout and reports through runOnUiThread.
 * portForwardItems must hold at least five entries.
 */
package style2;

import android.app.Activity;
import android.content.Intent;

import com.sydalia.session.HttpUtil;
import com.sydalia.ui.MainActivity;
import com.sydalia.ui.UiUtils;
import com.zennora.set.advance.PortFowardList;

final class SetPortForwardLayout$7 implements Runnable {
	final SetPortForwardLayout parent;

	SetPortForwardLayout$7(SetPortForwardLayout parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		String url1 = null;
		// url1 stays null when the device is in neither product mode.
		if(UiUtils.isProd6600Mode()){
			if (MainActivity.getServerUrl().endsWith("/"))
				url1 = MainActivity.getServerUrl() + "set_pf.xml";
			else
				url1 = MainActivity.getServerUrl() + "/" + "set_pf.xml";
		}else if(UiUtils.isLteMode()){
			if (MainActivity.getServerUrl().endsWith("/"))
				url1 = MainActivity.getServerUrl() + "wxml/" + "set_pf.xml";
			else
				url1 = MainActivity.getServerUrl() + "/" + "wxml/" + "set_pf.xml";
		}
		

		StringBuffer param1 = new StringBuffer();
		if (parent.enableCheckBox.isChecked()) {
			HttpUtil.appendParam(param1, "enable", "1");
		} else {
			HttpUtil.appendParam(param1, "enable", "0");
		}
		// Only the name is checked here. A slot named "-" is left out entirely, so the device gets
		// no nameN, umN, rmN or macN for it, unlike the two-post format, which sends empty slots
		// cleared.
		for (int itemIndex = 0; itemIndex < 5; itemIndex++) {
			String indexStr = String.valueOf(itemIndex);
			PortFowardList.PortForwardEntry entry = parent.portForwardItems.get(itemIndex);
			if (!entry.name.equals("-")){
				HttpUtil.appendUrlParam(param1,"name" + indexStr, UiUtils.escapeUrlParam(entry.name));
				HttpUtil.appendUrlParam(param1,"um" + indexStr, entry.wanPort);
				HttpUtil.appendUrlParam(param1,"rm" + indexStr, entry.localPort);
				HttpUtil.appendUrlParam(param1,"mac" + indexStr, entry.macAddress);
			}
		}

		boolean bOK = false;
		HttpUtil.HttpResult result = HttpUtil.httpPost(url1, param1.toString());
		if (result.statusCode == 0) {
			String response = result.body;
			if (UiUtils.isLoginPage(response)) {
				((Activity) parent.getContext()).runOnUiThread(new SetPortForwardLayout$7$1(this));
				
				Intent i = new Intent();
				i.setAction("com.sydalia.webserver.auth.lost");
				parent.getContext().sendBroadcast(i);
				
				return;
			} else {
				// A reply without an enable tag counts as unreadable: the get-data failure is
				// shown and no result is posted.
				String errorString = UiUtils.extractXmlTagValue(response, "enable");
				if (errorString == null) {
					HttpUtil.showGetDataFailure(parent.getContext());
					return;
				}
				
				// Success needs "<enable>1</enable>" and no ">0<" anywhere, so a reply holding
				// "<enable>0</enable>" leaves bOK false.
				if(response.indexOf("<enable>1</enable>")!= -1){
					if(response.indexOf(">" + 0 + "<") != -1)
						bOK = false;
					else
						bOK = true;
				}
			}
		}
		((Activity) parent.getContext()).runOnUiThread(new SetPortForwardLayout$7$2(this, bOK));
	}
}
