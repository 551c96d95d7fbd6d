/*
 * Waits for the WebView to finish drawing a visual state, then passes the token on to a
 * VisualStateRunnable on the next animation frame. The callback is dropped if the main WebView has
 * been replaced since the request, or if hasLoaded is already set.
 */
package cloud.dralebex.app;

import android.webkit.WebView;

import app.tasks.VisualStateRunnable;

public final class PageVisualStateCallback extends WebView.VisualStateCallback {
    public final PrincipalActivity activity;
    public final WebView view;
    public final int token;

    public PageVisualStateCallback(PrincipalActivity activity, WebView view, int token) {
        this.activity = activity;
        this.view = view;
        this.token = token;
    }

    @Override
    public final void onComplete(long requestId) {
        WebView webView = activity.webView;
        if (view == webView && !activity.hasLoaded) {
            view.postOnAnimation(new VisualStateRunnable(this, view, token));
        }
    }
}
