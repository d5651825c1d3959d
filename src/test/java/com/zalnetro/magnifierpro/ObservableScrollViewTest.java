/*
 * Robolectric test that lays out an ObservableScrollView with content taller than itself and
 * scrolls it twice. It checks that the listener receives the view itself and the latest new and
 * old offsets.
 */
package com.zalnetro.magnifierpro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObservableScrollViewTest {

    @Test
    public void tellsItsListenerEachScrollChange() {
        final ObservableScrollView view = new ObservableScrollView(RuntimeEnvironment.getApplication());
        View content = new View(RuntimeEnvironment.getApplication());
        // Content 1000 px tall in a 100 px view leaves 900 px of scroll range, so offsets 40 and
        // 70 are not clamped; without measure and layout, scrollTo would have no range to move in.
        content.setMinimumHeight(1000);
        view.addView(content);
        int exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        view.measure(exactly100, exactly100);
        view.layout(0, 0, 100, 100);
        final int[] told = new int[4];
        view.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                assertSame(view, scrollView);
                told[0] = x;
                told[1] = y;
                told[2] = oldx;
                told[3] = oldy;
            }
        });

        view.scrollTo(0, 40);
        view.scrollTo(0, 70);
        // The second scroll overwrites the first report: new 0,70 and old 0,40.
        assertArrayEquals(new int[] { 0, 70, 0, 40 }, told);
    }
}
