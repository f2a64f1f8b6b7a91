/*
 * Holds the paste and clear icon resource ids in package base.
 */
package base;

import com.altefen.translator.R;

public final class DrawableRes {
    public static final int icPaste = R.drawable.ic_paste;
    public static final int icClear = R.drawable.ic_clear;
}
