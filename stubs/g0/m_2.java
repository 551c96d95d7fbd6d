// Stands in for minified library code reached by no job: only the members called, plainest bodies.
package g0;

public class m_2 {
    public int m;
}
