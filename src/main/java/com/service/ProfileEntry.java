package com.service;

/**
 * One named profile entry with start and end numbers, a value and a note.
 */
public final class ProfileEntry {

    public String name;
    public int start;
    public int end;
    public String value;
    public String note;
}
