package com.service;

/**
 * Holds an enabled flag, a text and a count; copyFrom overwrites all three from another record.
 */
public final class StateRecord extends BaseModel {

    public boolean enabled;
    public String text;
    public int count;

    public final void copyFrom(StateRecord stateRecord) {
        // A null argument throws NullPointerException; text ends up as the same String reference.
        enabled = stateRecord.enabled;
        text = stateRecord.text;
        count = stateRecord.count;
    }

}
