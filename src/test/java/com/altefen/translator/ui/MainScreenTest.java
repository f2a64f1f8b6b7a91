package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import base.IdRes;
import base.StringRes;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Drives the main screen through Screen's helpers and checks the copy, paste, share, voice, drawer
 * and ad behaviour. Translations go to the local server, so each input has a fixed expected
 * output. click idles the looper and assertOutput waits for the background result. Started intents
 * come from the shadow activity and toasts from ShadowToast. Both keep state between checks, so
 * tests consume or reset them in order.
 */
public class MainScreenTest extends Screen {
    private String clipboard() {
        // Reads the primary clip's first item as text.
        return context().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesInputAndOutput() throws Exception {
        start();
        translate("আমি");
        assertOutput("I");
        click(IdRes.copyInputButton);
        assertEquals("আমি", clipboard());
        assertEquals(activity.getString(StringRes.copiedMessage), ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        click(IdRes.copyOutputButton);
        assertEquals("I", clipboard());
        assertEquals(activity.getString(StringRes.copiedMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastesAtTheCursorWithoutTranslating() {
        start();
        EditText input = view(IdRes.inputText);
        input.setText("আমি খাই");
        // Cursor at index 4, just after the first word and its space, so the pasted text lands
        // between the two words.
        input.setSelection(4);
        context().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "ভাত "));
        click(IdRes.pasteButton);
        assertEquals("আমি ভাত খাই", text(IdRes.inputText));
        // Pasting must not start a translation: the bar stays hidden and the output empty.
        assertEquals(View.INVISIBLE, visibility(IdRes.progressBar));
        assertEquals("", text(IdRes.outputText));
    }

    @Test
    public void sharesTheOutputInAChooser() throws Exception {
        start();
        click(IdRes.shareOutputButton);
        // With no output yet, sharing starts nothing.
        assertNull(nextStarted());
        translate("বই");
        assertOutput("Book");
        click(IdRes.shareOutputButton);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as an extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Book", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void voiceInputListensInTheSourceLanguageAndTranslatesTheFirstResult() throws Exception {
        start();
        click(IdRes.voiceButton);
        // The recognition request is captured, not run; its language tag follows the current
        // source language.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.speech.action.RECOGNIZE_SPEECH", asked.intent.getAction());
        assertEquals("bn-BD", asked.intent.getStringExtra("android.speech.extra.LANGUAGE"));
        Intent heard = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", new ArrayList<>(Arrays.asList("জল", "জাল")));
        // Two results come back; only the first becomes the input and is translated.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        assertEquals("জল", text(IdRes.inputText));
        assertOutput("Water");

        // After the swap English is the source, so the tag becomes en-GB.
        click(IdRes.swapButton);
        click(IdRes.voiceButton);
        assertEquals("en-GB", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("android.speech.extra.LANGUAGE"));
        // From here no activity resolves intents, so the next voice click must fall back to a
        // toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(IdRes.voiceButton);
        assertEquals(activity.getString(StringRes.speechNotAvailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsStartTheirScreensAndCloseIt() {
        start();
        // Expected data per item, in the order of items. Settings is opened by component, so its
        // data is null.
        String[] expected = {"market://details?id=com.altefen.translator",
                "https://play.google.com/store/apps/details?id=com.altefen.alles", null, activity.getString(StringRes.linkUrl)};
        int[] items = {IdRes.navRate, IdRes.navOtherApp, IdRes.navSettings, IdRes.navLink};
        for (int i = 0; i < items.length; i++) {
            openDrawer();
            // The banner hides while the drawer is open and must return once the item closes the
            // drawer.
            assertEquals(View.INVISIBLE, visibility(IdRes.adView));
            ((com.google.android.material.navigation.NavigationView) view(IdRes.navigationView)).getMenu().performIdentifierAction(items[i], 0);
            settleDrawer();
            assertFalse(drawer().isDrawerOpen(Gravity.START));
            assertEquals(View.VISIBLE, visibility(IdRes.adView));
            Intent started = nextStarted();
            assertEquals(expected[i], started.getDataString());
            if (expected[i] == null) {
                assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
            }
        }
        openDrawer();
        // The first back press closes the open drawer without finishing; the second finishes the
        // activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnceLoadedAndInterstitialOnTheFifthThenEveryTenthTranslation() {
        // Rating and promo are off, so every dialog shown here counts as an interstitial.
        dialogsHandled();
        start();
        assertEquals(View.VISIBLE, visibility(IdRes.adView));
        for (int i = 1; i <= 15; i++) {
            translate("আমি");
            // getShownDialogs accumulates, so after translation i the count is 0 for 1 to 4, 1
            // from the fifth, and 2 at the fifteenth, which is 5 + 10.
            assertEquals(i < 5 ? 0 : i < 15 ? 1 : 2, ShadowDialog.getShownDialogs().size());
            if (ShadowDialog.getLatestDialog() != null) {
                // Dismiss and idle so the dialog's close callbacks run before the next
                // translation.
                ShadowDialog.getLatestDialog().dismiss();
                idle();
            }
        }
    }

    @Test
    public void recreatedScreenKeepsItsButtons() throws Exception {
        dialogsHandled();
        start();
        translate("আমি");
        assertOutput("I");
        // recreate rebuilds the activity as on a configuration change. The field must point at the
        // new instance, since view() reads it.
        activity = controller.recreate().get();
        assertEquals(View.VISIBLE, visibility(IdRes.copyOutputButton));
        assertEquals(View.VISIBLE, visibility(IdRes.shareOutputButton));
        assertEquals(View.VISIBLE, visibility(IdRes.speakOutputButton));
        assertEquals(View.VISIBLE, visibility(IdRes.speakInputButton));
        assertEquals(View.GONE, visibility(IdRes.translateButton));
    }
}
