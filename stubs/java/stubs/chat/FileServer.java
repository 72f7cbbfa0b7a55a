/*
 * Stand-in for the chat service's file servers (part of the chat stand-in, see ChatServer):
 * - upload: POST https://upload.example:8001/ (also https://dashboard.chatservice.example:8001/),
 *   multipart/form-data with the file in the part "datafile"; answers {"image": stored name,
 *   "thumb": thumbnail name}. An image gets a thumbnail of at most THUMB_SIDE pixels a side;
 *   any other file is its own thumbnail.
 * - download: GET https://dashboard.chat-service.example:8090/files/<name>,
 *   https://dashboard.vendor.example:8090/files//<name> and
 *   https://dashboard.chatservice.example:8090/files/<name>.
 * Both listen on 127.0.0.1 (stubs/hosts) with the backend stand-in's certificate. Files are kept
 * in memory until stop().
 */
package stubs.chat;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

import stubs.backend.BackendServer;

public class FileServer {

    public static final int UPLOAD_PORT = 8001;
    public static final int DOWNLOAD_PORT = 8090;
    static final int THUMB_SIDE = 200;

    private static HttpsServer upload;
    private static HttpsServer download;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int counter;

    static synchronized void start() throws Exception {
        if (upload != null) {
            return;
        }
        SSLContext ssl = BackendServer.sslContext();
        upload = HttpsServer.create(new InetSocketAddress("127.0.0.1", UPLOAD_PORT), 0);
        upload.setHttpsConfigurator(new HttpsConfigurator(ssl));
        upload.createContext("/", FileServer::upload);
        upload.start();
        download = HttpsServer.create(new InetSocketAddress("127.0.0.1", DOWNLOAD_PORT), 0);
        download.setHttpsConfigurator(new HttpsConfigurator(ssl));
        download.createContext("/files/", FileServer::download);
        download.start();
        ChatServer.log("file upload on https://upload.example:" + UPLOAD_PORT + "/, downloads on :" + DOWNLOAD_PORT + "/files/");
    }

    static synchronized void stop() {
        if (upload != null) {
            upload.stop(0);
            upload = null;
        }
        if (download != null) {
            download.stop(0);
            download = null;
        }
        files.clear();
    }

    /** Stores a file as an upload does (for an agent that sends a file); returns {"image","thumb"}. */
    public static synchronized JsonObject storeFile(String fileName, byte[] data) {
        String name = (++counter) + "_" + System.currentTimeMillis() + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, data);
        String thumb = name;
        byte[] thumbData = thumbnail(name, data);
        if (thumbData != null) {
            thumb = "thumb_" + name;
            files.put(thumb, thumbData);
        }
        JsonObject result = new JsonObject();
        result.addProperty("image", name);
        result.addProperty("thumb", thumb);
        return result;
    }

    /** A stored file's bytes, or null. */
    public static synchronized byte[] file(String name) {
        return files.get(name);
    }

    private static byte[] thumbnail(String name, byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            if (image == null || !ImageIO.getImageWritersBySuffix(format).hasNext()) {
                return null;
            }
            double scale = Math.min(1.0, (double) THUMB_SIDE / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, format, out);
            return out.toByteArray();
        } catch (Throwable e) {
            return null;
        }
    }

    private static void upload(HttpExchange ex) throws IOException {
        int status = 400;
        String reply = "{\"error\":\"no datafile part\"}";
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = BackendServer.readAll(ex.getRequestBody());
            if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("multipart/form-data")) {
                JsonObject stored = readDatafile(body, type);
                if (stored != null) {
                    status = 200;
                    reply = stored.toString();
                }
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"error\":\"" + e + "\"}";
        }
        ChatServer.log("upload -> " + status + " " + reply);
        BackendServer.send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Stores the "datafile" part of a multipart body; null when it has none. */
    private static JsonObject readDatafile(byte[] body, String type) {
        for (BackendServer.Part part : BackendServer.multipart(body, type)) {
            if ("datafile".equals(part.name) && part.fileName != null) {
                return storeFile(part.fileName, part.content);
            }
        }
        return null;
    }

    private static void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length()).replaceFirst("^/+", "");
        byte[] data = file(name);
        ChatServer.log("download " + name + " -> " + (data == null ? "404" : data.length + " bytes"));
        if (data == null) {
            BackendServer.send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        BackendServer.send(ex, 200, type != null ? type : "application/octet-stream", data);
    }
}
