// Stand-in for the Cast SDK's ICastContext interface (named in log messages only).
package u1;

public interface l_2 {
}
