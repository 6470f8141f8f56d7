/*
 * Describes where a flat list position falls: on a group header, or on a child of a group. A fresh
 * instance is a header of group 0, with child index -1 until one is set.
 */
package com.page.view.about.information;

public final class ItemPosition {

    static final int TYPE_GROUP = 0;
    static final int TYPE_SUB = 1;

    private int type;
    private int groupIndex = 0;
    private int childIndex = -1;

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getGroupIndex() {
        return groupIndex;
    }

    public final void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public final int getChildIndex() {
        return childIndex;
    }

    public final void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

}
