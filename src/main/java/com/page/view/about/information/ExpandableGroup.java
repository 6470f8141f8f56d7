/*
 * Pairs a header value with the list of child values shown beneath it when the group is expanded.
 */
package com.page.view.about.information;

import java.util.List;

public final class ExpandableGroup<K, V> {

    private K key;
    private List<V> items;

    public ExpandableGroup(K key, List<V> items) {
        this.key = key;
        this.items = items;
    }

    public final K getKey() {
        return key;
    }

    public final List<V> getItems() {
        return items;
    }

}
