/*
 * Callback that a category row uses to report a tap to the screen.
 */
package com.lordavia.bass.chord;

/**
 * Row click of the category list.
 */
public interface RvListener {
    void onItemClick(int realPosition, int position);
}
