// Stand-in for the SDK's backend server (accounts, phone codes, orders, feature flags, Facebook activities): answers EyouRepository's calls from in-memory state.
package com.zalbezo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One endpoint per EyouRepository method, at "/<method name>", reading the form fields (and the
 * AES "payload" JSON or the spliced "order_info" inside them) and answering in the result bean's
 * JSON keys. Run alone with {@link #main}; tests call {@link #start()} and read or set the public state.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18080;
    /** Same key and algorithm as the SDK's utils/AESEncode. */
    static final String AES_KEY = "ZalbezoEyouSdk16";
    static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.@-]{4,64}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern PHONE = Pattern.compile("[0-9]{5,15}");
    /** Country -> currency, continent id (1 Asia, 2 Europe, 3 North America, 4 South America, 6 Oceania). */
    private static final Map<String, String[]> REGIONS = new HashMap<>();

    static {
        String[] rows = {"TW TWD 1", "HK HKD 1", "JP JPY 1", "KR KRW 1", "CN CNY 1", "TH THB 1", "VN VND 1",
                "ID IDR 1", "MY MYR 1", "SG SGD 1", "PH PHP 1", "IN INR 1", "SA SAR 1", "AE AED 1", "GB GBP 2",
                "DE EUR 2", "FR EUR 2", "ES EUR 2", "IT EUR 2", "RU RUB 2", "US USD 3", "CA CAD 3", "MX MXN 3",
                "BR BRL 4", "AU AUD 6", "NZ NZD 6"};
        for (String row : rows) {
            String[] f = row.split(" ");
            REGIONS.put(f[0], new String[]{f[1], f[2]});
        }
    }

    /** An account: password accounts have a username; Google/Facebook ones may have none until bound. */
    public static class Account {
        public final String uid;
        public volatile String username;
        public volatile String password;
        public volatile String email = "";
        /** area + " " + phone once bound. */
        public volatile String phone = "";
        public volatile boolean tourist;
        public volatile boolean eyouBound;
        public volatile boolean deleted;
        public volatile String googleId;
        public final Set<String> facebookIds = ConcurrentHashMap.newKeySet();

        Account(String uid) {
            this.uid = uid;
        }
    }

    /** An order made by getGoogleOrder; state created -> paid -> refunded -> repaid. */
    public static class Order {
        public final String id;
        public final Map<String, String> fields;
        public volatile String state = "created";
        public volatile String receiptToken = "";
        public volatile long refundTime;
        public volatile boolean freeRefunded;
        public volatile boolean freeGiftTaken;

        Order(String id, Map<String, String> fields) {
            this.id = id;
            this.fields = fields;
        }
    }

    private static BackendServer running;

    private final int port;
    private HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private int nextUid = 100001;
    private int nextOrder = 1;

    /**
     * Feature flags and settings, changeable by tests: upgrade (latest_version, force_update,
     * upgrade_desc, upgrade_url and the start-up flags isShowFloat ... googleloginflag), active info
     * (the GetService JSON keys: Share, Invite, Like, fbflag, rateflag, paymentflag, show_bbs,
     * fb_group_flag, del_account_flag, offline_flag), free_purchase_open, invite_targets, invite_max.
     */
    public final Map<String, String> flags = new ConcurrentHashMap<>();
    /** uid -> account. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** phone (as sent) -> the last code "sent" by SMS. */
    public final Map<String, String> phoneCodes = new ConcurrentHashMap<>();
    /** phone-code token -> {area, phone, code}. */
    private final Map<String, String[]> codeTokens = new ConcurrentHashMap<>();
    /** Facebook access token -> Facebook user id; unknown tokens get an id derived from the token. */
    public final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
    /** Facebook user id -> the profile uploadFBUserInfo stored. */
    public final Map<String, Map<String, String>> facebookProfiles = new ConcurrentHashMap<>();
    /** customer-service token -> uid. */
    public final Map<String, String> customerTokens = new ConcurrentHashMap<>();
    /** ey_order_id -> order. */
    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** receipt tokens already rewarded by getGooglePreOrderReward. */
    public final Set<String> preRegisterRewards = ConcurrentHashMap.newKeySet();
    /** "game_id|advertiserid" of tracked installs, and "uid" of tracked logins. */
    public final Set<String> installs = ConcurrentHashMap.newKeySet();
    public final List<String> loginTracks = Collections.synchronizedList(new ArrayList<>());
    /** uid -> Facebook page ids the user has liked; uid|activity id -> invited Facebook ids; shares done. */
    public final Map<String, Set<String>> likedPages = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> invitedFriends = new ConcurrentHashMap<>();
    public final Set<String> shares = ConcurrentHashMap.newKeySet();
    /** The password-reset mails "sent": "username email". */
    public final List<String> resetMails = Collections.synchronizedList(new ArrayList<>());

    private BackendServer(int port) throws IOException {
        String[][] defaults = {{"isShowFloat", "1"}, {"isShowContact", "1"}, {"isLoginBtn", "1"}, {"infoflag", "0"},
                {"isShowAddAccount", "1"}, {"isCountDown", "0"}, {"googleloginflag", "1"}, {"force_update", "0"},
                {"Share", "1"}, {"Invite", "1"}, {"Like", "1"}, {"fbflag", "1"}, {"rateflag", "1"},
                {"paymentflag", "0"}, {"show_bbs", "1"}, {"fb_group_flag", "0"}, {"del_account_flag", "1"},
                {"offline_flag", "0"}, {"free_purchase_open", "1"}, {"invite_targets", "1,5,10"}, {"invite_max", "10"}};
        for (String[] d : defaults) flags.put(d[0], d[1]);
        this.port = port;
        listen();
    }

    private void listen() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /**
     * Starts the stand-in once (port 18080 on 127.0.0.1, or system property eyou.backend.port);
     * after {@link #stop()} it listens again with its state kept.
     */
    public static synchronized BackendServer start() {
        try {
            if (running == null) running = new BackendServer(Integer.getInteger("eyou.backend.port", DEFAULT_PORT));
            else if (running.http == null) running.listen();
            else return running;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen", e);
        }
        log("listening on http://127.0.0.1:" + running.port + "/");
        return running;
    }

    /** Takes the server down (connections are refused) until the next {@link #start()}. */
    public void stop() {
        synchronized (BackendServer.class) {
            if (http != null) http.stop(0);
            http = null;
        }
    }

    public static void main(String[] args) {
        start();
    }

    /** The code last "texted" to this phone number, or null. */
    public String lastPhoneCode(String phone) {
        return phoneCodes.get(phone.trim());
    }

    /** The live or deleted account with this username, or null. */
    public Account account(String username) {
        for (Account a : accounts.values()) if (username.equals(a.username)) return a;
        return null;
    }

    /** Google reports the paid order refunded: it then shows in getPayBackList. */
    public synchronized boolean markRefunded(String eyOrderId) {
        Order o = orders.get(eyOrderId);
        if (o == null || !o.state.equals("paid")) return false;
        o.state = "refunded";
        o.refundTime = System.currentTimeMillis();
        return true;
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> p = Json.readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (p.containsKey("payload")) p.putAll(Json.readObject(decrypt(p.get("payload"))));
        if (p.containsKey("order_info")) p.putAll(Json.readForm(p.get("order_info")));
        Map<String, String> shown = new LinkedHashMap<>(p);
        shown.keySet().removeAll(List.of("Password", "password", "Client_secret", "game_key", "gamekey", "payload",
                "old_pwd", "new_pwd", "OldPassword", "order_info"));
        log(method + " " + shown);
        Object reply;
        try {
            synchronized (this) {
                reply = answer(method, p, exchange.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (RuntimeException e) {
            log(method + " failed: " + e);
            reply = null;
        }
        byte[] body = (reply == null ? "{\"error\":\"no such call\"}" : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String method, Map<String, String> p, String ip) {
        switch (method) {
            case "upGrade": return upGrade(p);
            case "installInfoTrack": return installInfoTrack(p);
            case "userLoginTrack": return userLoginTrack(p);
            case "getActiveInfo": return getActiveInfo(p);
            case "forgetPwd": return forgetPwd(p);
            case "eyouLogin": return eyouLogin(p);
            case "registerForEyou": return registerForEyou(p);
            case "getFBIdForBusiness": return getFBIdForBusiness(p);
            case "fbLogin": return fbLogin(p);
            case "googleLogin": return googleLogin(p);
            case "uploadFBUserInfo": return uploadFBUserInfo(p);
            case "getLocalCurrency": return getLocalCurrency(p, ip);
            case "getFreePurchaseInfo": return getFreePurchaseInfo(p);
            case "getFreePurchaseAction": return getFreePurchaseAction(p);
            case "updatePwdByPhone": return updatePwdByPhone(p);
            case "bindPhone": return bindPhone(p);
            case "getPhoneCode": return getPhoneCode(p);
            case "eyouAccountBind": return eyouAccountBind(p);
            case "getFloatFBLink": return getFloatFBLink(p);
            case "checkBindPhone": return checkBindPhone(p);
            case "touristBind": return touristBind(p);
            case "getCustomerToken": return getCustomerToken(p);
            case "getFBLikeList": return getFBLikeList(p);
            case "getFBInviteList": return getFBInviteList(p);
            case "getFBShare": return getFBShare(p);
            case "deleteAccount": return deleteAccount(p);
            case "getPayBackList": return getPayBackList(p);
            case "getGoogleOrder": return getGoogleOrder(p);
            case "getGoogleCallBack": return getGoogleCallBack(p);
            case "getPayBackCallBack": return getPayBackCallBack(p);
            case "getGooglePreOrderReward": return getGooglePreOrderReward(p);
            default: return null;
        }
    }

    // ---- start-up and tracking ----

    private Object upGrade(Map<String, String> p) {
        if (v(p, "gameid").isEmpty()) return obj("status", "0", "code", "102");
        String latest = flags.getOrDefault("latest_version", "");
        boolean newer = !latest.isEmpty() && compareVersions(latest, v(p, "version")) > 0;
        String url = "2".equals(v(p, "pack_type"))
                ? flags.getOrDefault("upgrade_url", baseUrl() + "download/" + v(p, "currentbuildid") + "-" + latest + ".apk")
                : v(p, "currentbuildid");
        Map<String, Object> r = obj("status", "1", "code", "100", "switch", newer ? "1" : "0",
                "uprDesc", newer ? flags.getOrDefault("upgrade_desc", "Version " + latest + " is available.") : "",
                "isUpdate", newer ? flags.get("force_update") : "0", "urlBuildid", newer ? url : "");
        for (String f : new String[]{"isShowFloat", "isShowContact", "isLoginBtn", "infoflag", "isShowAddAccount",
                "isCountDown", "googleloginflag"}) r.put(f, flags.get(f));
        return r;
    }

    private Object installInfoTrack(Map<String, String> p) {
        if (v(p, "advertiserid").isEmpty()) return obj("status", "0", "code", "101", "message", "advertiserid is missing");
        boolean first = installs.add(v(p, "game_id") + "|" + v(p, "advertiserid"));
        return obj("status", "1", "code", first ? "100" : "200", "message", first ? "install tracked" : "install already tracked");
    }

    private Object userLoginTrack(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        if (a == null || a.deleted) return obj("status", "0", "code", "201", "message", "unknown user " + v(p, "user_id"));
        loginTracks.add(a.uid);
        return obj("status", "1", "code", "100", "message", "login tracked");
    }

    private Object getActiveInfo(Map<String, String> p) {
        if (v(p, "gameid").isEmpty()) return obj("Status", "0", "Code", "102", "Msg", "gameid is missing");
        Map<String, Object> r = obj("Status", "1", "Code", "100", "Msg", "ok");
        for (String f : new String[]{"Share", "Invite", "Like", "fbflag", "rateflag", "paymentflag", "show_bbs",
                "fb_group_flag", "del_account_flag", "offline_flag"}) r.put(f, flags.get(f));
        return r;
    }

    // ---- accounts ----

    private Account newAccount() {
        Account a = new Account(String.valueOf(nextUid++));
        accounts.put(a.uid, a);
        return a;
    }

    private Object registerForEyou(Map<String, String> p) {
        String name = v(p, "Username"), pwd = v(p, "Password"), email = v(p, "Email");
        String code = v(p, "Client_id").isEmpty() ? "102" : !USERNAME.matcher(name).matches() ? "101"
                : !validPassword(pwd) ? "103" : !email.isEmpty() && !EMAIL.matcher(email).matches() ? "105"
                : account(name) != null ? "401" : "100";
        if (!code.equals("100")) return obj("Status", "0", "Code", code, "Msg", "register refused (" + code + ")");
        Account a = newAccount();
        a.username = name;
        a.password = pwd;
        a.email = email;
        // A tourist registers under its own device id.
        a.tourist = name.equals(v(p, "android_id")) || name.equals(v(p, "advertiserid"));
        return obj("Status", "1", "Code", "100", "Access_token", UUID.randomUUID().toString(), "Uid", a.uid,
                "Client_id", v(p, "Client_id"), "Msg", "registered");
    }

    private Object eyouLogin(Map<String, String> p) {
        String name = v(p, "Username"), pwd = decrypt(v(p, "Password"));
        Account a = account(name);
        String code = !USERNAME.matcher(name).matches() ? "101" : pwd.isEmpty() ? "103" : a == null ? "201"
                : a.deleted ? "254" : !pwd.equals(a.password) ? "202" : "100";
        if (!code.equals("100")) return obj("Status", "0", "Code", code, "Msg", "login refused (" + code + ")");
        return obj("Status", "1", "Code", "100", "Access_token", UUID.randomUUID().toString(), "Uid", a.uid,
                "Sdkuid", a.uid, "Client_id", v(p, "Client_id"), "Msg", "login ok");
    }

    private Object googleLogin(Map<String, String> p) {
        String id = v(p, "userid");
        String sign = md5(encrypt(id + v(p, "gameid") + v(p, "time")).trim());
        if (id.isEmpty() || !sign.equals(v(p, "sign"))) return obj("Status", "0", "Code", "102", "Msg", "sign error");
        Account a = null;
        for (Account x : accounts.values()) if (id.equals(x.googleId)) a = x;
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount();
            a.googleId = id;
            a.email = v(p, "usermail");
        }
        if (a.deleted) return obj("Status", "0", "Code", "254", "Msg", "account deactivated");
        return obj("Status", "1", "Code", "100", "Msg", "login ok", "isnew", isNew ? "1" : "0", "Sdkuid", a.uid,
                "eyou_is_bound", a.eyouBound ? "1" : "0");
    }

    /** Graph API ids_for_business: the user's app-scoped ids in each app of the business. */
    private Object getFBIdForBusiness(Map<String, String> p) {
        String token = v(p, "access_token");
        if (token.isEmpty()) return obj("error", obj("message", "An active access token must be used", "code", 2500));
        // A token with no entry here still yields a user id, made from the token's hash, whereas
        // the Graph API rejects a token it cannot validate with an OAuth error.
        String user = facebookTokens.getOrDefault(token, "fb" + Integer.toUnsignedString(token.hashCode()));
        List<Object> data = new ArrayList<>();
        for (String app : flags.getOrDefault("facebook_apps", "100200300400500").split(",")) {
            // These app-scoped ids are computed from the user and app ids, so the same pair always
            // gives the same id; the Graph API returns the ids it has assigned.
            String scoped = Long.toString(Integer.toUnsignedLong((user + "|" + app).hashCode()) + 1_000_000_000_000L);
            data.add(obj("id", scoped, "app", obj("category", "Games", "link", baseUrl() + "app/" + app,
                    "name", "Game " + app, "id", app)));
        }
        String cursor = Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
        return obj("data", data, "paging", obj("cursors", obj("before", cursor, "after", cursor)));
    }

    private Object fbLogin(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; p.containsKey("fb_id_" + i); i++) ids.add(v(p, "app_id_" + i) + ":" + v(p, "fb_id_" + i));
        if (ids.isEmpty()) return obj("Status", "0", "Code", "101", "Msg", "no facebook id");
        Account a = null;
        for (Account x : accounts.values()) for (String id : ids) if (x.facebookIds.contains(id)) a = x;
        boolean isNew = a == null;
        if (isNew) a = newAccount();
        if (a.deleted) return obj("Status", "0", "Code", "254", "Msg", "account deactivated");
        a.facebookIds.addAll(ids);
        return obj("Status", "2", "Code", "100", "Access_token", UUID.randomUUID().toString(), "Uid", a.uid,
                "Client_id", v(p, "Client_id"), "Is_new", isNew ? "1" : "0", "eyou_is_bound", a.eyouBound ? "1" : "0",
                "Msg", "login ok");
    }

    private Object uploadFBUserInfo(Map<String, String> p) {
        String id = v(p, "id");
        if (id.isEmpty() || id.equals("null")) return obj("Status", "0", "Code", "101", "Msg", "facebook id is missing");
        Map<String, String> profile = new LinkedHashMap<>();
        for (String k : new String[]{"name", "first_name", "last_name", "email"}) profile.put(k, v(p, k));
        facebookProfiles.put(id, profile);
        return obj("Status", "1", "Code", "100", "Msg", "saved");
    }

    private Object getLocalCurrency(Map<String, String> p, String ip) {
        // The country of the caller's address when known, else the region of its language ("zh-TW").
        String lang = v(p, "host_lang");
        String country = flags.getOrDefault("country_of_" + ip,
                lang.contains("-") ? lang.substring(lang.lastIndexOf('-') + 1).toUpperCase() : "");
        String[] region = REGIONS.get(country);
        if (region == null) return obj("Status", "0", "Code", "0", "message", "no region for " + ip, "Ip", ip);
        // "Code" tells the SDK whether the player pays in the local currency TWD ("1") or not ("0").
        return obj("Status", "1", "Code", "TWD".equals(region[0]) ? "1" : "0", "message", "ok", "Ip", ip, "IpGeo", country,
                "ContinentId", region[1]);
    }

    private Object forgetPwd(Map<String, String> p) {
        Account a = account(v(p, "username"));
        if (a == null || a.deleted) return obj("Status", "0", "Code", "308", "Msg", "username does not exist");
        if (a.email.isEmpty() || !a.email.equalsIgnoreCase(v(p, "email")))
            return obj("Status", "0", "Code", "310", "Msg", "email does not match the account");
        resetMails.add(a.username + " " + a.email);
        log("MAIL to " + a.email + ": password reset link for " + a.username);
        return obj("Status", "1", "Code", "100", "Msg", "reset mail sent");
    }

    private Object eyouAccountBind(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        String name = v(p, "user_name");
        String code = a == null || a.deleted ? "201" : a.eyouBound ? "109" : !USERNAME.matcher(name).matches() ? "101"
                : !validPassword(v(p, "password")) ? "103" : account(name) != null ? "401" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "bind refused (" + code + ")");
        a.username = name;
        a.password = v(p, "password");
        a.eyouBound = true;
        a.tourist = false;
        return obj("status", "1", "code", "100", "message", "account bound");
    }

    private Object touristBind(Map<String, String> p) {
        Account a = accounts.get(v(p, "Userid"));
        String name = v(p, "Username");
        String code = a == null || a.deleted ? "201" : !a.tourist ? "107"
                : !v(p, "OldUsername").equals(a.username) || !v(p, "OldPassword").equals(a.password) ? "202"
                : !USERNAME.matcher(name).matches() ? "101" : !validPassword(v(p, "Password")) ? "103"
                : account(name) != null ? "401" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "info", "tourist bind refused (" + code + ")");
        a.username = name;
        a.password = v(p, "Password");
        a.tourist = false;
        a.eyouBound = true;
        return obj("status", "1", "code", "100", "info", "tourist account bound");
    }

    private Object deleteAccount(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        if (a == null || a.deleted) return obj("status", "0", "code", a == null ? "201" : "254", "message", "no such account");
        a.deleted = true;
        return obj("status", "1", "code", "100", "message", "account deleted");
    }

    private Object getCustomerToken(Map<String, String> p) {
        String sign = md5(v(p, "gameid") + v(p, "hdinfo") + v(p, "roleid") + v(p, "rtime") + v(p, "serverid")
                + v(p, "userid") + "YOUR_SIGN_SECRET_KEY");
        Account a = accounts.get(v(p, "userid"));
        String code = !sign.equals(v(p, "sign")) ? "102" : a == null || a.deleted ? "201" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "token", "", "userid", v(p, "userid"));
        String token = UUID.randomUUID().toString().replace("-", "");
        customerTokens.put(token, a.uid);
        return obj("status", "1", "code", "100", "token", token, "userid", a.uid);
    }

    // ---- phone ----

    private Object getPhoneCode(Map<String, String> p) {
        String phone = v(p, "phone").trim(), area = v(p, "area");
        String sign = md5(area + v(p, "game_id") + v(p, "phone") + v(p, "uid") + "YOUR_SIGN_SALT");
        if (!sign.equals(v(p, "sign"))) return obj("Status", "0", "Code", "102", "token", "", "info", "sign error");
        if (!PHONE.matcher(phone).matches()) return obj("Status", "0", "Code", "101", "token", "", "info", "invalid phone number");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String token = UUID.randomUUID().toString();
        phoneCodes.put(phone, code);
        codeTokens.put(token, new String[]{area, phone, code});
        log("SMS to +" + area + " " + phone + ": your verification code is " + code);
        return obj("Status", "1", "Code", "100", "token", token, "info", "code sent");
    }

    /** "100" when the token, phone and code match a code sent; the token is then used up. */
    private String checkPhoneCode(Map<String, String> p) {
        String[] sent = codeTokens.get(v(p, "token"));
        if (sent == null || !sent[1].equals(v(p, "phone").trim()) || !sent[0].equals(v(p, "area"))) return "104";
        if (!sent[2].equals(v(p, "code").trim())) return "105";
        codeTokens.remove(v(p, "token"));
        return "100";
    }

    private Object bindPhone(Map<String, String> p) {
        Account a = accounts.get(v(p, "uid"));
        String phone = v(p, "area") + " " + v(p, "phone").trim();
        boolean taken = false;
        for (Account x : accounts.values()) taken |= x != a && phone.equals(x.phone);
        String code = a == null || a.deleted ? "201" : taken || phone.equals(a.phone) ? "109" : checkPhoneCode(p);
        if (!code.equals("100")) return obj("Status", "0", "Code", code, "info", "phone bind refused (" + code + ")");
        a.phone = phone;
        return obj("Status", "1", "Code", "100", "info", "phone bound");
    }

    private Object updatePwdByPhone(Map<String, String> p) {
        Account a = accounts.get(v(p, "uid"));
        String code = a == null || a.deleted ? "201" : !a.phone.equals(v(p, "area") + " " + v(p, "phone").trim()) ? "106"
                : !v(p, "old_pwd").equals(a.password) ? "202" : !validPassword(v(p, "new_pwd")) ? "103" : checkPhoneCode(p);
        if (!code.equals("100")) return obj("status", "0", "code", code, "info", "password change refused (" + code + ")");
        a.password = v(p, "new_pwd");
        return obj("status", "1", "code", "100", "info", "password changed");
    }

    private Object checkBindPhone(Map<String, String> p) {
        Account a = accounts.get(v(p, "uid"));
        if (a == null || a.deleted) return obj("status", "0", "code", "201", "info", "unknown user");
        return a.phone.isEmpty() ? obj("status", "1", "code", "100", "info", "no phone bound")
                : obj("status", "1", "code", "109", "info", "phone already bound");
    }

    // ---- orders ----

    private Object getGoogleOrder(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        String code = a == null || a.deleted ? "201" : v(p, "sku").isEmpty() ? "101"
                : !v(p, "amount").matches("[0-9]+(\\.[0-9]+)?") ? "103" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "order refused (" + code + ")", "data", obj());
        Order o = new Order(String.format("EY%08d", nextOrder++), new LinkedHashMap<>(p));
        orders.put(o.id, o);
        return obj("status", "1", "code", "100", "message", "order created", "data", obj("ey_order_id", o.id,
                "cp_order_id", v(p, "cp_order_id"), "sku", v(p, "sku"), "amount", v(p, "amount")));
    }

    /** "409": this receipt already paid this order; "466": the receipt belongs to another order or the order was paid by another one. */
    private Object getGoogleCallBack(Map<String, String> p) {
        Order o = orders.get(v(p, "ey_order_id"));
        String token = v(p, "receipt_token");
        String code = o == null ? "404" : token.isEmpty() ? "403" : !o.state.equals("created")
                ? (token.equals(o.receiptToken) ? "409" : "466") : receiptUsed(token) ? "466" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "receipt refused (" + code + ")");
        o.state = "paid";
        o.receiptToken = token;
        o.fields.put("pay_currency", v(p, "pay_currency"));
        return obj("status", "1", "code", "100", "message", "paid");
    }

    private boolean receiptUsed(String token) {
        for (Order o : orders.values()) if (token.equals(o.receiptToken)) return true;
        return preRegisterRewards.contains(token);
    }

    private Object getGooglePreOrderReward(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        String token = v(p, "receipt_token");
        String code = a == null || a.deleted ? "201" : token.isEmpty() ? "403" : receiptUsed(token) ? "409" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "reward refused");
        preRegisterRewards.add(token);
        return obj("status", "1", "code", "100", "message", "reward sent to role " + v(p, "role_id"));
    }

    private Object getPayBackList(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        if (a == null) return obj("status", "0", "code", "201", "message", "unknown user", "data", obj());
        List<Object> list = new ArrayList<>();
        long first = Long.MAX_VALUE;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Order o : orders.values()) {
            if (!o.state.equals("refunded") || !a.uid.equals(o.fields.get("user_id"))) continue;
            first = Math.min(first, o.refundTime);
            list.add(obj("ey_order_id", o.id, "sku", o.fields.get("sku"), "amount", o.fields.get("amount"),
                    "currency", o.fields.get("currency"), "refund_time", time.format(new Date(o.refundTime)),
                    "repay_status", "0", "product", o.fields.get("product_name")));
        }
        // Refunded orders are to be paid back within 30 days of the first refund: the hours left.
        String limit = list.isEmpty() ? "" : String.valueOf(Math.max(0,
                (first + 30L * 24 * 3600 * 1000 - System.currentTimeMillis()) / (3600 * 1000)));
        return obj("status", "1", "code", "100", "message", "ok", "data", obj("list", list, "limit_time", limit));
    }

    private Object getPayBackCallBack(Map<String, String> p) {
        Order o = orders.get(v(p, "ey_order_id"));
        String token = v(p, "receipt_token");
        String code = o == null ? "404" : token.isEmpty() ? "403" : o.state.equals("repaid") ? "409"
                : !o.state.equals("refunded") || receiptUsed(token) ? "466" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "pay-back refused (" + code + ")");
        o.state = "repaid";
        o.fields.put("repay_token", token);
        return obj("status", "1", "code", "100", "message", "paid back");
    }

    private Order latestOrder(String uid, String sku) {
        Order latest = null;
        for (Order o : orders.values()) {
            if (!uid.equals(o.fields.get("user_id")) || !sku.equals(o.fields.get("sku")) || o.state.equals("created")) continue;
            if (latest == null || o.id.compareTo(latest.id) > 0) latest = o;
        }
        return latest;
    }

    private Object getFreePurchaseInfo(Map<String, String> p) {
        Account a = accounts.get(v(p, "user_id"));
        if (a == null || a.deleted) return obj("status", "0", "code", "201", "message", "unknown user", "data", obj());
        Order o = latestOrder(a.uid, v(p, "sku"));
        return obj("status", "1", "code", "100", "message", "ok", "data", obj(
                "banner_url", baseUrl() + "banner/" + v(p, "sku") + ".png",
                "is_purchasable", o == null && "1".equals(flags.get("free_purchase_open")) ? "1" : "0",
                "purchase_status", o == null ? "0" : "1",
                // "0" nothing to refund, "1" refund offered, "2" refunded, "3" the gift pack was taken instead.
                "refund_status", o == null ? "0" : o.freeRefunded ? "2" : o.freeGiftTaken ? "3" : "1",
                // "0" nothing to take, "1" gift pack offered, "2" taken.
                "giftpack_status", o == null || o.freeRefunded ? "0" : o.freeGiftTaken ? "2" : "1",
                "google_order_id", o == null ? "" : o.id));
    }

    /** action "1": refund the free purchase; "2": take the gift pack instead. */
    private Object getFreePurchaseAction(Map<String, String> p) {
        Order o = orders.get(v(p, "google_order_id"));
        String action = v(p, "action");
        String code = o == null || !v(p, "user_id").equals(o.fields.get("user_id")) ? "404"
                : !action.equals("1") && !action.equals("2") ? "101" : o.freeRefunded || o.freeGiftTaken ? "409" : "100";
        if (!code.equals("100")) return obj("status", "0", "code", code, "message", "action refused (" + code + ")");
        if (action.equals("1")) o.freeRefunded = true;
        else o.freeGiftTaken = true;
        return obj("status", "1", "code", "100", "message", action.equals("1") ? "refund accepted" : "gift pack sent");
    }

    // ---- Facebook activities ----

    private Object getFloatFBLink(Map<String, String> p) {
        if (v(p, "Client_id").isEmpty()) return obj("Status", "0", "Code", "102", "Msg", "Client_id is missing", "info", obj());
        return obj("Status", "1", "Code", "100", "Msg", "ok", "info", obj("sharepic", baseUrl() + "share/"
                + v(p, "Client_id") + ".png", "content", "Play with me!", "url", shareLink(p)));
    }

    private String shareLink(Map<String, String> p) {
        return flags.getOrDefault("share_link", baseUrl() + "share/" + v(p, "Client_id"));
    }

    private Object getFBLikeList(Map<String, String> p) {
        if (v(p, "uid").isEmpty()) return obj("Status", "0", "Code", "201", "Msg", "uid is missing");
        if (!"1".equals(flags.get("Like"))) return obj("Status", "1", "Code", "100", "Msg", "no like event");
        Set<String> liked = likedPages.getOrDefault(v(p, "uid"), Set.of());
        List<Object> data = new ArrayList<>();
        for (String page : flags.getOrDefault("like_pages", "1,2").split(",")) {
            int likes = 0;
            for (Set<String> s : likedPages.values()) likes += s.contains(page) ? 1 : 0;
            data.add(obj("id", page, "logo", baseUrl() + "page/" + page + ".png", "likenumber", String.valueOf(likes),
                    "complete", liked.contains(page) ? "1" : "0", "title", "Page " + page,
                    "comtent", "Like page " + page + " for a gift"));
        }
        return obj("Status", "2", "Code", "100", "Msg", "ok", "Explain", "Like our pages to get gifts.",
                "Likelink", baseUrl() + "page/", "Data", data);
    }

    private Object getFBInviteList(Map<String, String> p) {
        if (v(p, "uid").isEmpty()) return obj("Status", "0", "Code", "201", "Msg", "uid is missing");
        if (!"1".equals(flags.get("Invite"))) return obj("Status", "1", "Code", "100", "Msg", "no invite event");
        String activity = flags.getOrDefault("invite_activity", "1");
        Set<String> invited = invitedFriends.computeIfAbsent(v(p, "uid") + "|" + activity, k -> new HashSet<>());
        if ("1".equals(v(p, "saveinvite")) && activity.equals(v(p, "activeid"))) {
            for (String id : v(p, "invitefbid").split("\\|")) if (!id.isEmpty()) invited.add(id);
        }
        List<Object> data = new ArrayList<>();
        for (String n : flags.get("invite_targets").split(",")) {
            data.add(obj("targetlogo", baseUrl() + "gift/" + n + ".png", "targetnum", n,
                    "packcomtent", "Gift pack for " + n + " invites", "complete", invited.size() >= Integer.parseInt(n) ? "1" : "0"));
        }
        int max = Integer.parseInt(flags.get("invite_max"));
        return obj("Status", "2", "Code", "100", "Msg", "ok", "id", activity, "invitelang", "Come and play with me!",
                "maxinvitenum", String.valueOf(max), "invitenum", String.valueOf(Math.min(invited.size(), max)),
                "Explain", "Invite friends to get gifts.", "Data", data);
    }

    private Object getFBShare(Map<String, String> p) {
        if (v(p, "uid").isEmpty()) return obj("Status", "0", "Code", "201", "Msg", "uid is missing");
        if (!"1".equals(flags.get("Share"))) return obj("Status", "1", "Code", "100", "Msg", "no share event");
        String who = v(p, "uid") + "|" + v(p, "serverid") + "|" + v(p, "roleid");
        String event = "1";
        // A share counts only for the share event that it names.
        if (!v(p, "sendpack").isEmpty() && event.equals(v(p, "shareid"))) shares.add(who);
        return obj("Status", "2", "Code", "100", "Msg", "ok", "id", event, "title", "Share the game",
                "shareExplain", "Share the game on Facebook to get a gift.", "sharepic", baseUrl() + "share/pic.png",
                "sharelink", shareLink(p), "isend", shares.contains(who) ? "1" : "0");
    }

    // ---- helpers ----

    private String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static boolean validPassword(String pwd) {
        return pwd.length() >= 6 && pwd.length() <= 32;
    }

    private static String v(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance(AES_TRANSFORMATION);
        c.init(mode, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    /** "" for text that is not AES under the SDK's key. */
    static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
