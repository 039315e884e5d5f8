// Stand-in for the SIMROCA server, which can't be had here: serves only the two calls the app makes,
// POST .../guardaRegistro (stores a record) and POST .../uploadFile (saves the database file).
// Start: java stubs/SimrocaServer.java <port> [folder for uploaded files]
// Point the app at it with the JVM's proxy setting: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimrocaServer {

    /** Records by "imei/id_bd_cel", each with its posted fields by name. */
    public final Map<String, Map<String, String>> registros = new ConcurrentHashMap<>();
    private final Path carpeta;
    private final HttpServer server;

    public SimrocaServer(int port, Path carpeta) throws IOException {
        this.carpeta = carpeta;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::atender);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The file last uploaded under a device id, or null. */
    public byte[] archivo(String deviceId) throws IOException {
        Path f = carpeta.resolve(deviceId);
        return Files.exists(f) ? Files.readAllBytes(f) : null;
    }

    private void atender(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            responder(ex, 405, "{\"success\":0,\"msg\":\"Solo POST\"}");
            return;
        }
        if (path.endsWith("/guardaRegistro")) {
            reply = guardaRegistro(new String(body, StandardCharsets.UTF_8));
        } else if (path.endsWith("/uploadFile")) {
            reply = uploadFile(ex.getRequestHeaders().getFirst("Content-Type"), body);
        } else {
            responder(ex, 404, "{\"success\":0,\"msg\":\"No existe\"}");
            return;
        }
        responder(ex, 200, reply);
    }

    private String guardaRegistro(String form) {
        Map<String, String> campos = new LinkedHashMap<>();
        for (String par : form.split("&")) {
            int eq = par.indexOf('=');
            if (eq > 0) {
                // A repeated name keeps its first value, as servlet-style form readers do.
                campos.putIfAbsent(URLDecoder.decode(par.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(par.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String clave : new String[] {"imei", "id_bd_cel"}) {
            String v = campos.get(clave);
            if (v == null || v.isEmpty() || v.equals("null")) {
                return "{\"success\":0,\"msg\":\"Falta " + clave + "\"}";
            }
        }
        registros.put(campos.get("imei") + "/" + campos.get("id_bd_cel"), campos);
        return "{\"success\":1,\"msg\":\"Insertado\"}";
    }

    private String uploadFile(String contentType, byte[] body) throws IOException {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return "{\"success\":0,\"msg\":\"No es multipart\"}";
        }
        byte[] separador = ("--" + contentType.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String deviceId = null;
        byte[] archivo = null;
        int from = indexOf(body, separador, 0);
        while (from >= 0) {
            int start = from + separador.length + 2; // the line break after the separator
            int next = indexOf(body, separador, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the line break
            if (head.contains("filename=")) {
                archivo = value;
            } else if (head.contains("name=\"imei\"")) {
                deviceId = new String(value, StandardCharsets.UTF_8);
            }
            from = next;
        }
        if (archivo == null) {
            return "{\"success\":0,\"msg\":\"No llego el archivo\"}";
        }
        if (deviceId == null || deviceId.isEmpty()) {
            return "{\"success\":0,\"msg\":\"Falta imei\"}";
        }
        Files.createDirectories(carpeta);
        Files.write(carpeta.resolve(deviceId), archivo);
        return "{\"success\":1,\"msg\":\"Archivo guardado\"}";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void responder(HttpExchange ex, int code, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path carpeta = Paths.get(args.length > 1 ? args[1] : "uploads");
        SimrocaServer s = new SimrocaServer(port, carpeta);
        System.out.println("SIMROCA stand-in on 127.0.0.1:" + s.port() + ", files in " + carpeta.toAbsolutePath());
    }
}
