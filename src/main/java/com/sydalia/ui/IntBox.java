package com.sydalia.ui;

/**
 * 轻量级的可变整数容器。
 */
public final class IntBox {
    /** 存储的整数值（默认为 0），可直接读写 */
    public int value;

    /** 默认构造：value 初始为 0 */
    public IntBox() {
    }
}
