/*
 * Runs each script it receives on the activity's WebView as it is at call time, so a WebView
 * swapped in after a renderer crash gets it. Nothing runs while the WebView is null.
 */
package cloud.dralebex.app;

import android.webkit.WebView;

import java.util.function.Consumer;

public final class JsEvaluationConsumer implements Consumer<String> {
    public final PrincipalActivity activity;

    public JsEvaluationConsumer(PrincipalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(String script) {
        WebView webView = activity.webView;
        if (webView != null) {
            webView.evaluateJavascript(script, null);
        }
    }
}
