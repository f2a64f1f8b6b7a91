/*
 * Holds the swap animation's resource id as a constant in package base.
 */
package base;

import com.altefen.translator.R;

public final class AnimRes {
    public static final int swapAnimation = R.anim.swap_animation;
}
