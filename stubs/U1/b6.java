// Stand-in for Play services' parcelable barcode (minified name): h is the raw text.
package U1;

public final class b6 {
    public final String h;

    public b6(String rawValue) {
        this.h = rawValue;
    }
}
