// Stand-in for the servers the signers talk to, which can't be had here.
// Usage: java stubs/StubServer.java <port> [<token> <folder>]
// A POST outside the routes below is the command-line signer's answer: its body is printed, a line each.
// Given a token and a folder, it is also the desktop signer's document server, under
// <base>/tokenAssinatura/<token>/assinavel: GET lists the folder's files (a UUID each),
// GET <uuid>/sha256 gives a file's SHA-256 (its bytes), POST <uuid>/assinatura writes the signature received
// beside the file as <file>.p7s, POST <uuid>/erro prints the error. Another token gets 404, and a
// request it fails on (a signature it can't write, say) gets 500.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern DOCUMENTS = Pattern.compile(".*/tokenAssinatura/([^/]+)/assinavel(?:/([^/]+)/([a-z0-9]+))?/?");
    private static final Pattern SIGNATURE = Pattern.compile("\"assinatura\"\\s*:\\s*\"([^\"]*)\"");

    private static String token;
    private static File folder;

    public static void main(String[] args) throws IOException {
        if (args.length > 2) {
            token = args[1];
            folder = new File(args[2]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", StubServer::receive);
        server.start();
        System.out.println("StubServer listening on port " + server.getAddress().getPort());
    }

    private static void receive(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher documents = DOCUMENTS.matcher(exchange.getRequestURI().getPath());
        try {
            if (folder != null && documents.matches()) {
                documents(exchange, documents, new String(body, StandardCharsets.UTF_8));
            } else if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println(new String(body, StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (NoSuchAlgorithmException | IOException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private static void documents(HttpExchange exchange, Matcher route, String body) throws IOException, NoSuchAlgorithmException {
        File file = route.group(2) == null ? null : document(route.group(2));
        String method = exchange.getRequestMethod() + " " + route.group(3);
        if (!route.group(1).equals(token) || (route.group(2) != null && file == null)) {
            exchange.sendResponseHeaders(404, -1);
        } else if (route.group(2) == null && "GET".equals(exchange.getRequestMethod())) {
            List<String> list = new ArrayList<>();
            for (File document : documents()) {
                list.add("{\"uuid\":\"" + uuid(document) + "\"}");
            }
            respond(exchange, "application/json", ("[" + String.join(",", list) + "]").getBytes(StandardCharsets.UTF_8));
        } else if ("GET sha256".equals(method)) {
            byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
            respond(exchange, "application/octet-stream", sha256);
        } else if ("POST assinatura".equals(method)) {
            Matcher signature = SIGNATURE.matcher(body);
            if (signature.find()) {
                Files.write(new File(folder, file.getName() + ".p7s").toPath(), Base64.getDecoder().decode(signature.group(1)));
                System.out.println("signed " + file.getName());
                exchange.sendResponseHeaders(204, -1);
            } else {
                exchange.sendResponseHeaders(400, -1);
            }
        } else if ("POST erro".equals(method)) {
            System.out.println("error on " + file.getName() + ": " + body);
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void respond(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The folder's files to sign, in name order: its signatures left out. */
    private static List<File> documents() {
        File[] files = folder.listFiles(file -> file.isFile() && !file.getName().endsWith(".p7s"));
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static File document(String uuid) {
        for (File document : documents()) {
            if (uuid(document).toString().equals(uuid)) {
                return document;
            }
        }
        return null;
    }

    private static UUID uuid(File document) {
        return UUID.nameUUIDFromBytes(document.getName().getBytes(StandardCharsets.UTF_8));
    }
}
