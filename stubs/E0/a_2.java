// Stand-in for the ads SDK's interstitial. No network: a load hands over an ad at once; showing it
// opens a plain dialog, reported shown, and dismissed when the dialog closes.
package E0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private s0.k_2 callback;

    /** Loads an interstitial. */
    public static void b(Context context, String adUnitId, s0.g_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.b(new a_2()));
    }

    /** Sets the full-screen content callback. */
    public void c(s0.k_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad. */
    public void e(Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Interstitial ad (stand-in)")
                .setOnDismissListener(dialog -> callback.b()).show();
        callback.e();
    }
}
