package com.elnotro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Dominus API (used by g21Eds in tests and manual runs): OAuth client-credentials
 * token and the products, clients, sales and fesales lists of a branch, read from a data file
 * (see dominus.txt beside the module's pom). Usage: DominusStub port dataFile
 */
public class DominusStub {
    private static final String PATH = "/integrations/administrative/dominus/";
    private final List<String[]> data = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> client_id

    public static void main(String[] args) throws IOException {
        DominusStub stub = new DominusStub();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                stub.data.add(line.trim().split("\\s+", line.startsWith("sales") || line.startsWith("fesales") ? 4 : 3));
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/oauth/v2/token", stub::token);
        server.createContext(PATH, stub::list);
        server.start();
        System.out.println("Dominus stand-in on port " + args[0]);
    }

    private void token(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String id = field(body, "client_id"), secret = field(body, "client_secret");
        boolean known = data.stream().anyMatch(r -> r[0].equals("client") && r[1].equals(id) && r[2].equals(secret));
        if (!"client_credentials".equals(field(body, "grant_type")) || !known) {
            send(ex, 401, "{\"error\":\"invalid_client\",\"message\":\"Client authentication failed\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, id);
        send(ex, 200, "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"" + token + "\"}");
    }

    private void list(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String client = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (client == null) {
            send(ex, 401, "{\"error\":\"access_denied\",\"message\":\"Unauthenticated.\"}");
            return;
        }
        String kind = ex.getRequestURI().getPath().substring(PATH.length());
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String branch = q.get("branch_id");
        if (!data.stream().anyMatch(r -> r[0].equals("branch") && r[1].equals(branch) && r[2].equals(client))) {
            send(ex, 404, "{\"error\":\"not_found\",\"message\":\"Branch not found\"}");
            return;
        }
        StringJoiner out = new StringJoiner(",", "{\"data\":[", "]}");
        for (String[] r : data) {
            if (!r[0].equals(kind) || !r[1].equals(branch)) continue;
            if (kind.equals("sales") && !r[2].equals(q.get("date"))) continue;
            if (kind.equals("fesales") && (r[2].compareTo(q.getOrDefault("start_date", "")) < 0
                    || r[2].compareTo(q.getOrDefault("end_date", "")) > 0)) continue;
            out.add(r[r.length - 1]);
        }
        send(ex, 200, out.toString());
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }
}
