/*
 * Boots AppActivity through its full Robolectric lifecycle with no assertions, so any startup
 * crash shows up next to the app's own log on stdout.
 */
package com.quavonex.hongbao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, with its log on stdout: mvn -B test -Dtest=AppLaunch */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
    }
}
