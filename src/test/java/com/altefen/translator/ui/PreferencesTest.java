package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import base.IdRes;
import base.StringRes;
import helper.PreferenceStore;
import helper.SimilarityCalculator;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Checks that direction, start-up dialogs and settings persist through PreferenceStore and reach
 * the main screen at its next start; it also checks the plain similarity and direction rules. Each
 * start() builds a fresh activity over the same preferences, so one step's state is read by the
 * next. Dialogs are answered through the newest alert dialog.
 */
public class PreferencesTest extends Screen {
    private void assertLabels(String first, String second) {
        assertEquals(first, text(IdRes.firstLanguageLabel));
        assertEquals(second, text(IdRes.secondLanguageLabel));
    }

    @Test
    public void swapsByButtonBarAndSuggestionAndKeepsTheDirection() throws Exception {
        dialogsHandled();
        start();
        assertLabels("Bengali", "English");
        // In Bengali-to-English mode an English word comes back unchanged, which brings up the
        // suggestion row.
        translate("rice");
        assertOutput("rice");
        // Accepting the suggestion flips the stored mode and translates the same input again.
        click(IdRes.suggestionLayout);
        assertLabels("English", "Bengali");
        assertEquals(1, PreferenceStore.getLanguageMode(context()));
        assertOutput("ভাত");
        // Tapping the bar swaps too and retranslates the current input in the new direction.
        click(IdRes.languageBar);
        assertLabels("Bengali", "English");
        assertOutput("rice");
        click(IdRes.swapButton);
        assertOutput("ভাত");
        // A fresh activity keeps the direction the last swap stored.
        start();
        assertLabels("English", "Bengali");
    }

    @Test
    public void suggestsTheOtherDirectionWhenOutputIsLikeInput() throws Exception {
        dialogsHandled();
        start();
        translate("ভাত");
        assertOutput("Rice");
        // A real translation changes the text, so no suggestion appears.
        assertEquals(View.GONE, visibility(IdRes.suggestionLayout));
        // English input in Bengali mode comes back unchanged, so the row shows the Bengali-mode
        // suggestion text.
        translate("Good rice");
        assertOutput("Good rice");
        assertEquals(View.VISIBLE, visibility(IdRes.suggestionLayout));
        assertEquals(activity.getString(StringRes.suggestionFromBengali), text(IdRes.suggestionButton));
        click(IdRes.swapButton);
        translate("আমি");
        assertOutput("আমি");
        assertEquals(View.VISIBLE, visibility(IdRes.suggestionLayout));
        assertEquals(activity.getString(StringRes.suggestionFromEnglish), text(IdRes.suggestionButton));
    }

    private static void answer(int button) {
        // Clicks one button of the newest alert dialog, then runs the work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void ratingPromptRatesDeclinesOrWaitsADay() {
        start();
        answer(DialogInterface.BUTTON_NEUTRAL);
        // Neutral sets the next prompt 86400 s ahead. The clock can only move on between that
        // write and this read, so the gap is at most 86400; 10 s of slack covers the delay.
        long wait = PreferenceStore.getNextRatingTime(context()) - System.currentTimeMillis() / 1000;
        assertTrue(wait > 86390 && wait <= 86400);
        // Reset so a missing new dialog reads as null rather than the old one.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Zero makes the prompt due again.
        PreferenceStore.setNextRatingTime(context(), 0);
        start();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceStore.isRatingHandled(context()));
        // Declining marks the rating handled and opens nothing.
        assertNull(nextStarted());

        PreferenceStore.setRatingHandled(context(), false);
        start();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.altefen.translator", nextStarted().getDataString());
        assertTrue(PreferenceStore.isRatingHandled(context()));

        PreferenceStore.setRatingHandled(context(), false);
        start();
        // With no app able to take the store link, a toast appears, yet the prompt still counts as
        // handled.
        shadowOf(activity.getApplication()).checkActivities(true);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceStore.isRatingHandled(context()));
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promoFollowsTheRatingAndOpensTheListingOnYes() {
        // With rating already handled, the promo is the dialog shown at start.
        PreferenceStore.setRatingHandled(context(), true);
        start();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        // The title is the promo string with a question mark appended.
        assertEquals(activity.getString(StringRes.promoTitle) + "?", shadowOf(promo).getTitle().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceStore.isAppPromoHandled(context()));
        assertNull(nextStarted());

        PreferenceStore.setAppPromoHandled(context(), false);
        start();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.altefen.alles", nextStarted().getDataString());
        assertTrue(PreferenceStore.isAppPromoHandled(context()));
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private boolean keyboardShown() {
        // Advances the looper 300 ms so delayed posts run before the keyboard is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        boolean shown = shadowOf(keyboard).isSoftInputVisible();
        // Hides the keyboard again so the next start begins without it.
        keyboard.hideSoftInputFromWindow(view(IdRes.inputText).getWindowToken(), 0);
        return shown;
    }

    private float textSize(int sp) {
        // Converts sp to pixels with the display's metrics, the unit getTextSize reports.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void settingsReachTheMainScreenAtTheNextStart() {
        dialogsHandled();
        start();
        assertTrue(keyboardShown());
        assertEquals(textSize(18), ((TextView) view(IdRes.inputText)).getTextSize(), 0.01);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((ListPreference) settings.findPreference("fontSize")).setValue("26");
        ((CheckBoxPreference) settings.findPreference("showKeyboard")).setChecked(false);
        // The settings screen wrote the same keys PreferenceStore reads, so the new values apply
        // here.
        start();
        assertFalse(keyboardShown());
        assertEquals(textSize(26), ((TextView) view(IdRes.inputText)).getTextSize(), 0.01);
        assertEquals(textSize(26), ((TextView) view(IdRes.outputText)).getTextSize(), 0.01);
    }

    @Test
    public void similarityAndDirectionRules() {
        // Empty strings count as identical; strings of equal length with no shared characters
        // score 0.
        assertEquals(1.0, SimilarityCalculator.similarity("abc", "abc"), 0);
        assertEquals(1.0, SimilarityCalculator.similarity("", ""), 0);
        assertEquals(0.0, SimilarityCalculator.similarity("abc", "xyz"), 0);
        assertEquals(1 - 3 / 7.0, SimilarityCalculator.similarity("kitten", "sitting"), 1e-9);
        assertEquals(1, PreferenceStore.getTargetLanguage(0));
        assertEquals(0, PreferenceStore.getTargetLanguage(1));
        // Toggling twice returns the stored mode to 0.
        PreferenceStore.toggleLanguage(context());
        assertEquals(1, PreferenceStore.getLanguageMode(context()));
        PreferenceStore.toggleLanguage(context());
        assertEquals(0, PreferenceStore.getLanguageMode(context()));
    }
}
