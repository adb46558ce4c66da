/*
 * Checks under Robolectric that starting MainActivity through the package's launcher intent makes
 * its web view load the configured start URL.
 */
package de.brineRia.app.wernigerode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.brineRia.app.Utils.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentLoadsStartUrl() {
        // Relies on the manifest declaring a launcher entry for this application ID; without one,
        // launch is null and getComponent below throws.
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // setup() runs create, start and resume, so loads triggered in those callbacks happen
        // before the URL is read.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The shadow reports only the most recent loadUrl argument, so any later load would
        // replace the start URL.
        final String url = shadowOf((WebView) activity.findViewById(R.id.mod_webcontainer_ac_webcontainer_webView)).getLastLoadedUrl();
        System.out.println(launch.getComponent().getClassName() + " loads " + url);
        // Comparing with the string resource keeps the test in step with whatever start URL the
        // resources define.
        assertEquals(activity.getString(R.string.mod_webcontainer_start_url), url);
    }
}
