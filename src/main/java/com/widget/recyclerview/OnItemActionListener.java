/*
 * Receives row taps, deletes and long presses, each with the row's adapter position.
 */
package com.widget.recyclerview;

public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemDelete(int position);

        void onItemLongPress(int position);
    }
