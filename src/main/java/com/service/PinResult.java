package com.service;

/**
 * Result of a PIN operation: state, remaining PIN and PUK counts, two result codes and two input
 * strings.
 */
public final class PinResult extends BaseModel {

    public int state;
    public int pinCount;
    public int pukCount;
    public int iRet;
    public int iResult;
    public String input1;
    public String input2;

    @Override
    public final String toString() {
        // Prints every field as name=value pairs joined by commas, input values included.
        String result = "state=" + state +
                ",pinCount=" + pinCount +
                ",pukCount=" + pukCount +
                ",iRet=" + iRet +
                ",iResult=" + iResult +
                ",input1=" + input1 +
                ",input2=" + input2;
        return result;
    }
}
