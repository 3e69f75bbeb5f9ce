// Plain stand-in for the Venta authorisation service (outside server): answers authority checks from a grants list.
package eu.evtenix.biproadapter.standins;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Plain stand-in for the Venta authorisation service (not the real one): answers
 * {@code GET /authority?user=&domain=&permission=} on loopback with {@code {"access":true}} only
 * for a (user, domain, permission) line of its grants list.
 * <p>
 * Start: {@code java -cp standins.jar eu.evtenix.biproadapter.standins.VentaStandIn <port> <grants file>},
 * one grant a line: {@code user domain permission}.
 */
public final class VentaStandIn {

    private VentaStandIn() {
    }

    public static void main(String[] args) throws IOException {
        Set<String> grants = Files.readAllLines(Path.of(args[1])).stream()
            .map(line -> String.join(" ", line.trim().split("\\s+")))
            .collect(Collectors.toSet());
        start(Integer.parseInt(args[0]), grants);
    }

    /**
     * @param grants entries of the form "user domain permission"
     */
    public static HttpServer start(int port, Set<String> grants) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/authority", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            boolean access = grants.contains(query.get("user") + " " + query.get("domain") + " " + query.get("permission"));
            StsStandIn.answer(exchange, 200, "application/json", "{\"access\":" + access + "}");
        });
        server.start();
        return server;
    }
}
