/*
 * Runs an HTTP service on loopback whose handlers run on a cached thread pool and share concurrent
 * maps. addApp fills the secrets, and addApk fills both the APK lists and the MD5-to-file map that
 * downloads read from. A version check that builds a patch adds that patch to the same file map,
 * so its apk_url resolves. getReports and getFileRequests return copies taken under the lists'
 * locks.
 */
package cn.dradaria.upgrade.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the upgrade SDK's update server (outside, not available), on com.sun.net.httpserver
 * at 127.0.0.1 on an ephemeral port. Point the SDK at it with the system property
 * "upgrade.server" = {@link #start()}'s URL.
 * <ul>
 * <li>service/get_version.do: finds the app secret by auth_token_id, decrypts "data" (AES/CBC,
 * key MD5(secret), IV MD5(app key)), compares version_code with the newest APK held for the
 * unique_key and answers the encrypted JSON VersionDataParser reads. When the request's check_sum
 * is the MD5 of an older APK it holds, it offers a bsdiff patch from that APK (made with jbsdiff)
 * instead of the full APK.</li>
 * <li>files/&lt;md5&gt;: the APK or patch, Content-Type application/ausp, a Range "bytes=N-"
 * answered with 206.</li>
 * <li>service/upgrade_report.do: decrypts and records the report, answers code 0.</li>
 * </ul>
 * A request it cannot decrypt gets status 600; while busy every service answers 599.
 */
public class UpgradeServer {
    private static final String FILE_CONTENT_TYPE = "application/ausp";

    private final Map<String, String> mSecrets = new ConcurrentHashMap<>();
    private final Map<String, List<Apk>> mApks = new ConcurrentHashMap<>();
    private final Map<String, File> mFiles = new ConcurrentHashMap<>();
    private final List<JSONObject> mReports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mFileRequests = Collections.synchronizedList(new ArrayList<>());
    private final File mPatchDir;
    private volatile boolean mBusy;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    private static class Apk {
        String packageName;
        int versionCode;
        String versionName;
        File file;
        String md5;
        Date added;
    }

    /**
     * @param patchDir where the patches it makes are kept
     */
    public UpgradeServer(File patchDir) {
        mPatchDir = patchDir;
    }

    /** Registers an app: its key (sent as auth_token_id) and secret. */
    public void addApp(String appKey, String secret) {
        mSecrets.put(appKey, secret);
    }

    /** Holds an APK of the app with this unique_key. */
    public void addApk(String uniqueKey, String packageName, int versionCode, String versionName,
            File file) throws IOException {
        Apk apk = new Apk();
        apk.packageName = packageName;
        apk.versionCode = versionCode;
        apk.versionName = versionName;
        apk.file = file;
        apk.md5 = md5(Files.readAllBytes(file.toPath()));
        apk.added = new Date(file.lastModified());
        mApks.computeIfAbsent(uniqueKey, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(apk);
        mFiles.put(apk.md5, file);
    }

    /** While busy every service answers status 599. */
    public void setBusy(boolean busy) {
        mBusy = busy;
    }

    /** The decrypted reports received, in order. */
    public List<JSONObject> getReports() {
        synchronized (mReports) {
            return new ArrayList<>(mReports);
        }
    }

    /** The file requests received, as "files/&lt;md5&gt; Range:&lt;header or none&gt;". */
    public List<String> getFileRequests() {
        synchronized (mFileRequests) {
            return new ArrayList<>(mFileRequests);
        }
    }

    /** Starts serving and returns the base URL, e.g. "http://127.0.0.1:40123/". */
    public String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/service/get_version.do", this::handleGetVersion);
        mServer.createContext("/service/upgrade_report.do", this::handleReport);
        mServer.createContext("/files/", this::handleFile);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
        }
    }

    private void handleGetVersion(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange);
            if (mBusy) {
                send(exchange, 599, "server busy");
                return;
            }
            String appKey = form.get("auth_token_id");
            JSONObject request = decrypt(form);
            if (request == null) {
                send(exchange, 600, "cannot decrypt request");
                return;
            }
            JSONObject answer = versionAnswer(request);
            send(exchange, 200, encrypt(answer.toString(), mSecrets.get(appKey), appKey));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private JSONObject versionAnswer(JSONObject request) throws Exception {
        String uniqueKey = request.optString("unique_key");
        if (uniqueKey.isEmpty()) {
            return error(2001, "unique_key is empty");
        }
        if (!request.has("version_code")) {
            return error(2002, "version_code is empty");
        }
        int versionCode = request.getInt("version_code");
        List<Apk> apks = mApks.get(uniqueKey);
        if (apks == null || apks.isEmpty()) {
            return error(2004, "no upgrade for unique_key " + uniqueKey);
        }
        Apk newest = null;
        Apk installed = null;
        synchronized (apks) {
            for (Apk apk : apks) {
                if (newest == null || apk.versionCode > newest.versionCode) {
                    newest = apk;
                }
                if (apk.md5.equalsIgnoreCase(request.optString("check_sum"))) {
                    installed = apk;
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("update", newest.versionCode > versionCode);
        if (newest.versionCode > versionCode) {
            File served = newest.file;
            String md5Served = newest.md5;
            if (installed != null && installed.versionCode < newest.versionCode) {
                served = patch(installed, newest);
                md5Served = md5(Files.readAllBytes(served.toPath()));
                mFiles.put(md5Served, served);
                data.put("check_sum_patch", md5Served);
            }
            data.put("apk_url", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/"
                    + md5Served);
            data.put("file_size", served.length());
            data.put("check_sum_new", newest.md5);
            data.put("version", newest.versionName);
            data.put("from_version_code", versionCode);
            data.put("to_version_code", newest.versionCode);
            data.put("package_name", newest.packageName);
            data.put("upgrade_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(newest.added));
            data.put("is_force", false);
            data.put("silent_flag", 0);
        }
        return new JSONObject().put("code", 0).put("message", "success").put("data", data);
    }

    private File patch(Apk from, Apk to) throws Exception {
        File patch = new File(mPatchDir, from.md5 + "-" + to.md5 + ".patch");
        if (!patch.exists()) {
            mPatchDir.mkdirs();
            try (OutputStream os = new FileOutputStream(patch)) {
                Diff.diff(Files.readAllBytes(from.file.toPath()), Files.readAllBytes(to.file.toPath()),
                        os);
            }
        }
        return patch;
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = readForm(exchange);
            if (mBusy) {
                send(exchange, 599, "server busy");
                return;
            }
            String appKey = form.get("auth_token_id");
            JSONObject report = decrypt(form);
            if (report == null) {
                send(exchange, 600, "cannot decrypt request");
                return;
            }
            mReports.add(report);
            send(exchange, 200, encrypt(new JSONObject().put("code", 0).put("message", "success")
                    .toString(), mSecrets.get(appKey), appKey));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        mFileRequests.add("files/" + name + " Range:" + (range == null ? "none" : range));
        File file = mFiles.get(name);
        if (file == null || !file.exists()) {
            send(exchange, 404, "no such file");
            return;
        }
        long length = file.length();
        long start = 0;
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring("bytes=".length()).split("-")[0].trim();
            start = Long.parseLong(first);
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "range not satisfiable");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range",
                    "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", FILE_CONTENT_TYPE);
        exchange.sendResponseHeaders(range == null ? 200 : 206, length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r");
                OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // the client stopped reading (paused download)
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    /** The decrypted "data" of a request, or null when its app is unknown or it doesn't decrypt. */
    private JSONObject decrypt(Map<String, String> form) {
        String appKey = form.get("auth_token_id");
        String secret = appKey == null ? null : mSecrets.get(appKey);
        if (secret == null || form.get("data") == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, appKey)
                    .doFinal(Base64.getUrlDecoder().decode(form.get("data")));
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String text, String secret, String appKey) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, secret, appKey)
                .doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(encrypted);
    }

    private static Cipher cipher(int mode, String secret, String appKey) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] key = md5.digest(secret.getBytes(StandardCharsets.UTF_8));
        byte[] iv = md5.digest(appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
