/*
 * Static helpers that call newer accessibility, input, text and media routing APIs. Most pass
 * their arguments straight through, while buildRouteListingPreference converts a
 * RouteListingConfig into a platform RouteListingPreference. AccessibilityActionCompat calls
 * getScrollInDirectionAction only on API 34 or later.
 */
package app.compat;

import routing.RouteListingItem;
import routing.RouteListingConfig;

import android.graphics.Rect;
import android.media.MediaRoute2Info;
import android.media.MediaRouter2;
import android.media.RouteListingPreference;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MiscApiCompat {
    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static float getAxisVelocity(VelocityTracker velocityTracker, int axis) {
        return velocityTracker.getAxisVelocity(axis);
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo info, Rect outBounds) {
        info.getBoundsInWindow(outBounds);
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo info) {
        return info.getContainerTitle();
    }

    public static Set<String> getDeduplicationIds(MediaRoute2Info mediaRoute2Info) {
        return mediaRoute2Info.getDeduplicationIds();
    }

    public static int getScaledMaxFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
    }

    public static int getScaledMinFlingVelocity(ViewConfiguration viewConfiguration, int inputDeviceId, int axis, int source) {
        return viewConfiguration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
    }

    public static int getRouteType(MediaRoute2Info mediaRoute2Info) {
        return mediaRoute2Info.getType();
    }

    public static boolean isAccessibilityDataSensitive(AccessibilityNodeInfo nodeInfo) {
        return nodeInfo.isAccessibilityDataSensitive();
    }

    public static void setLineHeight(TextView textView, int unit, float lineHeight) {
        textView.setLineHeight(unit, lineHeight);
    }

    public static void setRouteListingPreference(MediaRouter2 mediaRouter2, RouteListingPreference routeListingPreference) {
        mediaRouter2.setRouteListingPreference(routeListingPreference);
    }

    /**
     * Each config item becomes one preference item that keeps its routeId and selection behavior,
     * with flags and subtext set to 0 and no custom message. An empty item list gives a preference
     * with no items. The unchecked cast means any element that is not a RouteListingItem throws
     * ClassCastException during the loop. The result has no linked component and takes system
     * ordering from the config.
     */
    public static RouteListingPreference buildRouteListingPreference(RouteListingConfig config) {
        ArrayList<RouteListingPreference.Item> items = new ArrayList<>();
        for (RouteListingItem item : (List<RouteListingItem>) config.items) {
            items.add(new RouteListingPreference.Item.Builder(item.routeId).setFlags(0).setSubText(0).setCustomSubtextMessage(null).setSelectionBehavior(item.selectionBehavior).build());
        }
        return new RouteListingPreference.Builder().setItems(items).setLinkedItemComponentName(null).setUseSystemOrdering(config.useSystemOrdering).build();
    }
}
