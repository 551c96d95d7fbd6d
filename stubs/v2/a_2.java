// Stand-in for ML Kit's Barcode (minified name): a is its source, whose g is the U1.b6 read.
package v2;

public final class a_2 {
    public final Source a;

    public a_2(U1.b6 barcode) {
        this.a = new Source(barcode);
    }

    public static final class Source {
        public final Object g;

        Source(Object barcode) {
            this.g = barcode;
        }
    }
}
