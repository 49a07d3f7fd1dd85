/*
 * Stands in for the app's backend, which cannot be had: the REST API of the three hosts of BuildConfig
 * (api.service.example, address.service.example and lottery.service.example, base path /api/, told apart
 * by the Host header; clients reach it through the JVM proxy settings) and the remote-config console
 * (GET http://api.service.example/api/remote-config, a flat JSON object of strings), and the in-app pages
 * (/pages/NAME.html on any host; the lottery rules at http://app.example/lottery). State is in memory.
 * The sign-in stand-in's authorization code for a phone number is "code-" + the number in E.164.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class Server {

    public static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";
    static final String API = "api.service.example", ADDRESS = "address.service.example", LOTTERY = "lottery.service.example", APP = "app.example";
    static final int[] CHECK_IN = {5, 5, 5, 5, 10, 5, 5, 5, 5, 20};
    static final double[] WHEEL = {1, 0, 2, 5, 1, 0, 3, 10, 1, 0, 2, 20};
    static final double REFERRAL_POINT = 50, PROFILE_GIFT = 20, VIDEO_POINT = 2, TICKET_PRICE = 5, LOTTERY_PRIZE = 100;
    static final int VIDEOS_PER_DAY = 10;
    /** Call rates per minute by number prefix: prefix, country, ISO 2, ISO 3, carrier, type, rate. */
    static final String[][] RATES = {
            {"1", "United States", "US", "USA", "US & Canada", "all", "1"},
            {"44", "United Kingdom", "GB", "GBR", "UK Landline", "landline", "1"},
            {"447", "United Kingdom", "GB", "GBR", "UK Mobile", "mobile", "3"},
            {"60", "Malaysia", "MY", "MYS", "Malaysia", "all", "2"},
            {"65", "Singapore", "SG", "SGP", "Singapore", "all", "2"},
            {"880", "Bangladesh", "BD", "BGD", "Bangladesh Landline", "landline", "2"},
            {"8801", "Bangladesh", "BD", "BGD", "Bangladesh Mobile", "mobile", "1"},
            {"91", "India", "IN", "IND", "India", "all", "1"},
            {"966", "Saudi Arabia", "SA", "SAU", "Saudi Arabia", "all", "4"},
            {"971", "United Arab Emirates", "AE", "ARE", "UAE", "all", "4"}};
    static final String[][] PACKS = {{"credits_100", "100 Credits", "USD 0.99", "100", "0"},
            {"credits_500", "500 Credits", "USD 4.99", "500", "50"}, {"credits_1000", "1000 Credits", "USD 9.99", "1000", "150"}};
    static final String[][] PAGES = {{"about", "About", "A calling and messaging app: free calls and messages between its users, low-rate calls to phone numbers."},
            {"help", "Help", "Log in with your phone number. Your contacts who use the app appear on the contacts page. Earn credits on the credit page."},
            {"privacy", "Privacy policy", "Your phone number and the numbers of your address book are used to find your contacts who use the app."},
            {"terms", "Terms and conditions", "Credits have no cash value. One account per phone number."},
            {"transfer-rules", "Credit transfer rules", "Credits go to another user's account. Each transfer needs your 4-digit PIN. Transfers cannot be undone."},
            {"app", "Get the app", "Install the app to call and message your friends for free."},
            {"lottery", "Lottery rules", "Buy tickets with your credits during the day's round; each ticket is one chance, and a video boosts your luck. When the round ends one ticket wins the prize, which its holder claims on the lottery page."}};
    /** A 4x4 PNG of one blue, the placeholder of the lottery's prize images and of the chat backgrounds. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mOIyT4ARwzEcQB1chhxB2yapgAAAABJRU5ErkJggg==");
    private static KeyPair storeKeys;

    /** Lifetime of an access token; lottery round length (rounds are aligned to multiples of it). */
    public long tokenTtlMs = 24 * 3600_000L, lotteryPeriodMs = 24 * 3600_000L;
    private long clockOffset;
    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();
    private final PhoneNumberUtil phones = PhoneNumberUtil.getInstance();
    private final Map<String, Acc> accounts = new LinkedHashMap<>(), byPhone = new HashMap<>(), byToken = new HashMap<>();
    private final Set<String> preflight = new HashSet<>(), creditedPurchases = new HashSet<>();
    private final Map<String, Object[]> files = new HashMap<>();
    private final Map<Long, Lot> lotteries = new HashMap<>();
    final List<Map<String, Object>> feedback = new ArrayList<>(), ratings = new ArrayList<>();
    private int nextId = 1, nextNote = 1, nextTx = 1, nextFile = 1;

    static class Acc {
        String id, phone, cc, region, nat, token, refresh, referral, pin, first, last, display, email, dob, gender, pic, thumb, wheelCode;
        long talkId, expires, lastSpin, ciDay = -9, videoDay;
        double bal, wheelValue;
        int ciIdx, wheelNum, videos;
        boolean sound = true, vibration = true, searchable = true, cli, refApplied, giftClaimed;
        final Map<String, Map<String, String>> books = new LinkedHashMap<>();
        final Map<String, String> nicks = new HashMap<>(), devices = new HashMap<>();
        final Set<String> blocked = new java.util.LinkedHashSet<>();
        final List<Map<String, Object>> notes = new ArrayList<>(), txs = new ArrayList<>();
        final List<String> referred = new ArrayList<>();

        String fullName() {
            String n = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            return n.isEmpty() ? null : n;
        }
    }

    static class Lot {
        long index, start, end;
        String winner;
        boolean drawn, prizePaid;
        final Map<String, Integer> tickets = new LinkedHashMap<>();
        final Set<String> boosted = new HashSet<>(), seen = new HashSet<>();
    }

    /** A parsed request: host, method, path below /api/, query and form fields, uploaded file. */
    static class Req {
        String host, method, path;
        final Map<String, String> q = new LinkedHashMap<>(), f = new LinkedHashMap<>();
        HttpExchange ex;
        byte[] file;
        String fileName, fileType;

        String h(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply: HTTP code, content type and body. */
    static class Res {
        final int code;
        final String type;
        final byte[] body;

        Res(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private Server(int port) throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        keys = gen.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free port (see {@link #port()}). */
    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Points this JVM's HTTP clients (proxy settings) and the app's network check at this server. */
    public Server routeThisJvm() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("internet.check.host", "127.0.0.1");
        System.setProperty("internet.check.port", String.valueOf(port()));
        return this;
    }

    /** Moves the server's clock forward (daily check-in, wheel cooldown, lottery rounds). */
    public synchronized void advance(long ms) {
        clockOffset += ms;
    }

    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server listening on 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    /** The store's signature of a purchase's JSON, as the billing service signs a purchase it made. */
    public static synchronized String storeSignature(String purchaseJson) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(storeKeys().getPrivate());
            s.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The store key pair is made on first use and then shared by every Server in this JVM, so only
     * purchase data signed by storeSignature here passes verifyPurchase. Google Play instead signs
     * purchase data with a key pair it keeps for each app, and the app holds only the public half,
     * taken from the Play Console.
     */
    private static synchronized KeyPair storeKeys() throws Exception {
        if (storeKeys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            storeKeys = gen.generateKeyPair();
        }
        return storeKeys;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = parse(ex);
            synchronized (this) {
                res = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = json(500, fail("Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = ex.getRequestURI().getHost();
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath();
        r.path = path.startsWith("/api/") ? path.substring(5) : path;
        form(ex.getRequestURI().getRawQuery(), r.q);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.h("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Reads the parts of a multipart body: the part with a file name is the upload, the others are fields. */
    private static void multipart(byte[] body, String boundary, Req r) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String data = part.substring(sep + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                r.fileName = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                r.fileType = head.matches("(?is).*content-type:.*") ? head.replaceFirst("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : null;
                r.file = data.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                r.f.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private Res json(Object o) {
        return json(200, o);
    }

    private Res json(int code, Object o) {
        return new Res(code, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(Object data) {
        return m("status", "success", "data", data);
    }

    static Map<String, Object> msg(String message) {
        return ok(m("message", message));
    }

    /** An error as the callers read it: status "error", the message at the top and under errors. */
    static Map<String, Object> fail(String message, Object... moreErrors) {
        Map<String, Object> errors = m("access", message, "data", message, "message", message);
        errors.putAll(m(moreErrors));
        return m("status", "error", "message", message, "errors", errors);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String time(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    private String random(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- routing

    private Res route(Req r) throws Exception {
        String p = r.path, k = r.method + " " + p;
        if (p.startsWith("/files/")) return file(p.substring(7));
        if (p.startsWith("/pages/")) return page(p.substring(7).replace(".html", ""));
        if (APP.equals(r.host)) return page(p.substring(1));
        if (ADDRESS.equals(r.host)) {
            switch (k) {
                case "POST addresses/cansync": return canSync(r);
                case "POST addresses/sync": return syncBook(r, false);
                case "POST addresses/async": return syncBook(r, true);
                case "GET addresses": return getBook(r);
                case "DELETE addresses": return deleteFromBook(r);
                case "PUT contacts": return rename(r);
            }
        } else if (LOTTERY.equals(r.host)) {
            switch (k) {
                case "GET lottery": return lottery(r);
                case "POST lottery/ticketsell": return buyTickets(r);
                case "POST lottery/boostchange": return boost(r);
                case "GET lottery/topparticipants": return topParticipants(r);
                case "POST lottery/claimlottery": return claim(r);
            }
        } else if (API.equals(r.host)) {
            switch (k) {
                case "GET remote-config": return json(remoteConfig());
                case "POST social/login": return login(r);
                case "POST refresh": return refresh(r);
                case "GET logout": return logout(r);
                case "GET preflight/token": return json(m("key", preflightKey()));
                case "GET countries": return countries();
                case "PUT profiles/settings": return settings(r);
                case "GET profiles/search": return search(r, false);
                case "GET profiles/validate": return search(r, true);
                case "GET notifications": return notifications(r);
                case "GET contacts/blocks": return blocks(r);
                case "POST contacts/manage": return manage(r);
                case "POST files": return upload(r, false);
                case "POST audio": return upload(r, true);
                case "POST feedback": return feedback(r);
                case "PUT devices": return device(r);
                case "POST call/rating": return rating(r, true);
                case "POST call/review": return rating(r, false);
                case "POST pin/set": return setPin(r);
                case "POST pin/change": return changePin(r);
                case "POST pin/reset": return resetPin(r);
                case "POST v2/ggcoin/getreferralcode": return coin(r, a -> m("data", m("referral_code", a.referral)));
                case "POST v2/ggcoin/applyreferralcode": return coin(r, a -> applyReferral(a, r.f.get("referral_code")));
                case "POST v2/ggcoin/isreferralapplied": return coin(r, a -> m("data", a.refApplied ? 1 : 0));
                case "POST v2/ggcoin/isprofilegiftclaimed": return coin(r, a -> m("data", a.giftClaimed ? 1 : 0));
                case "POST v2/ggcoin/dailycheckdetail": return coin(r, this::checkInDetails);
                case "POST v2/ggcoin/wheelnumberreset": return coin(r, a -> { a.lastSpin = 0; return m("is_reset_wheel", true); });
                case "POST v2/ggcoin/getlastfortunetrytime": return coin(r, a -> m("data", m("last_fortune_wheel", a.lastSpin)));
                case "POST v3/ggcoin/wheelnumbernew": return coin(r, this::spin);
                case "POST v2/ggcoin/getreferralcodeusedlist": return coin(r, this::referredList);
                case "POST v2/ggcoin/checkadvideoreword": return coin(r, a -> m("data", videoWait(a)));
                case "POST v3/ggcoin/transferpackagepoint/store": return coin(r, a -> grant(a, r.f.get("package_code"), r.q.get("otp_code")));
                case "POST v2/ggcoin/getpacklist": return packs();
                case "POST v2/ggcoin/checkinapppurchase": return verifyPurchase(r);
                case "GET v2/ggcoin/user/history": return history(r);
                case "POST v2/ggcoin/transferp2ppoint/store": return transfer(r);
                case "POST v2/ggcoin/getratenew": return countryRates(r);
                case "POST v2/ggcoin/getrate/": return rates(r, "prefix");
                case "POST v2/ggcoin/getratebynumber/": return rates(r, "number");
                case "POST v2/ggcoin/getratelatest/": return rateWithUser(r);
            }
            if (p.startsWith("v2/ggcoin/checkbalance/user/") && r.method.equals("GET")) return balance(r, p.substring(28));
            if (p.startsWith("profiles/") && r.method.equals("GET")) return getProfile(r, p.substring(9));
            if (p.startsWith("profiles/") && r.method.equals("PUT")) return editProfile(r, p.substring(9));
        }
        return json(404, fail("Not found: " + r.host + " " + k));
    }

    // ---------------------------------------------------------------- console, pages, files

    private Map<String, Object> remoteConfig() {
        String pages = "http://" + API + "/pages/";
        return m("current_version", "26", "force_update_version", "0", "app_store_url", pages + "app.html",
                "private_rsa_key", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()), "rsa_algorithm", RSA_ALGORITHM,
                "privacy_url", pages + "privacy.html", "help_url", pages + "help.html", "about_url", pages + "about.html",
                "terms_and_condition_url", pages + "terms.html", "credit_transfer_rules_url", pages + "transfer-rules.html",
                "share_url", pages + "app.html", "ad_app_id", "app-1", "banner_ad_unit_id", "banner-1", "interstitial_ad_unit_id", "interstitial-1",
                "reward_video_ad_unit_id", "video-1", "banner_ad_unit_id_call", "banner-2", "interstitial_ad_unit_id_call", "interstitial-2",
                "reward_video_ad_unit_id_watch", "video-2", "offerwall_app_id", "offerwall-1");
    }

    private Res page(String name) {
        for (String[] pg : PAGES) {
            if (pg[0].equals(name)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + pg[1] + "</title></head><body><h1>"
                        + pg[1] + "</h1><p>" + pg[2] + "</p></body></html>";
                return new Res(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private Res file(String name) {
        if (name.startsWith("prize-") || name.startsWith("chatbg-")) return new Res(200, "image/png", PNG);
        Object[] f = files.get(name);
        return f == null ? new Res(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8)) : new Res(200, (String) f[1], (byte[]) f[0]);
    }

    private Res upload(Req r, boolean audio) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized", "file", "Unauthorized"));
        if (r.file == null || r.file.length == 0) return json(fail("No file", "file", "The file is missing or empty"));
        String name = (nextFile++) + "-" + (r.fileName == null ? "file" : r.fileName.replaceAll("[^A-Za-z0-9._-]", "_"));
        String type = r.fileType != null && r.fileType.contains("/") ? r.fileType : audio ? "audio/mp4" : "image/jpeg";
        files.put(name, new Object[]{r.file, type});
        String url = "http://" + API + "/files/" + name;
        return json(ok(audio ? m("url", url) : m("url", url, "large", url, "medium", url)));
    }

    private String preflightKey() throws Exception {
        String token = random(16);
        preflight.add(token);
        Cipher c = Cipher.getInstance(RSA_ALGORITHM);
        c.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        return Base64.getEncoder().encodeToString(c.doFinal(token.getBytes(StandardCharsets.UTF_8)));
    }

    /** A preflight token is good for one grant or transfer. */
    private boolean usePreflight(String token) {
        return token != null && preflight.remove(token);
    }

    // ---------------------------------------------------------------- accounts

    private Acc auth(Req r) {
        String t = r.h("token");
        Acc a = t == null ? null : byToken.get(t);
        return a == null || a.expires <= now() ? null : a;
    }

    private Res login(Req r) {
        String code = r.f.get("authorization_code");
        String phone = code != null && code.startsWith("code-") ? code.substring(5) : null;
        PhoneNumber pn = null;
        try {
            if (phone != null) pn = phones.parse(phone, null);
        } catch (Exception ignored) {
        }
        if (pn == null || !phones.isPossibleNumber(pn) || !phone.equals(phones.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164)))
            return json(fail("Invalid authorization code"));
        Acc a = byPhone.get(phone);
        if (a == null) {
            a = new Acc();
            int n = nextId++;
            a.id = String.valueOf(1000 + n);
            a.talkId = 7000000 + n;
            a.phone = phone;
            a.cc = String.valueOf(pn.getCountryCode());
            a.nat = String.valueOf(pn.getNationalNumber());
            String region = phones.getRegionCodeForNumber(pn);
            a.region = region != null ? region : phones.getRegionCodeForCountryCode(pn.getCountryCode());
            // four characters: the redeem screen takes a code in four boxes
            a.referral = Integer.toString(36 * 36 * 36 + n, 36).toUpperCase(Locale.US);
            accounts.put(a.id, a);
            byPhone.put(phone, a);
        }
        if (a.token != null) byToken.remove(a.token);
        a.token = random(20);
        a.refresh = random(20);
        a.expires = now() + tokenTtlMs;
        byToken.put(a.token, a);
        if (r.f.get("device_id") != null) a.devices.putIfAbsent(r.f.get("device_id"), null);
        return json(ok(m("access_token", a.token, "expires_in", time(a.expires, "yyyy-MM-dd HH:mm:ss"), "refresh_token", a.refresh,
                "profile_id", a.id, "number", a.phone, "country_prefix", a.cc, "national_number", a.nat, "full_name", a.fullName(),
                "profile_picture", a.pic, "profile_picture_thumb", a.thumb, "sinch_api_key", "sinch-key", "sinch_api_secret", "sinch-secret",
                "sound", a.sound, "vibration", a.vibration, "searchable", a.searchable, "has_pin", a.pin != null, "talk_id", a.talkId,
                "cli", a.cli, "is_tester", false, "referral_code", a.referral, "total_coins", a.bal)));
    }

    private Res refresh(Req r) {
        String rt = r.f.get("refresh_token");
        Acc a = null;
        for (Acc x : accounts.values()) if (x.refresh != null && x.refresh.equals(rt)) a = x;
        if (a == null) {
            Map<String, Object> f = fail("Invalid refresh token");
            f.put("data", m());
            return json(f);
        }
        if (a.token != null) byToken.remove(a.token);
        a.token = random(20);
        a.expires = now() + tokenTtlMs;
        byToken.put(a.token, a);
        return json(ok(m("access_token", a.token, "expires_in", time(a.expires, "yyyy-MM-dd HH:mm:ss"), "refresh_token", a.refresh,
                "profile_id", a.id, "phone", a.phone, "talk_id", String.valueOf(a.talkId), "full_name", a.fullName(), "profile_picture", a.pic,
                "profile_picture_thumb", a.thumb, "sinch_api_key", "sinch-key", "sinch_api_secret", "sinch-secret", "searchable", a.searchable,
                "sound", a.sound, "vibration", a.vibration, "has_pin", a.pin != null)));
    }

    private Res logout(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        byToken.remove(a.token);
        a.token = null;
        a.refresh = null;
        return json(msg("Logged out"));
    }

    /** A profile as every profile-shaped model reads it (profile Data, Profile, User); its phone without the "+" that callers prepend. */
    private Map<String, Object> profile(Acc a, Acc viewer) {
        return m("id", Long.parseLong(a.id), "profile_id", a.id, "talk_id", a.talkId, "phone", a.phone.substring(1), "phone_nc", a.nat,
                "full_name", a.fullName(), "first_name", a.first, "last_name", a.last,
                "profile_display_name", a.display != null ? a.display : a.fullName() != null ? a.fullName() : a.phone,
                "profile_nick_name", viewer == null ? null : viewer.nicks.get(a.id), "profile_picture", a.pic, "profile_picture_thumb", a.thumb,
                "email", a.email, "email_verified", false, "dob", a.dob, "gender", a.gender, "active", true, "verified", true,
                "is_contact", viewer != null && inBooks(viewer, a.phone));
    }

    private boolean inBooks(Acc owner, String phone) {
        for (Map<String, String> book : owner.books.values())
            for (String original : book.keySet()) if (phone.equals(e164(original, owner))) return true;
        return false;
    }

    /** A phone number as the owner's phonebook holds it, in E.164 (read in the owner's region); null when it is no number. */
    private String e164(String raw, Acc owner) {
        try {
            PhoneNumber pn = phones.parse(raw, owner == null ? null : owner.region);
            return phones.isPossibleNumber(pn) ? phones.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Acc find(String key, Acc viewer) {
        if (key == null || key.trim().isEmpty()) return null;
        key = key.trim();
        if (accounts.containsKey(key)) return accounts.get(key);
        for (Acc a : accounts.values())
            if (key.equals(String.valueOf(a.talkId)) || key.equalsIgnoreCase(a.email == null ? "" : a.email)) return a;
        String phone = e164(key, viewer);
        if (phone == null && !key.startsWith("+")) phone = e164("+" + key, null);
        return phone == null ? null : byPhone.get(phone);
    }

    private Res getProfile(Req r, String id) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Acc p = find(id, a);
        return json(p == null ? fail("Profile not found") : ok(profile(p, a)));
    }

    private Res editProfile(Req r, String id) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        if (!a.id.equals(id)) return json(fail("You can only edit your own profile"));
        Map<String, Object> errors = m();
        String email = r.f.get("email"), gender = r.f.get("gender"), dob = r.f.get("dob"), first = r.f.get("first_name");
        if (first != null && first.trim().isEmpty()) errors.put("first_name", "The first name is required");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "The email address is not valid");
        if (gender != null && !gender.isEmpty() && !gender.matches("[MFO]")) errors.put("gender", "The gender must be M, F or O");
        if (dob != null && !dob.isEmpty() && !dob.matches("\\d{4}-\\d{2}-\\d{2}")) errors.put("dob", "The date of birth must be yyyy-MM-dd");
        if (!errors.isEmpty()) return json(422, m("status", "error", "errors", errors));
        if (first != null) a.first = first.trim();
        if (r.f.containsKey("last_name")) a.last = r.f.get("last_name").trim();
        if (r.f.containsKey("display_name")) a.display = r.f.get("display_name").trim().isEmpty() ? null : r.f.get("display_name").trim();
        if (email != null) a.email = email.isEmpty() ? null : email;
        if (gender != null) a.gender = gender.isEmpty() ? null : gender;
        if (dob != null) a.dob = dob.isEmpty() ? null : dob;
        if (r.f.containsKey("profile_image_url")) a.pic = r.f.get("profile_image_url");
        if (r.f.containsKey("profile_image_thumb_url")) a.thumb = r.f.get("profile_image_thumb_url");
        return json(ok(profile(a, a)));
    }

    private Res settings(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        a.sound = num(r.f.getOrDefault("sound", a.sound ? "1" : "0"), 1) == 1;
        a.vibration = num(r.f.getOrDefault("vibration", a.vibration ? "1" : "0"), 1) == 1;
        a.searchable = num(r.f.getOrDefault("searchable", a.searchable ? "1" : "0"), 1) == 1;
        a.cli = num(r.f.getOrDefault("cli", a.cli ? "1" : "0"), 0) == 1;
        return json(msg("Settings saved"));
    }

    /** Directory search (searchable users only) and transfer-receiver check, by talk id, email, phone or profile id. */
    private Res search(Req r, boolean receiver) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Acc p = find(r.q.get("query"), a);
        if (p == null || (!receiver && !p.searchable)) return json(fail("No profile found"));
        if (receiver && p == a) return json(fail("You cannot transfer credits to yourself"));
        return json(ok(profile(p, a)));
    }

    private Res device(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        a.devices.put(r.f.getOrDefault("device_id", ""), r.f.get("device_token"));
        return json(msg("Device registered"));
    }

    // ---------------------------------------------------------------- notifications, blocks, feedback, rating

    private void notify(Acc to, String label, String message, Acc from) {
        to.notes.add(0, m("id", nextNote++, "label", label, "message", message,
                "created", m("date", time(now(), "yyyy-MM-dd HH:mm:ss.SSS"), "timezone_type", 3, "timezone", "UTC"),
                "from", m("profile_id", from == null ? null : from.id, "thumb", from == null || from.thumb == null ? "" : from.thumb)));
    }

    private static <T> Map<String, Object> page(List<T> all, Req r, String key) {
        int limit = Math.max(1, num(r.q.getOrDefault("limit", "10"), 10)), pg = Math.max(1, num(r.q.getOrDefault("page", "1"), 1));
        int from = Math.min(all.size(), (pg - 1) * limit);
        return m(key, new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit))),
                "paginate", m("current_page", pg, "total", all.size(), "per_page", limit));
    }

    private Res notifications(Req r) {
        Acc a = auth(r);
        return json(a == null ? fail("Unauthorized") : ok(page(a.notes, r, "notifications")));
    }

    private Res blocks(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : a.blocked) list.add(profile(accounts.get(id), a));
        return json(ok(page(list, r, "block_contacts")));
    }

    private Res manage(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Acc c = accounts.get(r.f.get("contact_id"));
        if (c == null) return json(fail("No such contact"));
        String action = r.f.getOrDefault("action", "");
        if (action.equals("blocked") || action.equals("block")) {
            a.blocked.add(c.id);
            return json(msg("Contact blocked"));
        }
        if (action.equals("unblocked") || action.equals("unblock")) {
            if (!a.blocked.remove(c.id)) return json(fail("The contact is not blocked"));
            return json(msg("Contact unblocked"));
        }
        return json(fail("Unknown action"));
    }

    private Res feedback(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        String title = r.f.getOrDefault("title", "").trim(), content = r.f.getOrDefault("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) {
            Map<String, Object> errors = m();
            if (title.isEmpty()) errors.put("title", "The title is required");
            if (content.isEmpty()) errors.put("content", "The content is required");
            return json(m("status", "error", "errors", errors));
        }
        feedback.add(m("user", a.id, "title", title, "content", content));
        return json(msg("Thank you for your feedback"));
    }

    private Res rating(Req r, boolean rating) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        if (rating && (num(r.f.getOrDefault("rating", ""), 0) < 1 || num(r.f.get("rating"), 0) > 5)) return json(fail("The rating must be 1 to 5"));
        Map<String, Object> entry = m("by", a.id);
        entry.putAll(r.f);
        ratings.add(entry);
        return json(msg(rating ? "Thank you for rating the call" : "Thank you for your review"));
    }

    // ---------------------------------------------------------------- address books

    private Res canSync(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Map<String, String> book = a.books.get(r.f.getOrDefault("device_id", ""));
        return json(ok(m("can_sync", book == null || book.isEmpty())));
    }

    /** One address-book entry as the app's Contact reads it; is_user marks the numbers of accounts. */
    private Map<String, Object> contact(Acc owner, String original, String name) {
        String phone = e164(original, owner);
        Acc u = phone == null ? null : byPhone.get(phone);
        return m("profile_id", u == null ? null : u.id, "talk_id", u == null ? 0 : u.talkId, "name", name,
                "profile_phone", phone != null ? phone : original, "original", original,
                "profile_picture", u == null ? null : u.pic, "profile_picture_thumb", u == null ? null : u.thumb, "is_user", u != null);
    }

    private Res syncBook(Req r, boolean async) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Map<String, String> book = a.books.computeIfAbsent(r.f.getOrDefault("device_id", ""), d -> new LinkedHashMap<>());
        List<Map<String, Object>> synced = new ArrayList<>();
        for (int i = 0; r.f.containsKey("contacts[" + i + "][phone]"); i++) {
            String original = r.f.get("contacts[" + i + "][phone]"), name = r.f.get("contacts[" + i + "][name]");
            book.put(original, name);
            synced.add(contact(a, original, name));
        }
        return json(async ? m("status", "success") : ok(synced));
    }

    private Res getBook(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, String> book = a.books.getOrDefault(r.q.getOrDefault("device_id", ""), new HashMap<>());
        for (Map.Entry<String, String> e : book.entrySet()) list.add(contact(a, e.getKey(), e.getValue()));
        int limit = num(r.q.getOrDefault("limit", "all"), list.size());
        return json(ok(m("contacts", list.subList(0, Math.min(limit, list.size())))));
    }

    private Res deleteFromBook(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Map<String, String> book = a.books.getOrDefault(r.f.getOrDefault("device_id", ""), new HashMap<>());
        for (Map.Entry<String, String> e : r.f.entrySet()) if (e.getKey().startsWith("original[")) book.remove(e.getValue());
        return json(m("status", "success"));
    }

    private Res rename(Req r) {
        Acc a = auth(r);
        if (a == null) return json(fail("Unauthorized"));
        Acc c = accounts.get(r.f.get("contact_id"));
        if (c == null) return json(fail("No such contact"));
        a.nicks.put(c.id, r.f.getOrDefault("nick", ""));
        return json(ok(m("message", "Contact renamed")));
    }

    // ---------------------------------------------------------------- rates, countries

    /** The row of the rate table whose prefix is the longest one the number starts with. */
    static String[] rate(String number) {
        String digits = number == null ? "" : number.replaceAll("\\D", "");
        String[] best = null;
        for (String[] row : RATES) if (digits.startsWith(row[0]) && (best == null || row[0].length() > best[0].length())) best = row;
        return best;
    }

    private static Map<String, Object> rateRow(String[] row) {
        return m("id", Long.parseLong(row[0]), "carrier", row[4], "conn_fee", 0, "country", row[1], "country_iso_2", row[2],
                "country_iso_3", row[3], "rate", Long.parseLong(row[6]), "status", "active", "type", row[5]);
    }

    private Res rates(Req r, String field) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; r.f.containsKey(field + "[" + i + "]"); i++) {
            String n = r.f.get(field + "[" + i + "]");
            String[] row = rate(n);
            if (row != null) list.add(m("number", n, "rate", row[6]));
        }
        return json(m("status", 200, "data", list));
    }

    private Res rateWithUser(Req r) {
        String n = r.f.get("number");
        String[] row = rate(n);
        List<Map<String, Object>> list = new ArrayList<>();
        if (row != null) {
            String phone = e164(n == null ? "" : n.startsWith("+") ? n : "+" + n, null);
            Acc u = phone == null ? null : byPhone.get(phone);
            Map<String, Object> item = rateRow(row);
            item.putAll(m("number", n, "app_user", u != null, "user", u == null ? null : profile(u, null)));
            list.add(item);
        }
        return json(m("status", "success", "data", list));
    }

    private Res countryRates(Req r) {
        String cc = r.f.getOrDefault("calling_code", "").replaceAll("\\D", "");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] row : RATES) if (!cc.isEmpty() && row[0].startsWith(cc)) list.add(rateRow(row));
        return json(m("status", "success", "data", list));
    }

    private Res countries() {
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String[] row : RATES)
            if (seen.add(row[2])) list.add(m("name", row[1], "iso", row[2], "phonecode", phones.getCountryCodeForRegion(row[2])));
        return json(ok(m("countries", list)));
    }

    // ---------------------------------------------------------------- credits

    interface CoinCall {
        Map<String, Object> on(Acc a) throws Exception;
    }

    /** The credit calls name the user by user_id (no token). */
    private Res coin(Req r, CoinCall call) throws Exception {
        Acc a = accounts.get(r.f.get("user_id"));
        return json(a == null ? fail("No such user") : call.on(a));
    }

    private Res balance(Req r, String id) {
        Acc a = accounts.get(id);
        if (a == null || a.token == null || !a.token.equals(r.q.get("access_token")) || a.expires <= now()) return json(fail("Unauthorized"));
        return json(ok(m("total_points", a.bal)));
    }

    private void tx(Acc a, boolean credit, String method, double amount, Acc other, String tid) {
        a.txs.add(0, m("tid", tid, "amount", amount, "date", time(now(), "yyyy-MM-dd HH:mm:ss"), "image", other == null ? null : other.thumb,
                "method", method, "name", other == null ? null : other.fullName() != null ? other.fullName() : other.phone,
                "type", credit ? "credit" : "debit", "user_id", other == null ? null : other.id, "user_phone", other == null ? null : other.phone));
    }

    private String credit(Acc a, String method, double amount) {
        String tid = "T" + (100000 + nextTx++);
        a.bal += amount;
        tx(a, amount >= 0, method, Math.abs(amount), null, tid);
        return tid;
    }

    private Map<String, Object> applyReferral(Acc a, String code) {
        Acc owner = null;
        for (Acc x : accounts.values()) if (x.referral.equalsIgnoreCase(code == null ? "" : code.trim())) owner = x;
        if (a.refApplied || owner == null || owner == a) return m("data", m("status", false, "referral_point", 0));
        a.refApplied = true;
        owner.referred.add(a.id);
        credit(a, "referral", REFERRAL_POINT);
        notify(owner, "Referral", a.phone + " used your referral code", a);
        return m("data", m("status", true, "referral_point", REFERRAL_POINT));
    }

    private Map<String, Object> referredList(Acc a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : a.referred) {
            Acc u = accounts.get(id);
            list.add(m("name", u.fullName() != null ? u.fullName() : u.phone, "phone", u.phone, "profile_picture", u.pic, "profile_picture_thumb", u.thumb));
        }
        return m("referral_user_data", list);
    }

    private long day() {
        return Math.floorDiv(now(), 86400_000L);
    }

    /** Today's card of the 10-day check-in cycle: the cycle goes on while no day is missed. */
    private int checkInIndex(Acc a) {
        return a.ciDay == day() ? a.ciIdx : a.ciDay == day() - 1 ? (a.ciIdx + 1) % CHECK_IN.length : 0;
    }

    private Map<String, Object> checkInDetails(Acc a) {
        List<Integer> values = new ArrayList<>();
        for (int v : CHECK_IN) values.add(v);
        return m("data", m("daily_check_details", m("server_time", now() / 1000, "current_day", checkInIndex(a), "value", values,
                "is_claimed_today", a.ciDay == day() ? 1 : 0)));
    }

    /** The lucky wheel: one spin per 4 hours (unless reset); the prize is granted by its package code. */
    private Map<String, Object> spin(Acc a) {
        long nowS = now() / 1000, last = a.lastSpin;
        double hours = last == 0 ? 24 : (nowS - last) / 3600.0;
        if (hours >= 4) {
            a.wheelNum = random.nextInt(WHEEL.length);
            a.wheelValue = WHEEL[a.wheelNum];
            a.wheelCode = "wheel_" + a.wheelNum + "_" + random(4);
            a.lastSpin = nowS;
        }
        return m("data", m("time", m("last_time", last, "time_difference", hours, "current_time", nowS),
                "fortune_wheel", m("number", a.wheelNum, "package_code", a.wheelCode == null ? "" : a.wheelCode, "name", "Spin", "value", a.wheelValue),
                "total_point", a.bal));
    }

    /** Minutes until a video may be rewarded again: 0 while today's videos are not used up. */
    private long videoWait(Acc a) {
        if (a.videoDay != day() || a.videos < VIDEOS_PER_DAY) return 0;
        return ((day() + 1) * 86400_000L - now()) / 60000 + 1;
    }

    private Map<String, Object> grant(Acc a, String code, String otp) {
        if (!usePreflight(otp)) return fail("Not verified");
        double amount;
        if ("daily_login".equals(code)) {
            if (a.ciDay == day()) return fail("Already checked in today");
            a.ciIdx = checkInIndex(a);
            a.ciDay = day();
            amount = CHECK_IN[a.ciIdx];
        } else if ("profile_gift".equals(code)) {
            if (a.giftClaimed) return fail("The gift was already claimed");
            if (a.fullName() == null || a.email == null || a.dob == null || a.gender == null) return fail("Complete your profile first");
            a.giftClaimed = true;
            amount = PROFILE_GIFT;
        } else if ("ad_video".equals(code)) {
            if (videoWait(a) > 0) return fail("No more video rewards today");
            if (a.videoDay != day()) a.videos = 0;
            a.videoDay = day();
            a.videos++;
            amount = VIDEO_POINT;
        } else if (code != null && code.equals(a.wheelCode)) {
            a.wheelCode = null;
            amount = a.wheelValue;
        } else {
            return fail("Unknown package");
        }
        credit(a, code.startsWith("wheel_") ? "lucky_wheel" : code, amount);
        return m("data", m("message", "You have earned " + fmt(amount) + " credits", "total_point", a.bal, "package_point", (int) amount));
    }

    private Res packs() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] p : PACKS)
            list.add(m("sku", p[0], "name", p[1], "price", p[2], "type", "inapp", "base_credit", Integer.parseInt(p[3]), "bonus_credit", Integer.parseInt(p[4])));
        return json(list);
    }

    /** Verifies a purchase by the store's signature of its JSON; each purchase token is credited once (verifying it again is fine). */
    private Res verifyPurchase(Req r) throws Exception {
        Acc a = accounts.get(r.f.get("user_id"));
        String data = r.f.get("signed_data"), sig = r.f.get("signature"), sku = r.f.get("sku");
        boolean verified = false;
        if (a != null && data != null && sig != null) {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(storeKeys().getPublic());
            s.update(data.getBytes(StandardCharsets.UTF_8));
            try {
                verified = s.verify(Base64.getDecoder().decode(sig));
            } catch (Exception e) {
                verified = false;
            }
            @SuppressWarnings("unchecked") Map<String, Object> p = verified ? gson.fromJson(data, Map.class) : null;
            verified = p != null && sku != null && sku.equals(p.get("productId"));
            String[] pack = null;
            for (String[] x : PACKS) if (x[0].equals(sku)) pack = x;
            verified &= pack != null;
            if (verified && creditedPurchases.add(String.valueOf(p.get("purchaseToken")))) {
                credit(a, "purchase", Integer.parseInt(pack[3]) + Integer.parseInt(pack[4]));
                notify(a, "Credit purchase", pack[1] + " added to your credit", null);
            }
        }
        return json(m("verified", verified));
    }

    private Res history(Req r) {
        Acc a = accounts.get(r.q.get("user_id"));
        if (a == null) return json(fail("No such user"));
        String type = r.q.getOrDefault("report_type", "default");
        List<Map<String, Object>> list = new ArrayList<>();
        double in = 0, out = 0;
        for (Map<String, Object> t : a.txs) {
            if ("credit".equals(t.get("type"))) in += (Double) t.get("amount");
            else out += (Double) t.get("amount");
            if (!type.equals("credit") && !type.equals("debit") || type.equals(t.get("type"))) list.add(t);
        }
        Map<String, Object> res = page(list, r, "transaction");
        res.remove("paginate");
        res.putAll(m("status", "success", "total_balance", a.bal, "total_in", in, "total_out", out));
        return json(res);
    }

    private Res setPin(Req r) {
        Acc a = auth(r);
        String pin = r.f.getOrDefault("pin", "");
        if (a == null) return json(401, fail("Unauthorized"));
        if (a.pin != null) return json(422, fail("A PIN is already set"));
        if (!pin.matches("\\d{4}")) return json(422, fail("The PIN must be 4 digits"));
        a.pin = pin;
        return json(msg("Your PIN is set"));
    }

    private Res changePin(Req r) {
        Acc a = auth(r);
        String old = r.f.get("old_pin"), pin = r.f.getOrDefault("new_pin", "");
        if (a == null) return json(401, fail("Unauthorized"));
        if (a.pin == null || !a.pin.equals(old)) return json(422, fail("The current PIN is wrong"));
        if (!pin.matches("\\d{4}") || pin.equals(old)) return json(422, fail("The new PIN must be 4 digits and differ from the current one"));
        a.pin = pin;
        return json(msg("Your PIN is changed"));
    }

    private Res resetPin(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        a.pin = null;
        return json(msg("Your PIN is reset; set a new PIN before your next transfer"));
    }

    private Res transfer(Req r) {
        Acc from = accounts.get(r.f.get("sender_id")), to = accounts.get(r.f.get("receiver_id"));
        double amount;
        try {
            amount = Double.parseDouble(r.f.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String error = !usePreflight(r.f.get("otp_code")) ? "Not verified" : from == null ? "No such sender" : to == null ? "No such receiver"
                : to == from ? "You cannot transfer credits to yourself" : from.pin == null ? "Set a PIN first"
                : !from.pin.equals(r.f.get("pin")) ? "The PIN is wrong" : !(amount > 0) ? "The amount must be above 0"
                : from.bal < amount ? "Not enough credit" : null;
        if (error != null) return json(m("status", "error", "message", error));
        String tid = "T" + (100000 + nextTx++);
        from.bal -= amount;
        to.bal += amount;
        tx(from, false, "p2p_transfer", amount, to, tid);
        tx(to, true, "p2p_transfer", amount, from, tid);
        notify(to, "Credit received", from.phone + " sent you " + fmt(amount) + " credits", from);
        return json(m("status", "success", "message", "Transfer successful", "data", m("tid", tid, "total_point", from.bal)));
    }

    // ---------------------------------------------------------------- lottery

    private Lot lot(long index) {
        return lotteries.computeIfAbsent(index, i -> {
            Lot l = new Lot();
            l.index = i;
            l.start = i * lotteryPeriodMs;
            l.end = l.start + lotteryPeriodMs;
            return l;
        });
    }

    private Lot lot(String id) {
        try {
            return id != null && id.startsWith("L") ? lotteries.get(Long.parseLong(id.substring(1))) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Draws an ended lottery once: the winner is picked by tickets, a boost doubling a user's weight. */
    private void draw(Lot l) {
        if (l.drawn || now() < l.end) return;
        l.drawn = true;
        int total = 0;
        for (Map.Entry<String, Integer> e : l.tickets.entrySet()) total += e.getValue() * (l.boosted.contains(e.getKey()) ? 2 : 1);
        int pick = total == 0 ? -1 : random.nextInt(total);
        for (Map.Entry<String, Integer> e : l.tickets.entrySet()) {
            pick -= e.getValue() * (l.boosted.contains(e.getKey()) ? 2 : 1);
            if (pick < 0 && l.winner == null) l.winner = e.getKey();
        }
    }

    /** The user's ended lottery with tickets not looked at since (to claim it), else the running one. */
    private Res lottery(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        Lot cur = lot(Math.floorDiv(now(), lotteryPeriodMs)), show = cur;
        for (Lot l : lotteries.values()) if (l.end <= now() && l.tickets.containsKey(a.id) && !l.seen.contains(a.id)) show = l;
        Lot prev = null;
        for (Lot l : lotteries.values()) {
            draw(l);
            if (l.end <= show.start && !l.tickets.isEmpty() && (prev == null || l.index > prev.index)) prev = l;
        }
        List<Map<String, Object>> winners = new ArrayList<>();
        if (prev != null && prev.winner != null) winners.add(m("gift", (int) LOTTERY_PRIZE + " credits", "user_phone", accounts.get(prev.winner).phone));
        List<String> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) images.add("http://" + LOTTERY + "/files/prize-" + i + ".png");
        return json(m("status", "success", "lottery", m("id", "L" + show.index, "title", "Daily lottery", "ticket_price", TICKET_PRICE,
                "previous_lottery_id", prev == null ? null : "L" + prev.index, "end_time", time(show.end, "yyyy-MM-dd HH:mm:ss"),
                "user_ticket", show.tickets.getOrDefault(a.id, 0), "images", images, "previous_winners", winners)));
    }

    private Res buyTickets(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        Lot l = lot(r.f.get("lottery_id"));
        int n = num(r.f.getOrDefault("total_ticket", ""), 0);
        String error = l == null || now() >= l.end ? "The lottery is closed" : n < 1 ? "Buy at least one ticket"
                : a.bal < n * TICKET_PRICE ? "Not enough credit" : null;
        if (error != null) return json(m("message", error));
        String tid = credit(a, "lottery_ticket", -n * TICKET_PRICE);
        l.tickets.merge(a.id, n, Integer::sum);
        return json(m("message", "Tickets bought", "sellTicket", m("tid", tid, "lottery_id", "L" + l.index, "total_ticket", l.tickets.get(a.id))));
    }

    private Res boost(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        Lot l = lot(r.f.get("lottery_id"));
        if (l == null || now() >= l.end || !l.tickets.containsKey(a.id)) return json(422, m("message", "Buy a ticket of the running lottery first"));
        if (!l.boosted.add(a.id)) return json(422, m("message", "Already boosted"));
        return json(m("message", "Your winning chance is boosted", "sellTicket", m("lottery_id", "L" + l.index, "total_ticket", l.tickets.get(a.id))));
    }

    private Res topParticipants(Req r) {
        Lot l = lot(r.q.get("lottery_id"));
        if (auth(r) == null || l == null) return json(404, fail("No such lottery"));
        List<Map.Entry<String, Integer>> list = new ArrayList<>(l.tickets.entrySet());
        list.sort((x, y) -> y.getValue() - x.getValue());
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map.Entry<String, Integer> e : list.subList(0, Math.min(10, list.size())))
            top.add(m("user_id", String.valueOf(accounts.get(e.getKey()).talkId), "total_ticket", e.getValue()));
        return json(m("top_participants", m("total_count", String.valueOf(list.size()), "top_users", top)));
    }

    private Res claim(Req r) {
        Acc a = auth(r);
        if (a == null) return json(401, fail("Unauthorized"));
        Lot l = lot(r.f.get("lottery_id"));
        if (l == null) return json(404, fail("No such lottery"));
        draw(l);
        if (!l.drawn) return json(m("status", 0));
        l.seen.add(a.id);
        if (a.id.equals(l.winner) && !l.prizePaid) {
            l.prizePaid = true;
            credit(a, "lottery_prize", LOTTERY_PRIZE);
            notify(a, "Lottery", "You won " + (int) LOTTERY_PRIZE + " credits in the daily lottery", null);
            return json(m("status", 1, "prize_info", m("type", 0, "value", String.valueOf((int) LOTTERY_PRIZE))));
        }
        return json(m("status", 1));
    }
}
