// Stand-in for Play services' OnCanceledListener (minified name).
package a2;

public interface b_2 {
    void a();
}
