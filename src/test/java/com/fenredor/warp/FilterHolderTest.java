/*
 * Checks which filter FilterHolder gives back for each tool name.
 */
package com.fenredor.warp;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import project.android.imageprocessing.filter.colour.SaturationFilter;
import project.android.imageprocessing.filter.effect.PinchDistortionFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterHolderTest {

    @Test
    public void namedFiltersAndDefault() {
        FilterHolder holder = new FilterHolder(RuntimeEnvironment.getApplication());
        assertTrue(holder.getFilter(FilterHolder.PINCH) instanceof PinchDistortionFilter);
        assertTrue(holder.getFilter(FilterHolder.DRAG) instanceof DragFilter);
        // BULGE has no entry of its own, so the lookup gives null.
        assertNull(holder.getFilter(FilterHolder.BULGE));
        assertTrue(holder.getDefaultFilter() instanceof SaturationFilter);
        // NOFILTER maps to the very object returned as the default, not merely to another
        // SaturationFilter.
        assertSame(holder.getDefaultFilter(), holder.getFilter(FilterHolder.NOFILTER));
    }
}
