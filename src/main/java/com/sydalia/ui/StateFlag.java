package com.sydalia.ui;

/**
 * 一个简单的可变 boolean 容器。
 */
public final class StateFlag {
    /** 当前状态是否为真。初始为 false */
    public boolean enabled;

    /** 默认构造：初始 enabled=false */
    public StateFlag() {
    }
}
