/*
 * Hosts the web front end in one WebView inside an Activity, with a configurable splash, an
 * offline screen, video fullscreen with picture-in-picture, and a window snapshot that hides the
 * repaint when the user returns. onCreate builds the root FrameLayout, then either shows the
 * splash and runs setupContent 300 ms later or calls it at once. setupContent creates and
 * configures the WebView, wires cast, downloads and the PiP pause receiver, and loads the
 * restored, linking or root page. The lifecycle callbacks share state fields: stopped, webState,
 * the pauseCount and snapshotToken counters that make late async callbacks stale, and customView,
 * which is non-null only while a video is fullscreen. Data reaches the page through
 * evaluateJavascript in pushInsets, sendQrResult, dispatchDownloadsEvent and checkContentReady.
 */
package cloud.dralebex.app;

import startup.StartupCompat;

import ui.WindowSetup;

import binder.BinderFeatures;
import binder.BinderProxy;
import castmedia.MediaClient;
import castsession.CastHub;
import castsession.SessionListener;
import castsession.SessionListenerStub;
import castsession.SessionRegistry;
import checks.Checks;
import app.compat.BackCallbackCompat;
import app.compat.PlatformTextWindowCompat;
import app.compat.NotificationPlatformCompat;
import app.runnables.DelayedRunnable;
import features.ApiFeature;
import gapi.ServiceApi;
import gapi.ServiceOptionDefaults;
import gapi.ServiceOptions;
import gapi.ServiceSettings;
import keyboard.KeyboardImpl;
import moduleapi.FeatureRequest;
import moduleapi.InstallClient;
import moduleapi.RequestCall;
import moduleconfig.ModuleOptions;
import modules.ModuleApiClient;
import app.tasks.ForegroundReceiver;
import app.image.TaskRunnable;
import status.StatusResult;
import support.KeyboardController;
import support.TaskSource;
import tasks.TaskBuilder;

import android.app.Activity;
import android.app.LocaleManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import viewcompat.InsetsListenerCompat;
import viewcompat.InsetsRequestCompat;
import viewcompat.SystemBarsController;
import viewcompat.SystemBarsControllerApi26;
import viewcompat.SystemBarsControllerApi35;

/** Actividad principal: aloja el WebView de la web, el splash, la pantalla sin conexion y el modo PiP. */
public class PrincipalActivity extends Activity {

    /**
     * Broadcast action sent by the PiP remote action from buildPipParams and matched by the filter
     * of the receiver registered in setupContent, so both sides must use this one string.
     */
    public static final String ACTION_PIP_PAUSA = "cloud.dralebex.app.PIP_PAUSA";

    public static int sInstanceCount;

    /**
     * Stays null until setupContent runs and is set back to null in onDestroy, so most methods
     * return early while it is null.
     */
    public WebView webView;
    public FrameLayout rootLayout;
    public LinearLayout offlineLayout;
    public TextView retryButton;
    /**
     * Cleared by handleBack and onNewIntent when they hide the offline layout themselves.
     */
    public boolean offlineShown = false;

    /** peticion de permiso de camara aplazada a la respuesta del usuario. */
    public PermissionRequest pendingPermission;
    public int topInsetPx = -1;
    /** margenes superior/inferior empujados al front-end como variables CSS. */
    public volatile double topInset = 0;
    public int bottomInsetPx = -1;
    public volatile double bottomInset = 0;

    /**
     * A non-null customView is the fullscreen flag read by applyBrightness, enterPip, handleBack,
     * onPause, onWindowFocusChanged and buildPipParams.
     */
    public View customView;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public boolean isPlaying = false;
    public boolean restoreNeeded = false;
    public boolean inPictureInPicture = false;
    public boolean exitPipPending = false;
    /**
     * Aspect ratio passed to the PiP builder, 16:9 until something else assigns it.
     */
    public Rational pipAspectRatio = new Rational(16, 9);
    /**
     * A negative value means system brightness; applyBrightness applies this value only when it is
     * zero or more.
     */
    public volatile float brightness = -1f;
    /**
     * A value of -1 means there is no saved cutout mode; exitFullscreen restores a non-negative
     * value and then resets it to -1.
     */
    public int cutoutMode = -1;
    /**
     * Read by exitFullscreen to choose between locking portrait and leaving orientation
     * unspecified.
     */
    public boolean portraitBeforeFullscreen = false;
    public boolean naturalPortrait = true;
    public ThemePreferences theme;

    /**
     * Bumped on every resume, pause and return from stop; onPause hands its value to the PixelCopy
     * listener as a token, so a copy requested before a later bump no longer matches.
     */
    public int pauseCount = 0;
    /**
     * Incremented by onStart and removeSnapshot; fadeOutSnapshot ignores any token that differs
     * from it, which cancels callbacks posted for an older snapshot.
     */
    public int snapshotToken = 0;
    public ImageView snapshotView;
    /** instantanea de la ventana que cubre el repintado al volver a la actividad. */
    public Bitmap snapshot;
    /** orientacion vigente al tomar la instantanea: si rota, la instantanea queda invalida. */
    public int savedOrientation;
    /**
     * Set first in onStop and cleared in onStart; exitFullscreen checks it so it does not enable
     * the orientation listener while the activity is stopped.
     */
    public boolean stopped = false;
    /**
     * Set by loadStartUrl; onStart posts the visual-state callback only while this is false.
     */
    public boolean hasLoaded = false;

    /** carga de la URL inicial aplazada a onStart. */
    public boolean reloadPending = false;

    public boolean paused = false;

