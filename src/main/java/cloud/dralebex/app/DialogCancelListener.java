/*
 * Maps a dialog's cancel event to an action chosen by code. 0 confirms a JsResult, 1 cancels a
 * JsResult, and any other code finishes a ReproductorActivity. target must be of the type that the
 * code expects, or the cast fails.
 */
package cloud.dralebex.app;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int code;
    public final Object target;

    public DialogCancelListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (code) {
            case 0:
                ((JsResult) target).confirm();
                return;
            case 1:
                ((JsResult) target).cancel();
                return;
            default:
                ((ReproductorActivity) target).finish();
                return;
        }
    }
}
