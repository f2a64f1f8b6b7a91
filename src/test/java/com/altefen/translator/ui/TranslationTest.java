/*
 * Drives the translator screen through the helpers of Screen and checks what the user sees: text
 * that is typed or that arrives by share and process-text intents, translation by button or Enter
 * key, a clear button that pastes when the field is empty, and spoken playback piece by piece.
 * Other tests call TextSplitter, Translator, SpeechSynthesizer and TranslationTask directly to pin
 * down the rules for splitting, failure and cancellation. Each test begins with start(); the first
 * test calls it again after toggling the language, so the screen reopens in the other direction.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import base.IdRes;
import engine.SpeechSynthesizer;
import engine.TextSplitter;
import engine.Translator;
import helper.PreferenceStore;
import helper.TranslationTask;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TranslationTest extends Screen {
    @Test
    public void translatesByButtonAndEnterInBothDirectionsInPieces() throws Exception {
        start();
        ((EditText) view(IdRes.inputText)).setText("আমি ভাত খাই");
        view(IdRes.translateButton).performClick();
        // The progress bar is checked right after the click, so the translation must not complete
        // inside performClick itself.
        assertEquals(View.VISIBLE, visibility(IdRes.progressBar));
        assertOutput("I rice eat");
        // Copy, share and both speak buttons are expected once there is output.
        for (int id : new int[]{IdRes.copyOutputButton, IdRes.shareOutputButton, IdRes.speakInputButton, IdRes.speakOutputButton}) {
            assertEquals(View.VISIBLE, visibility(id));
        }
        // Mixed input: the Latin "i" stays as typed and only the Bengali word is translated.
        translate("i ভাত");
        assertOutput("i rice");
        // Thirty 13-character sentences make 390 characters, which is more than one piece; the
        // expected result capitalises only the first word of the whole output and keeps each
        // danda.
        translate("আমি ভাত খাই। ".repeat(30));
        assertOutput("I rice eat। " + "i rice eat। ".repeat(29));

        PreferenceStore.toggleLanguage(context());
        start();
        ((EditText) view(IdRes.inputText)).setText("Good day");
        // An Enter key press on the input field starts translation without the button.
        view(IdRes.inputText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertOutput("ভালো দিন");
    }

    @Test
    public void translatesSharedTextAndSelection() throws Exception {
        // Shared text is placed in the input and translated with no click; the PROCESS_TEXT intent
        // below does the same for selected text.
        start(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "আমি"));
        assertEquals("আমি", text(IdRes.inputText));
        assertOutput("I");
        start(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "বই"));
        assertOutput("Book");
    }

    @Test
    public void clearEmptiesOrPastesWhenEmpty() throws Exception {
        start();
        ((EditText) view(IdRes.inputText)).setText("আমি ভাত খাই");
        view(IdRes.translateButton).performClick();
        // Clearing a filled field empties both texts and hides the output actions; the pause and
        // idle give the translation begun by the click time to finish, so a late result must not
        // bring the output back.
        click(IdRes.clearButton);
        Thread.sleep(300);
        idle();
        assertEquals("", text(IdRes.inputText));
        assertEquals("", text(IdRes.outputText));
        assertEquals(View.GONE, visibility(IdRes.copyOutputButton));
        assertEquals(View.GONE, visibility(IdRes.shareOutputButton));

        // With the field already empty and the clipboard holding text, the same clear button
        // pastes that text and translates it.
        context().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", "জল"));
        click(IdRes.clearButton);
        assertEquals("জল", text(IdRes.inputText));
        assertOutput("Water");
    }

    @Test
    public void speaksEachPieceInOrderInItsLanguage() throws Exception {
        start();
        // Twenty sentences give 260 characters and the output 240, so with a limit of 200 each
        // side splits into two pieces, and speaking both sides plays four clips.
        String bengali = "আমি ভাত খাই। ".repeat(20);
        translate(bengali);
        assertOutput("I rice eat। " + "i rice eat। ".repeat(19));
        click(IdRes.speakInputButton);
        await(() -> played.size() == 2);
        click(IdRes.speakOutputButton);
        await(() -> played.size() == 4);
        List<String> in = TextSplitter.split(bengali, 200);
        List<String> out = TextSplitter.split(text(IdRes.outputText), 200);
        assertEquals(4, played.size());
        // Each clip must match, byte for byte, a fresh synthesis of the same piece in its own
        // language, bn for the input and en for the output, in order.
        assertArrayEquals(SpeechSynthesizer.synthesize("bn", in.get(0)), played.get(0));
        assertArrayEquals(SpeechSynthesizer.synthesize("bn", in.get(1)), played.get(1));
        assertArrayEquals(SpeechSynthesizer.synthesize("en", out.get(0)), played.get(2));
        assertArrayEquals(SpeechSynthesizer.synthesize("en", out.get(1)), played.get(3));
        // The input is spoken again and the activity stopped after its first clip; awaiting a
        // condition that never holds only waits, and a count still at 5 shows the second piece was
        // not played after stop.
        click(IdRes.speakInputButton);
        await(() -> played.size() == 5);
        Thread.sleep(500);
        controller.pause().stop();
        await(() -> false);
        assertEquals(5, played.size());
    }

    @Test
    public void splitsAfterSentenceEndsElseSpacesElseInsideLongWords() {
        // "Aa. Bb " is 7 characters and ends at a space, yet the piece ends after the full stop,
        // so a sentence end wins over a later space that would fit.
        assertEquals(Arrays.asList("Aa. ", "Bb cc"), TextSplitter.split("Aa. Bb cc", 8));
        // The Bengali danda counts as a sentence end too.
        assertEquals(Arrays.asList("আ। ", "ক খ"), TextSplitter.split("আ। ক খ", 5));
        // With no sentence end, pieces end after spaces and keep them: "ab " is 3 characters,
        // while "ab cd" at 5 would pass the limit of 4.
        assertEquals(Arrays.asList("ab ", "cd ", "ef"), TextSplitter.split("ab cd ef", 4));
        // A run with no space is cut hard at the limit, which leaves a shorter last piece.
        assertEquals(Arrays.asList("abc", "def", "gh"), TextSplitter.split("abcdefgh", 3));
    }

    @Test
    public void serviceFailureGivesEmptyResults() {
        // Nothing listens on loopback port 1, so both requests fail, and the calls return empty
        // values instead of throwing.
        System.setProperty("translator.url", "http://127.0.0.1:1");
        assertEquals("", Translator.translate("আমি", "bn", "en"));
        assertEquals(0, SpeechSynthesizer.synthesize("bn", "আমি").length);
    }

    @Test
    public void cancelledTaskSkipsOnPostExecute() throws Exception {
        // Two tasks are run, and the first is cancelled straight after execute; after each, the
        // sleep and idle give the background step and its posted result time to run.
        AtomicBoolean[] posted = {new AtomicBoolean(), new AtomicBoolean()};
        for (int i = 0; i < 2; i++) {
            AtomicBoolean post = posted[i];
            TranslationTask task = new TranslationTask() {
                public void onPreExecute() {
                }

                public void doInBackground() {
                }

                public void onPostExecute() {
                    post.set(true);
                }
            };
            task.execute();
            if (i == 0) {
                task.cancel();
            }
            Thread.sleep(200);
            idle();
        }
        // Only the task that was not cancelled reached onPostExecute.
        assertFalse(posted[0].get());
        assertTrue(posted[1].get());
    }
}
