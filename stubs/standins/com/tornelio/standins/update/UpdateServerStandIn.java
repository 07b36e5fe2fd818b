// Stand-in for the firmware update server: serves a folder over HTTP on 127.0.0.1, with
// firmware.xml (the description getxmlHandder reads) made from its settings and the firmware file
// in the folder (its size and absolute url), and the files themselves with their Content-Length.
package com.tornelio.standins.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServerStandIn {
    public final File folder;
    /** The version firmware.xml announces and the name of the firmware file in the folder. */
    public String version = "1.0.60", firmware = "fw.bin";
    private HttpServer http;

    public UpdateServerStandIn(File folder) {
        this.folder = folder;
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address, as an entry of plugin.update takes it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        File fw = new File(folder, firmware);
        File file = new File(folder, name).getCanonicalFile();
        if (!"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(405, -1);
        } else if (name.equals("firmware.xml") && fw.isFile()) {
            byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><firmware><version>" + version
                    + "</version><size>" + fw.length() + "</size><url>" + baseUrl() + firmware
                    + "</url></firmware>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, xml.length);
            ex.getResponseBody().write(xml);
        } else if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), ex.getResponseBody());
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }
}
