/*
 * Collects the setup-guide values and turns them into a request form.
 */
package n2018.model;

import android.text.TextUtils;

import com.service.BaseModel;

import java.util.HashMap;
import java.util.Map;

public final class GuideModel extends BaseModel{
	public String wifiName;
	public String wifiKey;
	public String adminPassword;
	public String mode;
	private int connectionType = 0;
	
	public void setConnectionTypeZero() {
		connectionType = 0;
	}
	
	public void setConnectionTypeOne() {
		connectionType = 1;
	}
	
	@Override
	public Map<String, String> getForm() {
		// An empty Wi-Fi name, key or admin password only prints a stack trace. The form is still
		// built with those values.
		if (TextUtils.isEmpty(wifiName) || TextUtils.isEmpty(wifiKey) || TextUtils.isEmpty(adminPassword)) {
			try {
				throw new Exception("GuideModel设置的内容有为空的~~~");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Fills an empty mode with "9" on this object. The returned map has four keys: Wi-Fi name,
		// key, admin password and connection type.
		if (TextUtils.isEmpty(mode)) {
			mode = "9";
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("wifi_name", wifiName);
		params.put("wifi_key", wifiKey);
		params.put("admin_password", adminPassword);
		params.put("connection_type", String.valueOf(connectionType));
		return params;
	}
}
