/*
 * Holds the period labels and the current and total usage strings of one traffic reading, and
 * compares two readings by their upload and download values.
 */
package com.pages.other.utils;

/**
 * 日用量/月用量实体
 */
public final class TrafficData {

    /**
     * 当前日期/月
     */
    public String currentPeriod;
    /**
     * 日用量/月用量
     */
    public String udValue;
    /**
     * 上传日用量/月用量
     */
    public String uploadValue;
    /**
     * 下载日用量/月用量
     */
    public String downloadValue;
    /**
     * 总计周期
     */
    public String totalPeriod;
    /**
     * 总日用量/月用量
     */
    public String udTotalValue;
    /**
     * 总上传日用量/月用量
     */
    public String uploadTotalValue;
    /**
     * 总下载日用量/月用量
     */
    public String downloadTotalValue;

    /**
     * Compares only downloadValue and uploadValue with String.equals: both equal gives -1, only
     * download equal gives 2, only upload equal gives 1, neither gives 0. For example, the same
     * download but a different upload returns 2.
     */
    public static int compare(TrafficData o1, TrafficData o2) {
        if ((o1 == null) || (o2 == null)) {
            try {
                throw new Exception("抛出异常:obj1=" + ((o1 == null) ? "null" : "非空")
                        + ",obj2=" + ((o2 == null) ? "null" : "非空"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (o1.downloadValue.equals(o2.downloadValue) && o1.uploadValue.equals(o2.uploadValue))
            return -1;
        if (o1.downloadValue.equals(o2.downloadValue) || o1.uploadValue.equals(o2.uploadValue)) {
            return o1.downloadValue.equals(o2.downloadValue) ? 2 : 1;
        }
        return 0;
    }
}
