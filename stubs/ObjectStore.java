/*
 * Stand-in for the MinIO, Aliyun OSS, Huawei OBS and Tencent COS servers, which can't be had here.
 * One small object store over HTTP/1.1, kept in memory: PUT keeps the body under the request path,
 * GET gives it back, HEAD answers for it, DELETE removes it; an unknown path gets 404 NoSuchKey.
 * ETag is the body's MD5, as the SDKs check. Signatures are not verified. Header names are sent
 * in their usual case, which some SDKs compare exactly, so this speaks HTTP over a plain socket.
 * Run: java stubs/ObjectStore.java [port]   (default 9100)
 */
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStore {
    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    private static final Map<String, Stored> OBJECTS = new ConcurrentHashMap<>();

    /** An object's body and the time it was stored, as an HTTP date. */
    private record Stored(byte[] data, String lastModified) {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("object store stand-in on 127.0.0.1:" + port);
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    private static void serve(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            String requestLine;
            while ((requestLine = readLine(in)) != null && !requestLine.isEmpty()) {
                String[] parts = requestLine.split(" ");
                String method = parts[0];
                // Only the path keys the object. The query string and Host header are dropped, so
                // subresource requests such as ?acl or ?uploads act on the object itself, and
                // virtual-hosted buckets share one key space. The real services route these
                // separately.
                String key = URI.create(parts[1]).getPath();
                Map<String, String> headers = new HashMap<>();
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    int colon = line.indexOf(':');
                    headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                }
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                byte[] body = "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in)
                        : in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
                answer(method, key, body, out);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void answer(String method, String key, byte[] body, OutputStream out) throws IOException {
        Stored stored = OBJECTS.get(key);
        if ("PUT".equals(method)) {
            OBJECTS.put(key, new Stored(body, HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC))));
            respond(out, "200 OK", "ETag: " + etag(body) + "\r\n", new byte[0], true);
        } else if ("DELETE".equals(method)) {
            OBJECTS.remove(key);
            respond(out, "204 No Content", "", new byte[0], true);
        } else if (stored == null) {
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message>"
                    + "<Key>" + key + "</Key><RequestId>stub</RequestId><HostId>stub</HostId></Error>").getBytes(StandardCharsets.UTF_8);
            respond(out, "404 Not Found", "Content-Type: application/xml\r\n", error, !"HEAD".equals(method));
        } else {
            // Content-Type is always application/octet-stream, and metadata headers sent with PUT
            // are not kept; the real services return the stored type and metadata. A Range header
            // is ignored here, so the whole body comes back with 200 rather than 206.
            respond(out, "200 OK", "ETag: " + etag(stored.data()) + "\r\nContent-Type: application/octet-stream\r\nLast-Modified: " + stored.lastModified() + "\r\n",
                    stored.data(), !"HEAD".equals(method));
        }
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body, boolean withBody) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n" + headers + "x-amz-request-id: stub\r\nx-oss-request-id: stub\r\nx-cos-request-id: stub\r\n"
                + "x-obs-request-id: stub\r\nContent-Length: " + body.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (withBody) {
            out.write(body);
        }
        out.flush();
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int size;
        while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
            body.write(in.readNBytes(size));
            readLine(in);
        }
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            // trailers
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String etag(byte[] data) {
        try {
            return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
