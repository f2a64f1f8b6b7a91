/*
 * Fetches bytes over HTTP and builds a translation from the service's JSON reply;
 * SpeechSynthesizer reuses the same base URL and download. translate joins the first string of
 * every segment in the reply's first element, and any exception, from network or JSON, yields an
 * empty string.
 */
package engine;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public final class Translator {
    /** The translation service; the system property translator.url points it elsewhere. */
    static String serviceUrl() {
        // Read on every call, so a test can set the property at any time before a request.
        return System.getProperty("translator.url", "https://translate.google.com");
    }

    static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            // read blocks until it has bytes and returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        }
    }

    /** Translates text between the language codes "bn" and "en"; "" on any failure. */
    public static String translate(String text, String from, String to) {
        try {
            String json = new String(download(serviceUrl() + "/translate_a/single?client=gtx&sl=" + from
                    + "&tl=" + to + "&dt=t&q=" + URLEncoder.encode(text, "UTF-8")), "UTF-8");
            // The reply's first element lists segments, and each segment starts with its
            // translated text; segments are concatenated in order.
            JSONArray segments = new JSONArray(json).getJSONArray(0);
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < segments.length(); i++) {
                result.append(segments.getJSONArray(i).getString(0));
            }
            return result.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
