/*
 * Holds the main activity's layout resource id in package base.
 */
package base;

import com.altefen.translator.R;

public final class LayoutRes {
    public static final int activityMain = R.layout.activity_main;
}
