// Stand-in for MediaRouter: route callbacks (the stand-in's only route never changes, so nothing is called back).
package S0;

public final class G_2 {
    public void a(x_2 selector, androidx.mediarouter.app.a_2 callback, int flags) {
    }

    public void f(androidx.mediarouter.app.a_2 callback) {
    }
}
