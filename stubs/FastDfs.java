/*
 * Stand-in for a FastDFS tracker and storage server, which can't be had here: one program, files
 * kept in memory, speaking the FastDFS protocol for the commands that the Java client sends for
 * upload, download and delete: the tracker's store and fetch/update queries, the storage's upload,
 * download and delete, the active test and quit. Every packet has a 10-byte header: body length
 * (8 bytes, big-endian), command, status; answers carry command 100.
 * Run: java stubs/FastDfs.java [trackerPort] [storagePort]   (default 22122 23000)
 */
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FastDfs {
    private static final String GROUP = "group1";
    private static final int GROUP_LEN = 16;
    private static final byte RESP = 100;
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();
    private static int storagePort;

    public static void main(String[] args) throws Exception {
        int trackerPort = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        storagePort = args.length > 1 ? Integer.parseInt(args[1]) : 23000;
        ServerSocket storage = new ServerSocket(storagePort, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> accept(storage)).start();
        System.out.println("FastDFS stand-in: tracker 127.0.0.1:" + trackerPort + ", storage 127.0.0.1:" + storagePort);
        accept(new ServerSocket(trackerPort, 50, InetAddress.getLoopbackAddress()));
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (socket; DataInputStream in = new DataInputStream(socket.getInputStream());
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()))) {
            while (true) {
                long length = in.readLong();
                byte cmd = in.readByte();
                in.readByte();
                byte[] body = in.readNBytes((int) length);
                if (cmd == 82) {
                    return;
                }
                answer(cmd, body, out);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void answer(byte cmd, byte[] body, DataOutputStream out) throws IOException {
        switch (cmd) {
            case 101: // tracker: store query, no group
                send(out, 0, ByteBuffer.allocate(40).put(storageAddress()).put((byte) 0).array());
                break;
            case 102: // tracker: fetch query
            case 103: // tracker: update query
                send(out, 0, storageAddress());
                break;
            case 11: { // storage: upload; store path index (1), size (8), ext (6), content
                String ext = new String(body, 9, 6, StandardCharsets.UTF_8).trim();
                String name = String.format("M00/00/00/%016d%s", SEQ.incrementAndGet(), ext.isEmpty() ? "" : "." + ext);
                FILES.put(name, Arrays.copyOfRange(body, 15, body.length));
                send(out, 0, ByteBuffer.allocate(GROUP_LEN + name.length()).put(fixed(GROUP, GROUP_LEN)).put(name.getBytes(StandardCharsets.UTF_8)).array());
                break;
            }
            case 14: { // storage: download; offset (8), length (8), group (16), file name
                byte[] data = FILES.get(new String(body, 16 + GROUP_LEN, body.length - 16 - GROUP_LEN, StandardCharsets.UTF_8));
                send(out, data == null ? 2 : 0, data == null ? new byte[0] : data);
                break;
            }
            case 12: // storage: delete; group (16), file name
                send(out, FILES.remove(new String(body, GROUP_LEN, body.length - GROUP_LEN, StandardCharsets.UTF_8)) == null ? 2 : 0, new byte[0]);
                break;
            case 111: // active test
                send(out, 0, new byte[0]);
                break;
            default:
                send(out, 22, new byte[0]);
        }
    }

    private static byte[] storageAddress() {
        return ByteBuffer.allocate(39).put(fixed(GROUP, GROUP_LEN)).put(fixed("127.0.0.1", 15)).putLong(storagePort).array();
    }

    private static byte[] fixed(String value, int length) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.UTF_8), length);
    }

    private static void send(DataOutputStream out, int status, byte[] body) throws IOException {
        out.writeLong(body.length);
        out.writeByte(RESP);
        out.writeByte(status);
        out.write(body);
        out.flush();
    }
}
