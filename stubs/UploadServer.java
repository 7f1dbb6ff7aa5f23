/*
 * STAND-IN FOR THE UPLOAD SERVER. The real upload server is outside code that this project does
 * not have; this small JDK-only server replaces it for FileUploader (019) and serves update
 * archives to BasicRetriever (007).
 *
 *   POST /upload[?name=file.zip]  stores the request body and answers 200 with the stored file's URL
 *   GET  /files/<name>            serves a stored file (or any file put into the storage directory)
 *   anything else                 404
 *
 * Start:  java stubs/UploadServer.java [port] [storage directory]
 *   port: argument, else system property upload.port, else 8089 (0 = any free port)
 *   storage directory: argument, else system property upload.dir, else a new temp directory
 * It listens on the loopback address only and prints "UploadServer listening on <url>" when ready.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

public class UploadServer {

    private final HttpServer server;
    private final Path dir;
    private final AtomicLong counter = new AtomicLong();

    public UploadServer(int port, Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    /** The base URL, e.g. http://127.0.0.1:8089 */
    public String getBaseURL() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && "/upload".equals(path)) {
                String name = counter.incrementAndGet() + "-" + nameParameter(exchange.getRequestURI().getRawQuery());
                try (InputStream in = exchange.getRequestBody()) {
                    Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
                respond(exchange, 200, (getBaseURL() + "/files/" + name).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(method) && path.startsWith("/files/")) {
                Path file = dir.resolve(path.substring("/files/".length())).normalize();
                if (file.startsWith(dir) && Files.isRegularFile(file)) {
                    respond(exchange, 200, Files.readAllBytes(file));
                } else {
                    respond(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                respond(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The name= query parameter reduced to safe characters, or "file". */
    private static String nameParameter(String query) {
        if (query != null) {
            for (String part : query.split("&")) {
                if (part.startsWith("name=")) {
                    String name = part.substring(5).replaceAll("[^A-Za-z0-9._-]", "_");
                    if (name.length() > 0 && !name.startsWith(".")) {
                        return name;
                    }
                }
            }
        }
        return "file";
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("upload.port", "8089"));
        String dirName = args.length > 1 ? args[1] : System.getProperty("upload.dir");
        Path dir = dirName != null ? Paths.get(dirName) : Files.createTempDirectory("upload-server");
        UploadServer server = new UploadServer(port, dir.toAbsolutePath().normalize());
        server.start();
        System.out.println("UploadServer listening on " + server.getBaseURL() + " (files in " + server.dir + ")");
        System.out.flush();
    }
}
