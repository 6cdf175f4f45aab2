// Stand-in for the host ERP server: opens the database, then serves the extension over HTTP on
// 127.0.0.1 (port: system property pec.port, default 8080); the extension logs to the folder
// jboss.server.log.dir (default logs/); the extension's scheduled beans run through HostScheduler.
//   POST /service/<Service>.<method>  body: the call's JSON   -> {"status": 1|0, "responseBody": {...}}
//   POST /save/<Entity>               body: the record's fields -> the stored record (listeners run)
//   POST /remove/<Entity>             body: the record's key    -> {"status": 1}
// A save or removal runs as the host user whose code the header X-Codusu gives; a listener's question
// answers {"status": 0} with its "evento" and "mensagem", and the same request sent again in the same
// session (header X-Session-Id) goes through.
package br.com.meldaria.host;

import br.com.meldaria.ws.ServiceContext;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HostServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static void main(String[] args) throws Exception {
        if (System.getProperty("jboss.server.log.dir") == null) {
            System.setProperty("jboss.server.log.dir", "logs");
        }
        HostDatabase.start();
        HostScheduler.start();
        int port = Integer.parseInt(System.getProperty("pec.port", "8080"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HostServer::handle);
        server.start();
        System.out.println("Host stand-in serving on http://127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) {
        JsonObject answer = new JsonObject();
        try {
            String[] path = exchange.getRequestURI().getPath().split("/", 3);
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String target = path.length == 3 ? path[2] : "";
            String session = exchange.getRequestHeaders().getFirst("X-Session-Id");
            String codusu = exchange.getRequestHeaders().getFirst("X-Codusu");
            BigDecimal user = codusu == null ? null : new BigDecimal(codusu);
            ServiceContext ctx;
            if ("service".equals(path[1]) && target.contains(".")) {
                ctx = ServiceDispatcher.call(target.substring(0, target.indexOf('.')), target.substring(target.indexOf('.') + 1), body, session);
            } else if ("save".equals(path[1])) {
                ctx = ServiceDispatcher.save(target, body, session, user);
            } else if ("remove".equals(path[1])) {
                ctx = ServiceDispatcher.remove(target, body, session, user);
            } else {
                throw new IllegalArgumentException("Caminho desconhecido: " + exchange.getRequestURI().getPath());
            }
            answer.addProperty("status", ctx.getStatus());
            answer.add("responseBody", ctx.getJsonResponse());
        } catch (Exception e) {
            answer.addProperty("status", 0);
            JsonObject error = new JsonObject();
            error.addProperty("erro", String.valueOf(e.getMessage()));
            answer.add("responseBody", error);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }
}
