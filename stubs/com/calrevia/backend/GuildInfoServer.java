// Stand-in for the Calrevia SDK's backend, which can't be had here: a small JDK HTTP server that
// answers the guild-info path in the backend's {"code", "message", "data"} form. Start it with
//   java com.calrevia.backend.GuildInfoServer <port> [joined guild id ...]
// and point the app's Calrevia.ServerUrl meta-data at http://localhost:<port>.
package com.calrevia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GuildInfoServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Arrays.asList(args).subList(1, args.length));
        System.out.println("guild-info server on port " + server.getAddress().getPort());
    }

    /**
     * Serves GET /discord/guild_info?guild_id=..&bundle_id=..: data {"join": true} for a guild in
     * joinedGuilds. A port of 0 takes a free one.
     */
    public static HttpServer start(int port, Collection<String> joinedGuilds) throws IOException {
        final Set<String> joined = new HashSet<>(joinedGuilds);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/discord/guild_info", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String guildId = null;
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("guild_id=")) {
                        guildId = URLDecoder.decode(pair.substring("guild_id=".length()), "UTF-8");
                    }
                }
                String answer = guildId == null || guildId.isEmpty()
                        ? "{\"code\":400,\"message\":\"guild_id is required\",\"data\":{}}"
                        : "{\"code\":200,\"message\":\"ok\",\"data\":{\"join\":" + joined.contains(guildId) + "}}";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
        return server;
    }
}
