/*
 * Checks with the plain Robolectric runner, without starting the app, that the app_name string
 * resolves to the expected English title.
 */
package us.drabevan.screen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appStringResolves() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Screen Recorder", context.getString(R.string.app_name));
    }
}
