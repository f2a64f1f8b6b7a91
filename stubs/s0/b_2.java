// Stand-in for the ads SDK's error.
package s0;

public class b_2 {
}
