// Stand-in for the welcome-config host (cliente.media.example): serves /app/media/config.json from
// the data file bienvenida.json beside this file, and the image that config names under /app/media/.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WelcomeConfigServer implements HttpHandler {
    /** the data files, relative to the project directory the runs start in. */
    public static final Path DIR = Paths.get("stubs", "servers");
    static final String BASE = "https://cliente.media.example";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            StandInServers.send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] config = Files.readAllBytes(DIR.resolve("bienvenida.json"));
        if ("/app/media/config.json".equals(path)) {
            StandInServers.send(exchange, 200, "application/json", config);
            return;
        }
        Matcher image = Pattern.compile("\"imagen\"\\s*:\\s*\"([^\"]*)\"")
                .matcher(new String(config, StandardCharsets.UTF_8));
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Only the image the config names is served, from the file of that name beside the data.
        if (image.find() && image.group(1).equals(BASE + path) && path.startsWith("/app/media/")
                && Files.isRegularFile(DIR.resolve(name))) {
            StandInServers.send(exchange, 200, URLConnection.guessContentTypeFromName(name),
                    Files.readAllBytes(DIR.resolve(name)));
            return;
        }
        StandInServers.send(exchange, 404, "text/plain", new byte[0]);
    }
}
