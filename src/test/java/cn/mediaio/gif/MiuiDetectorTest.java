/*
 * Checks that MiuiDetector.isMiui follows the ro.miui.ui.version.name system property. miuiResult
 * is cleared before each call so an answer kept from the earlier call can't be returned.
 */
package cn.mediaio.gif;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import media.frame.MiuiDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MiuiDetectorTest {
    @Test
    public void answersWhetherTheMiuiVersionPropertyIsSet() {
        MiuiDetector.miuiResult = null;
        assertFalse(MiuiDetector.isMiui());
        MiuiDetector.miuiResult = null;
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertTrue(MiuiDetector.isMiui());
    }
}
