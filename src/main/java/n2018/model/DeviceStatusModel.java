/*
 * Holds one device status snapshot, mostly as raw received values, and converts packed or coded
 * fields into usable values. It splits counts out of comma lists, decodes the operator name from
 * hex entities and reads battery bits. It also takes a firmware number from the software version,
 * picks a network mode label and filters the rates and phone number. Several getters return null
 * or 0 for absent or malformed values. The Wi-Fi extender state is cached: checkIsWifiExtenderOn
 * recomputes and stores it, and isWifiExtenderOn returns only the last stored result, which is
 * false before any check.
 */
package n2018.model;

import android.content.Context;
import android.text.TextUtils;

import com.service.BaseModel;
import com.service.UserListItem;
import com.service.WifiExtenderInfo;
import com.sydalia.cn.nubia.m3z.R;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 设备状态，包含用户列表等复杂对象的信息
 *
 */
public final class DeviceStatusModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 100010L;
	
    public int login;// 手机平台应用层是否登录
    public String clientMac;// 用户 Client MAC 地址
    public int dsc;// 电源状态
    public String swver;// 软件版本
    public String hwver;// 硬件版本
    public int fota;// FOTA 标识
    public int sd_st;// SD 卡挂载
    public int batt;// 电池电量，[7:0] 电量,[11:8]充放电状态
    public int batt_p;// 电池百分比
    public int onex;// onex 网络信号
    public String cspn;// onex 运营商名称
    public int pin;// sim 卡 pin 码是否锁卡
    public String msisdn;// sim 卡绑定的手机号码
    public int netstatus;// 网络状态
    public String op_mode;// LTE,WCDMA,GSM
    public int roam;
    public int wifiBroadcaset;// WiFi 广播使能状态
    public String up_rate;// 上传速率
    public String dl_rate;// 下载速率
    public String sms_ind;// smsBoxFlag,smscount  ; smscount 代表新短信数目
    public String user_cnt;// usrWifi,gstWifi
    public String wifiName;
    public int guestWifiState;
    public String guestWifiName;
    public int macFilterState;
    public WifiExtenderInfo wifiExtender;	// WiFiExtender信息
    public List<UserListItem> wifiUsers;
    public List<UserListItem> guestWifiUsers;
    public List<UserListItem> blackUsers;
    public int above_quota;				// 超额标识
    public String dataPlan;				// 流量限额
    public int dataWarn;			// 流量使用的警告线
    public String dataFlow;				// 数据流量
    public int dataForce;			// 是否强制断网
    public String fq_state;				// 是否需要查看上网向导页
    
    private boolean isWifiExtenderOn;
    
    /**
     * Normalises the client MAC to upper case with dashes, so "aa:bb:cc:dd:ee:ff" becomes
     * "AA-BB-CC-DD-EE-FF". An empty MAC gives null.
     */
    public String getSelfMac() {
		if (TextUtils.isEmpty(clientMac)) {
			return null;
		}
		return clientMac.toUpperCase(Locale.ENGLISH).replace(":", "-");
	}
    
    /**
     * The count comes from the second comma part of sms_ind, so "1,3" gives 3. A missing
     * clientMac, a single part or a non-number gives 0.
     */
    public int getSmsCount() {
    	if (!TextUtils.isEmpty(clientMac) && !TextUtils.isEmpty(sms_ind)) {
	    String[] d = sms_ind.split(",");
	    if (d.length > 1) {
	    	try {
				return Integer.valueOf(d[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
	    	}
    	}
		return 0;
	}
    
    public int getWifiUserCount() {
    	return getUserCountAt(0);
    }
    
    public int getGuestWifiUserCount() {
    	return getUserCountAt(1);
    }
    
    public boolean isNeedGuide() {
    	if (TextUtils.isEmpty(fq_state)) return false;
    	return fq_state.equals("1");
    }
    
    /**
     * user_cnt holds the regular and guest counts in that order, so "4,2" gives 4 at index 0 and 2
     * at index 1. Empty text or a non-number gives 0.
     */
    private int getUserCountAt(int index) {
    	if (!TextUtils.isEmpty(user_cnt)) {
	    String[] d = user_cnt.split(",");
	    try {
	    	return Integer.valueOf(d[index]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
    	}
	    return 0;
    }
    
	/**
	 * Returns null for "-1" or for text with no &#x entity. Otherwise it strips the entity markers
	 * and reads each pair of hex digits as one byte after a FE FF byte order mark. It then swaps
	 * every byte pair and decodes the result with Java's "Unicode" charset, which reads the mark
	 * to choose byte order. For "&#x0041;" the bytes FE FF 00 41 become FF FE 41 00, which decodes
	 * to "A".
	 */
	public String getCspn() {
		if (cspn.equals("-1")) {
			return null;
		}
		if (!cspn.contains("&#x")) {
			return null;
		}
		// A local copy is decoded below, so the cspn field keeps its original value.
		String cspn = this.cspn.replace("&amp;", "&");
		cspn = cspn.replace("&#x", "");
		cspn = cspn.replace(";", "");
		try {
			// With an odd number of digits, charAt runs past the end. The catch below swallows
			// that exception and the method returns null.
			final byte[] byteArray = new byte[cspn.length() / 2 + 2];
			byteArray[0] = (byte) 0xFE;
			byteArray[1] = (byte) 0xFF;
			int byteArrayIdx = 2;
			// 遇到非十六进制字符时沿用上一次的值
			byte chHex = 0;
			byte clHex = 0;
			for (int i = 0; i < cspn.length();) {
				byte ch = (byte) cspn.charAt(i);
				// 处理高4位, 0~9, A~F
				if (ch >= 48 && ch <= 57) { // '0'~'9'
					chHex = (byte) ((ch - 48) << 4);
				} else if (ch >= 65 && ch <= 70) { // 'A'~'F'
					chHex = (byte) ((ch - 65 + 10) << 4);
				}
				++i;
				// 处理低4位, 0~9, A~F
				ch = (byte) cspn.charAt(i);
				if (ch >= 48 && ch <= 57) // '0'~'9'
					clHex = (byte) (ch - 48);
				else if (ch >= 65 && ch <= 70) // 'A'~'F'
					clHex = (byte) (ch - 65 + 10);

				byteArray[byteArrayIdx++] = (byte) (chHex | clHex);
				++i;
			}

			for (int i = 0; i < byteArray.length; i += 2) {
				byte tempCh = byteArray[i];
				byteArray[i] = byteArray[i + 1];
				byteArray[i + 1] = tempCh;
			}
			return new String(byteArray, "Unicode");
		} catch (Exception e) {
			
		}
		return null;
	}
	
	public boolean isNetworkOn() {
		return netstatus == 9;
	}
	
	public boolean isHasBattery() {
		return batt >= 0;
	}
	
	/**
	 * Tests bit 2 of the status nibble in bits 8 to 11, that is bit 10 of batt. For batt 0x464 the
	 * shift gives 0x4, which keeps 0x4 after the mask, so it counts as charging.
	 */
	public boolean isCharging() {
		return ((batt >> 8) & 0x0F & 0x04) != 0;
	}
	
	public boolean isWifiBroadcastOn() {
		return wifiBroadcaset == 1;
	}
	
	/**
	 * Takes the last two characters of swver as the number, so a version ending in "12" gives 12.
	 * Non-digits there give 0.
	 */
	public int getFirmwareVersion() {
		if (swver != null) {
			String sub = swver.substring(swver.length() - 2);
			try {
				return Integer.valueOf(sub);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * "UNKOWN" anywhere gives null first. LTE or 4G is checked before WCDMA or 3G, so a value
	 * naming both picks index 0. Any other passing value, meaning GSM or 2G, picks index 2 of
	 * network_modem_names.
	 */
	public String getOperatorMode(Context context) {
		if (TextUtils.isEmpty(op_mode)) return null;
		if (op_mode.contains("UNKOWN")) return null;
		if (op_mode.contains("LTE") || op_mode.contains("WCDMA") || op_mode.contains("GSM") 
				|| op_mode.contains("4G") || op_mode.contains("3G") || op_mode.contains("2G")) {
			String[] data = context.getResources().getStringArray(R.array.network_modem_names);
			int index = 0;
			if (op_mode.contains("LTE") || op_mode.contains("4G")) {
				index = 0;
			} else if (op_mode.contains("WCDMA") || op_mode.contains("3G")) {
				index = 1;
			} else {
				index = 2;
			}
			return data[index];
		}
		return null;
	}
	
	/**
	 * @return 若不显示，则返回null
	 */
	public String getRateUp() {
		return getRateOrNull(up_rate);
	}

	/**
	 * @return 若不显示，则返回null
	 */
	public String getRateDown() {
		return getRateOrNull(dl_rate);
	}
	
	/**
	 * Both empty text and the exact string "0 bps" mean there is nothing to show.
	 */
	private String getRateOrNull(String value) {
		if (TextUtils.isEmpty(value) || value.equals("0 bps")) {
			return null;
		}
		return value;
	}
	
	/**
	 * @return 若不显示，则返回null
	 */
	public String getPhoneNumber() {
		if (TextUtils.isEmpty(msisdn)) {
			return null;
		} else if (msisdn.equals("-1")) {
			return null;
		}
		return msisdn;
	}
	
	/**
	 * 是否为访客用户
	 */
	public boolean isGuestWifiUser() {
		// Compares each guest MAC exactly with getSelfMac, so a guest entry matches only if it is
		// in the upper-case dashed form. A null list gives false.
		if (guestWifiUsers != null) {
			for (int i = 0;i < guestWifiUsers.size(); i++) {
				if (guestWifiUsers.get(i).mac.equals(getSelfMac())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 检查Wifi信号增强包是否连接上了上级路由器
	 * @return <p><tt><b>true</b></tt> 连接上了上级路由器</p>
	 */
	public boolean checkIsWifiExtenderOn() {
		// The flag is reset first, so a missing extender, a missing state or an empty IP all leave
		// the cached flag false.
		isWifiExtenderOn = false;
		if (wifiExtender == null) return false;
		if (wifiExtender.wpaState == null) return false;
		if (wifiExtender.wpaState.equals("COMPLETED")) {
			if (!TextUtils.isEmpty(wifiExtender.ip)) {
				isWifiExtenderOn = true;
			}
		}
		return isWifiExtenderOn;
	}
	
	public boolean isWifiExtenderOn() {
		return isWifiExtenderOn;
	}
	
	@Override
	public String toString() {
		return "BLMMarkHeartBeat [login=" + login + ", clientMac=" + clientMac
				+ ", dsc=" + dsc + ", swver=" + swver + ", hwver=" + hwver
				+ ", fota=" + fota + ", sd_st=" + sd_st + ", batt=" + batt
				+ ", batt_p=" + batt_p + ", onex=" + onex + ", cspn=" + cspn
				+ ", pin=" + pin + ", msisdn=" + msisdn + ", netstatus="
				+ netstatus + ", op_mode=" + op_mode + ", roam=" + roam
				+ ", wifiBroadcaset=" + wifiBroadcaset + ", up_rate=" + up_rate
				+ ", dl_rate=" + dl_rate + ", sms_ind=" + sms_ind
				+ ", user_cnt=" + user_cnt + ", wifiName=" + wifiName
				+ ", guestWifiState=" + guestWifiState + ", guestWifiName="
				+ guestWifiName + ", macFilterState=" + macFilterState
				+ ", wifiExtender=" + wifiExtender + ", wifiUsers=" + wifiUsers
				+ ", guestWifiUsers=" + guestWifiUsers + ", blackUsers="
				+ blackUsers + ", above_quota=" + above_quota + ", dataPlan="
				+ dataPlan + ", dataWarn=" + dataWarn + ", dataFlow="
				+ dataFlow + ", dataForce=" + dataForce + "]";
	}
}
