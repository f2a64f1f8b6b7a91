/*
 * Checks the update prompt against a local HTTP server that serves a store-style page with a
 * version after a "Current Version" label, and checks that the drawer's last menu item composes a
 * feedback mail and closes the drawer. Creating an UpdateChecker is enough to start a check; the
 * test reads the outcome from the latest alert dialog and the next started intent.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import base.IdRes;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;
import helper.UpdateChecker;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateAndFeedbackTest extends Screen {
    @Test
    public void updateCheckOffersOnlyANewerStoreVersion() throws Exception {
        dialogsHandled();
        start();
        AtomicInteger served = new AtomicInteger();
        // A one-element array lets the handler serve whichever page the test sets before each
        // check.
        String[] page = {""};
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            byte[] body = page[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The count rises only after the exchange is closed, so a raised count means the whole
            // page was sent.
            served.incrementAndGet();
        });
        store.start();
        String url = "http://127.0.0.1:" + store.getAddress().getPort() + "/app";
        // Neither page may raise a dialog: one names the lower version 0.9.9, the other the
        // non-numeric "Varies".
        for (String older : new String[]{"<div>Current Version</div><span class=\"c2\">0.9.9</span>", "<div>Current Version</div><span>Varies</span>"}) {
            page[0] = older;
            int requests = served.get() + 1;
            new UpdateChecker(activity, url);
            await(() -> served.get() == requests);
            // After the response arrives, the sleep and idle give the checker time to act on the
            // page before the test asserts that no dialog appeared.
            Thread.sleep(200);
            idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The newer 1.0.1 sits inside an extra div, so the value must be found through nested
        // markup.
        page[0] = "<div>Current Version</div><div class=\"x1\"><span>1.0.1</span></div>";
        new UpdateChecker(activity, url);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        store.stop(0);
        // Accepting the dialog opens the same store URL with ACTION_VIEW.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void feedbackItemOpensTheMailAppAndClosesTheDrawer() {
        start();
        openDrawer();
        Menu menu = ((NavigationView) view(IdRes.navigationView)).getMenu();
        // Feedback is taken by position, as the last menu item, and its title confirms the choice.
        MenuItem feedback = menu.getItem(menu.size() - 1);
        assertEquals("Feedback", feedback.getTitle().toString());
        menu.performIdentifierAction(feedback.getItemId(), 0);
        idle();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@altefen.com", mail.getDataString());
        // The subject carries the app name and version.
        assertEquals("Bengali English Translator 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(Gravity.START));
    }
}
