// Stand-in for the dealer server that the app reaches through RetrofitService (MyHttps, system
// property dealer.url). NanoHTTPD + Gson on 127.0.0.1: the app's paths (app/dealer/1/<name>.json,
// npay/kh_area_list.json) answer {"STATUS":1,"RESULT":...} or {"STATUS":0,"RESULT":"<message>"},
// computed by Store from the request and the in-memory state; other paths serve photos.
// It wraps a NanoHTTPD rather than extending it, as NanoHTTPD's own start(int) is an instance method.
package dealerserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class DealerServer {

    private static final String PREFIX = "/app/dealer/1/";
    private static final String JSON = ".json";

    private final Store store = Store.load();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final NanoHTTPD http;

    public DealerServer(int port) {
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return DealerServer.this.serve(session);
            }
        };
    }

    /** Starts on the port (0 = a free one) with daemon threads. */
    public static DealerServer start(int port) {
        DealerServer server = new DealerServer(port);
        try {
            server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the dealer server on port " + port, e);
        }
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        DealerServer server = start(Integer.parseInt(args[0]));
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private NanoHTTPD.Response serve(IHTTPSession session) {
        String uri = session.getUri();
        String name = null;
        if (uri.startsWith(PREFIX) && uri.endsWith(JSON)) {
            name = uri.substring(PREFIX.length(), uri.length() - JSON.length());
        } else if (uri.equals("/npay/kh_area_list.json")) {
            name = "kh_area_list";
        }
        if (name == null) {
            return photo(uri);
        }
        JsonObject answer = new JsonObject();
        try {
            Map<String, String> fields = new HashMap<>();
            List<Store.Upload> files = new ArrayList<>();
            read(session, fields, files);
            JsonElement result = store.handle(name, fields, files);
            answer.addProperty("STATUS", 1);
            answer.add("RESULT", result);
        } catch (Store.Bad e) {
            answer.addProperty("STATUS", 0);
            answer.addProperty("RESULT", e.getMessage());
        } catch (Exception e) {
            answer.addProperty("STATUS", 2);
            answer.addProperty("RESULT", "服务器错误: " + e);
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=UTF-8", gson.toJson(answer));
    }

    /**
     * Query and form fields, and multipart parts. NanoHTTPD writes every part that has a
     * Content-Type to a temp file: those with a file name (kept in the parameters under the part
     * name) are uploads, the others are text fields.
     */
    private static void read(IHTTPSession session, Map<String, String> fields, List<Store.Upload> files)
            throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> temp = new HashMap<>();
        if (session.getMethod() == NanoHTTPD.Method.POST || session.getMethod() == NanoHTTPD.Method.PUT) {
            session.parseBody(temp);
        }
        @SuppressWarnings("deprecation")
        Map<String, String> parms = session.getParms();
        for (Map.Entry<String, String> e : parms.entrySet()) {
            if (!temp.containsKey(e.getKey()) && e.getValue() != null) {
                fields.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, String> e : temp.entrySet()) {
            if (e.getKey().equals("postData")) {
                continue;
            }
            // an empty part gets no temp file, only an empty path
            byte[] data = e.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(e.getValue()));
            String fileName = parms.get(e.getKey());
            if (fileName == null) {
                fields.put(e.getKey(), new String(data, StandardCharsets.UTF_8));
            } else {
                files.add(new Store.Upload(fileName, data));
            }
        }
    }

    /** Seeded photos are drawn as small solid-colour PNGs; uploaded ones are sent back as stored. */
    private NanoHTTPD.Response photo(String path) {
        byte[] data;
        String type;
        synchronized (store) {
            Store.Upload upload = store.uploads.get(path);
            String colour = store.images.get(path);
            if (upload != null) {
                data = upload.data;
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (colour != null) {
                data = png(Color.decode(colour));
                type = "image/png";
            } else {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "not found: " + path);
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type, new ByteArrayInputStream(data), data.length);
    }

    private static byte[] png(Color colour) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
