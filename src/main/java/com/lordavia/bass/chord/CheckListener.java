/*
 * Callback from the chord list back to the category list, carrying a category index.
 */
package com.lordavia.bass.chord;

/**
 * Tells the chord screen which category to highlight: isClick is true for a tap on the category
 * list, false when the chord list has scrolled to another category.
 */
public interface CheckListener {
    void check(int position, boolean isClick);
}
