/*
 * Starts a route discovery preference for the given route types with active scanning off.
 */
package app.compat;

import android.media.RouteDiscoveryPreference;

import java.util.ArrayList;

public abstract class RouteDiscoveryCompat {
    public static RouteDiscoveryPreference.Builder newBuilder(ArrayList<String> routeTypes) {
        return new RouteDiscoveryPreference.Builder(routeTypes, false);
    }
}
