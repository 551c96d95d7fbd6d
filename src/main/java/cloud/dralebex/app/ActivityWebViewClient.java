/*
 * Serves as the WebViewClient for two activities, chosen by mode: mode 0 for DescargasActivity and
 * mode 1 for PrincipalActivity. In mode 0 it serves the downloads page and poster images from
 * local files and blocks every navigation. In mode 1 it keeps the offline screen, splash and
 * welcome overlay in step with page loading, injects a video-playing watcher, and rebuilds the
 * main WebView when its renderer dies. The offlineShown flag links the callbacks: onPageStarted
 * clears it, a main-frame error sets it, and the commit and finish callbacks hide the offline
 * screen only while it is clear.
 */
package cloud.dralebex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.runnables.DelayedRunnable;

/**
 * Callbacks that are not overridden for the current mode fall through to the WebViewClient
 * defaults.
 */
public final class ActivityWebViewClient extends WebViewClient {
    /**
     * Only 0 and 1 have their own branches. Any other value takes the default branches, which in
     * shouldInterceptRequest and shouldOverrideUrlLoading still cast host to PrincipalActivity.
     */
    public final int mode;
    public final Activity host;

    public ActivityWebViewClient(Activity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        switch (mode) {
            case 1:
                // Runs the watcher installed in onPageFinished again, so in-page history changes
                // that load no new page still report the video state. Before the watcher exists,
                // the && guard makes this do nothing.
                view.evaluateJavascript("window.__pnRevisar&&__pnRevisar()", null);
                // Only URLs on the app's own host are kept as startUrl, which is the page
                // loadStartUrl reloads after a renderer crash.
                if (url != null && PrincipalActivity.isOwnHost(Uri.parse(url))) {
                    ((PrincipalActivity) host).startUrl = url;
                }
                return;
            default:
                super.doUpdateVisitedHistory(view, url, isReload);
                return;
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        switch (mode) {
            case 1:
                PrincipalActivity self = (PrincipalActivity) host;
                // While the offline screen is up, committing a page must not hide it or fade the
                // splash. Only a new onPageStarted clears the flag.
                if (!self.offlineShown) {
                    if (view == self.webView) {
                        PrincipalActivity.hideOffline(self);
                    }
                    self.fadeOutSplashView();
                }
                // Popup or secondary WebViews share this client, so the content check only runs
                // for the activity's current main WebView.
                if (view == self.webView) {
                    self.checkContentReady();
                }
                return;
            default:
                super.onPageCommitVisible(view, url);
                return;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 1:
                PrincipalActivity self = (PrincipalActivity) host;
                if (!self.offlineShown) {
                    if (view == self.webView) {
                        PrincipalActivity.hideOffline(self);
                    }
                    self.fadeOutSplashView();
                }
                // The script returns early if window.__pnRevisar already exists, so each page gets
                // only one set of listeners. It calls PNApp.pantalla only when the playing state
                // changes, e.g. from false to true on the first 'playing' event.
                if (url != null && PrincipalActivity.isOwnHost(Uri.parse(url))) {
                    // Installs a watcher that reports to the app whether any video is playing.
                    view.evaluateJavascript(
                            "(function(){if(window.__pnRevisar)return;var on=null,f=function(){var a=[].some.call(document.querySelectorAll('video'),function(v){return !v.paused&&!v.ended});if(a!==on){on=a;try{PNApp.pantalla(a)}catch(e){}}};window.__pnRevisar=f;['playing','pause','ended','emptied'].forEach(function(t){document.addEventListener(t,f,true)});f()})()",
                            null);
                    if (view == self.webView) {
                        self.pushInsets();
                    }
                }
                // Writes the cookies to persistent storage after each finished load, so a login
                // survives the process being killed.
                CookieManager.getInstance().flush();
                // hasLoaded is cleared here, so the delayed task is posted at most once per time
                // it is set. The task carries the snapshot token read at this moment.
                if (view == self.webView && self.hasLoaded) {
                    self.hasLoaded = false;
                    int token = self.snapshotToken;
                    if (self.snapshotView != null) {
                        self.rootLayout.postDelayed(new DelayedRunnable(token, 4, this), 400L);
                    }
                }
                return;
            default:
                super.onPageFinished(view, url);
                return;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1:
                ((PrincipalActivity) host).offlineShown = false;
                return;
            default:
                super.onPageStarted(view, url, favicon);
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                DescargasActivity self = (DescargasActivity) host;
                String url = request.getUrl().toString();
                // Answers the downloads page from the app's assets. Any failure to open the asset
                // returns null, which lets the WebView try the request itself.
                if (url.startsWith("https://pn.local/descargas.html")) {
                    try {
                        return new WebResourceResponse("text/html", "utf-8", self.getAssets().open("descargas.html"));
                    } catch (Exception e) {
                        return null;
                    }
                }
                if (url.startsWith("https://pn.local/poster/")) {
                    // The part after the poster prefix is the download id.
                    String id = Uri.decode(url.substring(24));
                    DownloadItem item = self.downloadManager.getItem(id);
                    File posterFile = (item == null) ? null : self.downloadManager.posterFile(item);
                    try {
                        if (posterFile != null && posterFile.exists()) {
                            return new WebResourceResponse("image/jpeg", null, new FileInputStream(posterFile));
                        }
                    } catch (Exception e2) {
                    }
                    // An unknown id, a missing file or an open failure all end in an empty 404
                    // response, so the request never reaches the network.
                    return new WebResourceResponse("image/jpeg", null, 404, "No", null,
                            new ByteArrayInputStream(new byte[0]));
                }
                return null;
            default:
                Uri requestUrl = request.getUrl();
                if ("www.gstatic.com".equals(requestUrl.getHost()) && requestUrl.getPath() != null
                        && requestUrl.getPath().endsWith("/cast_sender.js")) {
                    try {
                        return new WebResourceResponse("application/javascript", "utf-8",
                                ((PrincipalActivity) host).getAssets().open("cast.js"));
                    } catch (IOException e3) {
                        return null;
                    }
                }
                return null;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 0:
                // Returning true stops every navigation inside the downloads page.
                return true;
            default:
                // handleUrl's result decides whether the WebView loads the URL itself.
                return PrincipalActivity.handleUrl((PrincipalActivity) this.host, request.getUrl(), request.isForMainFrame(), false);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        switch (mode) {
            case 1:
                PrincipalActivity self = (PrincipalActivity) host;
                // Errors on subresources such as images are ignored. Only a failed main-frame load
                // shows the offline screen.
                if (request.isForMainFrame()) {
                    self.offlineShown = true;
                    self.splashView.setVisibility(View.GONE);
                    self.offlineLayout.setVisibility(View.VISIBLE);
                    View wv = self.webView;
                    if (wv != null) {
                        wv.setVisibility(View.INVISIBLE);
                    }
                    if (self.retryButton != null) {
                        self.retryButton.setEnabled(true);
                        self.retryButton.setText("Reintentar");
                    }
                    WelcomeOverlay overlay = self.splashOverlay;
                    if (overlay != null && overlay.isVisible()) {
                        // Setting the request first means an overlay that isn't ready yet can
                        // still dismiss itself once it becomes ready.
                        overlay.dismissRequested = true;
                        if (overlay.ready) {
                            overlay.dismiss(overlay.finishCallback);
                        }
                    }
                }
                return;
            default:
                super.onReceivedError(view, request, error);
                return;
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        switch (mode) {
            case 1:
                PrincipalActivity self = (PrincipalActivity) host;
                // A WebView that isn't the main one is just destroyed. The main one is replaced by
                // a fresh WebView at the same place in rootLayout.
                if (view != self.webView) {
                    view.destroy();
                } else {
                    self.customViewCallback = null;
                    self.exitFullscreen();
                    PrincipalActivityTask reloadTask = self.stopTask;
                    WebView old = self.webView;
                    ViewGroup vg = self.rootLayout;
                    // indexOfChild returns -1 when the view is missing, and Math.max turns that
                    // into 0 so addView still gets a valid index.
                    int idx = Math.max(0, vg.indexOfChild(old));
                    vg.removeView(old);
                    old.destroy();
                    self.webView = new WebView(self);
                    self.webView.setBackgroundColor(self.theme.backgroundColor);
                    self.rootLayout.addView(self.webView, idx, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    self.configureWebView();
                    // While the activity is running, the saved state is dropped and the start URL
                    // is loaded at once. When it is stopped, the new WebView is paused instead.
                    if (!self.stopped) {
                        self.webState = null;
                        self.loadStartUrl();
                    } else {
                        self.webView.onPause();
                        // If the activity is already paused, the reload is only flagged for later.
                        // Otherwise the timers are resumed long enough to load, and stopTask is
                        // re-posted 4 s later, with any earlier posting removed first.
                        if (self.paused) {
                            self.reloadPending = true;
                        } else {
                            self.paused = true;
                            self.rootLayout.removeCallbacks(reloadTask);
                            self.webView.resumeTimers();
                            self.loadStartUrl();
                            self.rootLayout.postDelayed(reloadTask, 4000L);
                        }
                    }
                }
                // Returning true tells the WebView the crash was handled, so the app process is
                // not killed.
                return true;
            default:
                return super.onRenderProcessGone(view, detail);
        }
    }
}
