/*
 * Holds WAN and DNS settings plus a nested ApnConfig. It produces display text for the DNS and APN
 * choices and an IP mode index, and it builds the submitted form. DNS values that are "0" or empty
 * become empty, both for display and in the form. getApnDisplay and getForm read apnConfig, so it
 * must be set first, for example by copyFrom.
 */
package n2018.model;

import android.content.Context;
import android.text.TextUtils;

import com.service.BaseModel;
import com.sydalia.cn.nubia.m3z.R;

import java.util.HashMap;
import java.util.Map;

public final class WanModel extends BaseModel {

    /**
     * 上网方式
     */
    public String dialMode;
    /**
     * 接入方式
     */
    public String netMode;
    /**
     * 接入模式
     */
    public String connectMode;
    /**
     * DNS解析模式
     */
    public String dnsMode;
    /**
     * 首选DNS
     */
    public String priDns;
    /**
     * 辅助DNS
     */
    public String secDns;
    /**
     * IP地址类型
     */
    public String ipMode;
    /**
     * 是否允许WAN侧接入
     */
    public String wanAccess;
    /**
     * UPnP状态
     */
    public String upnp;
    /**
     * PING状态
     */
    public String ping;
    /**
     * APN设置
     */
    public ApnConfig apnConfig;

    public String getDialDisplay(Context context) {
        boolean auto = stringToInteger(dnsMode) == 0 ? true : false;
        if (auto) {
            return context.getString(R.string.title_auto);
        } else {
            String pri = getPriDnsValue();
            String sed = getSecDnsValue();
            String result = "";
            if (!TextUtils.isEmpty(pri)) {
                result = pri;
                if (!TextUtils.isEmpty(sed)) {
                    result += "\n" + sed;
                }
            } else {
                if (!TextUtils.isEmpty(sed)) {
                    result = sed;
                }
            }
            return result;
        }
    }

    public String getApnDisplay(Context context) {
        boolean auto = apnConfig.isApnAuto();
        String result;
        if (auto) {
            result = context.getString(R.string.title_auto);
        } else {
            // Uses the raw apn field rather than getApn, so a "-" value is shown as it is.
            result = apnConfig.apn;
        }
        return result;
    }
    
    /**
     * Maps ipMode to an index: "-" reads as 0, 0 gives 1, 1 gives 2, 2 gives 0 and 3 gives 4.
     * Empty or unparsable input leaves 0.
     */
    public int getIpModeIndex() {
    	int index = 0;
    	if (!TextUtils.isEmpty(ipMode)) {
			try {
				int mode = Integer.valueOf(ipMode.equals("-") ? "0" : ipMode);
				if (mode != 2) {
					index = mode + 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return index;
    }

    private String getPriDnsValue() {
        if (TextUtils.isEmpty(priDns)) {
            return "";
        } else if (priDns.equals("0")) {
            return "";
        } else {
            return priDns;
        }
    }

    private String getSecDnsValue() {
        if (TextUtils.isEmpty(secDns)) {
            return "";
        } else if (secDns.equals("0")) {
            return "";
        } else {
            return secDns;
        }
    }

    /**
     * Creates a fresh ApnConfig so the two models never share one. If the source has no apnConfig,
     * copy returns early and the new config stays empty.
     */
    public void copyFrom(WanModel model) {
        dialMode = model.dialMode;
        netMode = model.netMode;
        connectMode = model.connectMode;
        dnsMode = model.dnsMode;
        this.priDns = model.priDns;
        this.secDns = model.secDns;
        ipMode = model.ipMode;
        wanAccess = model.wanAccess;
        upnp = model.upnp;
        ping = model.ping;
        apnConfig = new ApnConfig();
        apnConfig.copy(model.apnConfig);
    }

    @Override
    public Map<String, String> getForm() {
        // connectMode is not sent, and apn_mode comes from apnConfig. The DNS keys carry the
        // normalised values, so "0" is sent as an empty string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("dial_mode", dialMode);
        params.put("net_mode", netMode);
        params.put("apn_mode", apnConfig.apnMode);
        params.put("upnp", upnp);
        params.put("ping", ping);
        params.put("wan_access", wanAccess);
        params.put("dns_mode", dnsMode);
        params.put("pri_dns", getPriDnsValue());
        params.put("sec_dns", getSecDnsValue());
        params.put("ip_mode", ipMode);
        return params;
    }

    @Override
    public String toString() {
        return dialMode + "," + netMode + "," + connectMode + "," + dnsMode + "," + priDns +
                "," + secDns + "," + ipMode + "," + wanAccess + "," + upnp + "," + ping + "," + apnConfig;
    }
}
