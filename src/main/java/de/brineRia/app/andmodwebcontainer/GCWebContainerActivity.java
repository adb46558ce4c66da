/*
 * Hosts a WebView that loads a start URL (an intent extra or a string resource) and decides for
 * each link whether it stays in the view or goes to another app. The inner WebViewClient drives
 * the progress bar, swaps in an error page, answers HTTP auth challenges and routes clicked links.
 * The inner WebChromeClient asks about geolocation and opens a system file chooser. The chooser's
 * result returns through onActivityResult into whichever pending callback the request code
 * selects. The protected no-op or pass-through methods are hooks a subclass overrides. onCreate
 * binds the views and configures the WebView before the first load, and the lifecycle methods
 * forward pause, resume and saved state to it.
 */
package de.brineRia.app.andmodwebcontainer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.brineRia.app.Utils.DevUtils;
import de.brineRia.app.Utils.DialogUtils;
import de.brineRia.app.Utils.IntentUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Zeigt eine eingebettete Web-Seite an
 */
public class GCWebContainerActivity extends Activity {

    /**
     * Set to the activity in onCreate; the chrome client builds its dialogs from it, so it must
     * not be read before onCreate has run.
     */
    protected Context context;
    /**
     * Every callback here reads activity fields (progressBar, prefix, credentials), so it is only
     * installed by setupWebView, after onCreate has bound the views.
     */
    final private class MyWebViewClient extends WebViewClient {
        /**
         * The subclass hook runs before the progress bar is hidden, so it sees the page as just
         * finished.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            appendToOnPageFinished(view, url);
            GCWebContainerActivity.this.progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            appendToOnPageStarted(view, url);
            GCWebContainerActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Shows a toast, then replaces the failed page with the error document from resources
         * before letting the base class run.
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            Toast.makeText(getApplicationContext(), R.string.mod_webcontainer_toast_error_webview_loading, Toast.LENGTH_LONG).show();
            view.loadUrl(getErrorDocumentUrl());
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * The host must be the prefix host or one listed in the permitted-hosts array; any other
         * challenge is cancelled without sending credentials.
         */
        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
            if (!isPermittedAuthHost(host)) {
                handler.cancel();
                return;
            }
            // The user name and password come from string resources and are handed over only when
            // both are non-null.
            if (getBasicAuthUser() != null && getBasicAuthPass() != null) {
                handler.proceed(getBasicAuthUser(), getBasicAuthPass());
            }
        }

        /**
         * A non-null result from overrideUrlLoading skips all routing. With null, the checks run
         * in order: mail, phone, maps, geo, any URL outside the prefix, and finally prefix URLs,
         * which reload in this view after addUrlParams. A maps URL therefore goes to an external
         * app even when it starts with the prefix.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            final Object ret = overrideUrlLoading(view, url);
            if (ret == null) {

                try {
                    if (url.startsWith(PREFIX_MAILTO)) {
                        final Intent intent = IntentUtils.getMailIntent(MailTo.parse(url));
                        startActivity(intent);
                    } else if (url.startsWith(PREFIX_TEL)) {
                        final Intent intent = IntentUtils.getPhoneIntent(url);
                        startActivity(intent);
                    } else if (url.startsWith(PREFIX_GMAPS) || url.startsWith("https://maps.google.")) {
                        // Route an externen Kartendienst schicken
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (url.startsWith(PREFIX_GEO)) {
                        // Geo-Links an eine externe App übergeben
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else if (!url.startsWith(getPrefix())) {
                        // Prefix nicht gefunden -> externe App für den Link suchen
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                    } else {
                        // URL Parameter anhängen, wenn notwendig
                        final String newUrl = addUrlParams(url);
                        view.loadUrl(newUrl);
                    }
                } catch (final ActivityNotFoundException e) {
                    // No app handles the link
                    e.printStackTrace();
                }
            }

            // Every branch handles the link itself, so the WebView never loads it
            return true;
        }
    }
    /**
     * The geolocation prompt and the file chooser both hand an answer back to the WebView through
     * a callback it supplies.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);

            // When no location provider is on, a hint dialog is shown, but the permission question
            // below is still asked.
            if (!DevUtils.isLocationProviderEnabled(getApplicationContext())) {
                DialogUtils.createNoLocationProviderDialog(context).show();
            }

            // The answer is passed with retain set to true, so the WebView keeps it for this
            // origin and does not ask again for it.
            if (flagAskForGeoPermission) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Standortbestimmung").setMessage("Darf die App Ihren Standort bestimmen?");
                builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.invoke(origin, ASKFORGEOPERMISSION_NO, true);
                    }
                });
                builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.invoke(origin, ASKFORGEOPERMISSION_YES, true);
                    }
                });

                builder.create().show();
            }
        }

        /**
         * The two- and three-argument overloads pass their call on here, so acceptType and capture
         * are ignored.
         */
        @SuppressWarnings("unused")
        @SuppressLint("InlinedApi")
        public void openFileChooser(final ValueCallback<Uri> uploadMsg) {

            // Only one single-URI callback can be pending; an older one gets null first, so its
            // page is not left waiting.
            if (uploadMessage != null) { // Already exists.
                uploadMessage.onReceiveValue(null);
            }

            GCWebContainerActivity.this.uploadMessage = uploadMsg;

            showChooserDialog(null);

        }

