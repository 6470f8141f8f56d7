package com.service;

/**
 * Generic list entry with id, name, type, status, value, extra and description fields.
 */
public final class ListItem extends BaseModel {

    public int id;
    public String name;
    public int type;
    public int status;
    public String value;
    public String extra;
    public String description;
}
