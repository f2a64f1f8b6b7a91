// Stand-in for the online translation service, which can't be reached here. It answers the two
// requests the app sends: translate_a/single word by word from stubs/words.txt (unknown words come
// back unchanged), and translate_tts through Debian's espeak-ng. Run alone: java service.TranslationService PORT
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationService {
    private static final Map<String, String> WORDS = new HashMap<>();

    /** Starts on 127.0.0.1 at port (0 picks a free one). */
    public static HttpServer start(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/words.txt"))) {
            String[] pair = line.split("\t");
            WORDS.put("bn:" + pair[0], pair[1]);
            WORDS.put("en:" + pair[1], pair[0]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate_a/single", exchange -> {
            Map<String, String> query = query(exchange);
            String text = translate(query.get("q"), query.get("sl"));
            String json = "[[[\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                    + "\",null,null,null,1]],null,\"" + query.get("sl") + "\"]";
            send(exchange, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/translate_tts", exchange -> {
            Map<String, String> query = query(exchange);
            File wav = File.createTempFile("tts", ".wav");
            try {
                // Speech comes from the local espeak-ng program, with the tl code used as its
                // voice, and the body is the WAV file it writes, unlike the online service, which
                // produces the audio itself.
                new ProcessBuilder("espeak-ng", "-v", query.get("tl"), "-w", wav.getPath(), query.get("q"))
                        .inheritIO().start().waitFor();
                send(exchange, Files.readAllBytes(wav.toPath()));
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                wav.delete();
            }
        });
        server.start();
        return server;
    }

    /**
     * Translates word by word with a lowercased lookup and leaves unknown words, punctuation and
     * word order unchanged, unlike a full translation service, which may reorder and rephrase.
     */
    private static String translate(String text, String from) {
        Matcher word = Pattern.compile("[\\p{L}\\p{M}]+").matcher(text);
        StringBuffer out = new StringBuffer();
        while (word.find()) {
            String known = WORDS.get(from + ":" + word.group().toLowerCase());
            word.appendReplacement(out, Matcher.quoteReplacement(known != null ? known : word.group()));
        }
        return word.appendTail(out).toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("listening on " + start(Integer.parseInt(args.length > 0 ? args[0] : "8080")).getAddress());
    }
}
