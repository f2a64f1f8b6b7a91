package helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import base.IdRes;
import base.StringRes;

import com.google.android.material.navigation.NavigationView;

/**
 * Adds a Feedback item to the drawer that opens the mail app. Its listener returns false, so the
 * activity's own item listener still runs and closes the drawer.
 */
public class FeedbackHelper {
    public FeedbackHelper(Activity activity) {
        NavigationView navigationView = (NavigationView) activity.findViewById(IdRes.navigationView);
        // The item is added by title alone, with no id.
        navigationView.getMenu().add("Feedback").setOnMenuItemClickListener(item -> {
            PackageManager pm = activity.getPackageManager();
            String subject = pm.getApplicationLabel(activity.getApplicationInfo()).toString();
            try {
                // If the package can't be found, the subject is the app label alone.
                subject += " " + pm.getPackageInfo(activity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only the address goes in the mailto URI. The subject travels as an extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(StringRes.feedbackEmail)));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            activity.startActivity(intent);
            return false;
        });
    }
}
