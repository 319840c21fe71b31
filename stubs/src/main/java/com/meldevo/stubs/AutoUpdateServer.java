// Stand-in for the vendor's update server that AutoUpdate (011) asks (m11.cfg AutoUpdate.ServerUpdateCheckPath).
// It serves a local folder: if <folder>/server_update.jar exists, a check is answered with
// URL=<base64 of its URL>&DESC=<base64 of the URL of <folder>/notes.html>, else "No Update Available";
// GET /<file> downloads a file of the folder. Start: java ... com.meldevo.stubs.AutoUpdateServer <port> <folder>
package com.meldevo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class AutoUpdateServer {

    public static final String kUpdateFile = "server_update.jar";
    public static final String kNotesFile = "notes.html";

    private final HttpServer theServer;
    private final File theFolder;

    /** Listens on the loopback address; port 0 picks a free port. */
    public AutoUpdateServer(int port, File folder) throws IOException {
        theFolder = folder;
        theServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        theServer.createContext("/", this::handle);
    }

    public int start() {
        theServer.start();
        return getPort();
    }

    public int getPort() {
        return theServer.getAddress().getPort();
    }

    public void stop() {
        theServer.stop(0);
    }

    private String url(String file) {
        return "http://localhost:" + getPort() + "/" + file;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("update check: " + request);
            String answer = "No Update Available";
            if (new File(theFolder, kUpdateFile).isFile()) {
                Base64.Encoder b64 = Base64.getEncoder();
                answer = "URL=" + b64.encodeToString(url(kUpdateFile).getBytes(StandardCharsets.UTF_8))
                        + "&DESC=" + b64.encodeToString(url(kNotesFile).getBytes(StandardCharsets.UTF_8));
            }
            body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(theFolder, new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found\n".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AutoUpdateServer server = new AutoUpdateServer(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "."));
        System.out.println("update server on " + server.url("") + " serving " + server.theFolder.getAbsolutePath());
        server.start();
    }
}
