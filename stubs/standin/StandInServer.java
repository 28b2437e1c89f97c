// Stand-in for the game's servers (the resource CDN, the OpenSDK server, the SuperSDK server), which are not
// rebuilt here: one small HTTP server bound to 127.0.0.1 that answers each endpoint the code calls from the
// request it gets. Started by the example and the tests; the app's settings point at its url().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {
    private final HttpServer server;
    /** the folder the resource CDN serves under /cdn/ */
    public final File cdnRoot;

    public StandInServer(File cdnRoot) throws IOException {
        this.cdnRoot = cdnRoot;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cdn/", this::cdn);
        server.start();
    }

    /** http://127.0.0.1:port (no trailing slash) */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- resource CDN: files below cdnRoot; "Range: bytes=N-" answers 206 with the rest of the file ----
    private void cdn(HttpExchange ex) throws IOException {
        File file = new File(cdnRoot, ex.getRequestURI().getPath().substring("/cdn/".length()));
        if (!file.isFile()) {
            send(ex, 404, "no such file");
            return;
        }
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - from;
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
