/*
 * Carries battery-saving, timezone, daylight-saving, time and NTP settings as raw strings, next to
 * a username and password, and parses none of them. toString prints every field, using underscore
 * labels for the NTP entries.
 */
package n2018.model;

import com.service.BaseModel;

public final class BatterySaveModel extends BaseModel {
	public String username;
	public String password;
	public String timeout;
	public String save;
	public String timezone;
	public String daylight;
	public String time;
	public String ntpEnabled;
	public String ntpId;
	public String ip1;
	public String ip2;
	public String ntpState;
	
	@Override
	public String toString() {
		return "BatterySaveModel [username=" + username + ", password="
				+ password + ", timeout=" + timeout + ", save=" + save + ", timezone="
				+ timezone + ", daylight=" + daylight + ", time=" + time
				+ ", ntp_enabled=" + ntpEnabled + ", ntp_id=" + ntpId + ", ip1="
				+ ip1 + ", ip2=" + ip2 + ", ntp_state=" + ntpState + "]";
	}
}
