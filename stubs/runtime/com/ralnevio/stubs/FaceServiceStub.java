/*
 * Stand-in for the face service, for tests only: an in-memory HTTP server on 127.0.0.1 that answers
 * the routes the SDK calls, computing each reply from the request. No face engine is rebuilt: a face
 * is the bounding box of the pixels that differ from the image's border colour (faces side by side
 * are told apart by empty columns), and two faces are as similar as the correlation of their
 * regions scaled to 16x16 grey. A liveness session passes only when the package from the liveness
 * core stand-in says it completed the challenge issued at start and its HMAC-SHA256 checks with
 * X-CLIENT-KEY. Replies never carry landmarks or rotationAngle (match) nor age (liveness verdict).
 * JSON is read and written with org.json, as on Android (android-all on the test class path).
 *
 * In a test: FaceServiceStub stub = new FaceServiceStub(0).start(); ... stub.url() ... stub.stop();
 * On its own: java com.ralnevio.stubs.FaceServiceStub [port]
 */
package com.ralnevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves each request on a daemon thread from a cached pool, reading the body and query and then
 * routing them while holding the instance's lock, so the persons, groups, transactions and videos
 * maps and the challenge settings are touched by one request at a time. Paths under /api/ go to
 * detect, match, the liveness calls or the person database. A person-database failure comes back
 * as HTTP 400 carrying its own status_code, and a runtime exception comes back as HTTP 500 with
 * code 9. getPort and url need a started server.
 */
public final class FaceServiceStub {
    // reply codes: 1 and 2 as ErrorIndexMapper and DetectFacesBackendErrorCode read them, 9 is
    // the detect "command params read error" and a processing failure for match
    static final int CODE_IMAGE_EMPTY = 1;
    static final int CODE_FACE_NOT_DETECTED = 2;
    static final int CODE_BAD_REQUEST = 9;

    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private int numSectors = 8;
    private int numSteps = 1;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Person> persons = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Transaction> transactions = new LinkedHashMap<>();
    private final Map<String, byte[]> videos = new LinkedHashMap<>();
    private String lastTransactionId;

    public FaceServiceStub(int port) {
        this.requestedPort = port;
    }

    public static void main(String[] args) throws IOException {
        FaceServiceStub stub = new FaceServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Face service stand-in on " + stub.url());
    }

    public FaceServiceStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "face-service-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * The head-turn challenge of the next liveness sessions (the defaults are 8 sectors, 1 step).
     */
    public synchronized FaceServiceStub setLivenessChallenge(int numSectors, int numSteps) {
        this.numSectors = numSectors;
        this.numSteps = numSteps;
        return this;
    }

    public synchronized String lastTransactionId() {
        return lastTransactionId;
    }

    /**
     * The sectors the session must turn to, in order, or null for an unknown transaction.
     */
    public synchronized int[] targetSectors(String transactionId) {
        Transaction transaction = transactions.get(transactionId);
        return transaction == null ? null : transaction.targetSectors.clone();
    }

    /**
     * The liveness status given for the transaction (0 passed, 1 failed), or null when none was.
     */
    public synchronized Integer livenessStatus(String transactionId) {
        Transaction transaction = transactions.get(transactionId);
        return transaction == null ? null : transaction.status;
    }

    /**
     * The last video uploaded for the transaction.
     */
    public synchronized byte[] video(String transactionId) {
        return videos.get(transactionId);
    }

    // region HTTP

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * A person database error: HTTP 400, so the client parses "status_code" and "msg".
     */
    private static final class DbError extends Exception {
        final int statusCode;

