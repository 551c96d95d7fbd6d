/*
 * Wraps Android accessibility actions together with an integer id, building a fixed table of
 * instances once in the static initializer and keeping the four scroll actions in public fields.
 * Each instance holds a platform AccessibilityAction, either passed in or built from the id by the
 * constructor. Equality and hashing look only at that wrapped action, while toString turns the id
 * into a name through ActionNameLookup and falls back to the action's label.
 */
package app.compat;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    /**
     * Set once in the static block: scrollForward and scrollBackward wrap ids 4096 and 8192 with
     * an action built from the id, while scrollUp and scrollDown wrap the platform's own
     * constants.
     */
    public static final AccessibilityActionCompat scrollBackward;
    public static final AccessibilityActionCompat scrollDown;
    public static final AccessibilityActionCompat scrollForward;
    public static final AccessibilityActionCompat scrollUp;
    /**
     * The id handed to the constructor; toString uses it for the name, but equals and hashCode
     * ignore it.
     */
    public final int actionId;
    /**
     * Never null after construction: it is either the caller's object or an AccessibilityAction
     * made from actionId.
     */
    public final Object action;

    static {
        // The first 22 entries use power-of-two ids, doubling from 1 to 2097152, with no platform
        // object, so each one gets an action built from its id with a null label.
        new AccessibilityActionCompat(null, 1, null);
        new AccessibilityActionCompat(null, 2, null);
        new AccessibilityActionCompat(null, 4, null);
        new AccessibilityActionCompat(null, 8, null);
        new AccessibilityActionCompat(null, 16, null);
        new AccessibilityActionCompat(null, 32, null);
        new AccessibilityActionCompat(null, 64, null);
        new AccessibilityActionCompat(null, 128, null);
        new AccessibilityActionCompat(null, 256, MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(null, 512, MoveAtGranularityArguments.class);
        new AccessibilityActionCompat(null, 1024, ActionDirectionCompat.class);
        new AccessibilityActionCompat(null, 2048, ActionDirectionCompat.class);
        scrollForward = new AccessibilityActionCompat(null, 4096, null);
        scrollBackward = new AccessibilityActionCompat(null, 8192, null);
        new AccessibilityActionCompat(null, 16384, null);
        new AccessibilityActionCompat(null, 32768, null);
        new AccessibilityActionCompat(null, 65536, null);
        new AccessibilityActionCompat(null, 131072, SetTextActionCompat.class);
        new AccessibilityActionCompat(null, 262144, null);
        new AccessibilityActionCompat(null, 524288, null);
        new AccessibilityActionCompat(null, 1048576, null);
        new AccessibilityActionCompat(null, 2097152, ShowTooltipAction.class);
        // Read once so that every version check below compares against the same value.
        int sdkInt = Build.VERSION.SDK_INT;
        // From here the ids come from android.R.id, and where a platform constant exists it is
        // passed in directly.
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, ScrollToPositionAction.class);
        scrollUp = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, null);
        scrollDown = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, null);
        // On a device below API 29 the ternary passes null, so the page action is still created
        // but built from the id instead of taken from the platform; the checks against 26, 28, 30,
        // 32, 33 and 34 below follow the same pattern.
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null, android.R.id.accessibilityActionPageUp, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null, android.R.id.accessibilityActionPageDown, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null, android.R.id.accessibilityActionPageLeft, null);
        new AccessibilityActionCompat(sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null, android.R.id.accessibilityActionPageRight, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, SetProgressAction.class);
        new AccessibilityActionCompat(sdkInt >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null, android.R.id.accessibilityActionMoveWindow, MoveWindowAction.class);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null, android.R.id.accessibilityActionShowTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null, android.R.id.accessibilityActionHideTooltip, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null, android.R.id.accessibilityActionPressAndHold, null);
        new AccessibilityActionCompat(sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null, android.R.id.accessibilityActionImeEnter, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null, android.R.id.accessibilityActionDragStart, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null, android.R.id.accessibilityActionDragDrop, null);
        new AccessibilityActionCompat(sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null, android.R.id.accessibilityActionDragCancel, null);
        new AccessibilityActionCompat(sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null, android.R.id.accessibilityActionShowTextSuggestions, null);
        // The helper call sits inside the check, so it runs only on API 34 or later.
        new AccessibilityActionCompat(sdkInt >= 34 ? MiscApiCompat.getScrollInDirectionAction() : null, android.R.id.accessibilityActionScrollInDirection, null);
    }

    /**
     * Example: new AccessibilityActionCompat(null, 4096, null) stores actionId 4096 and an
     * AccessibilityAction with id 4096 and a null label.
     */
    public AccessibilityActionCompat(Object action, int id, Class<?> cls) {
        this.actionId = id;
        // Without a platform action, build one for the given id
        if (action == null) {
            this.action = new AccessibilityNodeInfo.AccessibilityAction(id, null);
        } else {
            this.action = action;
        }
    }

    /**
     * Two instances are equal when their wrapped actions are equal, whatever their actionId; a
     * null argument or an object of another type gives false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) obj).action;
        Object ownAction = this.action;
        // Two null actions would count as equal here, and a null action never equals a non-null
        // one.
        if (ownAction == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!ownAction.equals(otherAction)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same field that equals compares, so equal instances share a hash code; a null
     * action hashes to 0.
     */
    @Override
    public final int hashCode() {
        Object value = this.action;
        if (value != null) {
            return value.hashCode();
        }
        return 0;
    }

    /**
     * Produces the prefix followed by a name, for example "AccessibilityActionCompat: " plus
     * whatever ActionNameLookup returns for actionId.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder().append("AccessibilityActionCompat: ");
        String name = ActionNameLookup.nameOf(this.actionId);
        // Unknown ids fall back to the action's label
        if (name.equals("ACTION_UNKNOWN")) {
            Object value = this.action;
            // The cast requires action to be an AccessibilityAction; if its label is null the name
            // stays ACTION_UNKNOWN.
            if (((AccessibilityNodeInfo.AccessibilityAction) value).getLabel() != null) {
                name = ((AccessibilityNodeInfo.AccessibilityAction) value).getLabel().toString();
            }
        }
        return builder.append(name).toString();
    }
}