        @SuppressWarnings("unused")
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType) {

            openFileChooser(uploadMsg);

        }

        @Override
        public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {

            openFileChooser(uploadMsg);

        }

        /**
         * Uses the Uri[] callback, which onActivityResult answers for the second request code;
         * like the single-URI path, an earlier pending callback gets null first.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = filePathCallback;

            return showChooserDialog(null);

        }

        /**
         * Both callers pass null, so the initial-intents extra is an empty array and the chooser
         * lists only apps that handle the local, openable any-type request.
         */
        @SuppressLint("InlinedApi")
        private boolean showChooserDialog(final Intent intent) {

            final Intent fileSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            fileSelectionIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            fileSelectionIntent.setType("*/*");

            Intent[] intentArray;

            if (intent != null) {
                intentArray = new Intent[] { intent };
            } else {
                intentArray = new Intent[0];
            }

            final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Datei wählen...");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            // The request code picks the callback in onActivityResult: above KITKAT code 3 goes to
            // mFilePathCallbackArray, otherwise code 1 goes to uploadMessage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE_LOLLIPOP);
            } else {
                startActivityForResult(chooserIntent, FILECHOOSER_REQUEST_CODE);
            }

            return true;
        }
    }

    /**
     * Passed as the allow argument of the geolocation callback: YES grants, NO refuses.
     */
    protected static final boolean ASKFORGEOPERMISSION_YES = true;
    protected static final boolean ASKFORGEOPERMISSION_NO = !ASKFORGEOPERMISSION_YES;
    /**
     * Activity Intent Extra name
     */
    public static final String EXTRA_URL = "url";
    /** Prefix for a google map. */
    private static final String PREFIX_GMAPS = "http://maps.google.";
    /**
     * Checked after the mail, phone and maps prefixes, but before the base-URL prefix test in
     * shouldOverrideUrlLoading.
     */
    private static final String PREFIX_GEO = "geo:";

    private static final String PREFIX_MAILTO = "mailto:";
    private static final String PREFIX_TEL = "tel:";

    /**
     * Loaded in onDestroy to stop whatever the current page is still running.
     */
    private static final String ABOUT_BLANK = "about:blank";

    /**
     * progress bar
     */
    protected ProgressBar progressBar;

    /**
     * webview
     */
    protected WebView webView;

    /**
     * flag for user popup
     */
    protected boolean flagAskForGeoPermission = true;

    /**
     * Bindet zusätzliche Parameter an die URL an, die zum Aufruf notwendig sind
     *
     * @param url
     *            Url
     * @return url
     */
    protected String addUrlParams(final String url) {
        // Returns the URL unchanged, so without an override a prefix link loads exactly as it was
        // clicked.
        return url;
    }

    /**
     * Zusätzliche Funktionalität für onPageFinished
     *
     * @param view
     *            WebView
     * @param url
     *            URL
     */
    protected void appendToOnPageFinished(final WebView view, final String url) {
    }

    /**
     * Zusätzliche Funktionalität für onPageStarted
     *
     * @param view
     *            WebView
     * @param url
     *            URL
     */
    protected void appendToOnPageStarted(final WebView view, final String url) {
    }

    /**
     * The class is looked up by name, so the app runs without it; a missing class or method only
     * logs a warning. The method is called with a null target, so it must be static, and only a
     * Boolean true result triggers onBuergerMeldungFound.
     */
    private void checkForBuergerMeldung() {
        try {
            @SuppressWarnings("rawtypes")
            final Class myClass = Class.forName("de.brineRia.app.andmodbuergermeldung.GCBuergerMelderActivity");
            @SuppressWarnings("unchecked")
            final Method method = myClass.getMethod("hasSavedData", Context.class);

            final Object result = method.invoke(null, this);
            if (result instanceof Boolean) {
                if ((boolean) result) {
                    onBuergerMeldungFound();
                }
            }
        } catch (final ClassNotFoundException e) {
            Log.w(getClass().getSimpleName(), "Bürgermelder nicht integriert");
        } catch (final NoSuchMethodException e) {
            Log.w(getClass().getSimpleName(), "Methode nicht gefunden");
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passwort des Basic Auth
     *
     * @return String
     */
    protected String getBasicAuthPass() {
        return getString(R.string.basicAuth_pass);
    }

    /**
     * Benutzername des Basic Auth
     *
     * @return String
     */
    protected String getBasicAuthUser() {
        return getString(R.string.basicAuth_user);
    }

    /**
     * Host comparison ignores case, so a challenge from a host in upper case still matches a
     * prefix written in lower case. A null host, or a prefix with no host part, matches only
     * through the array.
     */
    private boolean isPermittedAuthHost(final String host) {
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase(Uri.parse(getPrefix()).getHost())) {
            return true;
        }
        for (final String permitted : getResources().getStringArray(R.array.mod_webcontainer_permitted_hosts)) {
            if (host.equalsIgnoreCase(permitted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return error screen
     */
    protected String getErrorDocumentUrl() {
        // Read by onReceivedError each time a page fails to load.
        return getString(R.string.mod_webcontainer_error_url);
    }

    /**
     * Code 1 pairs with uploadMessage and code 3 with mFilePathCallbackArray; onActivityResult
     * tells the two chooser paths apart by these values alone.
     */
    private static final int FILECHOOSER_REQUEST_CODE = 1;
    private static final int FILECHOOSER_REQUEST_CODE_LOLLIPOP = 3;

    /**
     * Pending single-URI callback; set by openFileChooser and cleared after onActivityResult
     * answers it.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Pending multi-URI callback; set by onShowFileChooser and cleared after onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // With no pending callback for the code, the method returns early, so
        // super.onActivityResult is not reached in that case.
        switch (requestCode) {
        case FILECHOOSER_REQUEST_CODE:
            if (null == uploadMessage) {
                return;
            }
            Uri result = null;

            // A cancelled pick, or one without data, sends null, which tells the page that no file
            // was chosen.
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }

            uploadMessage.onReceiveValue(result);
            // Clearing the field lets the next chooser start without answering this callback a
            // second time.
            uploadMessage = null;
            break;
        case FILECHOOSER_REQUEST_CODE_LOLLIPOP:
            if (null == mFilePathCallbackArray) {
                return;
            }
            // Only the first chosen URI is passed on. On cancel the page gets null, so its file
            // input can open the chooser again.
            if (resultCode == RESULT_OK && data != null) {

                mFilePathCallbackArray.onReceiveValue(new Uri[] { data.getData() });
            } else {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = null;
            break;

        }
        // Reached for answered chooser results and for any other request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @return Basis-URL der Seiten, die in der WebView geladen werden
     */
    protected String getPrefix() {
        // Links that start with this string stay in the WebView; it also supplies the host trusted
        // for HTTP auth.
        return getString(R.string.mod_webcontainer_base_url);
    }

    /**
     * @return URL aus dem Intent oder die Start-URL
     */
    protected String getUrl() {
        // An EXTRA_URL in the starting intent takes priority over the start URL from resources.
        if (getIntent().getStringExtra(EXTRA_URL) != null) {
            return getIntent().getStringExtra(EXTRA_URL);
        } else {
            return getString(R.string.mod_webcontainer_start_url);
        }
    }

    /**
     * Wird aufgerufen, wenn es unfertige Bürgermeldungen gibt
     */
    protected void onBuergerMeldungFound() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature has to be requested before setContentView adds content, which is
        // why this and the hook below come first.
        if (getIntent().getStringExtra("title") != null) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().setTitle(getIntent().getStringExtra("title"));
        }
        onPreSetContentView();

        setContentView(R.layout.activity_webcontainer);

        // Speichere Context
        context = this;

        // Bind Layout
        progressBar = findViewById(R.id.mod_webcontainer_ac_webcontainer_progress);
        // The views must be bound before setupWebView, since the clients it installs touch
        // progressBar on the first page load.
        webView = findViewById(R.id.mod_webcontainer_ac_webcontainer_webView);

        // Setup webView
        setupWebView(webView);

        // Lade Ursprungsseite (oder letzten Zustand)
        if (savedInstanceState != null) {
            // After recreation the saved history and page are restored instead of loading the
            // start URL again.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getUrl());
        }

        // Runs after the first load has been started, so onBuergerMeldungFound can act on a view
        // that is already set up.
        checkForBuergerMeldung();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leere Seite laden, um laufende Inhalte zu beenden
        webView.loadUrl(ABOUT_BLANK);
    }

    /**
     * Back first steps through the WebView history; only on its first page does the key fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * The default shows a no-network dialog that offers to close the app; subclasses can replace
     * it.
     */
    protected void onNetworkNotConnected() {
        // Benachrichtige über fehlendes Netzwerk
        DialogUtils.createNoNetworkDialogWithAppClose(this).show();
    }

    /**
     * Pausing the WebView along with the activity stops its page activity while the activity is
     * not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stop WebView
        webView.onPause();
    }

    /**
     * <p>
     * Wird vor setContentView aufgerufen und kann für Anpassungen überschrieben werden
     */
    protected void onPreSetContentView() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume WebView
        webView.onResume();

        // Prüfe Netzwerkstatus
        if (!DevUtils.isNetworkConnected(getApplicationContext())) {
            // Checked on every resume, so returning to the activity while offline shows the dialog
            // again.
            onNetworkNotConnected();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Writes the WebView state into the same bundle that onCreate hands to restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * <p>
     * Erweitertete Möglichkeit das Standard Verhalten von {@link WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)} zu erweitern / überschreiben. <br/>
     * Ist der Rückgabewert != null, wird die Standardbehandlung übersprungen und true zurückgegeben.
     * </p>
     * <p>
     * Bei null werden alle Prefixe / Operationen durch die Standardbehandlung abgearbeitet.
     * </p>
     *
     * @param view
     *            WebView
     * @param url
     *            URL
     * @return null für die Standardbehandlung, sonst ein beliebiger Wert
     *
     */
    protected Object overrideUrlLoading(final WebView view, final String url) {
        // Default null keeps the built-in routing; any non-null value makes
        // shouldOverrideUrlLoading return true without routing the URL.
        return null;
    }

    /**
     * Setupt WebView
     *
     * @param webView
     *            WebVIew für basis konfiguration
     * @return konfiguriertes WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected WebView setupWebView(final WebView webView) {

        // Setze Clients (WebViewClient steuert die Progressbar)
        webView.setWebViewClient(new MyWebViewClient());
        // Both clients are inner classes bound to this activity, so a WebView set up here reports
        // back to it.
        webView.setWebChromeClient(new MyWebChromeClient());

        // Setup für JS
        webView.getSettings().setJavaScriptEnabled(true);

        // Location erlauben
        webView.getSettings().setGeolocationEnabled(true);
        // Stores geolocation permission data in the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath());

        // Application cache API
        webView.getSettings().setAppCacheEnabled(true);

        // Web Storage API
        webView.getSettings().setDatabaseEnabled(true);

        // DOM Storage API
        webView.getSettings().setDomStorageEnabled(true);

        // Passwort-Speicherung unterhalb API 19 deaktivieren
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Only applied below KITKAT, so newer devices keep the WebView's own default.
            webView.getSettings().setSavePassword(false);
        }

        return webView;

    }

    /**
     * Hands the URL to the system DownloadManager, which downloads it in the background.
     */
    protected void addUrlToDownloader(final String url) {

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The notification stays visible while the download runs and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);

    }

}
