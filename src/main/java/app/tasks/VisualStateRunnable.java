/*
 * Runs once the WebView has drawn. It calls fadeOutSnapshot on the callback's activity with the
 * token given at construction.
 */
package app.tasks;

import android.webkit.WebView;

import cloud.dralebex.app.PageVisualStateCallback;

/** El WebView ya pinto: desvanece la instantanea de ese token. */
public final class VisualStateRunnable implements Runnable {
    public final PageVisualStateCallback callback;
    public final WebView view;
    /**
     * The token that fadeOutSnapshot receives, so only the snapshot tied to this draw is faded.
     */
    public final int token;

    public VisualStateRunnable(PageVisualStateCallback callback, WebView view, int token) {
        this.callback = callback;
        this.view = view;
        this.token = token;
    }

    @Override
    public final void run() {
        callback.activity.fadeOutSnapshot(token);
    }
}
