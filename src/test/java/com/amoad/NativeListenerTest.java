/*
 * Checks that NativeListener passes appId, spotId and the view to the app's listener unchanged and
 * in that order. It also checks that a null listener makes dispatchView return without throwing.
 */
package com.amoad;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeListenerTest {

    @Test
    public void dispatchViewHandsOnOrDropsWithoutListener() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<Object> got = new ArrayList<>();
        new NativeListener((appId, spotId, v) -> got.addAll(List.of(appId, spotId, v)))
                .dispatchView("app", "spot", view);
        assertEquals(List.of("app", "spot", view), got);

        // With no listener the call must simply return, because any exception here would fail the
        // test.
        new NativeListener(null).dispatchView("app", "spot", view);
    }
}
