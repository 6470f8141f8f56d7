/*
 * Parses tagged scan text into WifiScanResult records holding ssid, MAC, channel and signal
 * strings, appending them to the caller's list.
 */
package com.zennora.set.advance;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.TitleContextHolder;

import java.util.ArrayList;

public final class WifiScanResult {

	public String ssid, mac, channel, signal;
	
    public WifiScanResult() {
        ssid = mac = channel = signal = "";     
    }
    
    public static void parseScanResults(ArrayList<WifiScanResult> list, String content) {
        // The same holder is passed to every extraction call. Parsing ends at the first missing
        // ssid; a record lacking mac, ch or sig also ends parsing and is dropped, while records
        // added earlier stay in the list.
        TitleContextHolder tch = new TitleContextHolder();
        tch.title = content;
        String res;        
        while (isValid(res = UiUtils.extractBetweenTags(tch, "<ssid>", "</ssid>"))) {
            WifiScanResult result = new WifiScanResult();
            result.ssid = res;
            if (isValid(res = UiUtils.extractBetweenTags(tch, "<mac>", "</mac>"))) {
                result.mac = UiUtils.formatMacAddress(res);
            }
            else {
                break;
            }
            if (isValid(res = UiUtils.extractBetweenTags(tch, "<ch>", "</ch>"))) {
                result.channel = res;
            }
            else {
                break;
            }
            if (isValid(res = UiUtils.extractBetweenTags(tch, "<sig>", "</sig>"))) {
                result.signal = res;
            }
            else {
                break;
            }
            list.add(result);
        }
    }

    /**
     * Null and "-" both count as an absent field.
     */
    private static boolean isValid(String s) {
        return s != null && !s.equals("-");
    }
}
