// Stand-in for the ads SDK's full-screen content callback.
package s0;

public abstract class k_2 {
    /** Dismissed. */
    public void b() {
    }

    /** Shown. */
    public void e() {
    }

    /** Failed to show. */
    public void c(b_2 error) {
    }
}
