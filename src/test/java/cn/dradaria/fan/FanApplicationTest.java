/*
 * Checks under Robolectric that the application built from the manifest is the instance
 * FanApplication returns, that the audio cut folder is an absolute path, and that string and array
 * resources resolve.
 */
package cn.dradaria.fan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import cn.dradaria.fan.fanaudio.AudioOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FanApplicationTest {
    @Test
    public void appStartsFromManifestAndSetsCutFolder() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(FanApplication.getInstance(), app);
        // Together these two checks require an absolute folder path that ends in a slash.
        assertTrue(AudioOperator.AUDIO_CUT_PATH.startsWith("/"));
        assertTrue(AudioOperator.AUDIO_CUT_PATH.endsWith("/"));
    }

    @Test
    public void resourcesResolveThroughGeneratedR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Cooling fan", app.getString(R.string.cooling_fan));
        // There are four built-in startup sounds; AudioChooseActivityTest expects the same count
        // of default rows.
        assertEquals(4, app.getResources().getStringArray(R.array.fan_startup_audio_array).length);
    }
}