        DbError(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    private static Reply json(int status, JSONObject value) {
        return new Reply(status, "application/json", value.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject object(Object... keyValues) {
        return with(new JSONObject(), keyValues);
    }

    /**
     * Puts each key and value that is not null; lists become arrays.
     */
    private static JSONObject with(JSONObject json, Object... keyValues) {
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null) {
                    json.put((String) keyValues[i], JSONObject.wrap(keyValues[i + 1]));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                        exchange.getRequestHeaders().getFirst("X-CLIENT-KEY"), body);
            }
        } catch (RuntimeException e) {
            reply = json(500, object("code", CODE_BAD_REQUEST, "msg", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String clientKey, byte[] body) {
        String[] parts = path.replaceAll("/+$", "").split("/");
        List<String> segments = parts.length > 2 && parts[1].equals("api")
                ? Arrays.asList(parts).subList(2, parts.length) : List.of();
        String route = method + " " + String.join("/", segments);
        switch (route) {
            case "POST detect":
                return detect(body);
            case "POST match":
                return match(body);
            case "POST v2/liveness/start":
                return livenessStart(body);
            case "POST v2/liveness":
                return liveness(query.get("transactionId"), clientKey, body);
            case "POST v2/liveness/video":
                return storeVideo(query.get("transactionId"), query.get("tag"), body);
        }
        if (segments.isEmpty() || !(segments.get(0).equals("persons") || segments.get(0).equals("groups") || segments.get(0).equals("search"))) {
            return json(404, object("code", 404, "msg", "no route " + method + " " + path));
        }
        try {
            Object result = personDb(method, segments, query, body);
            if (result instanceof StoredImage) {
                // an image is served as the bytes that were uploaded
                return new Reply(200, ((StoredImage) result).contentType, ((StoredImage) result).bytes);
            }
            return json(200, (JSONObject) result);
        } catch (DbError e) {
            return json(400, object("status_code", e.statusCode, "msg", e.getMessage()));
        }
    }

    // endregion

    // region detect and match

    private Reply detect(byte[] body) {
        JSONObject request = parseOrNull(body);
        BufferedImage image = request == null ? null : decodeImage(request.optString("image", null));
        if (image == null) {
            return json(400, object("code", CODE_BAD_REQUEST, "msg", "no readable image in the request"));
        }
        JSONObject params = request.optJSONObject("processParam");
        List<int[]> faces = faces(image);
        if (faces.isEmpty()) {
            return json(200, object("code", CODE_FACE_NOT_DETECTED, "msg", "face not detected", "tag", request.opt("tag")));
        }
        if (params != null && params.optBoolean("onlyCentralFace")) {
            int[] central = faces.get(0);
            for (int[] face : faces) {
                if (distanceToCentre(face, image) < distanceToCentre(central, image)) {
                    central = face;
                }
            }
            faces = List.of(central);
        }
        List<Object> detections = new ArrayList<>();
        for (int[] face : faces) {
            detections.add(object("roi", roi(face)));
        }
        return json(200, object("code", 0, "scenario", params == null ? null : params.opt("scenario"),
                "detections", detections, "tag", request.opt("tag")));
    }

    private Reply match(byte[] body) {
        JSONObject request = parseOrNull(body);
        JSONArray images = request == null ? null : request.optJSONArray("images");
        if (images == null) {
            return json(400, object("code", CODE_BAD_REQUEST, "msg", "no images in the request"));
        }
        boolean thumbnails = request.optBoolean("thumbnails");
        List<Object> detections = new ArrayList<>();
        Map<Integer, List<double[]>> facesByImage = new LinkedHashMap<>();
        for (int position = 0; position < images.length(); position++) {
            JSONObject imageJson = images.optJSONObject(position);
            if (imageJson == null) {
                continue;
            }
            int index = imageJson.optInt("index", position);
            String data = imageJson.optString("data");
            BufferedImage image = data.isEmpty() ? null : decodeImage(data);
            List<int[]> faces = image == null ? List.of() : faces(image);
            if (!faces.isEmpty() && !imageJson.optBoolean("detectAll")) {
                faces = List.of(largest(faces));
            }
            int status = image == null ? CODE_IMAGE_EMPTY : faces.isEmpty() ? CODE_FACE_NOT_DETECTED : 0;
            List<Object> facesJson = new ArrayList<>();
            List<double[]> signatures = new ArrayList<>();
            for (int i = 0; i < faces.size(); i++) {
                facesJson.add(object("faceIndex", i, "roi", roi(faces.get(i)),
                        "thumbnail", thumbnails ? jpegBase64(image, faces.get(i)) : null));
                signatures.add(signature(image, faces.get(i)));
            }
            facesByImage.put(index, signatures);
            detections.add(object("imageIndex", index, "status", status, "faces", status == 0 ? facesJson : null));
        }
        List<Object> results = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>(facesByImage.keySet());
        for (int a = 0; a < indexes.size(); a++) {
            for (int b = a + 1; b < indexes.size(); b++) {
                List<double[]> first = facesByImage.get(indexes.get(a));
                List<double[]> second = facesByImage.get(indexes.get(b));
                for (int i = 0; i < first.size(); i++) {
                    for (int j = 0; j < second.size(); j++) {
                        double similarity = similarity(first.get(i), second.get(j));
                        results.add(object("firstIndex", indexes.get(a), "firstFaceIndex", i,
                                "secondIndex", indexes.get(b), "secondFaceIndex", j,
                                "similarity", similarity, "score", similarity));
                    }
                }
            }
        }
        return json(200, object("code", 0, "detections", detections, "results", results, "tag", request.opt("tag")));
    }

    // endregion

    // region liveness

    private static final class Transaction {
        String id;
        String tag;
        String nonce;
        int numSteps;
        int[] targetSectors;
        Integer status;
    }

    private Reply livenessStart(byte[] body) {
        JSONObject request = parseOrNull(body);
        if (request == null) {
            return json(400, object("code", CODE_BAD_REQUEST, "msg", "request is not JSON"));
        }
        Transaction transaction = new Transaction();
        transaction.id = UUID.randomUUID().toString();
        String tag = request.optString("tag");
        transaction.tag = tag.isEmpty() ? UUID.randomUUID().toString() : tag;
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        transaction.nonce = hex(nonce);
        transaction.numSteps = numSteps;
        transaction.targetSectors = new int[numSteps];
        List<Object> targets = new ArrayList<>();
        for (int i = 0; i < numSteps; i++) {
            transaction.targetSectors[i] = random.nextInt(numSectors);
            targets.add(transaction.targetSectors[i]);
        }
        transactions.put(transaction.id, transaction);
        lastTransactionId = transaction.id;
        JSONObject config = object("numSectors", numSectors, "numSteps", numSteps,
                "targetSectors", targets, "nonce", transaction.nonce);
        return json(200, object("code", 0, "transactionId", transaction.id, "tag", transaction.tag, "config", config));
    }

    /**
     * Passed (status 0) only when the package's HMAC checks with the client key, it belongs to
     * this transaction's challenge and it says the session completed; otherwise status 1.
     */
    private Reply liveness(String transactionId, String clientKey, byte[] body) {
        Transaction transaction = transactionId == null ? null : transactions.get(transactionId);
        if (transaction == null) {
            return json(404, object("code", 404, "msg", "unknown transactionId " + transactionId));
        }
        String reason = null;
        int newline = body.length - 1;
        while (newline >= 0 && body[newline] != '\n') {
            newline--;
        }
        JSONObject facts = null;
        if (clientKey == null || newline < 0) {
            reason = "no client key or no signed package";
        } else {
            byte[] factsBytes = Arrays.copyOf(body, newline);
            String digest = new String(body, newline + 1, body.length - newline - 1, StandardCharsets.UTF_8).trim();
            if (!hmac(clientKey, factsBytes).equals(digest)) {
                reason = "package signature does not match the client key";
            } else {
                facts = parseOrNull(factsBytes);
            }
        }
        if (reason == null) {
            JSONArray targets = facts == null ? null : facts.optJSONArray("targetSectors");
            int[] sectors = targets == null ? null : new int[targets.length()];
            for (int i = 0; sectors != null && i < sectors.length; i++) {
                sectors[i] = targets.optInt(i);
            }
            if (facts == null || !transactionId.equals(facts.optString("transactionId")) || !transaction.nonce.equals(facts.optString("nonce"))
                    || !Arrays.equals(transaction.targetSectors, sectors)) {
                reason = "package is not from this transaction's session";
            } else if (!facts.optBoolean("completed") || facts.optBoolean("aborted")
                    || facts.optInt("stepsDone") < transaction.numSteps) {
                reason = "session did not complete";
            }
        }
        transaction.status = reason == null ? 0 : 1;
        return json(200, object("code", 0, "status", transaction.status, "transactionId", transactionId,
                "tag", transaction.tag, "msg", reason));
    }

    private Reply storeVideo(String key, String tag, byte[] body) {
        if (key == null || body.length == 0) {
            return json(400, object("code", CODE_BAD_REQUEST, "msg", "no transaction or no video"));
        }
        videos.put(key, body);
        return json(200, object("code", 0, "transactionId", key, "tag", tag, "size", body.length));
    }

    // endregion

    // region person database

    private static final class Person {
        String id;
        String name;
        Object metadata;
        Set<String> groups = new LinkedHashSet<>();
        final Map<String, StoredImage> images = new LinkedHashMap<>();
    }

    private static final class Group {
        String id;
        String name;
        Object metadata;
    }

    private static final class StoredImage {
        String id;
        String contentType;
        byte[] bytes;
        double[] signature;
    }

    private Object personDb(String method, List<String> s, Map<String, String> query, byte[] body) throws DbError {
        String route = method + " " + s.get(0) + (s.size() > 2 ? "/" + s.get(2) : "") + (s.size() > 3 ? "/*" : "") + (s.size() > 1 ? "#" + s.size() : "");
        switch (route) {
            case "POST persons": {
                JSONObject request = requestBody(body);
                Person person = new Person();
                person.id = UUID.randomUUID().toString();
                applyPerson(person, request, true);
                persons.put(person.id, person);
                return toJson(person);
            }
            case "GET persons#2":
                return toJson(person(s.get(1)));
            case "PUT persons#2": {
                Person person = person(s.get(1));
                applyPerson(person, requestBody(body), false);
                return toJson(person);
            }
            case "DELETE persons#2":
                persons.remove(person(s.get(1)).id);
                return object("id", s.get(1));
            case "GET persons/images#3":
                return page(new ArrayList<>(person(s.get(1)).images.values()), query);
            case "POST persons/images#3": {
                Person person = person(s.get(1));
                JSONObject image = requestBody(body).optJSONObject("image");
                StoredImage stored = storeImage(image == null ? null : image.optString("content", null));
                person.images.put(stored.id, stored);
                return toJson(stored);
            }
            case "GET persons/images/*#4":
                return image(person(s.get(1)), s.get(3));
            case "DELETE persons/images/*#4":
                person(s.get(1)).images.remove(image(person(s.get(1)), s.get(3)).id);
                return object("id", s.get(3));
            case "GET persons/groups#3": {
                List<Object> list = new ArrayList<>();
                for (String groupId : person(s.get(1)).groups) {
                    list.add(groups.get(groupId));
                }
                return page(list, query);
            }
            case "GET groups":
                return page(new ArrayList<>(groups.values()), query);
            case "POST groups": {
                JSONObject request = requestBody(body);
                Group group = new Group();
                group.id = UUID.randomUUID().toString();
                applyGroup(group, request, true);
                groups.put(group.id, group);
                return toJson(group);
            }
            case "GET groups#2":
                return toJson(group(s.get(1)));
            case "PUT groups#2": {
                Group group = group(s.get(1));
                applyGroup(group, requestBody(body), false);
                return toJson(group);
            }
            case "DELETE groups#2":
                groups.remove(group(s.get(1)).id);
                for (Person person : persons.values()) {
                    person.groups.remove(s.get(1));
                }
                return object("id", s.get(1));
            case "GET groups/persons#3": {
                String groupId = group(s.get(1)).id;
                List<Object> list = new ArrayList<>();
                for (Person person : persons.values()) {
                    if (person.groups.contains(groupId)) {
                        list.add(person);
                    }
                }
                return page(list, query);
            }
            case "PUT groups/persons#3": {
                String groupId = group(s.get(1)).id;
                JSONObject request = requestBody(body);
                List<Person> added = persons(request.optJSONArray("addItems"));
                List<Person> removed = persons(request.optJSONArray("removeItems"));
                added.forEach(person -> person.groups.add(groupId));
                removed.forEach(person -> person.groups.remove(groupId));
                return object("id", groupId, "added", added.size(), "removed", removed.size());
            }
            case "POST search":
                return search(requestBody(body));
            default:
                throw new DbError(404, "no route " + method + " /api/" + String.join("/", s));
        }
    }

    private JSONObject search(JSONObject request) throws DbError {
        JSONObject imageJson = request.optJSONObject("image");
        BufferedImage image = imageJson == null ? null : decodeImage(imageJson.optString("content", null));
        if (image == null) {
            throw new DbError(400, "no readable image in the request");
        }
        List<int[]> faces = faces(image);
        if (faces.isEmpty()) {
            throw new DbError(400, "face not detected");
        }
        if (!request.optBoolean("detectAll")) {
            faces = List.of(largest(faces));
        }
        JSONArray groupIds = request.optJSONArray("groupIds");
        Double threshold = request.isNull("threshold") ? null : request.optDouble("threshold");
        List<Object> found = new ArrayList<>();
        for (int[] face : faces) {
            double[] query = signature(image, face);
            List<JSONObject> matches = new ArrayList<>();
            for (Person person : persons.values()) {
                boolean inGroups = groupIds == null;
                for (int i = 0; !inGroups && i < groupIds.length(); i++) {
                    inGroups = person.groups.contains(groupIds.optString(i));
                }
                if (!inGroups) {
                    continue;
                }
                List<JSONObject> images = new ArrayList<>();
                for (StoredImage stored : person.images.values()) {
                    double similarity = similarity(query, stored.signature);
                    images.add(with(toJson(stored), "similarity", similarity, "distance", round(1 - similarity)));
                }
                images.sort((x, y) -> Double.compare(y.optDouble("similarity"), x.optDouble("similarity")));
                if (images.isEmpty() || threshold != null && images.get(0).optDouble("similarity") < threshold) {
                    continue;
                }
                matches.add(with(toJson(person), "images", images, "detection", object("roi", roi(face))));
            }
            matches.sort((x, y) -> Double.compare(best(y), best(x)));
            found.addAll(matches.subList(0, Math.min(matches.size(), request.optInt("limit", matches.size()))));
        }
        return object("code", 0, "persons", found);
    }

    private static double best(JSONObject match) {
        return match.optJSONArray("images").optJSONObject(0).optDouble("similarity");
    }

    private void applyPerson(Person person, JSONObject request, boolean create) throws DbError {
        String name = request.optString("name", null);
        if (create && name == null) {
            throw new DbError(400, "name is required");
        }
        JSONArray groupIds = request.optJSONArray("groups");
        if (groupIds != null) {
            Set<String> ids = new LinkedHashSet<>();
            for (int i = 0; i < groupIds.length(); i++) {
                ids.add(group(groupIds.optString(i)).id);
            }
            person.groups = ids;
        }
        if (name != null) {
            person.name = name;
        }
        if (request.has("metadata")) {
            person.metadata = request.opt("metadata");
        }
    }

    private void applyGroup(Group group, JSONObject request, boolean create) throws DbError {
        String name = request.optString("name", null);
        if (create && name == null) {
            throw new DbError(400, "name is required");
        }
        if (name != null) {
            group.name = name;
        }
        if (request.has("metadata")) {
            group.metadata = request.opt("metadata");
        }
    }

    private StoredImage storeImage(String base64) throws DbError {
        byte[] bytes = decodeBase64(base64);
        BufferedImage image = bytes == null ? null : readImage(bytes);
        if (image == null) {
            throw new DbError(400, "no readable image in the request");
        }
        List<int[]> faces = faces(image);
        if (faces.isEmpty()) {
            throw new DbError(400, "face not detected");
        }
        StoredImage stored = new StoredImage();
        stored.id = UUID.randomUUID().toString();
        stored.bytes = bytes;
        stored.contentType = contentType(bytes);
        stored.signature = signature(image, largest(faces));
        return stored;
    }

    private StoredImage image(Person person, String imageId) throws DbError {
        StoredImage image = person.images.get(imageId);
        if (image == null) {
            throw new DbError(404, "image " + imageId + " not found for person " + person.id);
        }
        return image;
    }

    private Person person(String id) throws DbError {
        Person person = persons.get(id);
        if (person == null) {
            throw new DbError(404, "person " + id + " not found");
        }
        return person;
    }

    private List<Person> persons(JSONArray ids) throws DbError {
        List<Person> result = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            result.add(person(ids.optString(i)));
        }
        return result;
    }

    private Group group(String id) throws DbError {
        Group group = groups.get(id);
        if (group == null) {
            throw new DbError(404, "group " + id + " not found");
        }
        return group;
    }

    private JSONObject requestBody(byte[] body) throws DbError {
        JSONObject request = parseOrNull(body);
        if (request == null) {
            throw new DbError(400, "request body is not a JSON object");
        }
        return request;
    }

    /**
     * Pages are 1-based; without page and size every item is on page 1.
     */
    private JSONObject page(List<?> items, Map<String, String> query) throws DbError {
        int page, size;
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            size = query.containsKey("size") ? Integer.parseInt(query.get("size")) : Math.max(1, items.size());
        } catch (NumberFormatException e) {
            throw new DbError(400, "page and size must be numbers");
        }
        if (page < 1 || size < 1) {
            throw new DbError(400, "page and size must be at least 1");
        }
        List<Object> pageItems = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            Object item = items.get(i);
            pageItems.add(item instanceof Person ? toJson((Person) item)
                    : item instanceof Group ? toJson((Group) item) : toJson((StoredImage) item));
        }
        return object("items", pageItems, "page", page, "totalPages", Math.max(1, (items.size() + size - 1) / size));
    }

