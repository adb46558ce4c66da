/*
 * Web container activity that sends links containing "sags-uns.html" to a fixed external page in
 * the same WebView and returns that URL as a non-null result; for every other URL it returns null.
 */
package de.brineRia.app.wernigerode;

import android.webkit.WebView;

import de.brineRia.app.andmodwebcontainer.GCWebContainerActivity;

public class MainActivity extends GCWebContainerActivity {

    @Override
    protected void onPreSetContentView() {
        super.onPreSetContentView();
    }

    @Override
    protected Object overrideUrlLoading(WebView view, String url) {
        Object retVal = null;
        if (url.contains("sags-uns.html")) {
            retVal = url;
            view.loadUrl("http://include-st.zfinder.de/mobileportalpms/332342630/");
        }
        return retVal;
    }
}
