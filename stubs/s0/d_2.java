// Stand-in for the ads SDK's banner listener.
package s0;

public abstract class d_2 {
    /** Loaded. */
    public void k() {
    }

    /** Closed. */
    public void o() {
    }

    /** Failed to load. */
    public void f(l_2 error) {
    }
}
