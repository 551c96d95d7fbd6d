/*
 * Registers back-invocation callbacks with an OnBackInvokedDispatcher at default or overlay
 * priority, and casts an object to the callback type.
 */
package app.compat;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.n_2;

public abstract class BackCallbackCompat {
    /**
     * Throws ClassCastException if the object is not an OnBackInvokedCallback.
     */
    public static OnBackInvokedCallback castBackCallback(Object o) {
        return (OnBackInvokedCallback) o;
    }

    public static void registerDefaultCallback(OnBackInvokedDispatcher dispatcher, n_2 callback) {
        // Any overlay-priority callback is asked first.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerOverlayCallback(OnBackInvokedDispatcher dispatcher, n_2 callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
