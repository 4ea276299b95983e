/*
 * Stand-in for the message server, which cannot be had here. It speaks the HTTP that
 * SendThreadManager uses: POST /upload?name=FILE with the file's bytes keeps the file in its
 * folder and answers a new id; POST /send with the form fields toUserId, subject, content,
 * forwardId, report and attachmentId keeps the message, prints a line for it and answers a new id.
 * Start: java stubs/MessageServer.java [port] [folder]   (defaults 8088, stub-uploads)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class MessageServer {
    /** The messages received, each as its form fields. */
    public final List<Map<String, String>> messages = Collections.synchronizedList(new ArrayList<>());
    public final File folder;
    private final AtomicLong nextId = new AtomicLong(1);
    private final HttpServer server;

    public MessageServer(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/send", this::send);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        String name = fields(exchange.getRequestURI().getRawQuery()).get("name");
        long id = nextId.getAndIncrement();
        Files.copy(exchange.getRequestBody(), new File(folder, id + "_" + new File(name).getName()).toPath());
        answer(exchange, id);
    }

    private void send(HttpExchange exchange) throws IOException {
        Map<String, String> message = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        long id = nextId.getAndIncrement();
        messages.add(message);
        System.out.println("message " + id + " " + message);
        answer(exchange, id);
    }

    private static Map<String, String> fields(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, long id) throws IOException {
        byte[] body = (id + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        MessageServer server = new MessageServer(port, new File(args.length > 1 ? args[1] : "stub-uploads"));
        System.out.println("message server stand-in on port " + server.port() + ", files in " + server.folder);
    }
}
