/*
 * Robolectric tests that drive MainActivity through its WebView and the WebViewClient and
 * WebChromeClient it installs. They check link routing, progress and load errors, HTTP auth,
 * geolocation and file-chooser callbacks, back-key history, network dialogs, lifecycle forwarding
 * and downloads. Each test builds a fresh activity, either with start or with an
 * ActivityController, and stores it in the activity field that the helpers read. web exposes the
 * shadow WebView, route asks the installed client to decide on a URL, and nextStarted takes the
 * intents the activity launched, so each expected launch must be taken exactly once.
 */
package de.brineRia.app.andmodwebcontainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import de.brineRia.app.wernigerode.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class GCWebContainerActivityTest {

    /**
     * Page prefix the tests load and route; pages under it stay in the WebView, while links to
     * other hosts open outside the app.
     */
    private static final String BASE = "http://include-st.zfinder.de/mobileportalpms/";

    private MainActivity activity;

    private void start(final Intent intent) {
        // setup runs create, start and resume and makes the window visible, so the intent's extras
        // have been read and the clients installed before any assertion.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void start() {
        start(new Intent());
    }

    private ShadowWebView web() {
        // The shadow records each loadUrl, the pushed history and the clients set on the view; the
        // tests call those clients directly instead of loading real pages.
        return shadowOf(activity.webView);
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent passed to startActivity, or null when none is
        // queued, so a second call never sees the same intent again.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Klickt einen Dialog-Button; der Klick wird über den Main Looper zugestellt. */
    private static void click(final AlertDialog dialog, final int which) {
        dialog.getButton(which).performClick();
        // Without this idle the listener would not have run yet when the caller asserts on a
        // started intent or on finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Die WebView führt die History selbst: hier wie nach geladenen Seiten. */
    private void visit(final String... urls) {
        for (final String url : urls) {
            // Entries are added in order without loading them; the last argument becomes the
            // current entry, and the earlier ones make canGoBack true.
            web().pushEntryToHistory(url);
        }
    }

    private boolean route(final String url) {
        // Returns the client's decision; true means the activity took the URL itself, which the
        // tests expect even for pages it loads into its own WebView.
        return web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void extrasChooseUrlAndTitle() {
        // With both extras set, the first page loaded is the given URL, and the action bar shows
        // the given title.
        start(new Intent().putExtra(GCWebContainerActivity.EXTRA_URL, BASE + "rathaus.html").putExtra("title", "Rathaus"));
        assertEquals(BASE + "rathaus.html", web().getLastLoadedUrl());
        assertEquals("Rathaus", activity.getActionBar().getTitle());
        // The first message logged under the MainActivity tag during startup is checked word for
        // word.
        assertEquals("Bürgermelder nicht integriert", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    @Test
    public void linksGoToAppsOrStayInWebView() {
        start();
        // A mailto link becomes a send intent: the recipient and the CC each become a one-element
        // array, and the subject and body become plain string extras, the same layout
        // IntentUtils.getMailIntent builds.
        assertTrue(route("mailto:info@wernigerode.de?cc=amt@wernigerode.de&subject=Frage&body=Hallo"));
        final Intent mail = nextStarted();
        assertArrayEquals(new String[] { "info@wernigerode.de" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] { "amt@wernigerode.de" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Frage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hallo", mail.getStringExtra(Intent.EXTRA_TEXT));

        // tel links go to the dialer with the link itself as data, so the number is shown but not
        // called.
        assertTrue(route("tel:03943654"));
        final Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03943654", dial.getDataString());

        // Map links over http and https, geo URIs and a foreign site all leave the WebView as
        // ACTION_VIEW with the URL unchanged.
        for (final String url : new String[] { "http://maps.google.de/?q=Harz", "https://maps.google.com/?q=Harz", "geo:51.83,10.78", "http://example.org/" }) {
            assertTrue(route(url));
            final Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        // A page under the prefix is loaded into the WebView, yet route still returns true because
        // the activity loads it itself.
        assertTrue(route(BASE + "veranstaltungen.html"));
        assertEquals(BASE + "veranstaltungen.html", web().getLastLoadedUrl());

        assertTrue(route(BASE + "sags-uns.html"));
        // This page is not loaded under its own name but under a different path below the same
        // prefix, and no outside app is started.
        assertEquals(BASE + "332342630/", web().getLastLoadedUrl());
        assertNull(nextStarted());

        // No app for the link: nothing starts and the app keeps running
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(route("market://details?id=de.wernigerode"));
        assertTrue(route("tel:03943654"));
        assertNull(nextStarted());
    }

    @Test
    public void progressBarAndLoadError() {
        start();
        final WebViewClient client = web().getWebViewClient();
        // onPageStarted shows the progress bar and onPageFinished hides it as INVISIBLE, not GONE,
        // so the layout keeps its space.
        client.onPageStarted(activity.webView, BASE, null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onPageFinished(activity.webView, BASE);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());

        // The four-argument error callback with a host-lookup failure shows the loading-error
        // toast and replaces the page with the bundled error.html from the assets.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", BASE);
        assertEquals(activity.getString(R.string.mod_webcontainer_toast_error_webview_loading), ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/error.html", web().getLastLoadedUrl());
    }

    @Test
    public void httpAuthOnlyForPermittedHosts() {
        start();
        final List<String> answers = new ArrayList<>();
        // Records each answer so that the order of proceed and cancel calls can be compared
        // afterwards.
        final HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(final String user, final String pass) {
                answers.add("proceed " + user + ":" + pass);
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The host match ignores case but is exact: the upper-case host is accepted, while a
        // subdomain and a null host are cancelled.
        web().getWebViewClient().onReceivedHttpAuthRequest(activity.webView, handler, "INCLUDE-ST.zfinder.de", "Portal");
        web().getWebViewClient().onReceivedHttpAuthRequest(activity.webView, handler, "sub.include-st.zfinder.de", "Portal");
        web().getWebViewClient().onReceivedHttpAuthRequest(activity.webView, handler, null, "Portal");
        // proceed receives empty strings for user and password; null values would have produced
        // "proceed null:null" instead.
        assertEquals(List.of("proceed :", "cancel", "cancel"), answers);
    }

    @Test
    public void geolocationPromptAnswersPageAndWarnsWithoutProvider() {
        start();
        final LocationManager locMan = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, isLocationProviderEnabled returns false, so the prompt first
        // raises the no-provider dialog.
        shadowOf(locMan).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locMan).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        final List<String> answers = new ArrayList<>();
        final WebChromeClient chrome = web().getWebChromeClient();

        // A single prompt shows two dialogs: the no-provider warning first, then the permission
        // question on top of it.
        chrome.onGeolocationPermissionsShowPrompt(BASE, (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        final List<android.app.Dialog> shown = ShadowAlertDialog.getShownDialogs();
        assertEquals(2, shown.size());
        final AlertDialog noProvider = (AlertDialog) shown.get(0);
        assertEquals(activity.getString(R.string.dialog_no_gps_title), shadowOf(noProvider).getTitle());
        assertEquals(activity.getString(R.string.dialog_no_gps_message), shadowOf(noProvider).getMessage());
        click(noProvider, DialogInterface.BUTTON_POSITIVE);
        // The warning's positive button opens the system location settings and sends nothing to
        // the page, so answers is still empty here.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        final AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Standortbestimmung", shadowOf(question).getTitle());
        click(question, DialogInterface.BUTTON_POSITIVE);
        // Allowing answers the page's callback with the origin, allow true and retain true, so
        // WebView keeps the choice for that origin.
        assertEquals(List.of(BASE + " true true"), answers);

        // Network location alone counts as a provider, so the next prompt adds only the question,
        // making three dialogs in all.
        shadowOf(locMan).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        chrome.onGeolocationPermissionsShowPrompt(BASE, (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Denying still passes retain true, so a refusal is remembered for the origin as well.
        assertEquals(BASE + " false true", answers.get(1));
    }

    @Test
    public void fileChooserHandsChosenUriToPage() {
        start();
        final List<Object> answers = new ArrayList<>();
        final Uri chosen = Uri.parse("content://media/external/images/7");
        // The file chooser params are null here, so the chooser is built without them; the
        // callback records the URI array as a list, or records null.
        web().getWebChromeClient().onShowFileChooser(activity.webView, uris -> answers.add(uris == null ? null : List.of(uris)), null);
        final Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The started intent is a chooser that wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivering RESULT_OK with a data URI reaches the page as a one-element array that holds
        // that URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(List.of(List.of(chosen)), answers);
    }

    @Test
    public void fileChooserResultRules() {
        start();
        final List<Object> answers = new ArrayList<>();
        final ValueCallback<Uri[]> arrayCallback = uris -> answers.add(uris == null ? "array null" : uris[0]);
        final Uri chosen = Uri.parse("content://media/external/images/7");

        // Request code 3 cancelled: the page gets null at once; a pending callback is answered with null
        web().getWebChromeClient().onShowFileChooser(activity.webView, arrayCallback, null);
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("array null"), answers);
        // After this pair the list holds two nulls: one from the cancelled result above and one
        // from the first call being replaced, while the second callback stays pending.
        web().getWebChromeClient().onShowFileChooser(activity.webView, arrayCallback, null);
        web().getWebChromeClient().onShowFileChooser(activity.webView, arrayCallback, null);
        assertEquals(List.of("array null", "array null"), answers);

        // Old form: a pending callback is answered with null, the new one gets request code 1's result
        answers.clear();
        final WebChromeClient chrome = web().getWebChromeClient();
        chrome.openFileChooser(uri -> answers.add("first " + uri), "image/*", "camera");
        chrome.openFileChooser(uri -> answers.add("second " + uri), "image/*", "camera");
        assertEquals(List.of("first null"), answers);
        // Request code 1 with RESULT_OK hands the data URI to the newest callback only.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(List.of("first null", "second " + chosen), answers);

        chrome.openFileChooser(uri -> answers.add("third " + uri), "image/*", "camera");
        // A cancelled result gives null even though data is present, so only the result code
        // decides.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent().setData(chosen));
        assertEquals("third null", answers.get(2));
        // Once answered, the callback is cleared: a further result for code 1 reaches no callback,
        // and the list stays at three entries.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(chosen));
        assertEquals(3, answers.size());
    }

    @Test
    public void backKeyWalksHistoryThenLeaves() {
        start();
        visit(BASE, BASE + "veranstaltungen.html");
        assertTrue(activity.webView.canGoBack());
        // With history behind the current page, the back key is consumed and steps the WebView
        // back once, without finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // After that single step the first entry is current and nothing is left behind it.
        assertFalse(activity.webView.canGoBack());
        // Down and up are both sent because the platform's back handling acts on the key-up of a
        // tracked press; the WebView is not stepped again and the activity finishes.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkOnResumeOffersSettingsOrClose() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Right after setup the default network counts as connected, so resume raises no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        final ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes DevUtils.isNetworkConnected return false.
        shadowOf(conMan).setActiveNetworkInfo(null);
        // The network check runs on resume, so a pause and resume cycle is what brings up the
        // dialog.
        controller.pause().resume();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_no_network_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.dialog_no_network_message), shadowOf(dialog).getMessage());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        // Going to the wireless settings keeps the activity running.
        assertFalse(activity.isFinishing());

        // Each resume checks again, so a second cycle shows a fresh dialog, and its negative
        // button finishes the activity.
        controller.pause().resume();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsHistoryPauseAndDestroyStopWebView() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        visit(BASE, BASE + "veranstaltungen.html");
        // After recreation the new activity's WebView shows the last pushed entry and can still go
        // back.
        controller.recreate();
        activity = controller.get();
        assertEquals(BASE + "veranstaltungen.html", web().getLastLoadedUrl());
        assertTrue(activity.webView.canGoBack());

        controller.pause();
        // Pause and resume of the activity are forwarded to the WebView.
        assertTrue(web().wasOnPauseCalled());
        controller.resume();
        assertTrue(web().wasOnResumeCalled());
        controller.pause();
        controller.stop().destroy();
        // After stop and destroy, the WebView is left on about:blank.
        assertEquals("about:blank", web().getLastLoadedUrl());
    }

    @Test
    public void addUrlToDownloaderEnqueuesDownload() {
        start();
        // Exactly one DownloadManager request is enqueued, for exactly the given URL.
        activity.addUrlToDownloader(BASE + "stadtplan.pdf");
        final DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(Uri.parse(BASE + "stadtplan.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }
}
