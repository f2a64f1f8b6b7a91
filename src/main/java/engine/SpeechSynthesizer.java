package engine;

import java.net.URLEncoder;

public final class SpeechSynthesizer {
    /** The spoken text as audio from the translation service's speech request; empty on failure. */
    public static byte[] synthesize(String lang, String text) {
        try {
            // The text is URL-encoded as UTF-8. lang goes in unencoded, so it must be a plain
            // code.
            return Translator.download(Translator.serviceUrl() + "/translate_tts?ie=UTF-8&client=tw-ob&tl=" + lang
                    + "&q=" + URLEncoder.encode(text, "UTF-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
