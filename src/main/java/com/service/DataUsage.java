/*
 * Plain holder for one usage amount: its text, its unit index and its date, starting at zero
 * megabytes.
 */
package com.service;

public final class DataUsage {

    public String usageText = "0MB";
    public int unit = 1;
    public SimpleDate date = new SimpleDate();
}
