package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the store page off the UI thread and, when its "Current Version" is newer than the
 * installed versionName, offers the update. Any failure is silent.
 */
public class UpdateChecker {
    public UpdateChecker(Activity activity, String storeUrl) {
        new Thread(() -> {
            try (Scanner page = new Scanner(new URL(storeUrl).openStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole page. The pattern takes the first
                // dotted number between > and < after "Current Version"; "…Current
                // Version</div><span>2.1.0</span>" gives "2.1.0".
                Matcher m = Pattern.compile("Current Version.*?>\\s*(\\d+(\\.\\d+)*)\\s*<", Pattern.DOTALL).matcher(page.useDelimiter("\\A").next());
                String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                if (m.find() && isNewer(m.group(1), installed)) {
                    // Dialogs must be built and shown on the UI thread.
                    activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                            .setTitle("Update available")
                            .setMessage("Version " + m.group(1) + " is in the store.")
                            .setPositiveButton("Update", (dialog, which) ->
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))))
                            .setNegativeButton("Later", null)
                            .show());
                }
            } catch (Exception e) {
                // No network or no version on the page: nothing to offer.
            }
        }).start();
    }

    /** Dotted numbers compared part by part; a missing part counts as 0. */
    private static boolean isNewer(String offered, String installed) {
        String[] a = offered.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Numeric, not textual: "2.10" is newer than "2.9", and "1.0" equals "1". A part that
            // isn't a number throws, and the catch above turns that into no offer.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
