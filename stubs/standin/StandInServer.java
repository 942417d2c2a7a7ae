/*
 * Stand-in for the vendor's servers, for tests and the example: a small HTTP API server (config documents,
 * key lists and images served from a folder, with ETag and 304; uploads stored un-gzipped as files) and the
 * dashboard's live-preview socket (frames: a 4-byte big-endian length, then UTF-8 JSON), on 127.0.0.1.
 * JDK classes only. The HTTP side reads requests itself, as the SDK's requests may carry header lines whose
 * names are empty, which the JDK's own HTTP server refuses.
 *
 * Run: java stubs/standin/StandInServer.java <files folder> <uploads folder> [http port] [dashboard port]
 * A POST to /dashboard/command passes its body to the connected dashboard sockets as one frame.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

public class StandInServer implements AutoCloseable {
    private final File files;
    private final File uploads;
    private final ServerSocket http;
    private final ServerSocket dashboard;
    private final List<Socket> dashboardClients = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploadCount = new AtomicInteger();

    public StandInServer(File files, File uploads, int httpPort, int dashboardPort) throws IOException {
        this.files = files;
        this.uploads = uploads;
        uploads.mkdirs();
        InetAddress local = InetAddress.getLoopbackAddress();
        http = new ServerSocket(httpPort, 50, local);
        dashboard = new ServerSocket(dashboardPort, 50, local);
        accept(http, this::serveHttp);
        accept(dashboard, this::serveDashboard);
    }

    public String httpUrl() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    public String dashboardAddress() {
        return "127.0.0.1:" + dashboard.getLocalPort();
    }

    /** The request lines received, in order ("GET /config/key"). */
    public List<String> requests() {
        return requests;
    }

    /** The JSON frames received on the dashboard socket, in order. */
    public List<String> frames() {
        return frames;
    }

    /** Sends one frame to every connected dashboard socket; returns how many got it. */
    public int sendCommand(String json) {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        int sent = 0;
        for (Socket client : dashboardClients) {
            try {
                DataOutputStream out = new DataOutputStream(client.getOutputStream());
                synchronized (client) {
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
                sent++;
            } catch (IOException e) {
                dashboardClients.remove(client);
            }
        }
        log("dashboard <- " + json + " (" + sent + " sockets)");
        return sent;
    }

    @Override
    public void close() throws IOException {
        http.close();
        dashboard.close();
        for (Socket client : dashboardClients) {
            client.close();
        }
    }

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private static void accept(ServerSocket server, Handler handler) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> {
                        try (Socket s = socket) {
                            handler.handle(s);
                        } catch (IOException e) {
                            // the peer went away
                        }
                    });
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serveDashboard(Socket socket) throws IOException {
        dashboardClients.add(socket);
        log("dashboard connected from " + socket.getRemoteSocketAddress());
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                String json = new String(frame, StandardCharsets.UTF_8);
                frames.add(json);
                log("dashboard -> " + json);
            }
        } finally {
            dashboardClients.remove(socket);
        }
    }

    private void serveHttp(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String path = parts.length > 1 ? parts[1] : "/";
        List<String> headerValues = new ArrayList<>();
        int length = 0;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            String name = colon < 0 ? line : line.substring(0, colon).trim();
            String value = colon < 0 ? "" : line.substring(colon + 1).trim();
            headerValues.add(value);
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            }
        }
        // The body is read only by Content-Length. A chunked body, which HTTP/1.1 servers decode,
        // leaves the length at 0 here and is taken as empty.
        byte[] body = in.readNBytes(length);
        requests.add(method + " " + path);
        log("http " + method + " " + path + (body.length > 0 ? " (" + body.length + " bytes)" : ""));
        if (method.equals("POST") && path.equals("/dashboard/command")) {
            int sent = sendCommand(new String(body, StandardCharsets.UTF_8));
            respond(out, 200, null, ("{\"sockets\":" + sent + "}").getBytes(StandardCharsets.UTF_8));
        } else if (body.length > 0 || method.equals("POST") || method.equals("PUT")) {
            byte[] content = isGzip(body) ? new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes() : body;
            String name = uploadCount.incrementAndGet() + path.replaceAll("[^A-Za-z0-9._-]", "_") + ".json";
            Files.write(new File(uploads, name).toPath(), content);
            log("stored upload " + name + ": " + new String(content, StandardCharsets.UTF_8));
            respond(out, 200, null, "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            File file = new File(files, path.split("\\?")[0]);
            if (!file.getCanonicalPath().startsWith(files.getCanonicalPath()) || !file.isFile()) {
                respond(out, 404, null, new byte[0]);
                return;
            }
            byte[] content = Files.readAllBytes(file.toPath());
            String etag = etagOf(content);
            // Any header whose value equals the quoted SHA-256 tag gives a 304, whatever the
            // header's name. HTTP servers look only at If-None-Match, which may also list several
            // tags.
            if (headerValues.contains(etag)) {
                respond(out, 304, etag, null);
            } else {
                respond(out, 200, etag, content);
            }
        }
    }

    private static boolean isGzip(byte[] body) {
        return body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
    }

    private static String etagOf(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(content)) {
                hex.append(String.format("%02x", b));
            }
            return hex.append('"').toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void respond(OutputStream out, int status, String etag, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : status == 304 ? " Not Modified" : " Not Found") + "\r\n");
        if (etag != null) {
            head.append("ETag: ").append(etag).append("\r\n");
        }
        // Every response closes the connection, so each request needs its own socket, whereas
        // HTTP/1.1 keeps connections open by default.
        head.append("Content-Length: ").append(body == null ? 0 : body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void log(String message) {
        System.out.println("[stand-in] " + message);
    }

    public static void main(String[] args) throws Exception {
        File files = new File(args.length > 0 ? args[0] : "stubs/files");
        File uploads = new File(args.length > 1 ? args[1] : "target/uploads");
        int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;
        int dashboardPort = args.length > 3 ? Integer.parseInt(args[3]) : 8081;
        StandInServer server = new StandInServer(files, uploads, httpPort, dashboardPort);
        log("serving " + files + " at " + server.httpUrl() + ", uploads to " + uploads + ", dashboard at " + server.dashboardAddress());
        Thread.currentThread().join();
    }
}
