/*
 * Holds string resource ids in package base, each copied from R.string: dialog and toast texts,
 * suggestion labels, ad unit id, link and feedback address.
 */
package base;

import com.altefen.translator.R;

public final class StringRes {
    public static final int promoTitle = R.string.promoTitle;
    public static final int speechNotAvailable = R.string.speechNotAvailable;
    /**
     * Suggestion button texts, one per source language; tests expect the Bengali one when
     * Bengali-mode output matches the input.
     */
    public static final int suggestionFromBengali = R.string.suggestionFromBengali;
    public static final int suggestionFromEnglish = R.string.suggestionFromEnglish;
    public static final int interstitialAdUnitId = R.string.interstitialAdUnitId;
    public static final int linkUrl = R.string.linkUrl;
    public static final int feedbackEmail = R.string.feedbackEmail;
    public static final int copiedMessage = R.string.copiedMessage;
    public static final int drawerOpen = R.string.drawerOpen;
    public static final int drawerClose = R.string.drawerClose;
}
