/*
 * Stand-in for the translation web service, which can't be reached here. It answers the app's
 * request, GET <url>?client=gtx&sl=<source>&tl=<target>&dt=t&q=<text>, on 127.0.0.1 in the
 * service's JSON form, translating word by word from glossary.tsv beside this file (one column a
 * language, the codes in its first line); words it doesn't know stay as they are.
 */
package translationstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer {
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private final HttpServer server;
    private final List<String> languages;
    private final List<String> rows;

    private TranslationServer(HttpServer server) throws IOException {
        this.server = server;
        rows = Files.readAllLines(Paths.get("stubs/translation-server/glossary.tsv"), StandardCharsets.UTF_8);
        languages = Arrays.asList(rows.get(0).split("\t"));
        // Every path gets an answer, not only /translate_a/single.
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one.
     */
    public static TranslationServer start(int port) throws IOException {
        return new TranslationServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate_a/single";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }
        String text = query.get("q");
        // Codes must match the glossary's first line exactly. An unknown code, such as auto, gives
        // -1 and leaves every word as it is, whereas the real service detects the language for
        // auto.
        int from = languages.indexOf(query.get("sl"));
        int to = languages.indexOf(query.get("tl"));

        StringBuffer translation = new StringBuffer();
        Matcher words = WORD.matcher(text);
        while (words.find()) {
            words.appendReplacement(translation, Matcher.quoteReplacement(translateWord(words.group(), from, to)));
        }
        words.appendTail(translation);

        // The whole text comes back as one segment. The real service splits text into sentence
        // segments.
        byte[] body = ("[[[" + json(translation.toString()) + "," + json(text) + ",null,null,1]],null,"
                + json(query.get("sl")) + "]").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String translateWord(String word, int from, int to) {
        if (from >= 0 && to >= 0) {
            for (String row : rows.subList(1, rows.size())) {
                String[] columns = row.split("\t");
                if (columns[from].equalsIgnoreCase(word)) {
                    return columns[to];
                }
            }
        }
        return word;
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
