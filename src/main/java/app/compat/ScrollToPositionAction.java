/*
 * Argument type given to the scroll-to-position entry in AccessibilityActionCompat.
 */
package app.compat;

import accessibility.ActionArguments;

public abstract class ScrollToPositionAction extends ActionArguments {
}
