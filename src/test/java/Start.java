/*
 * Runs the app once under Robolectric against a local HTTP translation server. It points
 * Translator at that server and builds MainActivity with a send intent. It then waits for the
 * progress bar to go and prints both language labels, the input and the output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import base.IdRes;
import com.altefen.translator.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import service.TranslationService;

/** The app's start: mvn test -Dtest=Start -Dtext="..." shares the text with the app and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The URL uses whatever port the started server reports, so no fixed port is needed.
        System.setProperty("translator.url", "http://127.0.0.1:" + TranslationService.start(0).getAddress().getPort());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, System.getProperty("text", "আমি ভাত খাই"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Polls up to 100 times at 50 ms, about 5 s, while the bar is VISIBLE (0). Each round
        // idles the main looper so the posted result can land.
        for (int i = 0; i < 100 && activity.findViewById(IdRes.progressBar).getVisibility() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(text(activity, IdRes.firstLanguageLabel) + " -> " + text(activity, IdRes.secondLanguageLabel)
                + "\ninput:  " + text(activity, IdRes.inputText) + "\noutput: " + text(activity, IdRes.outputText));
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
