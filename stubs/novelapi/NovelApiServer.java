/*
 * Stand-in for the novel API (api.novelhub.example), which can't be had here. It serves the three
 * endpoints the app calls from a JSON data file of books and their chapters (see books.json), and
 * encrypts each chapter as ReadActivity decrypts it. The app reaches it through the JVM's
 * http.proxyHost / http.proxyPort setting, so its base URL stays as it is.
 */
package novelapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class NovelApiServer {

    static class Chapter {
        long chapterId;
        String chapterName;
        String text;
    }

    static class Book {
        long bookId;
        String bookName;
        List<Chapter> chapters;
    }

    private static final Pattern CONTENTS = Pattern.compile("/api/book/(\\d+)/contents");
    private static final Pattern SHOW = Pattern.compile("/api/book/(\\d+)/chapter/(\\d+)/show");
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final List<Book> books;

    private NovelApiServer(Path dataFile) throws IOException {
        books = List.of(GSON.fromJson(Files.readString(dataFile), Book[].class));
    }

    /** Serves the books of dataFile on the loopback port given (0: a free one) until stopped. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        NovelApiServer api = new NovelApiServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            body = GSON.toJson(Collections.singletonMap("data", answer(exchange.getRequestURI())));
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The "data" of the answer to uri; an unknown book or chapter gives null. */
    private Object answer(URI uri) throws Exception {
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath();
        if (path.equals("/api/book/subscribe/rank/list")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Book book : slice(books, query)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("bookId", book.bookId);
                item.put("bookName", book.bookName);
                list.add(item);
            }
            return list;
        }
        Matcher contents = CONTENTS.matcher(path);
        if (contents.matches()) {
            Book book = book(contents.group(1));
            if (book == null) {
                return null;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Chapter chapter : slice(book.chapters, query)) {
                items.add(Collections.singletonMap("chapterId", chapter.chapterId));
            }
            return Collections.singletonMap("items", items);
        }
        Matcher show = SHOW.matcher(path);
        if (!show.matches()) {
            throw new IllegalArgumentException("no such endpoint: " + path);
        }
        Book book = book(show.group(1));
        for (Chapter chapter : book == null ? List.<Chapter>of() : book.chapters) {
            if (String.valueOf(chapter.chapterId).equals(show.group(2))) {
                return show(chapter, query.get("randomId"));
            }
        }
        return null;
    }

    /** The chapter with a fresh content key: the key encrypted with randomId, the text with the key. */
    private static Map<String, Object> show(Chapter chapter, String randomId) throws Exception {
        StringBuilder contentKey = new StringBuilder();
        while (contentKey.length() < 16) {
            contentKey.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("chapterName", chapter.chapterName);
        answer.put("key", encrypt(contentKey.toString(), randomId));
        answer.put("content", encrypt(chapter.text, contentKey.toString()));
        return answer;
    }

    private Book book(String bookId) {
        for (Book book : books) {
            if (String.valueOf(book.bookId).equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /** At most count items from offset on, in the file's order. */
    private static <T> List<T> slice(List<T> list, Map<String, String> query) {
        int offset = Math.min(Integer.parseInt(query.getOrDefault("offset", "0")), list.size());
        int count = Integer.parseInt(query.getOrDefault("count", String.valueOf(list.size())));
        return list.subList(offset, Math.min(list.size(), offset + count));
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** AES/ECB/PKCS5Padding with the key string's UTF-8 bytes, Base64 out: what MyAES.Decrypt reverses. */
    private static String encrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
