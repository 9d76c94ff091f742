// Stand-in for the app's store server: the catalogues (update_config, filter, font, light-FX,
// frame, sticker and music JSON), the pack files CloudStoreManager downloads, the music and the
// background patterns (glitchcam/bg, plain placeholder pictures) of the video side, the Pro
// promo video (AppConfig.proVideoUrl) and the policy pages (AppConfig.policyUrl). It serves the files under
// its root folder (stubs/store/files) as they are, on the loopback address only, at the port
// given (0 or none picks a free one). The catalogues name their files by paths relative to the
// base URL, so the app reaches everything through the "store_base_url" setting set to the printed
// base URL.
// Start: java stubs/store/StoreServer.java [port] [root folder]
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StoreServer {
    private final File root;
    private final HttpServer server;

    public StoreServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * What the "store_base_url" setting takes.
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            File file = new File(root, path).getCanonicalFile();
            if (!"GET".equals(exchange.getRequestMethod()) || !file.getPath().startsWith(root.getPath()) || !file.isFile()) {
                byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(404, body.length);
                exchange.getResponseBody().write(body);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".ttf")) {
            return "font/ttf";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        } else if (name.endsWith(".m4a")) {
            return "audio/mp4";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        // The packs' images, with or without ".png".
        return name.endsWith(".png") || !name.contains(".") ? "image/png" : "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File root = new File(args.length > 1 ? args[1] : "stubs/store/files");
        StoreServer server = new StoreServer(root, port);
        System.out.println("store_base_url=" + server.getBaseUrl());
    }
}
