/*
 * Is the WebViewClient for a popup WebView. It takes the popup's first real navigation, hands it
 * to PrincipalActivity.handleUrl, and gets rid of the popup. The redirected flag is shared by both
 * callbacks, so the URL is passed on once, whichever callback sees it first.
 */
package cloud.dralebex.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.image.TaskRunnable;

public final class RedirectOnceWebViewClient extends WebViewClient {
    public final PrincipalChromeClient owner;
    /**
     * Once set, it stays true for the life of this client, so later navigations are ignored.
     */
    public boolean redirected = false;

    public RedirectOnceWebViewClient(PrincipalChromeClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // about:blank is what a new popup loads first, so it must not count as the real target.
        if (url != null && !url.equals("about:blank")) {
            Uri uri = Uri.parse(url);
            if (!this.redirected) {
                this.redirected = true;
                view.stopLoading();
                // Posted through the activity's attached root: the popup is never attached, so
                // its own post would wait for ever and the popup would never be destroyed.
                this.owner.activity.rootLayout.post(new TaskRunnable(20, view));
                // The two true flags ask handleUrl to treat the URL as a main-frame navigation
                // coming from a popup.
                PrincipalActivity.handleUrl(this.owner.activity, uri, true, true);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (!this.redirected) {
            this.redirected = true;
            view.stopLoading();
            this.owner.activity.rootLayout.post(new TaskRunnable(20, view));
            PrincipalActivity.handleUrl(this.owner.activity, url, true, true);
        }
        // Always true, so the popup itself never loads the URL, even after the redirect has
        // happened.
        return true;
    }
}
