// Stand-in for the remote file host the app downloads from (https://drive.google.com/uc?...&id=NAME),
// which can't be reached here: an HTTP server on 127.0.0.1 that answers /uc with the file NAME of a
// folder, or 404, and a URL stream handler that sends that host's https requests to it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;

public final class DriveServer {

    public static final File FILES = new File("stubs/drive/files");
    private static final String HOST = "drive.google.com";
    private static HttpServer server;
    private static volatile File folder;

    /** Serves the files of the folder from now on; the first call starts the server. */
    public static synchronized void serve(File files) throws IOException {
        folder = files;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uc", exchange -> {
            File file = null;
            String query = exchange.getRequestURI().getQuery();
            for (String parameter : query == null ? new String[0] : query.split("&")) {
                if (parameter.startsWith("id=")) {
                    file = new File(folder, parameter.substring(3));
                }
            }
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type",
                        file.getName().endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            }
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }
}
