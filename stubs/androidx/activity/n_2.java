// Stand-in for androidx.activity's OnBackInvokedCallback lambda (minified name): kind 1 is the activity's back.
package androidx.activity;

import android.window.OnBackInvokedCallback;

import cloud.dralebex.app.PrincipalActivity;

public final class n_2 implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public n_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onBackInvoked() {
        if (kind == 1) ((PrincipalActivity) target).handleBack();
    }
}
