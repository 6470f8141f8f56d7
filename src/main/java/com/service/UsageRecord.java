package com.service;

import n2018.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Data usage record: enabled flag, start and end text, mode, a list of DataUsage entries, total
 * text, unit index and label. The static helpers map unit indexes 0, 1 and 2 to KB, MB and GB.
 * They read the unit from the last two letters of a size text such as "12 MB".
 */
public final class UsageRecord extends BaseModel {

    public boolean enabled;
    public String startText;
    public String endText;
    public int mode;
    public ArrayList<DataUsage> usageList;
    public String totalText;
    public int unitIndex;
    public String label;

    /**
     * Starts with six entries, each dated today from one shared Calendar reading, and a total of
     * "0MB".
     */
    public UsageRecord() {
        usageList = new ArrayList<DataUsage>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 6; ++i) {
            DataUsage dataUsage = new DataUsage();
            dataUsage.date = new SimpleDate();
            dataUsage.date.fromCalendar(calendar);
            usageList.add(dataUsage);
        }
        totalText = "0MB";
        unitIndex = 0;
    }

    public final void copyFrom(UsageRecord usageRecord) {
        enabled = usageRecord.enabled;
        startText = usageRecord.startText;
        endText = usageRecord.endText;
        mode = usageRecord.mode;
        totalText = usageRecord.totalText;
        unitIndex = usageRecord.unitIndex;
        // The list is refilled with the other record's DataUsage objects themselves, so both
        // records share those entries afterwards.
        usageList.clear();
        usageList.addAll(usageRecord.usageList);
        label =usageRecord.label;
    }

    /**
     * Indexes other than 0, 1 and 2 fall through the switch and return null.
     */
    public static final String unitName(int unitIndex) {
        String sUnit = null;
        switch (unitIndex) {
            case 0:
                sUnit = "KB";
                break;
            case 1:
                sUnit = "MB";
                break;
            case 2:
                sUnit = "GB";
                break;
        }
        Logger.debug( "sUnit = " + sUnit );
        return sUnit;
    }

    /**
     * The default of 1 (MB) applies to null or one-character input. Example: "12.5 GB" becomes
     * "12.5GB" once the space is removed, and its last two characters "GB" give 2.
     */
    public static int parseUnit(String s) {
        int unitIndex = 1;
        if (s != null && s.length() >= 2) {
            s = s.replace(" ", "");
            String sUnit = s.substring(s.length() - 2);
            Logger.info( "sUnit = " + sUnit );
            unitIndex = unitIndexOf(sUnit);
        }
        return unitIndex;
    }

    /**
     * The match ignores case; any text other than kb or mb, such as "TB" or two digits, yields 2.
     */
    public static int unitIndexOf(String s) {
        s = s.toLowerCase(Locale.ENGLISH);
        int unitIndex = 2;
        if (s.equals("kb")) {
            unitIndex = 0;
        } else if (s.equals("mb")) {
            unitIndex = 1;
        }
        return unitIndex;
    }
}
