/*
 * VisualApiServer: a stand-in for the visual API (visual.volcengineapi.com) that the four picture
 * screens reach through ImageCartoonClient; the real server and its style transfer can't be had.
 * It checks what the client sends: the Action and Version for the mode (HairStyle, JPCartoon,
 * PotraitEffect, ConvertPhoto, all 2020-08-26), the mode's form fields and type, X-Content-Sha256
 * against the SHA-256 of the form body as it arrives, and the Authorization signature recomputed
 * with the client's scheme (canonical request, string to sign, HMAC-SHA256 key chain over
 * date/region/service/"request") and keys. It answers {"code":10000,"data":{"image":BASE64}} with
 * the uploaded picture tinted by a colour chosen from the Action and type, or
 * {"code":CODE,"message":REASON} when a check fails. Each request is kept in `requests` as
 * "Action type" and printed.
 *
 *     java stubs/servers/VisualApiServer.java PORT [ACCESS_KEY SECRET_KEY]
 *
 * then run the app with -Dvisual.api.url=http://127.0.0.1:PORT
 * The keys default to the client's own (YOUR_ACCESS_KEY, YOUR_SECRET_KEY). JDK only; binds 127.0.0.1.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class VisualApiServer {

    static final String VERSION = "2020-08-26", REGION = "cn-north-1", SERVICE = "cv";

    /** The Actions by the client's mode (1 to 4). */
    static final List<String> ACTIONS = List.of("HairStyle", "JPCartoon", "PotraitEffect", "ConvertPhoto");
    /** The type field of each Action (null: the picture alone) and the types the screens send. */
    static final Map<String, String> TYPE_FIELD = new HashMap<>();
    static final Map<String, List<String>> TYPES = new HashMap<>();

    static {
        TYPE_FIELD.put("HairStyle", "hair_type");
        TYPES.put("HairStyle", List.of("0", "1", "2", "3", "901"));
        TYPE_FIELD.put("JPCartoon", "cartoon_type");
        TYPES.put("JPCartoon", List.of("jpcartoon_head", "jpcartoon", "hkcartoon", "classic_cartoon", "tccartoon"));
        TYPE_FIELD.put("PotraitEffect", "type");
        TYPES.put("PotraitEffect", List.of("pixar", "3d_cartoon", "angel", "demon", "amcartoon", "bopu_cartoon", "ukiyoe_cartoon"));
        TYPE_FIELD.put("ConvertPhoto", null);
        TYPES.put("ConvertPhoto", List.of(""));
    }

    /** Every request received, as "Action type" (type empty for ConvertPhoto). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final String accessKey, secretKey;
    private final HttpServer server;

    public VisualApiServer(int port, String accessKey, String secretKey) throws IOException {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public VisualApiServer(int port) throws IOException {
        this(port, "YOUR_ACCESS_KEY", "YOUR_SECRET_KEY");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        VisualApiServer s = args.length >= 3 ? new VisualApiServer(port, args[1], args[2]) : new VisualApiServer(port);
        System.out.println("VisualApiServer on " + s.url());
    }

    /** The picture's colour after Action and type: half way to a hue picked from them. */
    public static int restyle(String action, String type, int rgb) {
        float hue = (ACTIONS.indexOf(action) * 8 + TYPES.get(action).indexOf(type)) * 0.137f;
        Color tint = Color.getHSBColor(hue, 1f, 1f), in = new Color(rgb);
        return new Color((in.getRed() + tint.getRed()) / 2, (in.getGreen() + tint.getGreen()) / 2,
                (in.getBlue() + tint.getBlue()) / 2).getRGB();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> q = parse(query == null ? "" : query), form = parse(new String(body, StandardCharsets.UTF_8));
        String action = q.get("Action"), field = TYPE_FIELD.get(action);
        String type = field == null ? "" : form.getOrDefault(field, "");
        requests.add(action + " " + type);
        System.out.println("VisualApiServer: " + action + " " + type);
        String error = null;
        int code = 0;
        try {
            if (!TYPE_FIELD.containsKey(action) || !VERSION.equals(q.get("Version"))) {
                code = 50402;
                error = "unknown Action or Version";
            } else if (!hex(MessageDigest.getInstance("SHA-256").digest(body))
                    .equals(ex.getRequestHeaders().getFirst("X-Content-Sha256"))) {
                code = 50401;
                error = "X-Content-Sha256 does not match the body";
            } else if (!signatureValid(ex, query)) {
                code = 50400;
                error = "bad signature";
            } else if (!form.keySet().equals(expectedFields(action)) || !TYPES.get(action).contains(type)
                    || "HairStyle".equals(action) && !"false".equals(form.get("do_risk"))) {
                code = 50411;
                error = "bad form fields or unknown type";
            }
            if (error == null) {
                BufferedImage in = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(form.get("image_base64"))));
                if (in == null) {
                    code = 50412;
                    error = "image_base64 is not a picture";
                } else {
                    BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_INT_RGB);
                    for (int y = 0; y < in.getHeight(); y++) {
                        for (int x = 0; x < in.getWidth(); x++) {
                            out.setRGB(x, y, restyle(action, type, in.getRGB(x, y)));
                        }
                    }
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    ImageIO.write(out, "jpg", jpeg);
                    answer(ex, "{\"code\":10000,\"data\":{\"image\":\""
                            + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}}");
                    return;
                }
            }
        } catch (Exception e) {
            code = 50500;
            error = String.valueOf(e);
        }
        answer(ex, "{\"code\":" + code + ",\"message\":\"" + error.replace("\"", "'") + "\"}");
    }

    private static Set<String> expectedFields(String action) {
        String field = TYPE_FIELD.get(action);
        Set<String> fields = new HashSet<>(List.of("image_base64"));
        if (field != null) fields.add(field);
        if ("HairStyle".equals(action)) fields.add("do_risk");
        return fields;
    }

    /** Authorization as the client builds it, recomputed from what arrived and this server's keys. */
    private boolean signatureValid(HttpExchange ex, String query) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization"), xDate = ex.getRequestHeaders().getFirst("X-Date");
        if (auth == null || xDate == null || xDate.length() < 8) return false;
        String[] parts = auth.split("[ ,]+");
        if (parts.length != 4 || !parts[0].equals("HMAC-SHA256")) return false;
        String credential = parts[1].replaceFirst("^Credential=", ""), signedHeaders = parts[2].replaceFirst("^SignedHeaders=", "");
        String date = xDate.substring(0, 8), scope = String.join("/", date, REGION, SERVICE, "request");
        if (!credential.equals(accessKey + "/" + scope)) return false;
        StringBuilder canonical = new StringBuilder(ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + query + "\n");
        for (String name : signedHeaders.split(";")) {
            String value = ex.getRequestHeaders().getFirst(name);
            if (value == null) return false;
            canonical.append(name).append(':').append(value).append('\n');
        }
        canonical.append('\n').append(signedHeaders).append('\n').append(ex.getRequestHeaders().getFirst("X-Content-Sha256"));
        String toSign = String.join("\n", "HMAC-SHA256", xDate, scope,
                hex(MessageDigest.getInstance("SHA-256").digest(canonical.toString().getBytes(StandardCharsets.UTF_8))));
        byte[] key = secretKey.getBytes(StandardCharsets.UTF_8);
        for (String step : new String[] {date, REGION, SERVICE, "request"}) key = hmac(key, step);
        return MessageDigest.isEqual(hex(hmac(key, toSign)).getBytes(StandardCharsets.UTF_8),
                parts[3].replaceFirst("^Signature=", "").getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
