// Stand-in for the ads SDK's load error.
package s0;

public class l_2 extends b_2 {
}
