// Stand-in for the route chooser dialog's MediaRouter callback.
package androidx.mediarouter.app;

public final class a_2 {
}
