/*
 * Gathers the main screen's view ids and drawer menu item ids as constants in package base, each
 * copied from R.id.
 */
package base;

import com.altefen.translator.R;

public final class IdRes {
    /**
     * Drawer root and the menu view inside it. The toolbar holds the button that opens the drawer.
     */
    public static final int drawerLayout = R.id.drawerLayout;
    public static final int navigationView = R.id.navigationView;
    public static final int toolbar = R.id.toolbar;
    /**
     * Language bar: the two labels and the swap button between them. Tests also click the bar
     * itself to swap.
     */
    public static final int languageBar = R.id.languageBar;
    public static final int firstLanguageLabel = R.id.firstLanguageLabel;
    public static final int swapButton = R.id.swapButton;
    public static final int secondLanguageLabel = R.id.secondLanguageLabel;
    /**
     * Input field and the actions on it.
     */
    public static final int inputText = R.id.inputText;
    public static final int clearButton = R.id.clearButton;
    public static final int pasteButton = R.id.pasteButton;
    public static final int copyInputButton = R.id.copyInputButton;
    public static final int voiceButton = R.id.voiceButton;
    public static final int speakInputButton = R.id.speakInputButton;
    public static final int translateButton = R.id.translateButton;
    /**
     * Visible while a translation runs; Start polls it to know when the result is in.
     */
    public static final int progressBar = R.id.progressBar;
    /**
     * Row offering the other direction when the output comes back like the input.
     */
    public static final int suggestionLayout = R.id.suggestionLayout;
    public static final int suggestionButton = R.id.suggestionButton;
    /**
     * Output field and the actions on it.
     */
    public static final int outputText = R.id.outputText;
    public static final int copyOutputButton = R.id.copyOutputButton;
    public static final int speakOutputButton = R.id.speakOutputButton;
    public static final int shareOutputButton = R.id.shareOutputButton;
    /**
     * Banner ad view, hidden while the drawer is open.
     */
    public static final int adView = R.id.adView;
    /**
     * Drawer menu items: rate, other app, settings, link.
     */
    public static final int navRate = R.id.navRate;
    public static final int navOtherApp = R.id.navOtherApp;
    public static final int navSettings = R.id.navSettings;
    public static final int navLink = R.id.navLink;
}
