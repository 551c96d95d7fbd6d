// Stands in for a minified string helper of a library: the plain concatenation of a text and a number.
package J;

public abstract class a_2 {
    public static String e(int number, String text) {
        return text + number;
    }
}
