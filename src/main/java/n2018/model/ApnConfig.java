/*
 * Holds one APN profile as strings and turns it into display values. A lone "-" in the name,
 * username, password or APN reads as empty. The mode string is parsed to an integer, and 0, an
 * empty value and an unparsable value all count as automatic. copy fills this instance from
 * another one, field by field.
 */
package n2018.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class ApnConfig implements Serializable {

    private static final long serialVersionUID = 23001L;
    public String apn;
    public String apnActive;
    public String apnMode; // 0 => auto
    public String apnName;
    public String number;
    public String username;
    public String password;
    
    public String getApnName() {
    	return dashToEmpty(apnName);
    }
    
    public String getUsername() {
    	return dashToEmpty(username);
    }
    
    public String getPassword() {
    	return dashToEmpty(password);
    }
    
    public String getApn() {
    	return dashToEmpty(apn);
    }
    
    public boolean isApnAuto() {
    	return getApnMode() == 0;
    }
    
    /**
     * Parses apnMode. Empty text or a failed parse, such as "x", leaves 0, so isApnAuto then
     * reports automatic.
     */
    public int getApnMode() {
    	int value = 0;
    	if (!TextUtils.isEmpty(apnMode)) {
    		try {
    			value = Integer.valueOf(apnMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return value;
    }
    
    public void copy(ApnConfig apn) {
    	if (apn == null) return;
		apnName = apn.apnName;
		username = apn.username;
		password = apn.password;
		this.apn = apn.apn;
		apnActive = apn.apnActive;
		apnMode = apn.apnMode;
		number = apn.number;
    }
    
    @Override
    public String toString() {
    	return apnName + "," + username + "," + password + "," + apn + "," + apnMode + "," + apnActive;
    }
    
    private static String dashToEmpty(String v) {
    	if (v.equals("-")) return "";
    	return v;
    }
}
