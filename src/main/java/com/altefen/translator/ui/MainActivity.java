/*
 * Runs a two-way Bengali and English translator screen. Text arrives from typing, the clipboard,
 * speech recognition, a shared SEND intent or a PROCESS_TEXT selection, and every path ends in
 * translate. translate cancels any running TranslationTask, then fills outputText chunk by chunk
 * and lets updateSuggestion decide whether to offer a swap. languageMode is read from
 * PreferenceStore and picks the source and target codes for translation, speech input and speech
 * output, so it must be updated whenever the stored preference is toggled. Ads, rating and promo
 * dialogs, the drawer menu and text-to-speech playback through the shared AudioQueue sit around
 * this core.
 */
package com.altefen.translator.ui;

import base.AnimRes;
import base.AudioQueue;
import base.DrawableRes;
import base.IdRes;
import base.LayoutRes;
import base.StringRes;

import helper.FeedbackHelper;
import helper.PreferenceStore;
import helper.SimilarityCalculator;
import helper.TranslationTask;
import helper.UpdateChecker;

import engine.SpeechSynthesizer;
import engine.TextSplitter;
import engine.Translator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Counts translations toward the next interstitial ad. onPreExecute increments it and shows an
     * ad once it reaches 10, then resets it to 0.
     */
    int translationCount;
    private EditText inputText;
    private ImageButton swapButton;
    private ImageButton clearButton;
    private ImageButton translateButton;
    private ImageButton speakInputButton;
    private ImageButton speakOutputButton;
    private ImageButton shareOutputButton;
    private TextView outputText;
    /**
     * Mirrors the stored preference: 0 means Bengali to English, and any other value means English
     * to Bengali. It is re-read after every toggle.
     */
    private int languageMode;
    private TextView firstLanguageLabel;
    private TextView secondLanguageLabel;
    private ImageButton copyInputButton;
    private ImageButton copyOutputButton;
    private Button suggestionActionButton;
    private LinearLayout suggestionLayout;
    private ProgressBar progressBar;
    private InputMethodManager inputMethodManager;
    /**
     * Holds the latest translation task so that hideResults can cancel it before a new one starts.
     */
    private TranslationTask translationTask;
    private AdView adView;
    private ActivityResultLauncher<Intent> speechLauncher;
    /**
     * Volatile so the playback thread sees a newer assignment made from the UI thread. A playback
     * thread compares itself against this field to learn whether it has been replaced.
     */
    private volatile Thread speechThread;
    /**
     * Store listing opened by openPlayStoreListing and passed to UpdateChecker in onCreate.
     */
    private final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.altefen.alles";
    /**
     * Holds an interstitial only while one is loaded and not yet used; null means nothing can be
     * shown.
     */
    private InterstitialAd interstitialAd;

    /**
     * The counter starts at 5 rather than 0, so the first ad comes on the fifth translation. 5
     * goes to 6 on the first translation and to 10 on the fifth, which shows the ad and resets the
     * counter; after that an ad comes every tenth translation.
     */
    public MainActivity() {
        this.translationCount = 5;
    }

    /**
     * Opens the store listing and then records the promo as handled, so onCreate stops offering
     * the promo dialog.
     */
    private void openPlayStoreListing() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(this.playStoreUrl));
        startActivity(intent);
        // Runs after startActivity returns. That call is not guarded here, so if it throws, the
        // promo is never marked handled.
        PreferenceStore.setAppPromoHandled(this, true);
    }

    /**
     * Offers the store listing. Either answer sets the promo flag, so the dialog appears on each
     * launch only until the user responds once.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringRes.promoTitle) + "?");
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onConfirmStore(dialog, which));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> onDeclineStore(dialog, which));
        builder.create().show();
    }

    /**
     * Must run during onCreate: AndroidX requires result launchers to be registered before the
     * activity is started, which is why onCreate calls this before the activity becomes visible.
     */
    private void registerSpeechLauncher() {
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleSpeechResult(result));
    }

    /**
     * Marks rating as handled before trying to open the market link, so the rating dialog stops
     * even when no app can handle the link and only the toast is shown.
     */
    private void openMarketPage() {
        PreferenceStore.setRatingHandled(this, true);
        String packageName = getPackageName();
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("No app can open the store");
        }
    }

    /**
     * Builds a three-button prompt. Rate and No both end the rating prompts, and Another time
     * pushes the next one back a day through postponeRatingPrompt.
     */
    private void showRatingDialog() {
        // This turns 8dp into pixels. At density 2.0 that gives 16 px of padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, getResources().getDisplayMetrics());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setTextSize(18.0f);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText("\nPlease, rate our app! We appreciate your comments.\n★★★★★\n");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(tv);
        builder.setTitle("Do you like this app?");
        builder.setPositiveButton(Html.fromHtml("<b>Rate<b>"), (dialog, which) -> onRateConfirmed(dialog, which));
        builder.setNegativeButton("No, thank you", (dialog, which) -> onRateDeclined(dialog, which));
        builder.setNeutralButton("Another time", (dialog, which) -> onRateLater(dialog, which));
        builder.show();
    }

    /**
     * Returns only the first clip item, or "" when there is no clipboard service or no primary
     * clip. Callers treat "" as nothing to paste.
     */
    private String readClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm != null ? cm.getPrimaryClip() : null;
        if (clip != null) {
            CharSequence content = readClipItemText(context, clip.getItemAt(0));
            return content.toString();
        }
        return "";
    }

    /**
     * PROCESS_TEXT exists from API 23. On older devices this does nothing, and the selected text
     * is loaded and translated only when the launching intent carries it.
     */
    private void handleProcessTextIntent() {
        if (Build.VERSION.SDK_INT >= 23) {
            Intent intent = getIntent();
            CharSequence selection = intent.getCharSequenceExtra("android.intent.extra.PROCESS_TEXT");
            if (selection != null) {
                inputText.setText(selection.toString());
                translate(selection.toString());
            }
        }
    }

    /**
     * Mode 0 asks the recognizer for Bengali as spoken in Bangladesh, and any other mode asks for
     * British English. handleSpeechResult receives the result.
     */
    private void startVoiceInput() {
        String lang = (languageMode == 0) ? "bn-BD" : "en-GB";
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.action.RECOGNIZE_SPEECH", lang);
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", lang);
        intent.putExtra("android.speech.extra.LANGUAGE_PREFERENCE", lang);
        intent.putExtra("android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", lang);
        try {
            // The null check covers a call made before registerSpeechLauncher.
            // ActivityNotFoundException is thrown when no recognizer is installed and becomes a
            // toast.
            if (speechLauncher != null) {
                speechLauncher.launch(intent);
            }
        } catch (ActivityNotFoundException e) {
            showToast(getString(StringRes.speechNotAvailable));
        }
    }

    /**
     * Toggles the stored direction, re-reads it into languageMode and retranslates any current
     * input in the new direction, then swaps the two label texts. The TranslateAnimation values
     * are pixel offsets, so the labels slide 100 px.
     */
    private void swapLanguages() {
        PreferenceStore.toggleLanguage(this);
        languageMode = PreferenceStore.getLanguageMode(this);
        String current = inputText.getText().toString();
        // Empty input is not translated. Only the labels change, so the next translation uses the
        // new direction.
        if (current.length() > 0) {
            translate(current);
        }
        TranslateAnimation outRight = new TranslateAnimation(0.0f, 100.0f, 0.0f, 0.0f);
        outRight.setDuration(150L);
        outRight.setFillAfter(true);
        firstLanguageLabel.startAnimation(outRight);
        TranslateAnimation outLeft = new TranslateAnimation(0.0f, -100.0f, 0.0f, 0.0f);
        outLeft.setDuration(150L);
        outLeft.setFillAfter(true);
        secondLanguageLabel.startAnimation(outLeft);
        String left = firstLanguageLabel.getText().toString();
        String right = secondLanguageLabel.getText().toString();
        firstLanguageLabel.setText(right);
        secondLanguageLabel.setText(left);
        TranslateAnimation outRight2 = new TranslateAnimation(100.0f, 0.0f, 0.0f, 0.0f);
        outRight2.setDuration(150L);
        outRight2.setFillAfter(true);
        firstLanguageLabel.startAnimation(outRight2);
        TranslateAnimation outLeft2 = new TranslateAnimation(-100.0f, 0.0f, 0.0f, 0.0f);
        outLeft2.setDuration(150L);
        outLeft2.setFillAfter(true);
        secondLanguageLabel.startAnimation(outLeft2);
    }

    private void postponeRatingPrompt() {
        // Stored in Unix seconds, not milliseconds: 86400 seconds is one day, so a "later" tapped
        // at time T makes the prompt due again after T + 86400.
        long tomorrowUnixTs = System.currentTimeMillis() / 1000L + 86400L;
        PreferenceStore.setNextRatingTime(this, tomorrowUnixTs);
    }

    private void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * which 0 speaks the input and 1 speaks the output. With mode 1 (English to Bengali) the input
     * is spoken as "en" and the output as "bn"; with mode 0 the input is "bn" and the output "en".
     */
    private void speakText(int which) {
        String langCode = "bn";
        try {
            String textToSpeak;
            if (which == 0) {
                textToSpeak = inputText.getText().toString();
                if (PreferenceStore.getLanguageMode(this) == 1) {
                    langCode = "en";
                }
            } else {
                textToSpeak = outputText.getText().toString();
                if (PreferenceStore.getLanguageMode(this) != 1) {
                    langCode = "en";
                }
            }
            // The text is split with 200 as the size argument, so long text is synthesized and
            // played piece by piece.
            ArrayList<String> chunks = TextSplitter.split(textToSpeak, 200);
            final String lang = langCode;
            // The field is assigned before start, so the new thread already counts as current when
            // it first checks it. Assigning it also makes any older playback thread stop at its
            // next check.
            speechThread = new Thread() {
                @Override
                public void run() {
                    // Stops whatever the queue is playing before the first new chunk is
                    // synthesized, so a new request cuts off the old audio at once.
                    AudioQueue.getInstance(MainActivity.this).stop();
                    for (String chunk : chunks) {
                        // Synthesis runs outside the lock, so a slow request does not stop other
                        // threads from reaching the queue.
                        byte[] audio = SpeechSynthesizer.synthesize(lang, chunk);
                        // The first chunk plays right away. Later chunks are queued while playback
                        // is still running, so they keep their order. A thread that a newer
                        // request has replaced plays nothing more.
                        synchronized (AudioQueue.getInstance(MainActivity.this)) {
                            if (speechThread != this) {
                                return;
                            }
                            if (AudioQueue.getInstance(MainActivity.this).isPlaying()) {
                                AudioQueue.getInstance(MainActivity.this).enqueue(audio);
                            } else {
                                AudioQueue.getInstance(MainActivity.this).play(audio);
                            }
                        }
                    }
                }
            };
            speechThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides hiding the suggestion, this cancels any running translation task. Its background
     * loop and appendResult check isCancelled, so a superseded task adds no more text to
     * outputText.
     */
    private void hideResults() {
        suggestionLayout.setVisibility(View.GONE);
        if (translationTask != null) {
            translationTask.cancel();
        }
    }

    private void onSwapRequested() {
        Animation animation = AnimationUtils.loadAnimation(this, AnimRes.swapAnimation);
        swapButton.startAnimation(animation);
        swapLanguages();
    }

    /**
     * Cancels the previous task first, then builds a new one whose hooks clear the output, fetch
     * translated chunks and append them. translationTask always refers to the newest task, and
     * that is what lets hideResults cancel it.
     */
    private void translate(String text) {
        hideResults();
        translationTask = new TranslationTask() {
            @Override
            public void onPostExecute() {
                progressBar.setVisibility(View.INVISIBLE);
                updateSuggestion();
            }

            @Override
            public void onPreExecute() {
                hideKeyboard();
                shareOutputButton.setVisibility(View.GONE);
                copyOutputButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);
                translateButton.setVisibility(View.GONE);
                outputText.setText("");
                progressBar.setVisibility(View.VISIBLE);
                // The ad counter moves here, once per translation, including translations started
                // by swaps and pastes.
                translationCount++;
                if (translationCount >= 10) {
                    showInterstitialAd();
                    translationCount = 0;
                }
            }

            @Override
            public void doInBackground() {
                // The direction is read once per task from languageMode, so a swap during a
                // running task takes effect only through the new task that swapLanguages starts.
                String from = (languageMode == 0) ? "bn" : "en";
                String to = (languageMode == 0) ? "en" : "bn";
                // The text is split with 300 as the size argument. Cancellation is checked before
                // and after each translation call, so a task cancelled during a network wait drops
                // that chunk's result.
                for (String chunk : TextSplitter.split(text, 300)) {
                    if (isCancelled()) break;
                    String translated = Translator.translate(chunk, from, to);
                    if (isCancelled()) break;
                    // Empty results are skipped. That keeps the combined text in appendResult
                    // non-empty, and charAt(0) there relies on it.
                    if (translated.length() > 0) {
                        try {
                            // Views are touched only on the UI thread, so each chunk is posted
                            // with runOnUiThread instead of being appended here.
                            runOnUiThread(() -> appendResult(translated));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            private void appendResult(String part) {
                // Checked again on the UI thread, because a task can be cancelled after it posts a
                // chunk but before the chunk runs.
                if (isCancelled()) return;
                progressBar.setVisibility(View.INVISIBLE);
                shareOutputButton.setVisibility(View.VISIBLE);
                copyOutputButton.setVisibility(View.VISIBLE);
                // The speak buttons appear only where PreferenceStore says the source or target
                // language supports speech. The target is derived from languageMode by
                // getTargetLanguage.
                if (PreferenceStore.isSpeechSupported(languageMode)) {
                    speakInputButton.setVisibility(View.VISIBLE);
                }
                int outLang = PreferenceStore.getTargetLanguage(languageMode);
                if (PreferenceStore.isSpeechSupported(outLang)) {
                    speakOutputButton.setVisibility(View.VISIBLE);
                }
                String combined = outputText.getText() + part;
                // Capitalizes the output's first character when the input's first character equals
                // its own uppercase form. For input "Hello", "H" passes and the output is
                // capitalized; for "hello" it is left as is. Bengali letters have no case, so
                // Bengali input also passes.
                String display = inputText.getText().length() > 0 &&
                        inputText.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault())
                                .equals(inputText.getText().toString().substring(0, 1)) ?
                        Character.toString(combined.charAt(0)).toUpperCase(Locale.getDefault()) +
                                combined.substring(1) :
                        combined;
                outputText.setText(display);
            }
        };
        translationTask.execute();
    }

    /**
     * Back closes an open drawer first and finishes the activity only when the drawer is already
     * closed.
     */
    private void setupBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DrawerLayout dl = (DrawerLayout) findViewById(IdRes.drawerLayout);
                if (dl.isDrawerOpen(Gravity.START)) {
                    dl.closeDrawer(Gravity.START);
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Compares at most the first 100 characters of each text. When the score is above 0.7 the
     * output is taken to be too close to the input, and the layout shows a swap suggestion whose
     * label depends on the current direction; tapping it calls onSwapRequested through onClick.
     */
    private void updateSuggestion() {
        String input = inputText.getText().toString();
        String translation = outputText.getText().toString();
        if (input.length() > 100) {
            input = input.substring(0, 100);
        }
        if (translation.length() > 100) {
            translation = translation.substring(0, 100);
        }
        double sim = SimilarityCalculator.similarity(input, translation);
        if (sim > 0.7) {
            suggestionLayout.setVisibility(View.VISIBLE);
            if (languageMode == 0) {
                suggestionActionButton.setText(StringRes.suggestionFromBengali);
            } else {
                suggestionActionButton.setText(StringRes.suggestionFromEnglish);
            }
        } else {
            suggestionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tries the item's plain text, then its URI, then its intent, and returns "" when all three
     * are absent.
     */
    private CharSequence readClipItemText(Context context, ClipData.Item item) {
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }
        Uri uri = item.getUri();
        if (uri != null) {
            FileInputStream fis = null;
            try {
                // Asks the content provider for any text MIME type and reads the stream as UTF-8
                // in 8192-character blocks.
                fis = context.getContentResolver()
                        .openTypedAssetFileDescriptor(uri, "text/*", null)
                        .createInputStream();
                Reader reader = new InputStreamReader(fis, StandardCharsets.UTF_8);
                StringBuilder sb = new StringBuilder(128);
                char[] buf = new char[8192];
                int len;
                while ((len = reader.read(buf)) > 0) {
                    sb.append(buf, 0, len);
                }
                return sb.toString();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                // A read failure returns the exception's text, which callers then paste as if it
                // were clipboard content.
                return e.toString();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when the URI could not be opened as text; the URI string itself is
            // returned instead.
            return uri.toString();
        }
        Intent intent = item.getIntent();
        if (intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }
        return "";
    }

    /**
     * Shows the ad only if one has already loaded; otherwise it logs and the translation goes on
     * with no ad. The counter in onPreExecute resets either way.
     */
    private void showInterstitialAd() {
        try {
            if (this.interstitialAd != null) {
                interstitialAd.show(this);
            } else {
                Log.d("AdmobTag", "The interstitial ad wasn't ready yet.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate only when the action is SEND and the type is text/plain. A null extra
     * leaves the input untouched.
     */
    private void handleSendIntent(Intent intent) {
        String sharedText = intent.getStringExtra("android.intent.extra.TEXT");
        if (sharedText != null) {
            inputText.setText(sharedText);
            translate(sharedText);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        }
    }

    /**
     * Compares the stored time in Unix seconds with the current second. Returns true only once the
     * stored time is strictly in the past, for example from the day after postponeRatingPrompt
     * ran.
     */
    private Boolean shouldShowRatingPrompt() {
        long nextPromptTime = PreferenceStore.getNextRatingTime(this);
        long now = System.currentTimeMillis() / 1000L;
        return nextPromptTime < now;
    }

    private void onConfirmStore(DialogInterface dialog, int which) {
        openPlayStoreListing();
        dialog.dismiss();
    }

    private void onDeclineStore(DialogInterface dialog, int which) {
        PreferenceStore.setAppPromoHandled(this, true);
        dialog.dismiss();
    }

    /**
     * Acts only on RESULT_OK with data. The first recognition hit is taken as the best one and is
     * translated only if it is not empty.
     */
    private void handleSpeechResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                ArrayList<String> hits = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                if (hits != null) {
                    String firstHit = hits.get(0);
                    if (firstHit.length() > 0) {
                        inputText.setText(firstHit);
                        translate(firstHit);
                    }
                }
            }
        }
    }

    private void onSwapButtonClick(View v) {
        onSwapRequested();
    }

    private void onLanguageBarClick(View v) {
        onSwapRequested();
    }

    /**
     * Enter on key down translates non-empty input. Returning true consumes that event even for
     * empty input, so the EditText does not handle the Enter key itself.
     */
    private boolean onInputKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String text = inputText.getText().toString();
            if (text.length() != 0) {
                translate(text);
            }
            return true;
        }
        return false;
    }

    /**
     * Posted with a 200 ms delay from onCreate; the null check covers a missing input service.
     */
    private void showKeyboardForInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            inputText.requestFocus();
            imm.showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * openMarketPage also sets the rating flag, so confirming here ends future rating prompts.
     */
    private void onRateConfirmed(DialogInterface dialog, int which) {
        openMarketPage();
    }

    private void onRateDeclined(DialogInterface dialog, int which) {
        PreferenceStore.setRatingHandled(this, true);
    }

    private void onRateLater(DialogInterface dialog, int which) {
        postponeRatingPrompt();
    }

    private void loadBannerAd() {
        // The banner stays hidden until the onAdLoaded callback shows it.
        adView.setVisibility(View.GONE);
        try {
            // Both onAdLoaded and onAdFailedToLoad go on to load the interstitial, so it is
            // requested whether or not the banner succeeds.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        adView.setVisibility(View.VISIBLE);
                        // The interstitial request starts only from the banner callbacks, so
                        // nothing can be shown before the banner has either loaded or failed.
                        loadInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened() {
                    // The banner hides when it is opened and comes back only through a drawer
                    // close, which calls setVisibility(View.VISIBLE).
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    loadInterstitialAd();
                    Log.i("GoogleAds", "onAdFailedToLoad");
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The interstitialAd field is filled only from the load callback. It is cleared on a failed
     * load and from both onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent, and
     * only the first starts a new load.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource. The callback runs later, so interstitialAd
        // stays null until a load succeeds.
        InterstitialAd.load(this, getString(StringRes.interstitialAdUnitId), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                onInterstitialLoaded(ad);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }

            public void onInterstitialLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                    }
                });
            }
        });
    }

    /**
     * Each menu id opens a different target, and unknown ids do nothing. The drawer closes in
     * every case, and returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == IdRes.navRate) {
            openMarketPage();
        } else if (id == IdRes.navOtherApp) {
            openPlayStoreListing();
        } else if (id == IdRes.navSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == IdRes.navLink) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(getString(StringRes.linkUrl)));
            startActivity(intent);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(IdRes.drawerLayout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * One listener serves every button registered in onCreate and picks the action by view id.
     */
    @Override
    public void onClick(View view) {
        // Copy output to clipboard
        if (IdRes.copyOutputButton == view.getId()) {
            ClipboardManager cm = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", outputText.getText().toString());
            if (cm != null) {
                cm.setPrimaryClip(clip);
            }
            String msg = getResources().getString(StringRes.copiedMessage);
            showToast(msg);
        }
        // Share output
        else if (IdRes.shareOutputButton == view.getId()) {
            String text = outputText.getText().toString();
            if (text.length() > 0) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, ""));
            }
        }
        // Clear or paste
        else if (IdRes.clearButton == view.getId()) {
            // Stops any playing speech before the input is replaced, so audio of the old text does
            // not run on.
            AudioQueue.getInstance(this).stop();
            // The clear button doubles as paste: the text watcher shows the paste icon on empty
            // input, and here empty input pastes the clipboard and translates it at once.
            if (inputText.getText().length() == 0) {
                String pasted = readClipboardText(this);
                if (pasted.length() > 0) {
                    inputText.setText(pasted);
                    translate(pasted);
                }
            } else {
                hideResults();
                shareOutputButton.setVisibility(View.GONE);
                copyOutputButton.setVisibility(View.GONE);
                speakInputButton.setVisibility(View.GONE);
                speakOutputButton.setVisibility(View.GONE);
                inputText.setText("");
                outputText.setText("");
                inputText.requestFocus();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(inputText, 0);
                }
            }
        }
        // Voice input
        else if (IdRes.voiceButton == view.getId()) {
            startVoiceInput();
        }
        // Speak input text
        else if (IdRes.speakInputButton == view.getId()) {
            speakText(0);
        }
        // Copy input to clipboard
        else if (IdRes.copyInputButton == view.getId()) {
            ClipboardManager cm = (ClipboardManager)
                    getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label", inputText.getText().toString());
            if (cm != null) {
                cm.setPrimaryClip(clip);
            }
            String msg = getResources().getString(StringRes.copiedMessage);
            showToast(msg);
        }
        // Paste into input
        else if (IdRes.pasteButton == view.getId()) {
            AudioQueue.getInstance(this).stop();
            String pasted = readClipboardText(this);
            if (pasted.length() > 0) {
                // Inserts at the cursor rather than replacing the text, and does not start a
                // translation.
                inputText.getText().insert(inputText.getSelectionStart(), pasted);
            }
        }
        // Speak translated text
        else if (IdRes.speakOutputButton == view.getId()) {
            speakText(1);
        }
        // Translate
        else if (IdRes.translateButton == view.getId()) {
            String current = inputText.getText().toString();
            if (current.length() > 0) {
                translate(current);
            }
        }
        // Swap languages
        else if (IdRes.suggestionLayout == view.getId()) {
            onSwapRequested();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below depend on this layout, so setContentView must come first.
        setContentView(LayoutRes.activityMain);
        // The hardware volume keys then adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        inputText = (EditText) findViewById(IdRes.inputText);
        clearButton = (ImageButton) findViewById(IdRes.clearButton);
        View voiceButton = findViewById(IdRes.voiceButton);
        speakInputButton = (ImageButton) findViewById(IdRes.speakInputButton);
        outputText = (TextView) findViewById(IdRes.outputText);
        copyOutputButton = (ImageButton) findViewById(IdRes.copyOutputButton);
        speakOutputButton = (ImageButton) findViewById(IdRes.speakOutputButton);
        shareOutputButton = (ImageButton) findViewById(IdRes.shareOutputButton);
        this.translateButton = (ImageButton) findViewById(IdRes.translateButton);
        suggestionActionButton = (Button) findViewById(IdRes.suggestionButton);
        suggestionLayout = (LinearLayout) findViewById(IdRes.suggestionLayout);
        progressBar = (ProgressBar) findViewById(IdRes.progressBar);

        ImageButton pasteButton = (ImageButton) findViewById(IdRes.pasteButton);
        pasteButton.setOnClickListener(this);

        copyInputButton = (ImageButton) findViewById(IdRes.copyInputButton);
        copyInputButton.setOnClickListener(this);

        firstLanguageLabel = (TextView) findViewById(IdRes.firstLanguageLabel);
        secondLanguageLabel = (TextView) findViewById(IdRes.secondLanguageLabel);

        swapButton = (ImageButton) findViewById(IdRes.swapButton);
        swapButton.setOnClickListener(v -> onSwapButtonClick(v));

        // Tap on the language bar swaps languages
        LinearLayout languageBar = (LinearLayout) findViewById(IdRes.languageBar);
        languageBar.setOnClickListener(v -> onLanguageBarClick(v));

        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);

        // The labels are set from the stored mode, not from saved state, so they match the
        // direction read here.
        languageMode = PreferenceStore.getLanguageMode(this);
        if (languageMode == 0) {
            firstLanguageLabel.setText("Bengali");
            secondLanguageLabel.setText("English");
        } else {
            firstLanguageLabel.setText("English");
            secondLanguageLabel.setText("Bengali");
        }

        inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // The output buttons start hidden and are shown by appendResult once a translated chunk
        // arrives.
        copyOutputButton.setVisibility(View.GONE);
        shareOutputButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);

        copyOutputButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shareOutputButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        this.translateButton.setOnClickListener(this);
        suggestionLayout.setOnClickListener(this);

        adView = (AdView) findViewById(IdRes.adView);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. An empty box shows the paste icon and hides translate and
                // copy; any text brings them back. Any edit also hides a stale swap suggestion.
                if (inputText.getText().toString().length() == 0) {
                    clearButton.setImageResource(DrawableRes.icPaste);
                    translateButton.setVisibility(View.GONE);
                    copyInputButton.setVisibility(View.GONE);
                } else {
                    clearButton.setImageResource(DrawableRes.icClear);
                    translateButton.setVisibility(View.VISIBLE);
                    copyInputButton.setVisibility(View.VISIBLE);
                }
                suggestionLayout.setVisibility(View.GONE);
            }
        });

        inputText.setOnKeyListener((v, keyCode, event) -> onInputKey(v, keyCode, event));

        // Registered before any speech request can be made; startVoiceInput only launches what is
        // registered here.
        registerSpeechLauncher();

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if ("android.intent.action.SEND".equals(action) && type != null
                && "text/plain".equals(type)) {
            handleSendIntent(intent);
        }

        // The promo dialog is considered only after rating is handled, so at most one of the two
        // dialogs appears per launch, and the rating dialog only once its time is due.
        if (!PreferenceStore.isRatingHandled(this)) {
            if (shouldShowRatingPrompt()) {
                showRatingDialog();
            }
        } else if (!PreferenceStore.isAppPromoHandled(this)) {
            showConfirmDialog();
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(IdRes.drawerLayout);
        // Hides the banner while the drawer is open and shows it again when the drawer closes. It
        // uses addDrawerListener, so the toggle set later with setDrawerListener does not replace
        // it.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (adView != null) {
                    adView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        loadBannerAd();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, StringRes.drawerOpen, StringRes.drawerClose);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        ((NavigationView) findViewById(IdRes.navigationView)).setNavigationItemSelectedListener(this);

        // Opening the keyboard at start is a stored user setting.
        if (PreferenceStore.shouldShowKeyboard(this)) {
            inputText.postDelayed(() -> showKeyboardForInput(), 200L);
        }

        // One stored font size applies to both the input and the output box.
        int fontSize = PreferenceStore.getFontSize(this);
        inputText.setTextSize(fontSize);
        outputText.setTextSize(fontSize);

        // Runs after all views and listeners exist, because it may call translate at once.
        handleProcessTextIntent();

        new UpdateChecker(this, playStoreUrl);
        new FeedbackHelper(this);

        setupBackHandler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Index order must match onSaveInstanceState: speak input, translate, copy output, speak
        // output, share. Any exception while restoring is printed and ignored.
        super.onRestoreInstanceState(savedInstanceState);
        try {
            int[] visibilities = savedInstanceState.getIntArray("values");
            if (visibilities != null && visibilities.length > 0) {
                speakInputButton.setVisibility(visibilities[0]);
                translateButton.setVisibility(visibilities[1]);
                copyOutputButton.setVisibility(visibilities[2]);
                speakOutputButton.setVisibility(visibilities[3]);
                shareOutputButton.setVisibility(visibilities[4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these five visibilities are saved; the text boxes restore their own text through
        // the framework.
        int[] visibilities = new int[]{
                speakInputButton.getVisibility(),
                translateButton.getVisibility(),
                copyOutputButton.getVisibility(),
                speakOutputButton.getVisibility(),
                shareOutputButton.getVisibility()
        };
        outState.putIntArray("values", visibilities);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the activity leaves the screen; a running speech thread keeps
        // synthesizing but only feeds the queue from then on.
        AudioQueue.getInstance(this).stop();
    }
}
