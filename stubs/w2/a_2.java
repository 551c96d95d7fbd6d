// Stand-in for ML Kit's code scanner options (minified name): formats (256 = QR code) and auto zoom.
package w2;

public final class a_2 {
    public final int a;
    public final boolean b;

    public a_2(int formats, boolean autoZoom) {
        this.a = formats;
        this.b = autoZoom;
    }
}
