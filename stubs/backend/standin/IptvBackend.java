// Stand-in for the app's IPTV back-end, which can't be had here: a small HTTP server on
// 127.0.0.1 that answers the calls of NetworkService from stubs/backend/data.json, serves the
// HLS streams, the logo and the update file, and keeps the log events it receives. Activation is
// a licence check and is always refused; every other call needs a token that a test registered.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class IptvBackend {
    public static final int PORT = 8765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final int SEGMENTS = 120;
    static final int SEGMENT_SECONDS = 60;

    private final JsonObject data;
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<Integer> offAir = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> logs = new CopyOnWriteArrayList<>();
    private volatile JsonElement update;

    public IptvBackend() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        update = data.get("update");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
    }

    public IptvBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets the box with this token in, as an activated box. */
    public void registerToken(String token) {
        tokens.add(token);
    }

    /** The paths, with their queries, that were asked for, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The log events received, as sent. */
    public List<JsonObject> logs() {
        return logs;
    }

    /** The stream stops answering, as a dead server. */
    public void takeOffAir(int streamId) {
        offAir.add(streamId);
    }

    /** The update on offer; null for none. */
    public void offerUpdate(Integer versionCode) {
        update = versionCode == null ? JsonNull.INSTANCE : new Gson().toJsonTree(Map.of("versionCode", versionCode));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String decoded = exchange.getRequestURI().getQuery();
        requests.add(decoded == null ? path : path + "?" + decoded);
        try {
            if (path.startsWith("/api/")) {
                api(exchange, path.substring(5), params(query));
            } else if (path.startsWith("/live/") || path.startsWith("/catchup/")) {
                hls(exchange, path);
            } else if (path.equals("/files/logo.png")) {
                send(exchange, 200, "image/png", logo());
            } else if (path.equals("/files/AndroidTV.apk") && update.isJsonObject()) {
                send(exchange, 200, "application/vnd.android.package-archive",
                        ("update package " + update.getAsJsonObject().get("versionCode")).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | ParseException e) {
            send(exchange, 400, "application/json", error(e.toString()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String call, Map<String, String> params) throws IOException, ParseException {
        if (call.equals("active")) {
            // The licence server of this stand-in never activates a box.
            json(exchange, 403, error("The activation code is not valid"));
            return;
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null || !tokens.contains(token)) {
            json(exchange, 403, error("This box is not activated"));
            return;
        }
        JsonObject body = new JsonObject();
        switch (call) {
            case "channels":
                JsonArray channels = new JsonArray();
                for (JsonElement channel : data.getAsJsonArray("channels")) {
                    channels.add(channel(channel.getAsJsonObject()));
                }
                body.add("chanels", channels);
                break;
            case "info":
                JsonObject box = new JsonObject();
                Calendar expiry = Calendar.getInstance();
                expiry.add(Calendar.DAY_OF_YEAR, data.getAsJsonObject("box").get("expires_in_days").getAsInt());
                box.addProperty("expired_date", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()) + " 23:59:59");
                body.add("box", box);
                break;
            case "update":
                JsonElement app = update.deepCopy();
                if (app.isJsonObject()) {
                    app.getAsJsonObject().addProperty("link", BASE + "files/AndroidTV.apk");
                }
                body.add("app", app);
                break;
            case "images":
                JsonObject files = new JsonObject();
                files.addProperty("logo", BASE + "files/logo.png");
                body.add("files", files);
                break;
            case "broadcasts":
                body.add("broads", broadcasts(params));
                break;
            case "logs":
                JsonObject event = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                logs.add(event);
                JsonArray kept = new JsonArray();
                kept.add(event);
                json(exchange, 200, kept);
                return;
            default:
                json(exchange, 404, error("Unknown call " + call));
                return;
        }
        JsonObject response = new JsonObject();
        response.add("data", body);
        json(exchange, 200, response);
    }

    /** The channel as the app gets it: its streams with their links, without the programmes. */
    private JsonObject channel(JsonObject source) {
        JsonObject channel = source.deepCopy();
        channel.remove("programmes");
        channel.addProperty("images", "");
        for (JsonElement stream : channel.getAsJsonArray("streams")) {
            stream.getAsJsonObject().addProperty("link", BASE + "live/" + stream.getAsJsonObject().get("id").getAsInt() + "/master.m3u8");
        }
        return channel;
    }

    /**
     * The programmes of one channel, dated for the day "date", or for every day that the range
     * "from" to "to" touches, keeping those that overlap it. The one on air now is live.
     */
    private JsonArray broadcasts(Map<String, String> params) throws ParseException {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonObject channel = null;
        for (JsonElement element : data.getAsJsonArray("channels")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(params.get("channel_id"))) {
                channel = element.getAsJsonObject();
            }
        }
        JsonArray broads = new JsonArray();
        if (channel == null) {
            return broads;
        }
        Date from;
        Date to;
        if (params.containsKey("date")) {
            from = day.parse(params.get("date"));
            to = new Date(from.getTime() + 24L * 60 * 60 * 1000 - 1);
        } else {
            from = time.parse(params.get("from"));
            to = time.parse(params.get("to"));
        }
        Date now = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(day.parse(day.format(from)));
        while (!date.getTime().after(to)) {
            for (JsonElement element : channel.getAsJsonArray("programmes")) {
                JsonObject programme = element.getAsJsonObject();
                String dayText = day.format(date.getTime());
                Date start = time.parse(dayText + " " + programme.get("start").getAsString());
                Date end = time.parse(dayText + " " + programme.get("end").getAsString());
                if (!start.before(to) || !end.after(from)) {
                    continue;
                }
                JsonObject broadcast = new JsonObject();
                broadcast.addProperty("program", programme.get("program").getAsString());
                broadcast.addProperty("start", time.format(start));
                broadcast.addProperty("end", time.format(end));
                broadcast.addProperty("link", BASE + "catchup/" + channel.get("id").getAsInt() + "/"
                        + new SimpleDateFormat("yyyyMMddHHmmss").format(start) + "/master.m3u8");
                boolean onAir = !now.before(start) && now.before(end);
                broadcast.add("live", onAir ? channel(channel).get("streams") : new JsonArray());
                broads.add(broadcast);
            }
            date.add(Calendar.DAY_OF_YEAR, 1);
        }
        return broads;
    }

    /** Two hours of a stream: a master playlist with its codecs, a media playlist, TS segments. */
    private void hls(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        if (path.startsWith("/live/") && (!knownStream(parts[2]) || offAir.contains(Integer.parseInt(parts[2])))) {
            send(exchange, 404, "text/plain", "off air".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = parts[parts.length - 1];
        if (file.equals("master.m3u8")) {
            send(exchange, 200, "application/vnd.apple.mpegurl", ("#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,CODECS=\"avc1.42e01e,mp4a.40.2\"\n"
                    + "media.m3u8\n").getBytes(StandardCharsets.UTF_8));
        } else if (file.equals("media.m3u8")) {
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                    + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
            for (int i = 0; i < SEGMENTS; i++) {
                playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(i).append(".ts\n");
            }
            send(exchange, 200, "application/vnd.apple.mpegurl", playlist.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".ts")) {
            // Null transport stream packets: a segment that parses but carries no picture.
            byte[] segment = new byte[188 * 8];
            for (int i = 0; i < segment.length; i += 188) {
                segment[i] = 0x47;
                segment[i + 1] = 0x1F;
                segment[i + 2] = (byte) 0xFF;
                segment[i + 3] = 0x10;
            }
            send(exchange, 200, "video/mp2t", segment);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean knownStream(String id) {
        for (JsonElement channel : data.getAsJsonArray("channels")) {
            for (JsonElement stream : channel.getAsJsonObject().getAsJsonArray("streams")) {
                if (stream.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, 0xFFC107);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JsonObject error(String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("erros", inner);
        return error;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void json(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
