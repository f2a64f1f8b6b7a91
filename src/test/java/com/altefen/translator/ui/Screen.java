/*
 * Test base that starts one HTTP translation server per test JVM and points Translator at it
 * before each test. MainActivity is built through Robolectric's controller. Helpers read views,
 * click and idle the main looper, since posted work runs only when a test idles it. The media info
 * provider records the bytes of any cache file the player is given, so tests can check which audio
 * was played.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import base.IdRes;
import com.sun.net.httpserver.HttpServer;
import helper.PreferenceStore;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import service.TranslationService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the app does, against the translation stand-in, and drives it. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screen {
    /**
     * Static, so one server serves every test in every subclass.
     */
    private static HttpServer service;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    /** The audio of each clip the media player was given, in order. */
    final List<byte[]> played = new ArrayList<>();

    @Before
    public void startService() throws IOException {
        if (service == null) {
            // The server's port is read back on the next line rather than fixed.
            service = TranslationService.start(0);
        }
        // Set before each test; Translator reads it on every request.
        System.setProperty("translator.url", "http://127.0.0.1:" + service.getAddress().getPort());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // AudioQueue writes each clip to a cache file and passes its path, so matching the
            // data source against cache files finds that clip's bytes.
            for (File file : context().getCacheDir().listFiles()) {
                if (source.equals(DataSource.toDataSource(file.getPath()))) {
                    try {
                        played.add(Files.readAllBytes(file.toPath()));
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // Every clip reports 1000 ms of length and no prepare delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** No rating prompt or promo at start. */
    static void dialogsHandled() {
        PreferenceStore.setRatingHandled(context(), true);
        PreferenceStore.setAppPromoHandled(context(), true);
    }

    MainActivity start(Intent intent) {
        // setup runs the activity through create, start, resume and visible; the idle below then
        // runs anything they posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    MainActivity start() {
        // A launcher-style start with no shared text.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int visibility(int id) {
        return view(id).getVisibility();
    }

    void click(int id) {
        view(id).performClick();
        // Idles so the click's posted work finishes before the caller asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until done or 4 s have passed. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds. Each round sleeps 20 ms of real time for the background thread and
        // advances the looper 100 ms for delayed posts.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    void translate(String input) {
        ((EditText) view(IdRes.inputText)).setText(input);
        click(IdRes.translateButton);
    }

    void assertOutput(String expected) throws InterruptedException {
        await(() -> text(IdRes.outputText).equals(expected));
        // Asserting after the wait makes a timeout fail with the actual output shown.
        assertEquals(expected, text(IdRes.outputText));
    }

    Intent nextStarted() {
        // Takes the oldest started intent not yet read; null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    DrawerLayout drawer() {
        return view(IdRes.drawerLayout);
    }

    /** Taps the toolbar's menu button and lets the drawer slide open. */
    void openDrawer() {
        Toolbar toolbar = view(IdRes.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The drawer toggle is the toolbar's ImageButton child.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(Gravity.START));
    }

    /** Robolectric draws no frames: each computeScroll stands for one, as drawing would call it. */
    void settleDrawer() {
        // 40 steps of 20 ms give the slide 800 ms of looper time.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer().computeScroll();
        }
    }
}
