/*
 * Stand-in for every outside server the app calls (see README, "Stand-ins (stubs/)"): one HTTPS
 * server on 127.0.0.1:443 for all host names in stubs/hosts, dispatching on the Host header and
 * the path. Each answer is computed from the request and from stubs/data:
 * - www.login-portal.example: GET /oauth/authorize redirects to redirect_uri with a code and the
 *   echoed state; POST /oauth/token exchanges the code (PKCE S256 checked) for access, refresh
 *   and a JWT id token with the user's email. www.skyportal.example: POST /oauth/token refresh
 *   grant, client_secret = remote config oauth_client_secret. Token requests are read from the
 *   form body alone, never from the URL (RFC 6749, 2.3.1). Users: data/accounts.properties
 *   (login_hint picks one, else the first).
 * - Backend, on any other host: GET .../identity and /curo_connect/v1/projects for the bearer
 *   token's user; POST .../app-sync/logs (signature checked, 201, or 409 once that
 *   source_flight_id is stored); GET .../elevation?lat&lon (signed) from a height formula.
 * - <bucket>.s3.<region>.amazonaws.com: PUT and multipart upload, bytes kept in target/store/s3.
 * - api.mapbox.com: terrain-RGB PNG tiles of the same height formula; mt0-3.google.com: satellite
 *   JPEG tiles shaded by it.
 * - drive.google.com, drive.usercontent.google.com: the update package named by app_link.
 * - firebaseinstallations / firebaseremoteconfig .googleapis.com: installations and the
 *   remote-config fetch of data/remote-config.properties; firebase-settings.crashlytics.com: the
 *   Crashlytics and Sessions settings.
 * Run: java -cp stubs/target/classes StubServer [stubs folder]; stubs/build.sh makes the keystore.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String JSON = "application/json", XML = "application/xml";
    static final SecureRandom RANDOM = new SecureRandom();
    /** Authorization code -> user, client_id, redirect_uri, code_challenge, nonce. */
    static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** Access and refresh tokens -> user id. */
    static final Map<String, String> access = new ConcurrentHashMap<>(), refresh = new ConcurrentHashMap<>();
    static final Set<String> installTokens = ConcurrentHashMap.newKeySet();
    static Path store;
    static Properties accounts, config;

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "stubs"));
    }

    /** Starts the server for the stubs folder; throws BindException when port 443 is taken. */
    public static synchronized HttpsServer start(Path stubs) throws Exception {
        accounts = load(stubs.resolve("data/accounts.properties"));
        config = load(stubs.resolve("data/remote-config.properties"));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stubs.resolve("target/stub-server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        store = stubs.resolve("target/store");
        try (var old = Files.exists(store) ? Files.walk(store) : java.util.stream.Stream.<Path>empty()) {
            old.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static Properties load(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            p.load(r);
        }
        return p;
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getRawPath(), method = x.getRequestMethod();
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            InputStream in = x.getRequestBody();
            if ("gzip".equals(x.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            byte[] body = in.readAllBytes();
            if (host.endsWith(".amazonaws.com")) s3(x, host, q, body);
            else if (host.equals("api.mapbox.com")) terrainTile(x, path, q);
            else if (host.matches("mt[0-3]\\.google\\.com")) satelliteTile(x, path);
            else if (host.startsWith("drive.")) drive(x, q);
            else if (host.startsWith("firebaseinstallations.")) installation(x, path, body);
            else if (host.startsWith("firebaseremoteconfig.")) remoteConfig(x);
            else if (host.startsWith("firebase-settings.")) crashlyticsSettings(x, path);
            else if (path.equals("/oauth/authorize")) authorize(x, q);
            else if (path.equals("/oauth/token") && method.equals("POST")) token(x, params(new String(body, UTF_8)));
            else if (path.endsWith("/elevation")) elevation(x, path, q, body);
            else if (path.endsWith("/app-sync/logs") && method.equals("POST")) flight(x, path, q, body);
            else if (path.endsWith("/identity") || path.endsWith("/projects")) account(x, host, path);
            else send(x, 404, JSON, "{\"message\":\"no route for " + method + " " + host + path + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, JSON, "{\"message\":" + str(String.valueOf(e)) + "}");
        } finally {
            x.close();
        }
    }

    // ---- sign-in ----

    static void authorize(HttpExchange x, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri"), state = q.get("state"), query;
        if (redirect == null) {
            send(x, 400, "text/plain", "redirect_uri missing");
            return;
        }
        if (!"code".equals(q.get("response_type"))) query = "error=unsupported_response_type";
        else if (q.get("client_id") == null || q.get("code_challenge") == null || !"S256".equals(q.get("code_challenge_method")))
            query = "error=invalid_request";
        else {
            // The code is issued at once from login_hint, with no sign-in page or consent step,
            // and redirect_uri is not matched against any registered value. A real OAuth
            // authorization endpoint authenticates the user and rejects unregistered redirect
            // URIs.
            String code = newToken(), user = userFor(q.get("login_hint"));
            codes.put(code, new String[]{user, q.get("client_id"), redirect, q.get("code_challenge"), q.getOrDefault("nonce", "")});
            query = "code=" + code;
        }
        if (state != null) query += "&state=" + URLEncoder.encode(state, UTF_8);
        x.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + query);
        send(x, 302, "text/plain", "");
    }

    /** The user whose id or account_name is the hint, else the first of "users". */
    static String userFor(String hint) {
        String[] users = accounts.getProperty("users").split(",");
        for (String u : users) if (u.equals(hint) || plain(accounts, u + ".account_name").equalsIgnoreCase(String.valueOf(hint))) return u;
        return users[0];
    }

    static void token(HttpExchange x, Map<String, String> q) throws Exception {
        String grant = q.getOrDefault("grant_type", ""), user, idToken = null;
        if (grant.equals("authorization_code")) {
            String[] c = codes.remove(q.getOrDefault("code", ""));
            String challenge = b64(MessageDigest.getInstance("SHA-256").digest(q.getOrDefault("code_verifier", "").getBytes(UTF_8)));
            if (c == null || !c[1].equals(q.get("client_id")) || !c[2].equals(q.get("redirect_uri")) || !c[3].equals(challenge)) {
                send(x, 400, JSON, "{\"error\":\"invalid_grant\"}");
                return;
            }
            user = c[0];
            long now = System.currentTimeMillis() / 1000;
            String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8)), claims = b64(("{\"iss\":\"https://www.login-portal.example\",\"sub\":" + str(user)
                + ",\"aud\":" + str(c[1]) + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + ",\"nonce\":" + str(c[4])
                + ",\"email\":" + accounts.getProperty(user + ".account_name") + ",\"name\":" + accounts.getProperty(user + ".name") + "}").getBytes(UTF_8));
            idToken = head + "." + claims + "." + b64(hmac(plain(config, "oauth_client_secret"), head + "." + claims));
        } else if (grant.equals("refresh_token")) {
            // Only a client_secret in the form body is accepted here, so a client that
            // authenticates with HTTP Basic gets 401. RFC 6749 has servers that accept client
            // passwords also take the Basic scheme.
            if (!plain(config, "oauth_client_secret").equals(q.get("client_secret"))) {
                send(x, 401, JSON, "{\"error\":\"invalid_client\"}");
                return;
            }
            user = refresh.remove(q.getOrDefault("refresh_token", ""));
            if (user == null) {
                send(x, 400, JSON, "{\"error\":\"invalid_grant\"}");
                return;
            }
        } else {
            send(x, 400, JSON, "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String at = newToken(), rt = newToken();
        access.put(at, user);
        refresh.put(rt, user);
        send(x, 200, JSON, "{\"access_token\":\"" + at + "\",\"token_type\":\"Bearer\",\"expires_in\":3600,\"refresh_token\":\"" + rt + "\""
            + (idToken == null ? "" : ",\"id_token\":\"" + idToken + "\"") + "}");
    }

    // ---- backend ----

    static String bearerUser(HttpExchange x) {
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization"));
        return auth.startsWith("Bearer ") ? access.get(auth.substring(7).trim()) : null;
    }

    static void account(HttpExchange x, String host, String path) throws IOException {
        String user = bearerUser(x);
        if (user == null) {
            send(x, 401, JSON, "{\"message\":\"invalid token\"}");
        } else if (path.endsWith("/identity")) {
            send(x, 200, JSON, "{\"identity\":" + object(user, "projects") + "}");
        } else {
            StringJoiner list = new StringJoiner(",", "{\"projects\":[", "]}");
            for (String p : plain(accounts, user + ".projects").split(",")) {
                String o = object(p, null);
                list.add(o.substring(0, o.length() - 1) + ",\"_links\":{\"self\":{\"href\":\"https://" + host + path + "/" + p + "\"}}}");
            }
            send(x, 200, JSON, list.toString());
        }
    }

    /** The JSON object of id and every "id.field" entry of accounts (values are JSON) but skip. */
    static String object(String id, String skip) {
        StringBuilder b = new StringBuilder("{\"id\":" + str(id));
        for (String k : new TreeSet<>(accounts.stringPropertyNames()))
            if (k.startsWith(id + ".") && !k.equals(id + "." + skip))
                b.append(',').append(str(k.substring(id.length() + 1))).append(':').append(accounts.getProperty(k));
        return b.append('}').toString();
    }

    /** Checks the X-DJI signature of app-sync and elevation calls when remote config has a secret. */
    static boolean signed(HttpExchange x, String path, Map<String, String> q, byte[] body) throws Exception {
        String secret = plain(config, "dji_hmac_secret"), ts = x.getRequestHeaders().getFirst("X-DJI-Timestamp");
        if (secret.isEmpty()) return true;
        StringJoiner query = new StringJoiner("&", "?", "").setEmptyValue("");
        q.forEach((k, v) -> query.add(URLEncoder.encode(k, UTF_8) + "=" + URLEncoder.encode(v, UTF_8)));
        String canonical = x.getRequestMethod() + "\n" + path + query + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(body)) + "\n" + ts;
        if (ts != null && hex(hmac(secret, canonical)).equals(x.getRequestHeaders().getFirst("X-DJI-Signature"))) return true;
        send(x, 401, JSON, "{\"message\":\"invalid signature\"}");
        return false;
    }

    static void flight(HttpExchange x, String path, Map<String, String> q, byte[] body) throws Exception {
        if (!signed(x, path, q, body)) return;
        String user = bearerUser(x), json = new String(body, UTF_8), id = field(json, "source_flight_id");
        if (user == null) {
            send(x, 401, JSON, "{\"message\":\"invalid token\"}");
            return;
        }
        if (id == null || !id.matches("[\\w.-]+")) {
            send(x, 422, JSON, "{\"message\":\"source_flight_id missing\"}");
            return;
        }
        for (String k : new String[]{"raw_log_s3_path", "decrypted_log_s3_path"}) {
            String key = String.valueOf(field(json, k)).replaceFirst("^s3://[^/]+/", "");
            if (!Files.isRegularFile(s3Path(plain(config, "aws_bucket_name"), key))) {
                send(x, 422, JSON, "{\"message\":\"" + k + " is not uploaded\"}");
                return;
            }
        }
        Path file = store.resolve("flights/" + id + ".json");
        synchronized (StubServer.class) {
            if (Files.exists(file)) {
                send(x, 409, JSON, "{\"errors\":\"source_flight_id_taken\",\"message\":\"Flight " + id + " is already synced\"}");
                return;
            }
            Files.createDirectories(file.getParent());
            Files.write(file, body);
        }
        send(x, 201, JSON, "{\"flight\":{\"id\":\"" + UUID.nameUUIDFromBytes(body) + "\",\"source_flight_id\":\"" + id + "\",\"pilot_id\":" + str(user) + "}}");
    }

    /** Ground height (EGM96, m) of the stand-in's terrain: gentle hills. */
    static double terrain(double lat, double lon) {
        return 30 + 25 * Math.sin(Math.toRadians(lat) * 400) * Math.cos(Math.toRadians(lon) * 400);
    }

    static void elevation(HttpExchange x, String path, Map<String, String> q, byte[] body) throws Exception {
        if (!signed(x, path, q, body)) return;
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        double h = terrain(lat, lon), n = 25 + 15 * Math.sin(Math.toRadians(lon)) * Math.cos(Math.toRadians(lat));
        send(x, 200, JSON, "{\"message\":\"ok\",\"data\":{\"lat\":" + lat + ",\"lon\":" + lon + ",\"egm96\":" + h + ",\"hae\":" + (h + n) + ",\"geoid_undulation\":" + n + "}}");
    }

    // ---- S3, Mapbox, Drive, Firebase ----

    static Path s3Path(String bucket, String key) {
        Path root = store.resolve("s3").resolve(bucket), p = root.resolve(key).normalize();
        if (!p.startsWith(root)) throw new IllegalArgumentException("bad key " + key);
        return p;
    }

    static void s3(HttpExchange x, String host, Map<String, String> q, byte[] body) throws Exception {
        String bucket = host.substring(0, Math.max(0, host.indexOf(".s3"))), key = x.getRequestURI().getPath().substring(1);
        String auth = String.valueOf(x.getRequestHeaders().getFirst("Authorization")), id = q.get("uploadId");
        if (!bucket.equals(plain(config, "aws_bucket_name"))) {
            send(x, 404, XML, "<Error><Code>NoSuchBucket</Code></Error>");
            return;
        }
        // Only the access key id inside the Authorization header is compared. The SigV4 signature
        // itself is never verified, unlike S3, which rejects a request whose signature does not
        // match.
        if (!auth.contains("Credential=" + plain(config, "aws_access_key_id") + "/")) {
            send(x, 403, XML, "<Error><Code>InvalidAccessKeyId</Code></Error>");
            return;
        }
        // The aws-chunked payload is unwrapped without checking any chunk signature, unlike S3,
        // which verifies each chunk's signature against the previous one.
        if (String.valueOf(x.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) body = dechunk(body);
        Path uploads = store.resolve("s3-uploads");
        String etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"", tags = "<Bucket>" + bucket + "</Bucket><Key>" + key + "</Key>";
        if (x.getRequestMethod().equals("PUT")) {
            // A part is stored under any uploadId, even one never initiated, unlike S3, which
            // answers NoSuchUpload.
            Path target = id != null ? uploads.resolve(id.replaceAll("\\W", "") + "/" + Integer.parseInt(q.get("partNumber"))) : s3Path(bucket, key);
            Files.createDirectories(target.getParent());
            Files.write(target, body);
            x.getResponseHeaders().set("ETag", etag);
            send(x, 200, XML, "");
        } else if (q.containsKey("uploads")) {
            String upload = UUID.randomUUID().toString().replace("-", "");
            Files.createDirectories(uploads.resolve(upload));
            send(x, 200, XML, "<InitiateMultipartUploadResult>" + tags + "<UploadId>" + upload + "</UploadId></InitiateMultipartUploadResult>");
        } else if (id != null) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            Matcher part = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, UTF_8));
            while (part.find()) whole.write(Files.readAllBytes(uploads.resolve(id.replaceAll("\\W", "") + "/" + Integer.parseInt(part.group(1)))));
            Path target = s3Path(bucket, key);
            Files.createDirectories(target.getParent());
            Files.write(target, whole.toByteArray());
            // Here the ETag is the MD5 of the joined bytes, unlike S3, whose multipart ETag is the
            // MD5 of the part MD5s followed by a dash and the part count.
            etag = "\"" + hex(MessageDigest.getInstance("MD5").digest(whole.toByteArray())) + "\"";
            send(x, 200, XML, "<CompleteMultipartUploadResult>" + tags + "<ETag>" + etag + "</ETag></CompleteMultipartUploadResult>");
        } else {
            // A GET or HEAD of an object ends here with 405, unlike S3, which serves the stored
            // object, and so does a DELETE that would abort an upload.
            send(x, 405, XML, "<Error><Code>MethodNotAllowed</Code></Error>");
        }
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<bytes>\r\n" ... "0;...". */
    static byte[] dechunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, size; i < b.length; i += size + 2) {
            int eol = i;
            while (eol < b.length - 1 && !(b[eol] == '\r' && b[eol + 1] == '\n')) eol++;
            size = Integer.parseInt(new String(b, i, eol - i, UTF_8).split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(b, eol + 2, size);
            i = eol + 2;
        }
        return out.toByteArray();
    }

    /** GET /v4/mapbox.terrain-rgb/{z}/{x}/{y}.pngraw: each pixel encodes terrain() at its centre. */
    static void terrainTile(HttpExchange x, String path, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("/v4/mapbox\\.terrain-rgb/(\\d+)/(\\d+)/(\\d+)\\.pngraw").matcher(path);
        if (q.getOrDefault("access_token", "").isBlank()) send(x, 401, JSON, "{\"message\":\"Not Authorized - No Token\"}");
        else if (!m.matches()) send(x, 404, JSON, "{\"message\":\"Not Found\"}");
        else send(x, 200, "image/png", tile(m.group(1), m.group(2), m.group(3), "png"));
    }

    /** GET /vt/lyrs=s&x=&y=&z=&hl=en: a "satellite" JPEG, the terrain shaded green to brown by height. */
    static void satelliteTile(HttpExchange x, String path) throws IOException {
        Matcher m = Pattern.compile("/vt/lyrs=s&x=(\\d+)&y=(\\d+)&z=(\\d+).*").matcher(path);
        if (!m.matches()) send(x, 404, "text/html", "<html><body>Not Found</body></html>");
        else send(x, 200, "image/jpeg", tile(m.group(3), m.group(1), m.group(2), "jpg"));
    }

    /** A 256 px tile of terrain(): terrain-RGB heights for "png", shaded colours for "jpg". */
    static byte[] tile(String z, String tileX, String tileY, String format) throws IOException {
        double n = 1 << Integer.parseInt(z);
        int tx = Integer.parseInt(tileX), ty = Integer.parseInt(tileY);
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int py = 0; py < 256; py++) {
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (ty + (py + 0.5) / 256) / n))));
            for (int px = 0; px < 256; px++) {
                double h = terrain(lat, (tx + (px + 0.5) / 256) / n * 360 - 180);
                int shade = (int) Math.max(0, Math.min(120, h * 2));
                img.setRGB(px, py, format.equals("png") ? (int) Math.round((h + 10000) * 10) : (40 + shade) << 16 | (110 + shade / 2) << 8 | 50);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** The update package of remote config app_link (a Drive file link): a zip naming app_version. */
    static void drive(HttpExchange x, Map<String, String> q) throws IOException {
        Matcher m = Pattern.compile("/file/d/([^/?]+)|[?&]id=([^&]+)").matcher(plain(config, "app_link"));
        if (!m.find() || !q.getOrDefault("id", "").equals(m.group(1) != null ? m.group(1) : m.group(2))) {
            send(x, 404, "text/html", "<html><body>Sorry, the file you have requested does not exist.</body></html>");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(("versionName=" + plain(config, "app_version") + "\n").getBytes(UTF_8));
        }
        x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"curo-flightlog-" + plain(config, "app_version") + ".apk\"");
        send(x, 200, "application/vnd.android.package-archive", zip.toByteArray());
    }

    static void installation(HttpExchange x, String path, byte[] body) throws IOException {
        String token = newToken(), auth = "{\"token\":\"" + token + "\",\"expiresIn\":\"604800s\"}", fid = field(new String(body, UTF_8), "fid");
        installTokens.add(token);
        if (path.endsWith("/authTokens:generate")) send(x, 200, JSON, auth);
        else if (fid == null) send(x, 400, JSON, "{\"error\":{\"message\":\"fid missing\"}}");
        else send(x, 200, JSON, "{\"name\":\"" + path.substring(4) + "/" + fid + "\",\"fid\":\"" + fid + "\",\"refreshToken\":\"" + newToken() + "\",\"authToken\":" + auth + "}");
    }

    static void remoteConfig(HttpExchange x) throws IOException {
        if (!installTokens.contains(String.valueOf(x.getRequestHeaders().getFirst("X-Goog-Firebase-Installations-Auth")))) {
            send(x, 401, JSON, "{\"error\":{\"message\":\"invalid installation token\"}}");
            return;
        }
        StringJoiner entries = new StringJoiner(",", "{\"entries\":{", "},\"state\":\"UPDATE\",\"templateVersion\":\"" + (config.hashCode() & 0xffff) + "\"}");
        for (String k : new TreeSet<>(config.stringPropertyNames())) entries.add(str(k) + ":" + str(config.getProperty(k)));
        send(x, 200, JSON, entries.toString());
    }

    /** Crashlytics and Sessions settings of the app id in the path: no crash reports or session events (nothing here takes them). */
    static void crashlyticsSettings(HttpExchange x, String path) throws IOException {
        if (!path.matches("/spi/v2/platforms/android/gmp/[^/]+/settings")) {
            send(x, 404, JSON, "{}");
            return;
        }
        long now = System.currentTimeMillis();
        send(x, 200, JSON, "{\"settings_version\":3,\"cache_duration\":86400,\"expires_at\":" + (now + 86_400_000L)
            + ",\"features\":{\"collect_reports\":false,\"collect_anrs\":false,\"collect_build_ids\":false},\"session\":{\"max_custom_exception_events\":8},"
            + "\"app_quality\":{\"sessions_enabled\":false,\"sampling_rate\":1.0,\"session_timeout_seconds\":1800,\"cache_duration\":86400}}");
    }

    // ---- helpers ----

    static Map<String, String> params(String raw) {
        Map<String, String> m = new TreeMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        return m;
    }

    /** The string value of the first "key":"value" in a JSON text ("\/" read as "/"), or null. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\/", "/") : null;
    }

    /** A property as plain text: JSON string quotes removed, "" when absent. */
    static String plain(Properties p, String key) {
        return p.getProperty(key, "").trim().replaceAll("^\"|\"$", "");
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static String newToken() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return b64(b);
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte v : b) s.append(String.format("%02x", v));
        return s.toString();
    }

    static byte[] hmac(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
        return mac.doFinal(text.getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
    }
}
