// Stand-in for androidx.core's SoftwareKeyboardControllerCompat implementation.
package keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardImpl {
    public final View view;

    public KeyboardImpl(View view) {
        this.view = view;
    }

    /**
     * Always uses showSoftInput; androidx switches to WindowInsetsController from API 30.
     */
    public void show() {
        View target = view.findFocus() != null ? view.findFocus() : view;
        target.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(target, 0);
    }
}