    /**
     * Filled by onStop from WebView.saveState, or left null when nothing was saved; loadStartUrl
     * restores from it.
     */
    public Bundle webState;
    public String startUrl;
    public WelcomeOverlay splashOverlay;
    public View splashView;
    /**
     * Posted 4000 ms after onStop and removed in onStart and onDestroy, so it runs only if the
     * activity stays stopped that long.
     */
    public final PrincipalActivityTask stopTask = new PrincipalActivityTask(this, 0);
    /**
     * Throttle state for dispatchDownloadsEvent: time of the last dispatch and whether a delayed
     * dispatch is already queued.
     */
    public long lastDispatchMillis = 0L;
    public boolean dispatchScheduled = false;

    /** observador de la lista de descargas; se desregistra en onDestroy. */
    public final ActivityRef downloadsListener = new ActivityRef(this, 1);
    /**
     * Set before the page is queried, so checkContentReady sends its script at most once; no shown
     * code clears it.
     */
    public boolean contentCheckStarted = false;

    public PrincipalOrientationListener orientationListener;
    public CastManager castListener;
    public ForegroundReceiver pipReceiver;

    /** Abre la URL dentro del WebView o fuera de la app; true si ya quedo atendida. */
    public static boolean handleUrl(PrincipalActivity activity, Uri uri, boolean openForeign, boolean loadOwn) {
        String scheme;
        // Lowercasing lets "HTTPS" or "Intent" match the literal comparisons below.
        if (uri.getScheme() != null) {
            scheme = uri.getScheme().toLowerCase();
        } else {
            scheme = "";
        }
        // intent: URIs are parsed, forced into the BROWSABLE category and stripped of component
        // and selector, so the system resolves only browsable handlers. The method returns true
        // even if parsing or launching fails, so the WebView never loads the raw intent URI.
        if (scheme.equals("intent")) {
            try {
                Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (fallback != null && (fallback.startsWith("https://") || fallback.startsWith("http://"))) {
                        if (isOwnHost(Uri.parse(fallback))) {
                            activity.webView.loadUrl(fallback);
                        } else {
                            activity.openExternal(Uri.parse(fallback));
                        }
                    } else if (intent.getPackage() != null) {
                        activity.openExternal(Uri.parse("market://details?id=" + intent.getPackage()));
                    }
                }
            } catch (Exception ignorado) {}
            return true;
        }
        if (!scheme.equals("https") && !scheme.equals("http")) {
            // about, data, blob and javascript URIs fall through to return false so the WebView
            // handles them; any other non-web scheme goes to an external app.
            if (!scheme.equals("about") && !scheme.equals("data") && !scheme.equals("blob") && !scheme.equals("javascript")) {
                activity.openExternal(uri);
                return true;
            }
        } else if (isOwnHost(uri)) {
            if (scheme.equals("http")) {
                activity.webView.loadUrl(uri.toString().replaceFirst("^http:", "https:"));
                return true;
            }
            // With loadOwn false, an https URL on our host returns false and the caller lets the
            // WebView continue; foreign web URLs leave the app only when openForeign is true.
            if (loadOwn) {
                activity.webView.loadUrl(uri.toString());
                return true;
            }
        } else if (openForeign) {
            activity.openExternal(uri);
            return true;
        }
        return false;
    }

    public static void hideOffline(PrincipalActivity activity) {
        // Undoes the offline state: the WebView becomes visible again and the retry button is
        // re-enabled with its default label.
        activity.offlineLayout.setVisibility(View.GONE);
        View web = activity.webView;
        if (web != null) {
            web.setVisibility(View.VISIBLE);
        }
        TextView retry = activity.retryButton;
        if (retry != null) {
            retry.setEnabled(true);
            activity.retryButton.setText("Reintentar");
        }
    }

    /** Enlace de vinculacion recibido por intent VIEW, o null. */
    public static Uri getLinkingUri(Intent intent) {
        // Accepts only ACTION_VIEW intents whose scheme is https and whose host is ours (both
        // case-insensitive) and whose path matches exactly, so "/vincular/" with a trailing slash
        // returns null.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri data = intent.getData();
            if (data != null && "https".equalsIgnoreCase(data.getScheme())
                    && "portal.example".equalsIgnoreCase(data.getHost()) && "/vincular".equals(data.getPath())) {
                return data;
            }
        }
        return null;
    }

    public static boolean isOwnHost(Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        // The leading dot in the suffix check means subdomains match, while a host that only ends
        // in the same letters without the dot is rejected.
        return host != null
                && (host.equalsIgnoreCase("portal.example") || host.toLowerCase().endsWith(".portal.example"));
    }

    @Override
    public final void attachBaseContext(Context base) {
        // idioma de la app fijo en es-PE, independiente del idioma del dispositivo.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocales(LocaleList.forLanguageTags("es-PE"));
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    public final void openExternal(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // NEW_TASK opens the target in its own task; with no handler the user gets a toast
            // instead of an exception.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No hay una app para abrir este enlace", Toast.LENGTH_SHORT).show();
        }
    }

    /** Aplica el brillo pedido solo en pantalla completa fuera de PiP; si no, el del sistema. */
    public final void applyBrightness() {
        float value;
        // Example: brightness 0.7 in fullscreen outside PiP gives 0.7; entering PiP or leaving
        // fullscreen gives -1, which hands control back to the system.
        if (customView != null && !inPictureInPicture && brightness >= 0.0F) {
            value = brightness;
        } else {
            value = -1.0F;
        }
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // Returns early when the window already has this value, which avoids a needless
        // setAttributes call.
        if (attributes.screenBrightness == value) {
            return;
        }
        attributes.screenBrightness = value;
        getWindow().setAttributes(attributes);
    }

    public final LinearLayout buildOfflineLayout() {
        // Built once in onCreate with colors from theme, so theme must be loaded first; the
        // clickable root consumes touches so they do not reach views below it.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(32);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(theme.backgroundColor);
        layout.setClickable(true);

        TextView title = new TextView(this);
        title.setText("Sin conexion");
        int darkText = -15000546;
        title.setTextColor(theme.light ? darkText : Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.0F);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        TextView message = new TextView(this);
        message.setText("No pudimos cargar Portal. Revisa tu conexion a internet e intentalo de nuevo.");
        message.setTextColor(theme.light ? -10525848 : -5000269);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, dp(10), 0, dp(24));
        layout.addView(message);

        TextView retry = new TextView(this);
        retry.setText("Reintentar");
        retry.setTextColor(Color.WHITE);
        retry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        retry.setTypeface(retry.getTypeface(), Typeface.BOLD);
        retry.setGravity(Gravity.CENTER);
        retry.setPadding(dp(36), dp(13), dp(36), dp(13));
        GradientDrawable retryBackground = new GradientDrawable();
        retryBackground.setColor(-1811684);
        retryBackground.setCornerRadius(dp(10));
        retry.setBackground(retryBackground);
        retry.setOnClickListener(new ClickHandler(this, 1, retry));
        layout.addView(retry);
        // Kept in a field so hideOffline can re-enable the button and reset its text.
        retryButton = retry;

        TextView downloads = new TextView(this);
        downloads.setText("Ver mis descargas");
        downloads.setTextColor(theme.light ? darkText : Color.WHITE);
        downloads.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        downloads.setGravity(Gravity.CENTER);
        downloads.setPadding(dp(30), dp(12), dp(30), dp(12));
        GradientDrawable downloadsBackground = new GradientDrawable();
        // The downloads button opens the downloads list, which still works without network.
        downloadsBackground.setColor(theme.light ? 251658240 : 352321535);
        downloadsBackground.setStroke(dp(1), theme.light ? 637534208 : 872415231);
        downloadsBackground.setCornerRadius(dp(10));
        downloads.setBackground(downloadsBackground);
        downloads.setOnClickListener(new ClickHandler(this, 6, null));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(14);
        layout.addView(downloads, params);
        return layout;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 31) StartupCompat.apply(this);

        // En Android 13+ fija el idioma de la app en es-PE si no es ya espanol.
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                LocaleManager localeManager = getSystemService(LocaleManager.class);
                // Any language tag starting with "es" is kept, so only non-Spanish app locales are
                // replaced; failures here are ignored.
                if (!localeManager.getApplicationLocales().toLanguageTags().startsWith("es"))
                    localeManager.setApplicationLocales(LocaleList.forLanguageTags("es-PE"));
            } catch (Exception ignorado) {}
        }

        // Loaded before buildOfflineLayout and the window background because both read theme
        // colors and theme.light.
        theme = ThemePreferences.load(this);
        WindowSetup.apply(getWindow());
        // fondo de la ventana = color del tema.
        getWindow().setBackgroundDrawable(new ColorDrawable(theme.backgroundColor));
        theme.applyToActivity(this);

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(theme.backgroundColor);
        // Inset changes reach PrincipalCallbacks through the root view's listener.
        InsetsListenerCompat.setListener(rootLayout, new PrincipalCallbacks(this));

        // The offline layout is added first; setupContent later inserts the WebView at index 0 so
        // the offline layout draws above it.
        offlineLayout = buildOfflineLayout();
        offlineLayout.setVisibility(View.GONE);
        rootLayout.addView(offlineLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(rootLayout);

        // Splash de marca sobre la actividad mientras carga el WebView.
        splashView = new View(this);
        // Added with addContentView after setContentView, so this splash view lies above the whole
        // root layout until fadeOutSplashView removes it.
        splashView.setBackgroundResource(R.drawable.splash);
        splashView.setClickable(true);
        addContentView(splashView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Android 13+: gesto atras predictivo.
        if (Build.VERSION.SDK_INT >= 33) {
            BackCallbackCompat.registerDefaultCallback(getOnBackInvokedDispatcher(), new androidx.activity.n_2(1, this));
        }

        rootLayout.postDelayed(new PrincipalActivityTask(this, 1), 12000L);

        // Only a fresh launch with no linking URI, and with the configurable splash enabled,
        // defers setupContent by 300 ms; restored state or a linking intent starts content at
        // once. showSplash runs only when the first two conditions hold.
        if (savedInstanceState == null && getLinkingUri(getIntent()) == null && showSplash()) {
            rootLayout.postDelayed(new PrincipalActivityTask(this, 2), 300L);
            return;
        }
        setupContent(savedInstanceState);
    }

    public final void setupContent(Bundle savedInstanceState) {
        // la actividad pudo destruirse mientras el splash seguia visible.
        if (isDestroyed()) return;
        webView = new WebView(this);
        webView.setBackgroundColor(theme.backgroundColor);
        // Index 0 keeps the WebView below the offline layout and the splash views.
        rootLayout.addView(webView, 0,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        configureWebView();

        // The consumer passed here lets cast events be evaluated as JavaScript in the page.
        castListener = new CastManager(this, new JsEvaluationConsumer(this));

        DownloadStore downloads = DownloadStore.getInstance(this);
        // addIfAbsent keeps a second setupContent from registering the same listener twice;
        // onDestroy removes it.
        downloads.listeners.addIfAbsent(downloadsListener);
        downloads.renewIfNeeded(false);
        downloads.startServiceIfPending();
        // Sin red al entrar y con descargas listas, se abre directamente la lista de descargas.
        if (savedInstanceState == null && !downloads.hasInternet()) {
            boolean hayDescargas = false;
            synchronized (downloads) {
                Iterator<DownloadItem> itDescargas = downloads.items.values().iterator();
                while (!hayDescargas && itDescargas.hasNext()) hayDescargas = "lista".equals(itDescargas.next().state);
            }
            if (hayDescargas) {
                startActivity(new Intent(this, DescargasActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
        // Los fallos de esta peticion a Play services se ignoran.
        try {
            ServiceApi api = InstallClient.API;
            ServiceOptions options = ServiceOptionDefaults.NO_OPTIONS;
            ServiceSettings settings = ServiceSettings.DEFAULT;
            try {
                InstallClient installClient = new InstallClient(this, this, api, options, settings);
                ArrayList apis = new ArrayList();
                apis.add(new ModuleApiClient(this, new ModuleOptions(0, false)));
                // Fails when the list is empty, so a module API must be added before this check.
                Checks.checkArgument("APIs must not be empty.", !apis.isEmpty());
                FeatureRequest request = FeatureRequest.fromApis(apis, true);

                // An empty API list resolves at once with a StatusResult; otherwise a task
                // carrying the binder feature, auto-resolve, and a RequestCall for this request is
                // built and executed by the install client.
                if (request.apis.isEmpty()) {
                    StatusResult result = new StatusResult(0, false);
                    new TaskSource().setResult(result);
                } else {
                    TaskBuilder builder = TaskBuilder.builder();
                    builder.features = new ApiFeature[]{ BinderFeatures.FEATURE };
                    builder.autoResolve = true;
                    builder.methodKey = 27304;
                    builder.call = new RequestCall(installClient, request, 0);
                    installClient.execute(0, builder.build());
                }
            } catch (Exception ignorado) {}
        } catch (Exception ignorado) {}

        // Receptor de la accion de pausa del PiP.
        if (isPipSupported()) {
            pipReceiver = new ForegroundReceiver(4, this);
            if (Build.VERSION.SDK_INT >= 33) {
                NotificationPlatformCompat.registerForegroundReceiver(this, pipReceiver,
                        new IntentFilter(ACTION_PIP_PAUSA));
            } else {
                registerReceiver(pipReceiver, new IntentFilter(ACTION_PIP_PAUSA));
            }
        }

        // WebView.restoreState returns null when nothing could be restored, which falls through to
        // a fresh load.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            // estado restaurado.
        } else {
            // A linking URI wins over the root page; showSplash runs here only if onCreate skipped
            // it, for example when saved state existed but could not be restored.
            Uri principalLink = getLinkingUri(getIntent());
            if (principalLink != null) {
                webView.loadUrl(principalLink.toString());
            } else {
                if (splashOverlay == null) showSplash();
                webView.loadUrl("https://portal.example/");
            }
        }
    }

    @SuppressWarnings("deprecation")
    public final void configureWebView() {
        // depuracion remota solo en compilaciones depurables.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Media may start without a user tap, and http content inside an https page is always
        // blocked.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // sin acceso a file:// ni content://.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        // Fixing text zoom at 100 makes the page ignore the system font-size setting.
        settings.setTextZoom(100);

        // UA con marca explicita.
        String defaultUa = WebSettings.getDefaultUserAgent(this);
        // Example: a default agent "Mozilla/5.0 (Linux; Android ...)" becomes "Portal-V2 (Linux;
        // Android ...)"; an agent without that prefix is left unchanged.
        String customUa = defaultUa.replaceFirst("^Mozilla/5\\.0", "Portal-V2");
        settings.setUserAgentString(customUa);

        CookieManager.getInstance().setAcceptCookie(true);

        // The bridge object is exposed to page scripts as window.PNApp.
        webView.addJavascriptInterface(new WebBridge(this), "PNApp");

        webView.setWebViewClient(new ActivityWebViewClient(this, 1));
        webView.setWebChromeClient(new PrincipalChromeClient(this));
        webView.setDownloadListener(new PrincipalDownloadListener(this));
    }

    /** Entrega al front-end el resultado de la lectura de un codigo QR. */
    public final void sendQrResult(String valor, String formato) {
        if (webView == null) return;
        // JSONObject.quote turns each value into an escaped JavaScript string literal, and null
        // becomes the bare null literal.
        String arg = valor == null ? "null" : JSONObject.quote(valor);
        String fmt = formato == null ? "null" : JSONObject.quote(formato);
        // The leading window.__pnQr&& check makes the call a no-op when the page has not defined
        // the handler.
        webView.evaluateJavascript("window.__pnQr&&__pnQr(" + arg + "," + fmt + ")", null);
    }

    /** Atras unificado. Orden: splash > pantalla completa > pantalla sin conexion > historial web > segundo plano. */
    public final void handleBack() {
        // The splash is dismissed before the webView null check, so back works while content setup
        // is still deferred.
        if (splashOverlay != null && splashOverlay.isVisible()) {
            splashOverlay.dismiss(new PrincipalCallbacks(this));
            return;
        }
        if (webView == null) return;
        if (customView != null) {
            exitFullscreen();
            return;
        }
        // With the offline screen showing and history available, back hides the screen and
        // navigates back; with no history it falls through to moving the task to the background.
        if (offlineLayout.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            offlineShown = false;
            offlineLayout.setVisibility(View.GONE);
            webView.goBack();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // en la raiz del historial la app pasa a segundo plano.
        moveTaskToBack(true);
    }

    /** Dispara el evento 'pn-descargas' como mucho una vez cada 500 ms; el ultimo se aplaza. */
    public final void dispatchDownloadsEvent() {
        if (webView == null) return;
        long ahora = System.currentTimeMillis();
        // Example: a dispatch at t=0 fires; a call at t=200 queues one run 520 ms later, which
        // falls outside the 500 ms window; further calls are dropped while dispatchScheduled is
        // true.
        if (ahora - lastDispatchMillis >= 500L) {
            lastDispatchMillis = ahora;
            webView.evaluateJavascript("window.dispatchEvent(new Event('pn-descargas'))", null);
        } else if (!dispatchScheduled) {
            dispatchScheduled = true;
            rootLayout.postDelayed(new PrincipalActivityTask(this, 5), 520L);
        }
    }

    /** Muestra u oculta las barras del sistema segun la version de Android. */
    @SuppressWarnings("deprecation")
    public final void setSystemBarsVisible(boolean visible) {
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        KeyboardController controller = new KeyboardController(decorView);
        int sdk = Build.VERSION.SDK_INT;
        SystemBarsController barsController;
        // The controller is chosen by SDK level: API 35 and up, 30 to 34, 26 to 29, and older.
        if (sdk >= 35) {
            barsController = new SystemBarsControllerApi35(window, controller, 1);
        } else if (sdk >= 30) {
            barsController = new SystemBarsController(window, controller, 1);
        } else if (sdk >= 26) {
            barsController = new SystemBarsControllerApi26(window, controller, 0);
        } else {
            barsController = new SystemBarsController(window, controller, 0);
        }
        if (visible) {
            switch (barsController.mode) {
                case 0:
                    // Legacy path: the mask 0x207 selects bits 1, 2, 4 and 512. Bit 1 clears the
                    // view-level and window-level fullscreen flags, and bit 2 clears
                    // hide-navigation.
                    for (int type = 1; type <= 512; type <<= 1) {
                        if ((0x207 & type) != 0) {
                            if (type == 1) {
                                barsController.unsetSystemUiFlag(View.SYSTEM_UI_FLAG_FULLSCREEN);
                                barsController.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            } else if (type == 2) {
                                barsController.unsetSystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            } else if (type == 8) {
                                ((KeyboardImpl) ((KeyboardController) barsController.platformController).impl).show();
                            }
                        }
                    }
                    break;
                default:
                    ((WindowInsetsController) barsController.platformController).show(519);
                    break;
            }
            return;
        }
        // Hiding calls hide and then sets transient behavior, in that order.
        barsController.hide();
        barsController.setTransientBehavior();
    }

    public final void loadStartUrl() {
        // Marked first so onStart skips its visual-state callback; the WebView state saved in
        // onStop is tried before loading startUrl or the root page.
        hasLoaded = true;
        if (webState == null || webView.restoreState(webState) == null) {
            webView.loadUrl(startUrl != null ? startUrl : "https://portal.example/");
        }
    }

    public final int dp(int dp) {
        // Example: with density 2.75, dp(32) is 88 after rounding.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public final void enterPip() {
        // PiP starts only when supported, in fullscreen, not already in PiP and not finishing;
        // platform errors are ignored.
        if (isPipSupported() && customView != null && !inPictureInPicture && !isFinishing()) {
            try {
                NotificationPlatformCompat.enterPictureInPictureMode(this, buildPipParams());
            } catch (Exception ignorado) {}
        }
    }

    @Override
    public final void onBackPressed() {
        handleBack();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A size or orientation change makes the snapshot mismatch the layout, so it is removed.
        removeSnapshot();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView history goes into the same bundle that setupContent passes to restoreState.
        if (webView != null) webView.saveState(outState);
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending stopTask so it cannot run against a destroyed activity.
        rootLayout.removeCallbacks(stopTask);
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        DownloadStore downloads = DownloadStore.getInstance(this);
        // el DownloadStore vive fuera de la actividad: el observador sale con ella.
        downloads.listeners.remove(downloadsListener);
        if (castListener != null) {
            CastHub cast = castListener.castContext;
            if (cast != null) {
                // The session registry requires the main thread; removal is sent as a binder
                // transaction, and a RemoteException is logged, not thrown.
                Checks.checkMainThread();
                SessionRegistry manager = cast.sessions;
                Checks.checkMainThread();
                try {
                    BinderProxy service = manager.binder;
                    SessionListenerStub scope = new SessionListenerStub(castListener);
                    Parcel p = service.obtainParcel();
                    com.google.android.gms.internal.cast.E_2.c(p, scope);
                    service.transact(p, 3);
                } catch (RemoteException castError) {
                    SessionRegistry.logger.error(castError, "Unable to call %s on %s.", "removeSessionManagerListener", SessionListener.class.getSimpleName());
                }
            }
            MediaClient remote = castListener.getRemoteClient();
            if (remote != null) remote.unregisterCallback(castListener.sessionKey);
        }
        if (pipReceiver != null) {
            try { unregisterReceiver(pipReceiver); } catch (Exception ignorado) {}
        }
        if (webView != null) {
            // The WebView is detached from its parent before destroy and then nulled, so later
            // null checks skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) parent.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri link = getLinkingUri(intent);
        // Only linking intents are acted on. setIntent stores the intent so, if content setup is
        // still deferred, setupContent's getLinkingUri(getIntent()) finds it.
        if (link != null) {
            setIntent(intent);
            if (webView != null) {
                // Before loading the link, any splash, fullscreen video and offline screen are
                // cleared so the new page is visible.
                if (splashOverlay != null && splashOverlay.isVisible()) {
                    splashOverlay.dismiss(new PrincipalCallbacks(this));
                }
                if (customView != null) {
                    exitFullscreen();
                }
                offlineShown = false;
                offlineLayout.setVisibility(View.GONE);
                webView.loadUrl(link.toString());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Drops any snapshot and bumps pauseCount so a PixelCopy still running from the last pause
        // carries a stale token.
        snapshot = null;
        pauseCount++;
    }

    @Override
    public final void onPause() {
        super.onPause();
        snapshot = null;
        pauseCount++;
        // Captura la ventana con PixelCopy (API 26+) para mostrarla al volver.
        if (Build.VERSION.SDK_INT < 26) return;
        final Window window = getWindow();
        final View view = window.getDecorView();
        // The token is read after this pause's increment and identifies this capture to
        // ScreenshotCopyListener.
        final int token = pauseCount;
        // No capture while finishing, before the WebView exists, in fullscreen, under a visible
        // splash or with a zero-size decor view.
        if (isFinishing() || webView == null || customView != null) return;
        if (splashOverlay != null && splashOverlay.isVisible()) return;
        if (view.getWidth() <= 0 || view.getHeight() <= 0) return;
        Bitmap rawBitmap;
        try {
            // The bitmap matches the decor view's size, which onStart checks again before reuse;
            // running out of memory just skips the snapshot.
            rawBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            return; // sin instantanea
        }
        final int orientation = getResources().getConfiguration().orientation;
        try {
            // The orientation goes with the request so it can be compared on return; the copy
            // result arrives on the main thread.
            PixelCopy.request(window, rawBitmap, new ScreenshotCopyListener(this, token, rawBitmap, orientation), new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPicture, newConfig);
        inPictureInPicture = isInPictureInPicture;
        applyBrightness();
        if (webView != null) {
            // Toggles the pn-en-pip class on the root element so page CSS can adapt to the PiP
            // window.
            webView.evaluateJavascript("document.documentElement.classList.toggle('pn-en-pip'," + isInPictureInPicture + ")", null);
        }
        // exitPipPending is read before the clear below, so leaving PiP while started exits
        // fullscreen once; leaving PiP always clears the flag.
        if (!isInPictureInPicture && !stopped && exitPipPending) {
            exitFullscreen();
        }
        if (!isInPictureInPicture) {
            exitPipPending = false;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 61 is handled here together with the WebView request held in pendingPermission; any
        // other code goes to the superclass.
        if (requestCode != 61) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The pending request is taken and cleared first, so a repeated result cannot grant or
        // deny it twice.
        PermissionRequest request = pendingPermission;
        pendingPermission = null;
        if (request == null) {
            return;
        }
        // Only the first result counts, and only video capture is
        // granted, whatever else the page asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
            return;
        }
        // Reached when the user refused or the result array is empty, as when the dialog is
        // cancelled.
        request.deny();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Only a return from onStop shows a snapshot. It must match the current orientation and
        // the decor view's exact pixel size; otherwise it is dropped.
        if (stopped) {
            // la instantanea cubre el WebView hasta que vuelve a pintar.
            Bitmap saved = snapshot;
            snapshot = null;
            pauseCount++;
            View decorView = getWindow().getDecorView();
            if (saved != null && webView != null && savedOrientation == getResources().getConfiguration().orientation
                    && saved.getWidth() == decorView.getWidth() && saved.getHeight() == decorView.getHeight()) {
                removeSnapshot();
                snapshotView = new ImageView(this);
                snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
                snapshotView.setImageBitmap(saved);
                addContentView(snapshotView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                // The new token invalidates callbacks from older snapshots; the 1500 ms runnable
                // fades the snapshot even if no paint callback arrives.
                final int token = ++snapshotToken;
                // tope de seguridad por si el WebView no llega a pintar
                rootLayout.postDelayed(new DelayedRunnable(token, 2, this), 1500L);
            }
        }
        stopped = false;
        paused = false;

        if (webView != null) {
            // Cancels stopTask from onStop and restarts the WebView timers and rendering before
            // any reload.
            rootLayout.removeCallbacks(stopTask);
            webView.resumeTimers();
            webView.onResume();
        }
        if (orientationListener != null) orientationListener.enable();

        // A pending start load runs here and returns, so no visual-state callback is posted in
        // that case.
        if (reloadPending) {
            reloadPending = false;
            loadStartUrl();
            return;
        }
        if (snapshotView != null) {
            final int token = snapshotToken;
            // postVisualStateCallback fires once the page content is drawn; its token is then
            // checked against snapshotToken in fadeOutSnapshot.
            if (webView != null && !hasLoaded) {
                webView.postVisualStateCallback(token, new PageVisualStateCallback(this, webView, token));
            }
        }
    }

    @Override
    public final void onStop() {
        // Set before exitFullscreen below, so that call does not enable the orientation listener
        // while the activity stops.
        stopped = true;
        if (orientationListener != null) orientationListener.disable();

        // en PiP: pausa el video y sale de pantalla completa.
        if (Build.VERSION.SDK_INT >= 26 && (inPictureInPicture || isInPictureInPictureMode())) {
            // Pauses the first video inside the fullscreen element, or in the document when
            // nothing is fullscreen.
            if (webView != null) webView.evaluateJavascript(
                    "(function(){var v=(document.fullscreenElement||document).querySelector('video');if(v)v.pause()})()", null);
            exitFullscreen();
        }

        if (webView != null) {
            webState = new Bundle();
            // saveState returns null when nothing was saved; webState is then cleared so
            // loadStartUrl loads a URL instead.
            if (webView.saveState(webState) == null) {
                webState = null;
            }
            webView.onPause();
            rootLayout.postDelayed(stopTask, 4000L);
        }
        // Flushing writes in-memory cookies to storage before the process may be killed.
        CookieManager.getInstance().flush();

        super.onStop();
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // desde API 31 el sistema entra solo en PiP.
        if (Build.VERSION.SDK_INT < 31 && customView != null && isPlaying) enterPip();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus during fullscreen, the system bars are hidden again.
        if (hasFocus && customView != null) {
            setSystemBarsVisible(false);
        }
    }

    /** Con el splash visible, pregunta una sola vez a la pagina si ya muestra contenido. */
    public final void checkContentReady() {
        if (!contentCheckStarted && webView != null) {
            if (splashOverlay != null && splashOverlay.isVisible()) {
                contentCheckStarted = true;
                // The script returns false while the document is loading, or while a loading
                // container shows without the profiles block; otherwise true if the body has text
                // or the page has an image or video. JsResultCallback receives the answer.
                webView.evaluateJavascript("(function(){var d=document,b=d.body;if(!b||d.readyState==='loading')return false;if(d.querySelector('.loading-container')&&!d.querySelector('.pn-perfiles-centro'))return false;return b.innerText.trim().length>0||!!d.querySelector('img,video')})()",
                        new JsResultCallback(this));
            }
        }
    }

    /** Muestra el splash configurado; false si esta desactivado o su duracion es cero. */
    public final boolean showSplash() {
        // The overlay is stored even when this returns false, so callers check isVisible instead
        // of null.
        WelcomeOverlay overlay = new WelcomeOverlay(this);
        splashOverlay = overlay;
        PrincipalCallbacks callback = new PrincipalCallbacks(this);
        new Thread(new TaskRunnable(15, overlay)).start();
        SharedPreferences prefs = overlay.prefs;
        // Duration is clamped to 0 to 10 seconds with a default of 3: 12 becomes 10, and -1
        // becomes 0, which disables the splash.
        float seconds = Math.max(0.0F, Math.min(10.0F, prefs.getFloat("segundos", 3.0F)));
        if (prefs.getBoolean("activo", true) && !(seconds <= 0.0F)) {
            FrameLayout layout = new FrameLayout(this);
            layout.setClickable(true);
            Bitmap bitmap = null;
            String fileName = prefs.getString("archivo", null);
            if (fileName != null) {
                File file = new File(getFilesDir(), fileName);
                if (file.isFile()) {
                    try {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getPath(), bounds);
                        int widthPixels = getResources().getDisplayMetrics().widthPixels;
                        // reduce la imagen por potencias de 2 sin bajar del ancho de pantalla
                        int sampleSize = 1;
                        while (true) {
                            int next = sampleSize * 2;
                            if (bounds.outWidth / next < widthPixels) {
                                break;
                            }
                            sampleSize = next;
                        }
                        BitmapFactory.Options decode = new BitmapFactory.Options();
                        decode.inSampleSize = sampleSize;
                        bitmap = BitmapFactory.decodeFile(file.getPath(), decode);
                    } catch (Throwable ignorado) {}
                }
            }
            int background = Color.BLACK;
            if (bitmap != null) {
                // An unparsable stored color leaves the background black.
                String backgroundColor = prefs.getString("fondo", "#000000");
                try {
                    background = Color.parseColor(backgroundColor);
                } catch (Exception ignorado) {}
                layout.setBackgroundColor(background);
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(bitmap);
                layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                layout.setBackgroundColor(Color.BLACK);
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(2131231243);
                layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView logo = new ImageView(this);
                logo.setImageResource(2131231158);
                logo.setAdjustViewBounds(true);
                layout.addView(logo, new FrameLayout.LayoutParams(overlay.dp(300), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            }
            // The skip button is optional and ends the splash through the same callback as the
            // timers.
            if (prefs.getBoolean("saltar", false)) {
                TextView skip = new TextView(this);
                skip.setText("Saltar");
                skip.setTextColor(Color.WHITE);
                skip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                int horizontal = overlay.dp(16);
                int vertical = overlay.dp(8);
                skip.setPadding(horizontal, vertical, horizontal, vertical);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(-1946157056);
                drawable.setCornerRadius(overlay.dp(20));
                skip.setBackground(drawable);
                skip.setOnClickListener(new ClickHandler(overlay, 0, callback));
                ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
                params.setMargins(0, overlay.dp(40), overlay.dp(16), 0);
                layout.addView(skip, params);
            }
            overlay.overlayView = layout;
            overlay.finishCallback = callback;
            addContentView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Two timers start on the overlay view, the second 8 seconds after the first; with 3
            // seconds they fire at 3000 and 11000 ms.
            long delay = (long) (seconds * 1000.0F);
            overlay.overlayView.postDelayed(new SplashTimeout(overlay, callback, 0), delay);
            overlay.overlayView.postDelayed(new SplashTimeout(overlay, callback, 1), delay + 8000L);
            // Transparent bars let the full-screen splash extend under the status and navigation
            // bars.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            return true;
        }
        return false;
    }

    public final void fadeOutSplashView() {
        View view = splashView;
        // Fades only a visible, fully opaque splash view, so a second call during the 250 ms fade
        // does not restart it.
        if (view != null && view.getVisibility() == View.VISIBLE && !(splashView.getAlpha() < 1.0F)) {
            splashView.animate().alpha(0.0F).setDuration(250L).withEndAction(new PrincipalActivityTask(this, 4)).start();
        }
    }

    /** Parametros de PiP con la accion de pausar/reproducir. */
    public final PictureInPictureParams buildPipParams() {
        PictureInPictureParams.Builder builder = NotificationPlatformCompat.newPictureInPictureBuilder().setAspectRatio(pipAspectRatio);
        // setPackage limits the broadcast to this app; with FLAG_UPDATE_CURRENT, rebuilding reuses
        // request code 1 and updates the existing PendingIntent.
        Intent intent = new Intent(ACTION_PIP_PAUSA).setPackage(getPackageName());
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Label and icon reflect isPlaying at build time, so the params must be rebuilt and
        // reapplied when playback state changes.
        boolean playing = isPlaying;
        String label = playing ? "Pausar" : "Reproducir";
        Icon icon = Icon.createWithResource(this,
                playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        ArrayList actions = new ArrayList();
        actions.add(NotificationPlatformCompat.newRemoteAction(icon, label, label, broadcast));
        NotificationPlatformCompat.setPipActions(builder, actions);
        if (Build.VERSION.SDK_INT >= 31) {
            // Auto-enter is enabled only during fullscreen playback; exitFullscreen reapplies
            // params after clearing customView, which turns it off.
            builder.setAutoEnterEnabled(customView != null && isPlaying);
            builder.setSeamlessResizeEnabled(false);
        }
        return builder.build();
    }

    public final void pushInsets() {
        if (webView == null) return;
        // Example: topInset 24.0 and bottomInset 16.0 set --pn-arriba to 24.0px with class
        // pn-detras-reloj on, and --pn-abajo to 16.0px; pn-detras-gestos is always added and a
        // 'pn-arriba' event is fired.
        webView.evaluateJavascript(new StringBuilder("(function(){var h=document.documentElement;if(!h)return;h.style.setProperty('--pn-arriba','")
                .append(topInset).append("px');h.classList.toggle('pn-detras-reloj',").append(topInset > 0.0)
                .append(");h.style.setProperty('--pn-abajo','").append(bottomInset)
                .append("px');h.classList.add('pn-detras-gestos');window.dispatchEvent(new Event('pn-arriba'))})()")
                .toString(), null);
    }

    public final boolean isPipSupported() {
        // Needs API 26 and the device's picture-in-picture feature.
        return Build.VERSION.SDK_INT >= 26
                && getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }

    public final void fadeOutSnapshot(int token) {
        View view = snapshotView;
        // Only the current token fades the view; the field is cleared first, so a second call with
        // the same token does nothing.
        if (view != null && token == snapshotToken) {
            snapshotView = null;
            view.animate().alpha(0.0F).setDuration(180L).withEndAction(new TaskRunnable(18, view)).start();
        }
    }

    public final void removeSnapshot() {
        if (snapshotView == null) return;
        ViewGroup parent = (ViewGroup) snapshotView.getParent();
        if (parent != null) parent.removeView(snapshotView);
        // Clearing the drawable drops the ImageView's reference to the snapshot bitmap.
        snapshotView.setImageDrawable(null);
        snapshotView = null;
        snapshotToken++; // invalida los callbacks pendientes de la instantanea anterior
    }

    /** Sale de la pantalla completa del video y restaura barras, orientacion, PiP y brillo. */
    public final void exitFullscreen() {
        if (customView != null) {
            // The fullscreen container is detached and emptied, and both fields are nulled before
            // anything else, so every later step sees the non-fullscreen state.
            ViewGroup parent = (ViewGroup) fullscreenContainer.getParent();
            if (parent != null) {
                parent.removeView(fullscreenContainer);
            }
            fullscreenContainer.removeAllViews();
            fullscreenContainer = null;
            customView = null;
            setSystemBarsVisible(true);
            theme.applyToActivity(this);
            // Requesting insets again lets the inset listener recompute after the system bars
            // reappear.
            InsetsRequestCompat.requestApplyInsets(rootLayout);
            // The cutout mode saved on entry is restored only on API 28 and up, and only when one
            // was saved.
            if (Build.VERSION.SDK_INT >= 28 && cutoutMode >= 0) {
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                PlatformTextWindowCompat.setLayoutInDisplayCutoutMode(attributes, cutoutMode);
                getWindow().setAttributes(attributes);
                cutoutMode = -1;
            }
            if (orientationListener != null) {
                orientationListener.disable();
                orientationListener = null;
            }
            // If the device was in portrait before fullscreen, portrait is locked again when the
            // sensor can detect orientation; the listener is enabled only while not stopped.
            // Otherwise orientation goes back to unspecified.
            if (portraitBeforeFullscreen) {
                orientationListener = new PrincipalOrientationListener(this, this);
                if (orientationListener.canDetectOrientation()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (!stopped) {
                        orientationListener.enable();
                    }
                } else {
                    orientationListener = null;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // PiP params are rebuilt because customView is now null, which turns off auto-enter.
            if (isPipSupported()) {
                try {
                    setPictureInPictureParams(buildPipParams());
                } catch (Exception ignorado) {}
            }
            // With customView null, this hands brightness back to the system.
            applyBrightness();
            WebChromeClient.CustomViewCallback callback = customViewCallback;
            // The callback is cleared before it is called, so a re-entrant call cannot hide the
            // custom view twice; errors from it are ignored.
            customViewCallback = null;
            if (callback != null) {
                try {
                    callback.onCustomViewHidden();
                } catch (Exception ignorado) {}
            }
        }
    }

}
