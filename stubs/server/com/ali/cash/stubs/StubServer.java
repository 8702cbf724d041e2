/*
 * Base of the STAND-IN servers of stubs/ (see README): a JDK HTTP server on this machine that reads
 * each request's query and form fields and answers JSON, or the text an answer gives.
 */
package com.ali.cash.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public abstract class StubServer {
    /** Ends a request with this HTTP status and {"message": ...}. */
    public static class Refused extends RuntimeException {
        final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    protected final Gson gson = new Gson();

    protected abstract Object answer(String path, String deviceId, Map<String, String> params) throws IOException;

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            int code = 200;
            Object answer;
            try {
                answer = answer(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("device-id"), params);
            } catch (Refused e) {
                code = e.code;
                answer = Map.of("message", e.getMessage());
            }
            byte[] body = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/plain" : "application/json");
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** A data file of stubs/data, read from the project's folder. */
    protected static String data(String name) throws IOException {
        return Files.readString(Paths.get("stubs", "data", name));
    }
}