    private static JSONObject toJson(Person person) {
        return object("id", person.id, "name", person.name, "metadata", person.metadata,
                "groups", new ArrayList<>(person.groups));
    }

    private static JSONObject toJson(Group group) {
        return object("id", group.id, "name", group.name, "metadata", group.metadata);
    }

    private static JSONObject toJson(StoredImage image) {
        return object("id", image.id);
    }

    // endregion

    // region images

    private static JSONObject parseOrNull(byte[] body) {
        try {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static byte[] decodeBase64(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static BufferedImage decodeImage(String base64) {
        byte[] bytes = decodeBase64(base64);
        return bytes == null ? null : readImage(bytes);
    }

    private static BufferedImage readImage(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    private static String contentType(byte[] bytes) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            return readers.hasNext() ? readers.next().getOriginatingProvider().getMIMETypes()[0] : "application/octet-stream";
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    /**
     * Boxes [x, y, width, height] of the regions that differ from the border colour, left to
     * right. Regions are split by runs of empty columns and must cover 1% of the image.
     */
    static List<int[]> faces(BufferedImage image) {
        int width = image.getWidth(), height = image.getHeight();
        long r = 0, g = 0, b = 0;
        int borderCount = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 || x == 0 || y == height - 1 || x == width - 1) {
                    int rgb = image.getRGB(x, y);
                    r += (rgb >> 16) & 0xFF;
                    g += (rgb >> 8) & 0xFF;
                    b += rgb & 0xFF;
                    borderCount++;
                } else if (y != 0 && y != height - 1) {
                    x = width - 2;
                }
            }
        }
        double br = (double) r / borderCount, bg = (double) g / borderCount, bb = (double) b / borderCount;
        int step = Math.max(1, Math.min(width, height) / 256);
        int columns = (width + step - 1) / step;
        int[] hits = new int[columns], top = new int[columns], bottom = new int[columns];
        int samples = 0;
        for (int x = 0, c = 0; x < width; x += step, c++) {
            top[c] = Integer.MAX_VALUE;
            for (int y = 0; y < height; y += step) {
                int rgb = image.getRGB(x, y);
                samples++;
                double diff = Math.max(Math.abs(((rgb >> 16) & 0xFF) - br),
                        Math.max(Math.abs(((rgb >> 8) & 0xFF) - bg), Math.abs((rgb & 0xFF) - bb)));
                if (diff > 40) {
                    hits[c]++;
                    top[c] = Math.min(top[c], y);
                    bottom[c] = Math.max(bottom[c], y);
                }
            }
        }
        int minHits = (int) Math.ceil(samples * 0.01);
        int gap = Math.max(1, columns / 30);
        List<int[]> faces = new ArrayList<>();
        int c = 0;
        while (c < columns) {
            if (hits[c] == 0) {
                c++;
                continue;
            }
            int first = c, last = c, empty = 0, runHits = 0, minY = Integer.MAX_VALUE, maxY = 0;
            for (; c < columns && empty < gap; c++) {
                if (hits[c] == 0) {
                    empty++;
                    continue;
                }
                empty = 0;
                last = c;
                runHits += hits[c];
                minY = Math.min(minY, top[c]);
                maxY = Math.max(maxY, bottom[c]);
            }
            if (runHits >= minHits) {
                int x0 = first * step, x1 = Math.min(width, (last + 1) * step);
                faces.add(new int[]{x0, minY, x1 - x0, Math.min(height, maxY + step) - minY});
            }
        }
        return faces;
    }

    private static int[] largest(List<int[]> faces) {
        int[] largest = faces.get(0);
        for (int[] face : faces) {
            if (face[2] * face[3] > largest[2] * largest[3]) {
                largest = face;
            }
        }
        return largest;
    }

    private static double distanceToCentre(int[] face, BufferedImage image) {
        return Math.hypot(face[0] + face[2] / 2.0 - image.getWidth() / 2.0, face[1] + face[3] / 2.0 - image.getHeight() / 2.0);
    }

    private static List<Object> roi(int[] face) {
        return List.of(face[0], face[1], face[2], face[3]);
    }

    /**
     * The face region scaled to 16x16 grey by averaging, as deviations from its mean over its
     * standard deviation; the last two entries keep the mean and the deviation.
     */
    static double[] signature(BufferedImage image, int[] face) {
        double[] cells = new double[256];
        int[] counts = new int[256];
        for (int y = face[1]; y < face[1] + face[3]; y++) {
            for (int x = face[0]; x < face[0] + face[2]; x++) {
                int rgb = image.getRGB(x, y);
                int cell = (y - face[1]) * 16 / face[3] * 16 + (x - face[0]) * 16 / face[2];
                cells[cell] += 0.299 * ((rgb >> 16) & 0xFF) + 0.587 * ((rgb >> 8) & 0xFF) + 0.114 * (rgb & 0xFF);
                counts[cell]++;
            }
        }
        double mean = 0;
        for (int i = 0; i < 256; i++) {
            cells[i] = counts[i] == 0 ? 0 : cells[i] / counts[i];
            mean += cells[i] / 256;
        }
        double variance = 0;
        for (int i = 0; i < 256; i++) {
            variance += (cells[i] - mean) * (cells[i] - mean) / 256;
        }
        double deviation = Math.sqrt(variance);
        double[] signature = Arrays.copyOf(cells, 258);
        for (int i = 0; i < 256; i++) {
            signature[i] = deviation == 0 ? 0 : (cells[i] - mean) / deviation;
        }
        signature[256] = mean;
        signature[257] = deviation;
        return signature;
    }

    /**
     * The correlation of two signatures, below 0 counted as 0; two flat regions compare by their
     * mean grey.
     */
    static double similarity(double[] a, double[] b) {
        if (a[257] == 0 || b[257] == 0) {
            return a[257] == 0 && b[257] == 0 ? round(1 - Math.abs(a[256] - b[256]) / 255) : 0;
        }
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += a[i] * b[i];
        }
        return round(Math.max(0, Math.min(1, sum / 256)));
    }

    private static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    private static String jpegBase64(BufferedImage image, int[] box) {
        BufferedImage rgb = new BufferedImage(box[2], box[3], BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = rgb.createGraphics();
        graphics.drawImage(image, 0, 0, box[2], box[3], box[0], box[1], box[0] + box[2], box[1] + box[3], null);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    // endregion
}
