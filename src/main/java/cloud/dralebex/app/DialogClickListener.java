/*
 * Maps a dialog button click to an action chosen by code, whichever button it was. Codes 0 and 1
 * both confirm a JsResult, 2 cancels it, and any other code finishes a ReproductorActivity. target
 * must match the code's expected type.
 */
package cloud.dralebex.app;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int code;
    public final Object target;

    public DialogClickListener(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 0:
                ((JsResult) target).confirm();
                return;
            case 1:
                ((JsResult) target).confirm();
                return;
            case 2:
                ((JsResult) target).cancel();
                return;
            default:
                ((ReproductorActivity) target).finish();
                return;
        }
    }
}
