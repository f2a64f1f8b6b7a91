// Stand-in for the ads SDK's interstitial load callback.
package E0;

public abstract class b_2 {
    /** Loaded: the ad is an a_2. */
    public void b(Object ad) {
    }

    /** Failed to load. */
    public void a(s0.l_2 error) {
    }
}
