// Stand-in for Play services' OnFailureListener (minified name).
package a2;

public interface d_2 {
    void p(Exception exception);
}
