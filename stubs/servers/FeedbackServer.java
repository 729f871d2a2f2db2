/*
 * FeedbackServer: a stand-in for the feedback API of the app's own server, which can't be had.
 * It takes the JSON that FeedbackActivity posts to feedback/submit, checks it (phone of 11 digits,
 * content not empty, feedbackType 1, 2, 3 or 99) and answers {"code":200,"msg":"ok"}, or
 * {"code":400,"msg":REASON}. What it accepts is kept in `accepted` and printed.
 *
 *     java stubs/servers/FeedbackServer.java PORT
 *
 * then run the app with -Dfeedback.api.url=http://127.0.0.1:PORT/
 * JDK only; binds 127.0.0.1.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves one POST route on loopback. handle reads the whole body as UTF-8, and Parser turns it
 * into an ordered map: whole numbers become Long and other numbers Double, so a feedbackType of
 * 1.0 fails check. check returns the message of the first rule that fails, or null. Only then is
 * the map stored in accepted and echoed through toJson. Parse errors, failed checks and methods
 * other than POST all end in answer, which puts the status into the code field of the JSON body.
 * The server runs from the constructor until stop, and main starts it and prints the route.
 */
public class FeedbackServer {

    /** The entries accepted so far, each the posted fields by name, in order. */
    public final List<Map<String, Object>> accepted = new CopyOnWriteArrayList<>();

    private final HttpServer http;

    /** Starts at once; port 0 takes a free one. */
    public FeedbackServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/feedback/submit", this::handle);
        http.start();
    }

    /** The address to give the app as feedback.api.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, "POST only");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> entry;
        try {
            entry = new Parser(body).object();
        } catch (RuntimeException e) {
            answer(exchange, 400, "bad JSON: " + e.getMessage());
            return;
        }
        String reason = check(entry);
        if (reason != null) {
            answer(exchange, 400, reason);
            return;
        }
        accepted.add(entry);
        System.out.println("accepted " + toJson(entry));
        answer(exchange, 200, "ok");
    }

    private static String check(Map<String, Object> entry) {
        Object phone = entry.get("phone");
        if (!(phone instanceof String) || !((String) phone).matches("\\d{11}")) {
            return "phone must be 11 digits";
        }
        Object content = entry.get("content");
        if (!(content instanceof String) || ((String) content).isEmpty()) {
            return "content must not be empty";
        }
        Object type = entry.get("feedbackType");
        if (!(type instanceof Long) || !List.of(1L, 2L, 3L, 99L).contains(type)) {
            return "feedbackType must be 1, 2, 3 or 99";
        }
        return null;
    }

    /** The answer is always HTTP 200; its code field says whether the feedback was accepted. */
    private static void answer(HttpExchange exchange, int code, String msg) throws IOException {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", (long) code);
        json.put("msg", msg);
        byte[] bytes = toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String toJson(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v instanceof String) quote(sb, (String) v);
            else sb.append(v);
        }
        return sb.append('}').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }

    /** Reads one flat JSON object: string keys; string, number, true, false or null values. */
    private static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Map<String, Object> object() {
            Map<String, Object> map = new LinkedHashMap<>();
            expect('{');
            if (peek() == '}') {
                i++;
            } else {
                do {
                    expect('"');
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (next() == ',');
                i--;
                expect('}');
            }
            if (peek() != 0) throw new IllegalArgumentException("text after the object");
            return map;
        }

        private Object value() {
            char c = peek();
            if (c == '"') {
                i++;
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("no value at " + start);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        /** After the opening quote. */
        private String string() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw new IllegalArgumentException("unclosed string");
                char c = s.charAt(i++);
                if (c == '"') return sb.toString();
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private char peek() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/servers/FeedbackServer.java PORT");
            System.exit(2);
        }
        FeedbackServer server = new FeedbackServer(Integer.parseInt(args[0]));
        System.out.println("FeedbackServer on " + server.url() + "feedback/submit");
    }
}
