/*
 * Callback receiving an ObservableScrollView's new and previous x and y scroll offsets.
 */
package com.zalnetro.magnifierpro;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
            int x, int y, int oldx, int oldy);
}
