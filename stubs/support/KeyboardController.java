// Stand-in for androidx.core's SoftwareKeyboardControllerCompat.
package support;

import android.view.View;

import keyboard.KeyboardImpl;

public final class KeyboardController {
    public final Object impl;

    public KeyboardController(View view) {
        // androidx picks its keyboard implementation by API level; this stub always builds a
        // KeyboardImpl.
        this.impl = new KeyboardImpl(view);
    }
}
