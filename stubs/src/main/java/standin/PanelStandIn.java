// Stand-in for a game-server panel's client API, on a loopback port: POST /api/client/servers/<id>/power
// with "Authorization: Bearer <key>" prints the server id and the signal and answers 204; another key gets 401.
// Start: java -cp stand-in-server-1.0.jar standin.PanelStandIn <port> <key>
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PanelStandIn {

    private static final Pattern POWER = Pattern.compile("/api/client/servers/([^/]+)/power");
    private static final Pattern SIGNAL = Pattern.compile("\"signal\"\\s*:\\s*\"([^\"]*)\"");

    private final HttpServer http;
    // Each accepted call as "<server id> <signal>".
    private final List<String> signals = new CopyOnWriteArrayList<>();

    public PanelStandIn(int port, String key) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            Matcher path = POWER.matcher(exchange.getRequestURI().getPath());
            Matcher signal = SIGNAL.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = 404;
            if (path.matches() && exchange.getRequestMethod().equals("POST")) {
                status = ("Bearer " + key).equals(exchange.getRequestHeaders().getFirst("Authorization")) ? 204 : 401;
            }
            if (status == 204) {
                // Any signal text, or none at all, is accepted and recorded as given, unlike a
                // real panel, which rejects a signal it does not know instead of answering 204.
                String sent = signal.find() ? signal.group(1) : "";
                signals.add(path.group(1) + " " + sent);
                System.out.println("Panel: server " + path.group(1) + " got signal " + sent);
            }
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        http.start();
    }

    public static void main(String[] args) throws IOException {
        PanelStandIn panel = new PanelStandIn(Integer.parseInt(args[0]), args[1]);
        System.out.println("Panel stand-in on http://localhost:" + panel.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public List<String> signals() {
        return signals;
    }

    public void stop() {
        http.stop(0);
    }
}
