package com.sydalia.ui;

/**
 * 一个极简的索引承载器：仅暴露一个可读写的索引值。
 */
public final class IntHolder {
    /** 当前索引值，默认 0，可直接读写 */
    public int index;

    /** 默认构造：index 初始为 0 */
    public IntHolder() {
    }
}
