/*
 * Builds its sample venues, galleries and PNG images before binding the loopback socket, then
 * sends each request to one of three handlers chosen by path prefix. Gallery lists and the image
 * map are shared between handler calls and are read and changed under the instance lock. addImage
 * names a new image after the image count, so the first image stored is image1. Every handler
 * answers through send, which sets the content type, gives the full body length and closes the
 * body.
 */
package works.lifted.strain.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the venue's server (not to be had here): a small HTTP server on this machine's
 * loopback that serves what the app asks for from the data it keeps. Venues' style JSON and pages
 * under /mobile/venues/{id}/(style|home|menu); galleries (JSON) under /mobile/galleries/{id},
 * their images under /images/{name}, an image's comments page under
 * /mobile/galleries/{id}/comments/{name}; a POST to /mobile/galleries/{id}/uploads stores the body as
 * an image of that gallery and answers with the stored image's URL. It starts with two venues
 * ("main", "club") and a gallery "main" of three images; "empty" is a gallery with none.
 * Run under the JVM: VenueServer.start(port), or its main with the port as argument.
 */
public class VenueServer {

    private static VenueServer running = null;

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, JSONObject> venues = new LinkedHashMap<>();
    private final Map<String, List<String>> galleries = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    /** Starts the server on the loopback port once per process; later calls return it. */
    public static synchronized VenueServer start(int port) throws IOException {
        if (running == null) {
            running = new VenueServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("venue server on " + running.baseUrl);
    }

    private VenueServer(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port;
        try {
            venues.put("main", venue("main", "Strain", "#FF1E3A5F", "#FFF2F2F2"));
            venues.put("club", venue("club", "The Club", "#FF7A1F3D", "#FFFFF4E0"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        galleries.put("main", new ArrayList<String>());
        galleries.put("empty", new ArrayList<String>());
        addImage("main", solid(new Color(200, 60, 60)));
        addImage("main", solid(new Color(60, 160, 60)));
        addImage("main", solid(new Color(60, 90, 200)));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mobile/venues/", this::venueRequest);
        server.createContext("/mobile/galleries/", this::galleryRequest);
        server.createContext("/images/", this::imageRequest);
        server.start();
    }

    private JSONObject venue(String id, String name, String barColor, String background) throws JSONException {
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("title", "Home").put("action", "app://pop_to_root?url=" + baseUrl + "/mobile/venues/" + id + "/home"))
                .put(new JSONObject().put("title", "Gallery").put("action", "app://gallery?url=" + baseUrl + "/mobile/galleries/main"))
                .put(new JSONObject().put("title", "Club").put("action", "app://push?venue=club&url=" + baseUrl + "/mobile/venues/club/home"));
        return new JSONObject()
                .put("id", id).put("name", name).put("permalink", id)
                .put("toolbar_tint_rgb", barColor).put("main_background_rgb", background)
                .put("title_color_rgb", "#FFFFFFFF").put("icon_tint_rgb", "#FFFFFFFF")
                .put("refresh_color_rgb", barColor).put("menu_background_rgb", barColor)
                .put("audio_player_style", playerStyle(barColor, background))
                .put("tab_bar_menu", new JSONObject().put("shows_tab_bar", true)
                        .put("tab_bar_style", new JSONObject().put("background_color", barColor).put("bar_items", items)
                                .put("default_item_style", new JSONObject()
                                        .put("font", new JSONObject().put("color", "#FFB0C4DE").put("size", 12))
                                        .put("selection_font", new JSONObject().put("color", "#FFFFFFFF").put("size", 12)))));
    }

    /** The player's colours: white text and icons on the bar colour, the track list in the page's colours. */
    private static JSONObject playerStyle(String barColor, String background) throws JSONException {
        JSONObject style = new JSONObject();
        for (String key : new String[]{"scrubber_elapsed_color", "scubber_icon_color", "time_label_color", "title_label_color",
                "controls_icon_color", "miniplayer_album_title_color", "miniplayer_track_title_color", "miniplayer_icon_tint_color"}) {
            style.put(key, "#FFFFFFFF");
        }
        for (String key : new String[]{"scrubber_container_color", "title_container_color", "controls_container_color",
                "artwork_container_color", "miniplayer_bg_color", "tracklist_text_color"}) {
            style.put(key, barColor);
        }
        return style.put("scrubber_remaining_color", "#FFB0C4DE").put("tracklist_separator_color", "#FFB0C4DE")
                .put("tracklist_cell_color", background).put("tracklist_container_color", background);
    }

    private static byte[] solid(Color color) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private synchronized String addImage(String gallery, byte[] bytes) {
        String name = "image" + (images.size() + 1);
        images.put(name, bytes);
        galleries.get(gallery).add(name);
        return baseUrl + "/images/" + name;
    }

    private void venueRequest(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/mobile/venues/".length()).split("/");
        JSONObject venue = venues.get(parts[0]);
        if (venue == null || parts.length != 2) {
            send(exchange, 404, "text/plain", "no such venue page");
        } else if (parts[1].equals("style")) {
            send(exchange, 200, "application/json", venue.toString());
        } else {
            send(exchange, 200, "text/html", "<html><body><h1>" + venue.optString("name") + " " + parts[1]
                    + "</h1><script>location.href='bridge://connect';</script></body></html>");
        }
    }

    private void galleryRequest(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/mobile/galleries/".length()).split("/");
        List<String> gallery = galleries.get(parts[0]);
        if (gallery == null) {
            send(exchange, 404, "text/plain", "no such gallery");
        } else if (parts.length == 3 && parts[1].equals("comments")) {
            send(exchange, 200, "text/html", "<html><body><p>Comments on " + parts[2] + "</p></body></html>");
        } else if (parts.length == 2 && parts[1].equals("uploads") && exchange.getRequestMethod().equals("POST")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            send(exchange, 200, "text/plain", addImage(parts[0], body));
        } else {
            JSONArray items = new JSONArray();
            synchronized (this) {
                for (String name : gallery) {
                    // the viewer shows "title", loads "link_url" as the comments page and shares
                    // "description"; the grid shows "image_url"
                    String image = baseUrl + "/images/" + name;
                    items.put(new JSONObject(Map.of("image_url", image, "title", image,
                            "link_url", baseUrl + "/mobile/galleries/" + parts[0] + "/comments/" + name, "description", image)));
                }
            }
            JSONObject json = new JSONObject(Map.of("title", "Gallery " + parts[0], "items", items,
                    "add_target", "app://upload?url=" + baseUrl + "/mobile/galleries/" + parts[0] + "/uploads"));
            send(exchange, 200, "application/json", json.toString());
        }
    }

    private void imageRequest(HttpExchange exchange) throws IOException {
        byte[] image;
        synchronized (this) {
            image = images.get(exchange.getRequestURI().getPath().substring("/images/".length()));
        }
        if (image == null) {
            send(exchange, 404, "text/plain", "no such image");
        } else {
            send(exchange, 200, "image/png", image);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
