// The MAAP ad server's plain stand-in, not the real server: it serves the sample ad in stubs/ad/
// on 127.0.0.1 (${server} in an XML file becomes its own address), answers every other GET or
// POST with 200 and prints the request line (the tracking calls), and answers an
// "installcomplete" report with JSON: success the first time, refused when the same install is
// reported again. Run it with `java stubs/AdServer.java [port] [ad folder]`; tests start it
// in-process.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {

    final HttpServer server;
    final Path adDir;

    /** Every request in order of arrival: method, path and query, then a POST body if any. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    final Set<String> rewardedInstalls = ConcurrentHashMap.newKeySet();

    public AdServer(int port, Path adDir) throws IOException {
        this.adDir = adDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 0) {
            // the library sends its form bodies as EUC-KR
            line += " " + new String(body, Charset.forName("EUC-KR"));
        }
        System.out.println(line);
        requests.add(line);

        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] answer = new byte[0];
        if (path.startsWith("/ad/")) {
            Path file = adDir.resolve(path.substring(4)).normalize();
            if (file.startsWith(adDir) && Files.isRegularFile(file)) {
                answer = Files.readAllBytes(file);
                if (path.endsWith(".xml")) {
                    answer = new String(answer, StandardCharsets.UTF_8).replace("${server}", base())
                            .getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
            }
        } else if (path.contains("installcomplete")) {
            // An install is rewarded once; the same report again is refused.
            boolean first = rewardedInstalls.add(String.valueOf(exchange.getRequestURI()));
            answer = (first ? "{\"success\":true,\"msg\":\"reward paid\"}"
                    : "{\"success\":false,\"msg\":\"install already rewarded\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/ad");
        AdServer adServer = new AdServer(port, dir);
        System.out.println("ad server stand-in: " + adServer.base() + "/ad/sample.xml");
    }
}
