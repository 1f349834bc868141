// Stand-in for the firmware update server: serves the latest camera firmware's info and its file on 127.0.0.1.
package com.bririrex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the firmware update server (JDK only): GET /latest (info) and GET /file/NAME (a made firmware). */
public class UpdateServerStandIn {

    /**
     * Size of the firmware file made, in bytes.
     */
    private static final int FIRMWARE_SIZE = 256 * 1024;
    private static final int CHUNK = 8 * 1024;

    private final String version;
    private final String des;
    private final int requestedPort;
    private final byte[] firmware;
    private final String md5;
    private final String fileName;
    private volatile long chunkDelayMillis;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param version the firmware version offered
     * @param des     its release notes
     * @param port    the port to listen on, 0 for a free one
     */
    public UpdateServerStandIn(String version, String des, int port) {
        this.version = version;
        this.des = des;
        this.requestedPort = port;
        this.fileName = "firmware_" + version.replaceAll("[^A-Za-z0-9._-]", "_") + ".bin";
        this.firmware = makeFirmware(version);
        this.md5 = md5Hex(firmware);
    }

    /**
     * Test knob: a pause after each 8 KiB of a file sent, so a download stays under way for a
     * while. Default 0.
     */
    public void setChunkDelayMillis(long millis) {
        chunkDelayMillis = millis;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/latest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleLatest(exchange);
            }
        });
        server.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized int getPort() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    private void handleLatest(HttpExchange exchange) throws IOException {
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || !"/latest".equals(exchange.getRequestURI().getPath())) {
                sendEmpty(exchange, 404);
                return;
            }
            String json = "{\"version\":" + quote(version)
                    + ",\"des\":" + quote(des)
                    + ",\"fileSize\":" + firmware.length
                    + ",\"md5\":" + quote(md5)
                    + ",\"fileName\":" + quote(fileName) + "}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        try {
            String name = exchange.getRequestURI().getPath().substring("/file/".length());
            if (!"GET".equals(exchange.getRequestMethod()) || !fileName.equals(name)) {
                sendEmpty(exchange, 404);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, firmware.length);
            OutputStream out = exchange.getResponseBody();
            for (int off = 0; off < firmware.length; off += CHUNK) {
                out.write(firmware, off, Math.min(CHUNK, firmware.length - off));
                out.flush();
                long delay = chunkDelayMillis;
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static void sendEmpty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }

    private static byte[] makeFirmware(String version) {
        byte[] head = ("version=" + version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[Math.max(FIRMWARE_SIZE, head.length)];
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) {
            data[i] = (byte) ('a' + i % 26);
        }
        return data;
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Runs the server alone: args [version] [port] [release notes]; defaults 1.0.0, 8091, "".
     */
    public static void main(String[] args) throws IOException {
        String version = args.length > 0 ? args[0] : "1.0.0";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        String des = args.length > 2 ? args[2] : "";
        UpdateServerStandIn standIn = new UpdateServerStandIn(version, des, port);
        standIn.start();
        System.out.println("update server stand-in: http://127.0.0.1:" + standIn.getPort()
                + " offers " + version + " as " + standIn.fileName);
    }
}
