/*
 * Holds device-wide settings in static fields and works out the app name, gateway IP and host name
 * on first use, choosing by Theme.themeType. Setting the IP also rewrites the server URL kept by
 * MainActivity.
 */
package com.sydalia.ui;

import android.content.Context;
import android.util.Log;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Main.App;
import com.sydalia.ui.theme.Theme;

public final class DeviceConfig
{
	public static String appName = "MIFI";
	public static String ipAddress = null;
	public static String hostName;

	public static final String getString2(Context context, int id)
	{
		return context.getResources().getString(id);
	}
	
	public static String getAppName()
	{
		// appName starts non-null, so this lookup runs only after something sets it to null. While
		// App.instance is missing the name stays null and the lookup repeats.
		if(appName == null)
		{
			if(Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO
				|| Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL)
				appName = "Pocket Router";
			else if(Theme.themeType == Theme.ThemeType.RELIANCE)
				appName = "Carrier One";
			else
			{
				//the application instance may not exist yet
				if(App.instance != null)
					appName = App.instance.getString(R.string.app_name);
				else
					Log.d("*********", "app becomes null");
			}
		}
		return appName;
	}
	
   public static String getIpAddress()
	{
		if(ipAddress == null)
		{
			String gateWayIp = UiUtils.getGatewayIp(App.instance);
			if(gateWayIp == null)
				setIpAddress("0.0.0.0");
			else
				setIpAddress(gateWayIp);
		}
		return ipAddress;
	}
	
	public static void setIpAddress(String ipAddress2)//will update cached serverurl
	{
		ipAddress = ipAddress2;
		// Change the IP only through this method, since a direct field write would leave the URL
		// stale.
		MainActivity.setServerUrl("http://" + ipAddress + "/");
	}
	
	public static String getHostName()
	{
		// Themes not listed leave hostName null, so every call repeats the lookup and returns
		// null.
		if(hostName == null)
		{
			if(Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_METRO
				|| Theme.themeType == Theme.ThemeType.HAIER_SMARTFREN_OPENGL)
				hostName = "device-a.example";
			else if(Theme.themeType == Theme.ThemeType.COMMON1_HAIER_SMART)
				hostName = "device-a.example";
			else if(Theme.themeType == Theme.ThemeType.ZTE_MTS)
				hostName = "device-b.example";
		}
		return hostName;
	}
}
