// Stand-in server: stands in for the app's own mail server — the login (auth) host, the mail API hosts
// (legacy cgi-bin and the api/v1 one), the config (rb) host, the avatar and attachment hosts — all on one
// port of this machine. It answers exactly the requests the app's command classes send, in the formats
// their parsers read, from the state in MailStore.
//
// Start: stubs/server/run.sh [--host 127.0.0.1] [--port 18080] [--data stubs/server/data.json]

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class MailServer {

    private final MailStore store = new MailStore();
    private Map<String, Object> config = Json.obj("config", Json.obj());
    private Map<String, Object> translations = Json.obj("config", Json.obj());
    /** The bonus programme's offers of the data file, their pictures named relative to the server. */
    private List<Object> bonuses = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private final Map<String, Long> autogenTokens = new LinkedHashMap<>();
    /** Registration captchas by id: {code, cookie}. */
    private final Map<String, String[]> captchas = new LinkedHashMap<>();
    /** The PKCE code challenges of the authorization codes given out, by code. */
    private final Map<String, String> codeChallenges = new java.util.concurrent.ConcurrentHashMap<>();
    /** Push settings by the device's push token. */
    private final Map<String, Object> pushDevices = new LinkedHashMap<>();
    private static final List<String> DOMAINS = Arrays.asList("example.com", "example.org", "example.net");

    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        int port = 18080;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        MailServer server = new MailServer();
        if (data != null) {
            server.load(data);
        }
        server.start(host, port);
    }

    @SuppressWarnings("unchecked")
    private void load(String file) throws Exception {
        Map<String, Object> data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        store.load(data);
        if (data.get("config") instanceof Map) {
            config = (Map<String, Object>) data.get("config");
        }
        if (data.get("translations") instanceof Map) {
            translations = (Map<String, Object>) data.get("translations");
        }
        if (data.get("bonuses") instanceof List) {
            bonuses = (List<Object>) data.get("bonuses");
        }
        log("loaded " + file + ": " + store.users().size() + " users");
    }

    private void start(String host, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        Thread scheduler = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(1000);
                    int n = store.deliverDue();
                    if (n > 0) {
                        log("delivered " + n + " scheduled letter(s)");
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "scheduled-send");
        scheduler.setDaemon(true);
        scheduler.start();
        log("listening on http://" + host + ":" + port + "/");
    }

    private static void log(String s) {
        System.out.println("[stand-in server] " + s);
    }

    // ---- requests

    /** One request: its path without slashes at the ends, and its query, form and multipart fields. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** The fields of the body alone (a form field may share its name with a url field). */
        final Map<String, List<String>> bodyParams = new LinkedHashMap<>();
        final Map<String, Object[]> files = new LinkedHashMap<>();
        private boolean inBody;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            p = URLDecoder.decode(p.replace("+", "%2B"), StandardCharsets.UTF_8);
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
            while (p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            path = p;
            parseForm(ex.getRequestURI().getRawQuery());
            inBody = true;
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                    parseMultipart(body, type);
                } else if (type != null && type.toLowerCase(Locale.ROOT).contains("json")) {
                    Object json = Json.tryParse(new String(body, StandardCharsets.UTF_8));
                    if (json instanceof Map) {
                        for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                            Object v = e.getValue();
                            add(String.valueOf(e.getKey()), v instanceof String ? (String) v : Json.write(v));
                        }
                    }
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8));
                }
            }
        }

        private void add(String name, String value) {
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            if (inBody) {
                bodyParams.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        /** A field of the body, else of the url. */
        String bodyParam(String name) {
            List<String> values = bodyParams.get(name);
            return values != null && !values.isEmpty() ? values.get(0) : param(name);
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(decode(name), decode(value));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = null;
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) {
                    boundary = part.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return;
            }
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                String partType = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                        partType = line.substring("content-type:".length()).trim();
                    }
                }
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (name == null) {
                    continue;
                }
                if (fileName != null) {
                    String decodedName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    files.put(name, new Object[]{decodedName, partType, bytes});
                } else {
                    add(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static String headerValue(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        /** The first value of the first name given that the request carries. */
        String param(String... names) {
            for (String name : names) {
                List<String> values = params.get(name);
                if (values != null && !values.isEmpty()) {
                    return values.get(0);
                }
            }
            return null;
        }

        /** All values of the names: repeated fields, JSON arrays and comma-separated lists alike. */
        List<String> list(String... names) {
            List<String> result = new ArrayList<>();
            for (String name : names) {
                for (String value : params.getOrDefault(name, Collections.emptyList())) {
                    result.addAll(split(value));
                }
            }
            return result;
        }

        static List<String> split(String value) {
            List<String> result = new ArrayList<>();
            Object json = value.trim().startsWith("[") ? Json.tryParse(value) : null;
            if (json instanceof List) {
                for (Object o : (List<?>) json) {
                    if (o instanceof Map && ((Map<?, ?>) o).get("id") != null) {
                        result.add(MailStore.str(((Map<?, ?>) o).get("id")));
                    } else {
                        result.add(MailStore.str(o));
                    }
                }
            } else {
                for (String v : value.split(",")) {
                    if (!v.trim().isEmpty()) {
                        result.add(v.trim());
                    }
                }
            }
            return result;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** The scheme and authority this request reached, for the absolute links the server hands out. */
        String base() {
            String host = header("Host");
            return "http://" + (host == null ? "127.0.0.1:18080" : host);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A finished answer. */
    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Reply json(Object value) {
            Reply r = new Reply();
            r.body = Json.write(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        try {
            Req req = new Req(ex);
            path = req.path;
            reply = route(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(Json.obj("status", 500, "body", "internal_error"));
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + reply.code + " " + (reply.type.startsWith("application/json")
                ? abbreviate(new String(reply.body, StandardCharsets.UTF_8)) : reply.type + " " + reply.body.length + " bytes"));
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            headers.add(h.getKey(), h.getValue());
        }
        if (reply.code == 304 || reply.body.length == 0) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            ex.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static String abbreviate(String s) {
        return s.length() > 160 ? s.substring(0, 160) + "..." : s;
    }

    // ---- authorization

    /** The session whose token the request carries: as a token field, a bearer header or any cookie. */
    private MailStore.Session session(Req req) {
        List<String> candidates = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ROOT);
            if (name.contains("token") || name.equals("mpop") || name.equals("session") || name.equals("sid")) {
                candidates.addAll(e.getValue());
            }
        }
        for (Map.Entry<String, List<String>> e : req.ex.getRequestHeaders().entrySet()) {
            String name = e.getKey().toLowerCase(Locale.ROOT);
            if (name.contains("auth") || name.contains("token") || name.contains("session")) {
                for (String value : e.getValue()) {
                    String[] words = value.trim().split("\\s+");
                    candidates.add(words[words.length - 1]);
                }
            }
        }
        for (String cookies : req.ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String cookie : cookies.split(";")) {
                int eq = cookie.indexOf('=');
                if (eq > 0) {
                    candidates.add(cookie.substring(eq + 1).trim());
                }
            }
        }
        for (String token : candidates) {
            MailStore.Session session = store.session(token);
            if (session != null) {
                String email = req.param("email");
                if (email != null && !email.isEmpty() && !email.equalsIgnoreCase(session.user.email)) {
                    return null;
                }
                return session;
            }
        }
        return null;
    }

    private static Reply tornado(int status, Object body, MailStore.Session session) {
        Map<String, Object> answer = Json.obj("status", status, "body", body);
        if (session != null) {
            answer.put("email", session.user.email);
        }
        answer.put("htmlencoded", false);
        answer.put("last_modified", MailStore.now());
        return Reply.json(answer);
    }

    /**
     * The answer to a code request: the code goes to the server's log ("by a call" for a repeated
     * one), the app gets the request's token, the code's length and the wait before a call.
     */
    private static Reply codeSent(MailStore.CodeRequest request, boolean call, MailStore.Session session) {
        log((call ? "call" : "code") + " for " + request.user.email + " (" + request.target + ") to " + request.phone
                + ": " + request.code);
        return tornado(200, Json.obj("status", "sent", "phone", request.phone, "token", request.token,
                "code_length", MailStore.ACTION_CODE_LENGTH, "wait", MailStore.ACTION_CODE_WAIT), session);
    }

    private static Reply legacy(String status, Object payload) {
        return Reply.json(Json.arr("AjaxResponse", status, payload));
    }

    // ---- routing

    private Reply route(Req req) throws IOException {
        String path = req.path;
        if (path.equals("cgi-bin/auth") || path.equals("oauth2_token")) {
            return cgiAuth(req);
        }
        if (path.equals("cgi-bin/sms_code")) {
            return smsCode(req);
        }
        if (path.equals("cgi-bin/auth_type") || path.equals("cgi-bin/push_auth_info")) {
            // The type api/v1/user/edit stored (auth_type=password|sms), password until then; login
            // codes can be sent to an account with a confirmed phone.
            MailStore.User user = store.user(login(req));
            String type = user == null ? "password" : user.settings.getOrDefault("auth_type", "password");
            boolean phone = user != null && !user.phone.isEmpty();
            return Reply.json(path.endsWith("auth_type")
                    ? Json.obj("status", "ok", "account", user != null, "auth_type", type, "authorized", false)
                    : Json.obj("status", "ok", "sent", phone, "confirmed", phone, "auth_type", type));
        }
        if (path.equals("o/oauth2/token")) {
            return oauthToken(req);
        }
        if (path.equals("oauth20_token.srf")) {
            return oauthToken(req);
        }
        if (path.equals("o/oauth2/auth") || path.equals("oauth2/request_auth") || path.equals("authorize")
                || path.equals("oauth20_authorize.srf") || path.equals("cgi-bin/oauth2_authorize")) {
            return oauthAuthorize(req);
        }
        if (path.equals("oauth2_yandex_token") || path.equals("oauth2_yahoo_token")) {
            return providerLogin(req, path.equals("oauth2_yahoo_token"));
        }
        if (path.equals("pic")) {
            return avatar(req);
        }
        if (path.equals("app_start")) {
            synchronized (store) {
                store.appStarts++;
                return Reply.json(Json.obj("status", "ok", "app_starts", store.appStarts));
            }
        }
        if (path.equals("mobile/ads")) {
            // The ads request: the cache settings and no contents, as the server keeps no ads.
            return Reply.json(Json.obj("ttl", 3600, "segment", "standin", "contents", new ArrayList<>()));
        }
        if (path.startsWith("mobile/")) {
            return path.equals("mobile/218463") ? Reply.json(translations) : configReply();
        }
        if (path.equals("api/offline/promos.main")) {
            return bonuses(req);
        }
        if (path.equals("api/v1/omicron/get")) {
            return configReply();
        }
        if (path.equals("api/v1/messages/attaches/get")) {
            return attachment(req);
        }
        if (path.matches("api/2/apps/[^/]+/crashes/upload")) {
            synchronized (crashReports) {
                crashReports.add(path.split("/")[3]);
                return Reply.json(Json.obj("status", "ok", "reports", crashReports.size()));
            }
        }
        if (path.startsWith("api/v1/")) {
            MailStore.Session session = session(req);
            if (path.startsWith("api/v1/signup/")) {
                return signup(req, path.substring("api/v1/signup/".length()));
            }
            if (path.equals("api/v1/user/logout")) {
                int ended = store.logout(session, req.bodyParam("token"));
                if (ended > 0) {
                    log("logout of " + (session != null ? session.user.email + " with token " + session.token
                            : "refresh token " + req.bodyParam("token")));
                }
                return ended > 0 ? tornado(200, Json.obj("ended", ended), session) : tornado(403, "token", null);
            }
            if (session == null) {
                return tornado(403, "token", null);
            }
            try {
                return api(req, path.substring("api/v1/".length()), session);
            } catch (MailStore.Failure f) {
                return tornado(f.status, f.body, session);
            }
        }
        if (path.startsWith("cgi-bin/")) {
            String script = path.substring("cgi-bin/".length());
            if (!isLegacyScript(script) && req.param("refresh_token") != null) {
                return oauthCode(req);
            }
            MailStore.Session session = session(req);
            if (session == null) {
                return legacy("NoAuth", Json.obj("Error", "NoAuth"));
            }
            try {
                return cgi(req, script, session);
            } catch (MailStore.Failure f) {
                Map<String, Object> error = Json.obj("Error", Json.write(f.body));
                return legacy(f.status == 400 && String.valueOf(f.body).contains("locked") ? "AccessDenied" : "Error", error);
            }
        }
        Reply r = Reply.json(Json.obj("status", 404, "body", "not_found"));
        r.code = 404;
        return r;
    }

    private static boolean isLegacyScript(String script) {
        return Arrays.asList("auth", "sms_code", "auth_type", "push_auth_info", "checknew", "readmsg", "sentmsg", "movemsg", "spamabuse", "clearfolder", "folderlogin",
                "gosearch", "gosearch_ajax", "abjs", "attach_upload2", "bouncemsg").contains(script);
    }

    /**
     * api/offline/promos.main: the bonus programme's offers for a signed-in user, {"data": [...]}, with
     * their pictures on this server; HTTP 401 without a session.
     */
    @SuppressWarnings("unchecked")
    private Reply bonuses(Req req) {
        if (session(req) == null) {
            Reply r = Reply.json(Json.obj("status", 401, "body", "user"));
            r.code = 401;
            return r;
        }
        String base = "http://" + req.ex.getRequestHeaders().getFirst("Host") + "/";
        List<Object> data = new ArrayList<>();
        for (Object o : bonuses) {
            Map<String, Object> bonus = new LinkedHashMap<>((Map<String, Object>) o);
            Map<String, Object> code = new LinkedHashMap<>((Map<String, Object>) bonus.get("promo_code"));
            Map<String, Object> partner = new LinkedHashMap<>((Map<String, Object>) bonus.get("partner"));
            bonus.put("promo_image", base + bonus.get("promo_image"));
            code.put("bar_code", base + code.get("bar_code"));
            partner.put("logo", base + partner.get("logo"));
            bonus.put("promo_code", code);
            bonus.put("partner", partner);
            data.add(bonus);
        }
        return Reply.json(Json.obj("data", data));
    }

    private Reply configReply() {
        // The configuration document of the data file; ConfigParser needs its "config" object.
        Map<String, Object> answer = new LinkedHashMap<>(config);
        answer.putIfAbsent("config", Json.obj());
        return Reply.json(answer);
    }

    // ---- login

    /**
     * cgi-bin/auth and oauth2_token: a login by Login (with Domain) and Password; the second step of a
     * login that needs a one-time code (token and code); a login by phone and the code sent to it
     * (phone, sms_code); a login by code (auth_type=code) for a user with a second step code.
     * Answers {"status": "ok" | "fail" | "secstep", ...} with HTTP 200.
     */
    private Reply cgiAuth(Req req) {
        MailStore.User user;
        String code = req.param("code", "AuthCode", "sms_code");
        if (req.param("phone") != null && req.param("sms_code") != null) {
            user = store.phoneLogin(req.param("phone"), req.param("sms_code"));
            if (user == null) {
                return Reply.json(Json.obj("status", "fail", "error", "invalid_code"));
            }
        } else if (req.bodyParam("token") != null && code != null) {
            user = store.takeSecondStepToken(req.bodyParam("token"), code);
            if (user == null) {
                return Reply.json(Json.obj("status", "fail", "error", "invalid_code"));
            }
        } else if ("code".equals(req.param("auth_type"))) {
            user = store.user(login(req));
            if (user == null || user.secondStepCode == null) {
                return Reply.json(Json.obj("status", "fail", "error", "code_auth_unavailable"));
            }
            return secondStep(user);
        } else {
            MailStore.User known = store.user(login(req));
            if (known != null && known.oauthProvider != null) {
                return Reply.json(Json.obj("status", "oauth_required", "provider", known.oauthProvider));
            }
            user = store.authenticate(login(req), req.param("Domain", "domain"), req.param("Password", "password"));
            if (user == null) {
                return Reply.json(Json.obj("status", "fail", "error", "invalid_credentials"));
            }
            if (user.blocked) {
                return Reply.json(Json.obj("status", "mrim_disabled"));
            }
            if (user.loginDelayMs > 0) {
                try {
                    Thread.sleep(user.loginDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (user.secondStepCode != null) {
                return secondStep(user);
            }
        }
        return loggedIn(user);
    }

    private static String login(Req req) {
        return req.param("Login", "login", "username", "Username", "email");
    }

    private Reply secondStep(MailStore.User user) {
        return Reply.json(Json.obj("status", "secstep", "token", store.newSecondStepToken(user),
                "hint", "Enter the code of " + user.email));
    }

    /** cgi-bin/sms_code: "sends" a login code to the phone of a user; the code is written to the server's log. */
    private Reply smsCode(Req req) {
        String phone = req.param("phone");
        String normalized = phone == null ? "" : phone.replaceAll("[^0-9+]", "");
        if (normalized.replace("+", "").length() < 5) {
            return Reply.json(Json.obj("status", "fail", "error_code", 1));
        }
        Object[] sent = store.sendPhoneCode(normalized);
        if (sent == null) {
            return Reply.json(Json.obj("status", "fail", "error_code", 2));
        }
        String code = (String) sent[0];
        boolean fresh = (Boolean) sent[1];
        if (fresh) {
            log("login code for " + normalized + ": " + code + ("1".equals(req.param("call")) ? " (by call)" : " (by SMS)"));
        }
        return Reply.json(Json.obj("status", fresh ? "ok" : "rate_limit", "code_size", code.length(),
                "wait", sent[2], "normalized_phone", normalized));
    }

    /** A login's answer: the session token as the Mpop cookie and in the body, with a refresh token. */
    private Reply loggedIn(MailStore.User user) {
        MailStore.Session session = store.newSession(user);
        String refresh = store.newRefreshToken(user);
        Reply r = Reply.json(Json.obj("status", "ok", "email", user.email, "name", user.name,
                "token", session.token, "mpop", session.token, "session", session.token,
                "access_token", session.token, "refresh_token", refresh, "expires_in", 86400, "token_type", "bearer"));
        r.headers.put("Set-Cookie", "Mpop=" + session.token + "; Path=/; HttpOnly");
        return r;
    }

    private Reply oauthToken(Req req) {
        String grant = req.param("grant_type");
        MailStore.User user;
        String refresh = null;
        if ("refresh_token".equals(grant)) {
            refresh = req.param("refresh_token");
            user = store.refreshTokenUser(refresh);
        } else if ("authorization_code".equals(grant)) {
            // code_challenge_method is never read, so a stored challenge is always compared as
            // S256. RFC 7636 also allows plain, and takes plain when the method is absent.
            String challenge = req.param("code") == null ? null : codeChallenges.remove(req.param("code"));
            user = store.takeCode(req.param("code"));
            if (challenge != null && !challenge.equals(s256(req.param("code_verifier")))) {
                user = null;
            }
        } else {
            // Any grant_type other than the two above, or none at all, is handled as a password
            // grant. RFC 6749 answers an unknown grant type with unsupported_grant_type.
            user = store.authenticate(req.param("username", "login", "Login", "email"), req.param("domain", "Domain"),
                    req.param("password", "Password"));
            if (user != null && user.secondStepCode != null) {
                String code = req.param("code", "AuthCode", "otp");
                if (!user.secondStepCode.equals(code)) {
                    Reply r = Reply.json(Json.obj("error", "need_second_step", "error_description", "second step code required"));
                    r.code = 401;
                    return r;
                }
            }
        }
        if (user == null) {
            Reply r = Reply.json(Json.obj("error", "invalid_grant", "error_description", "bad credentials or token"));
            r.code = 400;
            return r;
        }
        MailStore.Session session = store.newSession(user);
        if (refresh == null) {
            refresh = store.newRefreshToken(user);
        }
        return Reply.json(Json.obj("status", "ok", "access_token", session.token, "refresh_token", refresh,
                "expires_in", 86400, "token_type", "bearer", "email", user.email));
    }

    /**
     * An OAuth authorization endpoint (the own one and the providers' that the server plays): the browser
     * form's Login and Password sign the user in, and the answer redirects to redirect_uri with a code
     * (response_type=code) or an access token in the fragment (response_type=token) and the state.
     */
    private Reply oauthAuthorize(Req req) {
        String redirect = req.param("redirect_uri");
        String state = req.param("state");
        MailStore.User user = store.authenticate(login(req), req.param("Domain", "domain"), req.param("Password", "password"));
        String to;
        if (redirect == null || req.param("client_id") == null) {
            Reply r = Reply.json(Json.obj("error", "invalid_request"));
            r.code = 400;
            return r;
        } else if (user == null) {
            // A failed sign-in puts its error in the query, for response_type=token as well. RFC
            // 6749 puts the implicit flow's error in the fragment.
            to = redirect + "?error=access_denied" + (state == null ? "" : "&state=" + enc(state));
        } else if ("token".equals(req.param("response_type"))) {
            to = redirect + "#access_token=" + store.newSession(user).token + "&token_type=bearer&expires_in=86400"
                    + (state == null ? "" : "&state=" + enc(state));
        } else {
            // Every response_type other than token lands here, a missing one included, and gets a
            // code. RFC 6749 redirects with invalid_request or unsupported_response_type in those
            // cases.
            String code = store.newCode(user);
            if (req.param("code_challenge") != null) {
                codeChallenges.put(code, req.param("code_challenge"));
            }
            to = redirect + "?code=" + code + (state == null ? "" : "&state=" + enc(state));
        }
        Reply r = Reply.json(Json.obj("redirect", to));
        r.code = 302;
        r.headers.put("Location", to);
        return r;
    }

    /** The S256 code challenge of a PKCE code verifier. */
    private static String s256(String verifier) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * oauth2_yahoo_token (the provider's authorization code, exchanged here) and oauth2_yandex_token (the
     * provider's access token): a login to a mailbox of that provider.
     */
    private Reply providerLogin(Req req, boolean yahoo) {
        MailStore.User user;
        if (yahoo) {
            user = store.takeCode(req.bodyParam("token"));
        } else {
            MailStore.Session session = store.session(req.param("access_token"));
            user = session == null ? null : session.user;
        }
        if (user == null) {
            return Reply.json(Json.obj("status", "fail", "error", "unknown_token"));
        }
        return loggedIn(user);
    }

    /** An authorization code for a refresh token (cgi-bin/{path}?refresh_token=...). */
    private Reply oauthCode(Req req) {
        MailStore.User user = store.refreshTokenUser(req.param("refresh_token"));
        if (user == null) {
            return Reply.json(Json.obj("status", "fail", "error", "invalid_token"));
        }
        return Reply.json(Json.obj("status", "ok", "code", store.newCode(user)));
    }

    // ---- registration (api/v1/signup/*)

    private Reply signup(Req req, String what) {
        String login = req.param("login", "Login");
        String domain = req.param("domain");
        String email = login == null ? "" : login.contains("@") || domain == null ? login : login + "@" + domain;
        switch (what) {
            case "exists":
            case "alternatives": {
                boolean exists = store.user(email) != null;
                List<Object> free = new ArrayList<>();
                String local = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                String first = req.param("firstname") == null ? "" : req.param("firstname").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
                String last = req.param("lastname") == null ? "" : req.param("lastname").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
                List<String> locals = new ArrayList<>();
                for (String l : new String[]{local, first + "." + last, last + "." + first, local + "2026", first + last}) {
                    if (l.replace(".", "").length() >= 3 && !l.startsWith(".") && !l.endsWith(".") && !locals.contains(l)) {
                        locals.add(l);
                    }
                }
                for (String l : locals) {
                    for (String d : DOMAINS) {
                        String candidate = l + "@" + d;
                        if (store.user(candidate) == null && !candidate.equalsIgnoreCase(email) && free.size() < 5) {
                            free.add(candidate);
                        }
                    }
                }
                return Reply.json(Json.obj("status", "ok", "exists", exists, "alternatives", free));
            }
            case "captcha": {
                String code = String.format("%05d", new java.util.Random().nextInt(100000));
                String id = store.randomToken().substring(0, 16);
                String cookie = store.randomToken().substring(0, 16);
                synchronized (captchas) {
                    captchas.put(id, new String[]{code, cookie});
                }
                // What the user reads off the image.
                log("captcha " + id + ": " + code);
                try {
                    return Reply.json(Json.obj("status", "ok", "captcha_id", id, "cookie", cookie,
                            "image", java.util.Base64.getEncoder().encodeToString(Avatars.captcha(code))));
                } catch (IOException e) {
                    return Reply.json(Json.obj("status", "fail", "error", "captcha"));
                }
            }
            case "secret":
            case "phone":
            case "confirm":
            case "verified": {
                List<Object> errors = new ArrayList<>();
                String at = email.contains("@") ? email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT) : "";
                if (email.isEmpty()) {
                    errors.add(Json.obj("field", "Login", "error", "required"));
                } else if (!DOMAINS.contains(at) || !email.matches("[A-Za-z0-9._-]{3,}@[a-z.]+")) {
                    errors.add(Json.obj("field", "Login", "error", "invalid"));
                } else if (store.user(email) != null) {
                    errors.add(Json.obj("field", "Login", "error", "exists"));
                }
                String token = req.param("phone_token", "reg_token", "verify_token");
                if (!what.equals("secret") && (token == null || token.isEmpty())) {
                    errors.add(Json.obj("field", what.equals("verified") ? "verify_token" : what.equals("phone") ? "phone_token" : "reg_token", "error", "required"));
                }
                String captchaId = req.param("captcha_id");
                if (captchaId != null && !captchaId.isEmpty()) {
                    String[] captcha;
                    synchronized (captchas) {
                        captcha = captchas.remove(captchaId);
                    }
                    if (captcha == null || !captcha[0].equals(req.param("captcha"))
                            || req.param("mrcu") != null && !req.param("mrcu").isEmpty() && !captcha[1].equals(req.param("mrcu"))) {
                        errors.add(Json.obj("field", "captcha", "error", "invalid"));
                    }
                }
                String password = req.param("Password");
                boolean madePassword = what.equals("phone") && (password == null || password.isEmpty());
                if (madePassword) {
                    password = store.randomToken().substring(0, 12);
                } else if (password == null || password.length() < 6) {
                    errors.add(Json.obj("field", "Password", "error", password == null || password.isEmpty() ? "required" : "weak"));
                }
                if (!errors.isEmpty()) {
                    return Reply.json(Json.obj("status", "fail", "errors", errors));
                }
                String name = ((req.param("firstname") == null ? "" : req.param("firstname")) + " "
                        + (req.param("lastname") == null ? "" : req.param("lastname"))).trim();
                MailStore.User user = store.addUser(email, password, name);
                log("registered " + user.email + (what.equals("secret") ? "" : " (" + what + ")"));
                MailStore.Session session = store.newSession(user);
                // A mailbox made for a phone gets its password from the server, with the session.
                return Reply.json(madePassword ? Json.obj("status", "ok", "session", session.token, "password", password)
                        : Json.obj("status", "ok", "session", session.token, "email", user.email));
            }
            default:
                return Reply.json(Json.obj("status", "fail", "error", "unknown"));
        }
    }

    // ---- avatars and attachments

    private Reply avatar(Req req) throws IOException {
        String email = req.param("email");
        String name = req.param("name");
        String key = email != null && !email.isEmpty() ? email : name == null ? "" : name;
        int size = (int) MailStore.num(req.param("width"), 90);
        MailStore.User owner = store.user(email);
        if (owner != null && owner.avatar != null) {
            Reply r = new Reply();
            r.type = owner.avatar.type;
            r.body = owner.avatar.data;
            return r;
        }
        Reply r = new Reply();
        r.type = "image/png";
        r.body = Avatars.png(key, size);
        return r;
    }

    private Reply attachment(Req req) {
        Object[] found = store.attachment(req.param("id"));
        if (found == null) {
            Reply r = Reply.json(Json.obj("status", 404, "body", "not_found"));
            r.code = 404;
            return r;
        }
        MailStore.Att att = (MailStore.Att) found[0];
        MailStore.Session session = session(req);
        if (session != null && store.owner((MailStore.Msg) found[1]) != session.user) {
            Reply r = Reply.json(Json.obj("status", 403, "body", "not_yours"));
            r.code = 403;
            return r;
        }
        String etag = "\"" + md5(att.data) + "\"";
        Reply r = new Reply();
        r.headers.put("ETag", etag);
        // Only a header that is exactly this one quoted tag counts as a match. A list of tags, a
        // weak W/ form or * gets the full body again, where RFC 9110 would answer 304.
        if (etag.equals(req.header("If-None-Match"))) {
            r.code = 304;
            return r;
        }
        r.type = att.type;
        r.body = att.data;
        r.headers.put("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(att.name, StandardCharsets.UTF_8).replace("+", "%20"));
        return r;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String downloadLink(Req req, MailStore.Att att) {
        return req.base() + "/api/v1/messages/attaches/get?type=attach&id=" + URLEncoder.encode(att.id, StandardCharsets.UTF_8);
    }

    // ---- cloud uploads (api/v1/cloud/*)

    /** Files being uploaded to the cloud, by their owner and hash: the bytes held so far. */
    private final Map<String, byte[]> cloudFiles = new LinkedHashMap<>();

    /**
     * Uploads of a letter's files through the cloud: upload/token opens a session (a cloud file id
     * and a bundle id), upload/info tells how many bytes of a file (by hash) are held ("not_found"
     * with status 400 when none), upload takes the file's bytes from an offset (multipart part
     * "file"), and bundle/add puts a complete file whose hash matches into the bundle, whose files
     * a letter sent with the bundle id among its attaches carries.
     */
    private Reply cloud(Req req, String p, MailStore.Session s) {
        MailStore.User u = s.user;
        String hash = req.param("hash");
        String key = u.email + "/" + hash;
        switch (p) {
            case "cloud/upload/token":
                return tornado(200, Json.obj("id", "c" + store.randomToken().substring(0, 12),
                        "bundle", "b" + store.randomToken().substring(0, 12)), s);
            case "cloud/upload/info": {
                byte[] held;
                synchronized (cloudFiles) {
                    held = cloudFiles.get(key);
                }
                return held == null ? tornado(400, "not_found", s)
                        : tornado(200, Json.obj("id", req.param("id"), "uploaded", held.length), s);
            }
            case "cloud/upload": {
                Object[] file = req.files.get("file");
                if (file == null || hash == null) {
                    return tornado(400, Json.obj(file == null ? "file" : "hash", Json.obj("error", "required")), s);
                }
                byte[] part = (byte[]) file[2];
                long offset = MailStore.num(req.param("offset"), 0);
                synchronized (cloudFiles) {
                    byte[] held = cloudFiles.getOrDefault(key, new byte[0]);
                    if (offset < 0 || offset > held.length) {
                        return tornado(400, Json.obj("offset", Json.obj("error", "invalid", "value", offset)), s);
                    }
                    byte[] all = Arrays.copyOf(held, (int) offset + part.length);
                    System.arraycopy(part, 0, all, (int) offset, part.length);
                    cloudFiles.put(key, all);
                    return tornado(200, Json.obj("id", req.param("id"), "uploaded", all.length), s);
                }
            }
            case "cloud/bundle/add": {
                String bundle = req.param("bundle");
                String name = req.param("name");
                if (bundle == null || bundle.isEmpty() || name == null || name.isEmpty()) {
                    return tornado(400, Json.obj(bundle == null || bundle.isEmpty() ? "bundle" : "name",
                            Json.obj("error", "required")), s);
                }
                byte[] held;
                synchronized (cloudFiles) {
                    held = cloudFiles.get(key);
                }
                if (held == null || held.length != MailStore.num(req.param("size"), -1) || !cloudHash(held).equalsIgnoreCase(hash)) {
                    return tornado(400, Json.obj("hash", Json.obj("error", "invalid", "value", hash)), s);
                }
                String type = java.net.URLConnection.guessContentTypeFromName(name);
                store.upload(u, bundle, name, type == null ? "application/octet-stream" : type, held);
                synchronized (cloudFiles) {
                    cloudFiles.remove(key);
                }
                return tornado(200, Json.obj("bundle", bundle, "name", name, "size", held.length), s);
            }
            default:
                return tornado(404, "not_found", s);
        }
    }

    // ---- helpers (api/v1/helpers, api/v1/helpers/update)

    /** The users' helpers by email, then by helper id: {id, state, time, show_count, close_count}. */
    private final Map<String, Map<Integer, Map<String, Object>>> helpers = new LinkedHashMap<>();

    /**
     * The states the server keeps of a user's helpers (the hints the app shows once; the thread helper's state is
     * the threads setting): helpers lists them, helpers/update sets a helper's state, counts one more showing
     * (shown=1) or closing (closed=1) and answers its record.
     */
    private Reply helpers(Req req, String p, MailStore.Session s) {
        synchronized (helpers) {
            Map<Integer, Map<String, Object>> own = helpers.computeIfAbsent(s.user.email, k -> new LinkedHashMap<>());
            if (p.equals("helpers")) {
                return tornado(200, new ArrayList<Object>(own.values()), s);
            }
            int id = (int) MailStore.num(req.param("id"), -1);
            if (id < 0) {
                return tornado(400, Json.obj("id", Json.obj("error", "required")), s);
            }
            Map<String, Object> helper = own.computeIfAbsent(id, k -> Json.obj("id", k, "state", false, "time", 0L,
                    "show_count", 0L, "close_count", 0L));
            if (req.param("state") != null) {
                helper.put("state", Boolean.parseBoolean(req.param("state")) || "1".equals(req.param("state")));
            }
            if ("1".equals(req.param("shown"))) {
                helper.put("show_count", (Long) helper.get("show_count") + 1);
            }
            if ("1".equals(req.param("closed"))) {
                helper.put("close_count", (Long) helper.get("close_count") + 1);
            }
            helper.put("time", System.currentTimeMillis());
            System.out.println("helper " + id + " of " + s.user.email + ": " + Json.write(helper));
            return tornado(200, helper, s);
        }
    }

    /**
     * Saves letters' attachments (attaches: [{"message": letter id, "part": attachment id}]) into a folder of the
     * user's cloud (folder: its name); answers the folder's name and the saved files' paths.
     */
    private Reply saveToCloud(Req req, MailStore.Session s) throws MailStore.Failure {
        String folder = req.param("folder");
        Object attaches = Json.tryParse(req.param("attaches") == null ? "" : req.param("attaches"));
        if (folder == null || folder.isEmpty() || !(attaches instanceof List) || ((List<?>) attaches).isEmpty()) {
            return tornado(400, Json.obj("attaches", Json.obj("error", "invalid", "value", req.param("attaches"))), s);
        }
        List<MailStore.Att> saved = new ArrayList<>();
        for (Object o : (List<?>) attaches) {
            Map<?, ?> a = o instanceof Map ? (Map<?, ?>) o : Map.of();
            MailStore.Msg m = store.message(s, MailStore.str(a.get("message")));
            Object[] found = store.attachment(MailStore.str(a.get("part")));
            if (found == null || found[1] != m) {
                return tornado(400, Json.obj("attaches", Json.obj("error", "not_exists", "value", a.get("part"))), s);
            }
            saved.add((MailStore.Att) found[0]);
        }
        List<Object> paths = new ArrayList<>();
        List<String> names = new ArrayList<>();
        synchronized (store) {
            s.user.cloud.computeIfAbsent(folder, k -> new ArrayList<>()).addAll(saved);
            for (MailStore.Att a : s.user.cloud.get(folder)) {
                names.add(a.name);
            }
        }
        for (MailStore.Att a : saved) {
            paths.add("/" + folder + "/" + a.name);
        }
        log("cloud of " + s.user.email + ", folder " + folder + ": " + String.join(", ", names));
        return tornado(200, Json.obj("name", folder, "files", paths), s);
    }

    /** A letter's HTML names this server as "{server}" in the data file (an image it serves): its address now. */
    @SuppressWarnings("unchecked")
    private static void serverInBody(Req req, Map<String, Object> letter) {
        Map<String, Object> body = (Map<String, Object>) letter.get("body");
        body.put("html", String.valueOf(body.get("html")).replace("{server}", req.base()));
    }

    /** The hash the client gives a cloud file: SHA-1 over "mrCloud", the bytes and their count in decimal, in hex. */
    private static String cloudHash(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update("mrCloud".getBytes(StandardCharsets.UTF_8));
            digest.update(data);
            digest.update(Long.toString(data.length).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- api/v1 (tornado)

    private Reply api(Req req, String p, MailStore.Session s) throws MailStore.Failure {
        MailStore.User u = s.user;
        if (p.startsWith("cloud/")) {
            return cloud(req, p, s);
        }
        switch (p) {
            case "helpers":
            case "helpers/update":
                return helpers(req, p, s);
            case "folders": {
                List<Object> body = new ArrayList<>();
                for (MailStore.Folder f : store.folders(u)) {
                    body.add(folderJson(u, f));
                }
                return tornado(200, body, s);
            }
            case "folders/open": {
                long folder = MailStore.num(req.param("folder"), -2);
                if (store.folder(u, folder) == null) {
                    return tornado(400, Json.obj("folder", Json.obj("error", "not_exists", "value", folder)), s);
                }
                if (!store.openFolder(s, folder, req.param("password"))) {
                    return tornado(400, Json.obj("password", Json.obj("error", "invalid", "value", folder)), s);
                }
                return tornado(200, Json.obj("folder", folder), s);
            }
            case "folders/close": {
                List<Long> ids = new ArrayList<>();
                for (String id : req.list("ids", "folder", "id")) {
                    ids.add(MailStore.num(id, -2));
                }
                store.closeFolders(s, ids);
                return tornado(200, Json.obj("closed", ids), s);
            }
            case "folders/close/all":
                store.closeFolders(s, null);
                return tornado(200, Json.obj("closed", "all"), s);
            case "folders/clear": {
                int n = 0;
                for (String id : req.list("ids", "folder", "id")) {
                    n += store.clear(s, MailStore.num(id, -2));
                }
                return tornado(200, Json.obj("removed", n), s);
            }
            case "messages/status":
            case "threads/status": {
                long folderId = MailStore.num(req.param("folder"), 0);
                int offset = (int) MailStore.num(req.param("offset"), 0);
                int limit = (int) MailStore.num(req.param("limit"), 50);
                Map<String, Object> status = folderStatus(req, s, folderId, offset, limit, p.startsWith("threads"));
                Map<String, Object> body = Json.obj("folder", status.get("folder"), "last_modified", status.get("last_modified"));
                body.put(p.startsWith("threads") ? "threads" : "messages", status.get("items"));
                if (limit == 0) {
                    // A status without items refreshes the app's folder list (after a folder was added,
                    // renamed or removed): the account's folders as api/v1/folders gives them.
                    List<Object> folders = new ArrayList<>();
                    for (MailStore.Folder f : store.folders(u)) {
                        folders.add(folderJson(u, f));
                    }
                    body.put("folders", folders);
                }
                return tornado(200, body, s);
            }
            case "messages/status/smart":
            case "messages/status/smart/mails":
            case "threads/status/smart": {
                Map<String, Object> body = new LinkedHashMap<>();
                Object folders = Json.tryParse(req.param("folders") == null ? "[]" : req.param("folders"));
                if (!(folders instanceof List)) {
                    return tornado(400, Json.obj("folders", Json.obj("error", "invalid", "value", req.param("folders"))), s);
                }
                for (Object o : (List<?>) folders) {
                    Map<?, ?> c = (Map<?, ?>) o;
                    long folderId = MailStore.num(c.get("folder"), 0);
                    if (store.folder(u, folderId) == null && folderId != MailStore.ALL_MAIL) {
                        continue;
                    }
                    int offset = (int) MailStore.num(c.get("offset"), 0);
                    int limit = (int) MailStore.num(c.get("limit"), 50);
                    Map<String, Object> status = folderStatus(req, s, folderId, offset, limit, p.startsWith("threads"));
                    if (folderId == MailStore.INBOX && u.metaThreads && offset == 0 && limit > 0) {
                        // The first page of the inbox of a user with meta threads holds them too.
                        ((List<Object>) status.get("items")).addAll(metaThreadItems(s));
                    }
                    body.put(String.valueOf(folderId), status);
                }
                return tornado(200, body, s);
            }
            case "threads/thread": {
                // A page of a thread's letters in every folder, newest first, with the thread as a list item.
                List<MailStore.Msg> all = store.thread(u, req.param("id"));
                if (all.isEmpty()) {
                    return tornado(404, "not_found", s);
                }
                int offset = Math.min((int) MailStore.num(req.param("offset"), 0), all.size());
                int limit = (int) MailStore.num(req.param("limit"), 50);
                List<Object> items = new ArrayList<>();
                for (MailStore.Msg m : all.subList(offset, Math.min(offset + limit, all.size()))) {
                    items.add(listItem(m));
                }
                return tornado(200, Json.obj("thread", threadItem(u, req.param("id")), "last_modified", MailStore.now(),
                        "messages", items), s);
            }
            case "messages/message": {
                MailStore.Msg m = store.message(s, req.param("id"));
                Map<String, Object> body = messageJson(m);
                Map<String, Object> corr = Json.obj("from", Json.arr(addrJson(m.from)), "to", addrsJson(m.to),
                        "cc", addrsJson(m.cc), "bcc", addrsJson(m.bcc));
                body.put("correspondents", corr);
                // A plain letter's body is given as HTML too, as the legacy reader's let_body_converted is.
                body.put("body", Json.obj("html", m.html.isEmpty() ? "<pre>" + MailStore.escapeHtml(m.text) + "</pre>" : m.html,
                        "text", m.text));
                List<Object> atts = new ArrayList<>();
                for (MailStore.Att a : m.atts) {
                    atts.add(Json.obj("id", a.id, "name", a.name, "content_type", a.type, "size", a.data.length,
                            "href", Json.obj("download", downloadLink(req, a))));
                }
                body.put("attaches", atts);
                body.putAll(store.neighbours(s, m));
                body.putAll(m.meta);
                serverInBody(req, body);
                return tornado(200, body, s);
            }
            case "messages/smartreplies":
                // The replies that the letter's data suggests, as texts.
                return tornado(200, store.message(s, req.param("id")).meta.getOrDefault("smart_replies", new ArrayList<>()), s);
            case "messages/search": {
                String folder = req.param("folder");
                List<MailStore.Msg> found = store.search(s, req.param("q", "query"), req.param("from"), req.param("to"),
                        req.param("subject"), folder == null || folder.isEmpty() ? null : MailStore.num(folder, -1));
                List<Object> items = new ArrayList<>();
                for (MailStore.Msg m : MailStore.page(found, (int) MailStore.num(req.param("offset"), 0),
                        (int) MailStore.num(req.param("limit"), 50))) {
                    items.add(listItem(m));
                }
                return tornado(200, Json.obj("total", found.size(), "messages", items), s);
            }
            case "messages/search/suggest":
                return tornado(200, store.suggest(s, req.param("q", "query"), 10), s);
            case "messages/send":
            case "messages/schedule":
            case "messages/draft": {
                MailStore.Outgoing out = outgoingTornado(req);
                if (!req.files.isEmpty()) {
                    // Files sent with the letter itself (a multipart send) are its attachments.
                    String bundle = store.newBundle(s, null);
                    for (Object[] file : req.files.values()) {
                        store.upload(u, bundle, (String) file[0], (String) file[1], (byte[]) file[2]);
                    }
                    out.bundles.add(bundle);
                }
                if (p.equals("messages/schedule") && out.sendDate <= 0) {
                    return tornado(400, Json.obj("send_date", Json.obj("error", "invalid", "value", out.sendDate)), s);
                }
                MailStore.Msg m = store.send(s, out, p.equals("messages/draft"));
                return tornado(200, Json.obj("message_id", m.id == null ? "" : m.id, "date", m.date), s);
            }
            case "messages/marks":
                return tornado(200, Json.obj("marked", marks(req, s)), s);
            case "messages/move":
                return tornado(200, Json.obj("moved", store.move(s, req.list("id", "ids"), MailStore.num(req.param("folder"), -2))), s);
            case "messages/remove":
                return tornado(200, Json.obj("removed", store.remove(s, req.list("id", "ids"))), s);
            case "messages/services/spam":
                return tornado(200, Json.obj("moved", store.move(s, req.list("id", "ids"), MailStore.SPAM)), s);
            case "messages/services/unspam":
                return tornado(200, Json.obj("moved", store.move(s, req.list("id", "ids"), MailStore.INBOX)), s);
            case "messages/services/unsubscribe": {
                // Unsubscribing from a mailing also takes its letters out of the way, into trash.
                return tornado(200, Json.obj("unsubscribed", store.move(s, req.list("id", "ids"), MailStore.TRASH)), s);
            }
            case "messages/snoozes/remove": {
                List<String> ids = req.list("id", "ids");
                for (String id : ids) {
                    MailStore.Msg m = store.message(s, id);
                    synchronized (store) {
                        m.snoozeDate = 0;
                    }
                }
                return tornado(200, Json.obj("unsnoozed", ids.size()), s);
            }
            case "m/threads/remove":
            case "m/threads/services/spam":
            case "m/threads/services/unspam": {
                List<String> ids = threadMessages(req, s);
                int n = p.endsWith("remove") ? store.remove(s, ids)
                        : store.move(s, ids, p.endsWith("unspam") ? MailStore.INBOX : MailStore.SPAM);
                return tornado(200, Json.obj("moved", n), s);
            }
            case "ab/contacts": {
                // The whole address book, with the contacts' phones.
                List<Object> body = new ArrayList<>();
                for (MailStore.Addr a : store.contacts(u)) {
                    body.add(Json.obj("email", a.email, "name", a.name, "display_name", a.name.isEmpty() ? a.email : a.name,
                            "phones", u.contactPhones.getOrDefault(a.email.toLowerCase(Locale.ROOT), new ArrayList<>())));
                }
                return tornado(200, body, s);
            }
            case "ab/fast": {
                List<Object> body = new ArrayList<>();
                for (MailStore.Addr a : store.contacts(u)) {
                    body.add(Json.arr(a.name.isEmpty() ? "null" : a.name, Json.arr(a.email)));
                }
                return tornado(200, body, s);
            }
            case "clickerproxy/autogen": {
                String token = store.randomToken();
                synchronized (autogenTokens) {
                    autogenTokens.put(token, MailStore.now() + 3600);
                }
                return tornado(200, Json.obj("autogen_token", token, "ttl", 3600), s);
            }
            case "payment/phone/info":
                if (u.phone.isEmpty()) {
                    return tornado(400, Json.obj("phone", Json.obj("error", "not_exists")), s);
                }
                return tornado(200, Json.obj("operator", u.operator, "phone", u.phone), s);
            case "user/mobile/phone/change/confirm-current":
                // Before a change, the current phone confirms it: a code goes to it.
                if (u.phone.isEmpty()) {
                    return tornado(400, Json.obj("phone", Json.obj("error", "not_exists")), s);
                }
                return codeSent(store.newCodeRequest(u, "check_phone", u.phone, null), false, s);
            case "folders/add": {
                MailStore.Folder f = store.createFolder(u, req.param("name"), MailStore.num(req.param("parent"), -1));
                return tornado(200, Json.obj("id", f.id), s);
            }
            case "folders/edit":
                store.renameFolder(u, MailStore.num(req.param("id"), -2), req.param("name"));
                return tornado(200, Json.obj("id", MailStore.num(req.param("id"), -2)), s);
            case "folders/remove":
                store.deleteFolder(u, MailStore.num(req.param("id"), -2));
                return tornado(200, Json.obj("id", MailStore.num(req.param("id"), -2)), s);
            case "folders/search": {
                String query = req.param("query", "q") == null ? "" : req.param("query", "q").toLowerCase(Locale.ROOT);
                List<Object> names = new ArrayList<>();
                for (MailStore.Folder f : store.folders(u)) {
                    if (f.name.toLowerCase(Locale.ROOT).contains(query)) {
                        names.add(f.name);
                    }
                }
                return tornado(200, names, s);
            }
            case "filters": {
                List<Object> body = new ArrayList<>();
                synchronized (store) {
                    for (MailStore.Filter f : u.filters) {
                        body.add(Json.obj("id", f.id, "folder", f.folder, "read", f.read, "enabled", f.enabled,
                                "from", new ArrayList<Object>(f.from)));
                    }
                }
                return tornado(200, body, s);
            }
            case "filters/add":
            case "filters/edit": {
                List<Long> applyTo = new ArrayList<>();
                for (String id : req.list("apply_to")) {
                    applyTo.add(MailStore.num(id, -2));
                }
                MailStore.Filter f = store.saveFilter(s, p.endsWith("edit") ? req.param("id") : null, req.list("from"),
                        MailStore.num(req.param("folder"), -2), bool(req.param("read")), applyTo);
                return tornado(200, Json.obj("id", f.id), s);
            }
            case "filters/remove":
                return tornado(200, Json.obj("removed", store.deleteFilters(u, req.list("ids", "id"))), s);
            case "m/threads/marks": {
                // The marks name threads: each mark applies to every letter of the thread.
                int marked = 0;
                Object marks = Json.tryParse(req.param("marks") == null ? "[]" : req.param("marks"));
                if (marks instanceof List) {
                    for (Object o : (List<?>) marks) {
                        Map<?, ?> op = (Map<?, ?>) o;
                        List<String> ids = new ArrayList<>();
                        for (String thread : Req.split(Json.write(op.get("ids")))) {
                            for (MailStore.Msg m : store.thread(u, thread)) {
                                ids.add(m.id);
                            }
                        }
                        marked += applyMark(s, MailStore.str(op.get("name")), MailStore.str(op.get("value")), ids);
                    }
                }
                return tornado(200, Json.obj("marked", marked), s);
            }
            case "messages/count":
                return tornado(200, Json.obj("count", store.count(s, req.list("from"), "1".equals(req.param("unread")))), s);
            case "messages/marks/all":
                return tornado(200, Json.obj("marked", store.markAll(s, MailStore.num(req.param("folder"), -2),
                        req.param("name"), bool(req.param("value")), seconds(req.param("time")))), s);
            case "messages/move/all":
                return tornado(200, Json.obj("moved", store.moveAll(s, MailStore.num(req.param("folder"), -2),
                        MailStore.num(req.param("dest"), -2), seconds(req.param("time")), req.list("from"),
                        "1".equals(req.param("newsletters")))), s);
            case "messages/remove/all":
                return tornado(200, Json.obj("removed", store.removeAll(s, MailStore.num(req.param("folder"), MailStore.TRASH),
                        seconds(req.param("time")))), s);
            case "messages/category": {
                String id = req.param("id");
                if (store.find(u, id) == null) {
                    return tornado(400, "not_exist", s);
                }
                MailStore.Msg m = store.message(s, id);
                synchronized (store) {
                    m.category = bool(req.param("drop")) ? null : req.param("category");
                    if (bool(req.param("filter")) && m.category != null) {
                        u.settings.put("category:" + m.from.email.toLowerCase(Locale.ROOT), m.category);
                    }
                }
                return tornado(200, Json.obj("id", id, "category", m.category == null ? Json.NULL : m.category), s);
            }
            case "messages/snoozes/update": {
                MailStore.Msg m = store.message(s, req.param("id"));
                long date = seconds(req.param("date"));
                if (date <= MailStore.now()) {
                    return tornado(400, Json.obj("date", Json.obj("error", "invalid", "value", req.param("date"))), s);
                }
                synchronized (store) {
                    m.snoozeDate = date;
                }
                return tornado(200, Json.obj("id", m.id, "date", date), s);
            }
            case "messages/attaches/cloud/save":
                return saveToCloud(req, s);
            case "messages/attaches/links":
                // The cloud links of the letter whose data names this group.
                return tornado(200, store.attachLinks(s, req.param("id")), s);
            case "messages/attaches/money":
                // Letters on this server carry their money transfers as they were sent: no updates.
                return tornado(200, new ArrayList<>(), s);
            case "payment/transaction/cancel":
                return tornado(400, "not_exist", s);
            case "push/filters": {
                // The social networks and services the user gets letters from, as the data file gives them.
                return tornado(200, Json.obj("social", u.pushFilters.getOrDefault("social", new ArrayList<>()),
                        "services", u.pushFilters.getOrDefault("services", new ArrayList<>())), s);
            }
            case "user": {
                String[] names = u.name.trim().split("\\s+", 2);
                return tornado(200, Json.obj("email", u.email, "login", u.email, "firstname",
                        u.settings.getOrDefault("firstname", names[0]), "lastname",
                        u.settings.getOrDefault("lastname", names.length > 1 ? names[1] : ""),
                        "nick", u.settings.getOrDefault("nick", ""), "avatar",
                        req.base() + "/pic?email=" + URLEncoder.encode(u.email, StandardCharsets.UTF_8) + "&width=90&height=90",
                        "gender", u.settings.getOrDefault("gender", ""), "phone", u.phone, "meta_threads", u.metaThreads), s);
            }
            case "user/edit": {
                Set<String> skip = new HashSet<>(Arrays.asList("email", "token", "access_token", "md5_signature", "mp",
                        "mmp", "client", "DeviceID", "udid", "instanceid"));
                int changed = 0;
                synchronized (store) {
                    for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
                        if (!skip.contains(e.getKey()) && !e.getValue().isEmpty()) {
                            u.settings.put(e.getKey(), e.getValue().get(0));
                            changed++;
                        }
                    }
                    if (req.param("meta_threads") != null) {
                        // The meta threads' setting that user and the smart status answer by.
                        u.metaThreads = Boolean.parseBoolean(req.param("meta_threads")) || "1".equals(req.param("meta_threads"));
                    }
                }
                return tornado(200, Json.obj("changed", changed, "auth_type",
                        u.settings.getOrDefault("auth_type", "password")), s);
            }
            case "push/settings": {
                String token = req.bodyParam("token");
                if (token == null || token.isEmpty()) {
                    return tornado(400, Json.obj("token", Json.obj("error", "required")), s);
                }
                synchronized (pushDevices) {
                    pushDevices.put(token, Json.obj("enabled", bool(req.param("enabled")), "accounts",
                            Req.split(req.param("accounts") == null ? "[]" : req.param("accounts")), "filters",
                            Json.tryParse(req.param("filters") == null ? "{}" : req.param("filters"))));
                    log("push settings of " + u.email + ": " + Json.write(pushDevices.get(token)));
                }
                return tornado(200, Json.obj("devices", pushDevices.size()), s);
            }
            case "push/unsubscribe": {
                Object removed;
                synchronized (pushDevices) {
                    removed = pushDevices.remove(req.bodyParam("token"));
                }
                return tornado(200, Json.obj("removed", removed == null ? 0 : 1), s);
            }
            case "user/cloud": {
                long used = 0;
                synchronized (store) {
                    for (MailStore.Msg m : u.msgs.values()) {
                        used += m.html.length() + m.text.length();
                        for (MailStore.Att a : m.atts) {
                            used += a.data.length;
                        }
                    }
                }
                long total = 8L * 1024 * 1024 * 1024;
                return tornado(200, Json.obj("account", u.email, "type", "REGULAR", "blocked", false, "exists", true,
                        "frozen", false, "total", total, "used", used, "over_quota", used > total), s);
            }
            case "user/sessions/terminate":
                return tornado(200, Json.obj("terminated", store.endOtherSessions(s)), s);
            case "user/mobile/phone/token/send": {
                // With the token of a pending request as code, the code comes again by a call (to
                // that request's phone when none is given); else a new code goes to the phone.
                String target = req.param("target") == null ? "check_phone" : req.param("target");
                MailStore.CodeRequest pending = store.codeRequest(u, req.param("code"));
                String given = req.param("phone") == null ? "" : req.param("phone");
                String phone = !given.isEmpty() ? given : pending != null ? pending.phone : u.phone;
                if (phone.isEmpty()) {
                    return tornado(400, Json.obj("phone", Json.obj("error", "required")), s);
                }
                return codeSent(store.newCodeRequest(u, pending != null ? pending.target : target, phone, pending),
                        pending != null, s);
            }
            case "user/mobile/phone/change": {
                // The token is the one the confirmed current phone gave; a code goes to the new phone.
                if (!store.isPhoneChangeToken(u, req.param("reg_token"))) {
                    return tornado(400, Json.obj("reg_token", Json.obj("error", "invalid")), s);
                }
                String newPhone = req.param("new");
                if (newPhone == null || newPhone.replaceAll("[^0-9]", "").length() < 5) {
                    return tornado(400, Json.obj("new", Json.obj("error", "invalid", "value", newPhone)), s);
                }
                return codeSent(store.newCodeRequest(u, "change_phone", newPhone, null), false, s);
            }
            case "user/mobile/phone/confirm": {
                // The code of the current phone gives a token that allows the change; the code of
                // the new phone makes it the account's phone.
                MailStore.CodeRequest request = store.takeCodeRequest(u, req.param("reg_token"), req.param("code"));
                if (request == null || request.target.equals("delete_account")) {
                    return tornado(400, Json.obj("code", Json.obj("error", "invalid")), s);
                }
                if (request.target.equals("change_phone")) {
                    synchronized (store) {
                        u.phone = request.phone;
                    }
                    store.endPhoneChangeTokens(u);
                    log("phone of " + u.email + " is " + u.phone);
                    return tornado(200, Json.obj("token", "", "phone", u.phone), s);
                }
                return tornado(200, Json.obj("token", store.newPhoneChangeToken(u), "phone", u.phone), s);
            }
            case "user/remove":
                // The deletion code goes to the account's phone (to the log under its address when it has none).
                return codeSent(store.newCodeRequest(u, "delete_account", u.phone.isEmpty() ? u.email : u.phone, null),
                        false, s);
            case "user/remove/check":
                return tornado(200, Json.obj("status", u.phone.isEmpty() ? "allowed" : "need_code", "phone", u.phone,
                        "token", ""), s);
            case "user/remove/confirm": {
                MailStore.CodeRequest request = store.takeCodeRequest(u, req.param("reg_token"), req.param("code"));
                if (request == null || !request.target.equals("delete_account")) {
                    return tornado(400, Json.obj("code", Json.obj("error", "invalid")), s);
                }
                store.deleteUser(u);
                log("deleted account " + u.email);
                return tornado(200, Json.obj("token", store.randomToken()), s);
            }
            case "user/avatar/upload": {
                Object[] file = req.files.get("file");
                if (file == null) {
                    return tornado(400, Json.obj("file", Json.obj("error", "required")), s);
                }
                synchronized (store) {
                    u.avatar = new MailStore.Att("avatar", (String) file[0], (String) file[1], (byte[]) file[2]);
                }
                return tornado(200, Json.obj("size", ((byte[]) file[2]).length), s);
            }
            default:
                return tornado(404, "not_found", s);
        }
    }

    /** Ids of the letters of the threads named by the threads field ([{"id", "folder"}]). */
    private List<String> threadMessages(Req req, MailStore.Session s) {
        List<String> ids = new ArrayList<>();
        Object threads = Json.tryParse(req.param("threads") == null ? "[]" : req.param("threads"));
        if (threads instanceof List) {
            for (Object o : (List<?>) threads) {
                Map<?, ?> t = (Map<?, ?>) o;
                long folder = MailStore.num(t.get("folder"), -2);
                for (MailStore.Msg m : store.thread(s.user, MailStore.str(t.get("id")))) {
                    if (folder == -2 || m.folder == folder) {
                        ids.add(m.id);
                    }
                }
            }
        }
        return ids;
    }

    /**
     * Marks letters read/unread and flagged/unflagged. Takes the operations as fields named by what
     * they change (unread, read, flag, flagged, unflag) with set/unset (or true/false, 1/0), either
     * with the letters in id/ids, or with the letters as the value of "<name>.<set|unset>"; or as a JSON
     * list of {name, method, ids} objects in marks/operations.
     */
    private int marks(Req req, MailStore.Session s) throws MailStore.Failure {
        List<String> ids = req.list("id", "ids", "messages");
        int marked = 0;
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.ROOT).replace("[]", "");
            for (String value : e.getValue()) {
                Object json = value.trim().startsWith("[") || value.trim().startsWith("{") ? Json.tryParse(value) : null;
                if ((key.equals("marks") || key.equals("operations") || key.equals("mark")) && json != null) {
                    for (Object o : json instanceof List ? (List<?>) json : Collections.singletonList(json)) {
                        if (o instanceof Map) {
                            Map<?, ?> op = (Map<?, ?>) o;
                            String name = MailStore.str(op.get(op.get("name") != null ? "name" : "type")).toLowerCase(Locale.ROOT);
                            String method = MailStore.str(op.get(op.get("method") != null ? "method" : "value")).toLowerCase(Locale.ROOT);
                            List<String> opIds = op.get("ids") != null ? Req.split(Json.write(op.get("ids")))
                                    : op.get("id") != null ? Req.split(MailStore.str(op.get("id"))) : ids;
                            marked += applyMark(s, name, method, opIds);
                        }
                    }
                    continue;
                }
                String[] nameAndMethod = key.split("[._-]");
                if (nameAndMethod.length == 2 && isMarkName(nameAndMethod[0])
                        && (nameAndMethod[1].equals("set") || nameAndMethod[1].equals("unset"))) {
                    marked += applyMark(s, nameAndMethod[0], nameAndMethod[1], Req.split(value));
                } else if (isMarkName(key)) {
                    marked += applyMark(s, key, value.toLowerCase(Locale.ROOT), ids);
                }
            }
        }
        return marked;
    }

    private static boolean bool(String value) {
        return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("yes"));
    }

    /** A time in seconds; a value in milliseconds is turned into seconds. */
    private static long seconds(String value) {
        long t = MailStore.num(value, 0);
        return t > 100000000000L ? t / 1000 : t;
    }

    private static boolean isMarkName(String name) {
        return Arrays.asList("unread", "read", "flag", "flagged", "unflag").contains(name);
    }

    private int applyMark(MailStore.Session s, String name, String method, List<String> ids) throws MailStore.Failure {
        boolean on = method.equals("set") || method.equals("true") || method.equals("1") || method.equals("yes");
        if (name.equals("unread") || name.equals("read")) {
            return store.mark(s, ids, on, null);
        }
        return store.mark(s, ids, null, on);
    }

    private MailStore.Outgoing outgoingTornado(Req req) {
        MailStore.Outgoing out = new MailStore.Outgoing();
        out.from = req.param("from");
        out.to = req.param("to");
        out.cc = req.param("cc");
        out.bcc = req.param("bcc");
        out.subject = req.param("subject");
        out.html = req.param("body.html", "html");
        out.text = req.param("body.text", "text");
        out.priority = (int) MailStore.num(req.param("priority"), 3);
        out.sendDate = MailStore.num(req.param("send_date"), 0);
        out.draft = req.param("draft");
        out.reply = req.param("reply");
        out.forward = req.param("forward");
        out.redirect = req.param("redirect");
        String quote = req.param("block_quote");
        if (quote != null && !quote.isEmpty()) {
            Object json = Json.tryParse(quote);
            out.blockQuoteId = json instanceof Map ? MailStore.str(((Map<?, ?>) json).get("message_id")) : quote;
        }
        out.bundles.addAll(req.list("message", "attaches", "attachments"));
        return out;
    }

    /** One folder's page: {"folder", "complete", "has_unread", "last_modified", "items"}. */
    private Map<String, Object> folderStatus(Req req, MailStore.Session s, long folderId, int offset, int limit, boolean threads)
            throws MailStore.Failure {
        MailStore.User u = s.user;
        MailStore.Folder folder = store.folder(u, folderId);
        Map<String, Object> folderJson = folder == null
                ? Json.obj("id", folderId, "name", "All mail", "messages_total", 0, "messages_unread", 0, "threads_total", 0)
                : folderJson(u, folder);
        List<Object> items = new ArrayList<>();
        int total = 0;
        if (folder == null || s.canSee(folder)) {
            if (threads) {
                List<List<MailStore.Msg>> all = store.threads(s, folderId);
                total = all.size();
                for (List<MailStore.Msg> t : MailStore.page(all, offset, limit)) {
                    items.add(threadItem(u, t.get(0).thread));
                }
            } else {
                List<MailStore.Msg> all = store.list(s, folderId);
                total = all.size();
                for (MailStore.Msg m : MailStore.page(all, offset, limit)) {
                    items.add(listItem(m));
                }
            }
        }
        return Json.obj("folder", folderJson, "complete", limit <= 0 || offset + limit >= total,
                "has_unread", folder != null && store.unread(u, folderId) > 0,
                "last_modified", folder == null ? MailStore.now() : folder.lastModified, "items", items);
    }

    /**
     * The inbox's meta threads: one item for each of the configuration's meta thread folders
     * (config.metathreads.folders) that holds letters, as MetaThreadParser reads it.
     */
    @SuppressWarnings("unchecked")
    private List<Object> metaThreadItems(MailStore.Session s) throws MailStore.Failure {
        Object meta = ((Map<String, Object>) config.getOrDefault("config", Json.obj())).get("metathreads");
        Object folders = meta instanceof Map ? ((Map<String, Object>) meta).get("folders") : null;
        List<Object> items = new ArrayList<>();
        for (Object id : folders instanceof List ? (List<Object>) folders : new ArrayList<>()) {
            MailStore.Folder folder = store.folder(s.user, MailStore.num(id, -1));
            List<MailStore.Msg> letters = s.canSee(folder) ? store.list(s, folder.id) : new ArrayList<>();
            if (!letters.isEmpty()) {
                int unread = store.unread(s.user, folder.id);
                items.add(Json.obj("meta_thread", Json.obj("category", folder.name.toLowerCase(Locale.ROOT), "folder", folder.id,
                        "folder_name", folder.name, "new_count", unread, "length", letters.size(), "unread", unread,
                        "date", letters.get(0).date, "last_message_id", letters.get(0).id)));
            }
        }
        return items;
    }

    private Map<String, Object> folderJson(MailStore.User u, MailStore.Folder f) {
        return Json.obj("id", f.id, "name", f.name, "parent", f.parent, "system", f.system,
                "messages_total", store.total(u, f.id), "messages_unread", store.unread(u, f.id),
                "threads_total", store.threadsTotal(u, f.id), "locked", f.password != null);
    }

    private static Map<String, Object> addrJson(MailStore.Addr a) {
        return Json.obj("name", a.name, "email", a.email);
    }

    private static List<Object> addrsJson(List<MailStore.Addr> list) {
        List<Object> result = new ArrayList<>();
        for (MailStore.Addr a : list) {
            result.add(addrJson(a));
        }
        return result;
    }

    private static Map<String, Object> flagsJson(MailStore.Msg m) {
        return Json.obj("unread", m.unread, "flagged", m.flagged, "reply", m.replied, "forward", m.forwarded,
                "attach", !m.atts.isEmpty(), "newsletter", m.newsletter);
    }

    /** A letter as list items and the message body carry it. */
    private static Map<String, Object> messageJson(MailStore.Msg m) {
        Map<String, Object> json = Json.obj("id", m.id, "subject", m.subject, "snippet", m.snippet(), "date", m.date, "folder", m.folder,
                "priority", m.priority, "flags", flagsJson(m), "snooze_date", m.snoozeDate,
                "correspondents", Json.obj("from", Json.arr(addrJson(m.from)), "to", addrsJson(m.to), "cc", addrsJson(m.cc)));
        if (m.category != null) {
            json.put("transaction_category", m.category);
        }
        return json;
    }

    /** A list item holding a letter: {"id", "base_message": {...}}. */
    private static Map<String, Object> listItem(MailStore.Msg m) {
        return Json.obj("id", m.id, "base_message", messageJson(m));
    }

    /** A list item holding a thread: its length, priority and one representation per folder it has letters in. */
    private Map<String, Object> threadItem(MailStore.User u, String threadId) {
        List<MailStore.Msg> all = store.thread(u, threadId);
        Map<Long, List<MailStore.Msg>> byFolder = new LinkedHashMap<>();
        int priority = 3;
        for (MailStore.Msg m : all) {
            byFolder.computeIfAbsent(m.folder, k -> new ArrayList<>()).add(m);
            priority = Math.min(priority, m.priority);
        }
        List<Object> reps = new ArrayList<>();
        for (Map.Entry<Long, List<MailStore.Msg>> e : byFolder.entrySet()) {
            List<MailStore.Msg> msgs = e.getValue();
            MailStore.Msg last = msgs.get(0);
            int unread = 0;
            int flagged = 0;
            boolean attach = false;
            boolean reply = false;
            boolean forward = false;
            List<Object> from = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (MailStore.Msg m : msgs) {
                unread += m.unread ? 1 : 0;
                flagged += m.flagged ? 1 : 0;
                attach |= !m.atts.isEmpty();
                reply |= m.replied;
                forward |= m.forwarded;
                if (seen.add(m.from.email.toLowerCase(Locale.ROOT))) {
                    from.add(addrJson(m.from));
                }
            }
            reps.add(Json.obj("id", threadId, "folder", e.getKey(), "last_message_id", last.id, "last", last.id,
                    "length", msgs.size(), "messages_count", msgs.size(), "length_unread", unread, "length_flagged", flagged,
                    "subject", last.subject, "snippet", last.snippet(), "date", last.date, "priority", last.priority,
                    "flags", Json.obj("unread", unread > 0, "flagged", flagged > 0, "reply", reply, "forward", forward,
                            "attach", attach, "newsletter", false),
                    "correspondents", Json.obj("from", from, "to", addrsJson(last.to), "cc", addrsJson(last.cc))));
        }
        return Json.obj("id", threadId, "", threadId, "length", all.size(), "priority", priority, "representations", reps);
    }

    // ---- cgi-bin (legacy)

    private Reply cgi(Req req, String script, MailStore.Session s) throws MailStore.Failure {
        MailStore.User u = s.user;
        switch (script) {
            case "checknew":
                return checknew(req, s);
            case "readmsg": {
                String id = req.param("id");
                MailStore.Msg m = store.find(u, id);
                if (m == null) {
                    return legacy("OK", Json.arr(Json.obj("NoMSG", 1, "Id", id == null ? "" : id)));
                }
                MailStore.Folder folder = store.folder(u, m.folder);
                if (!s.canSee(folder)) {
                    return legacy("OK", Json.obj("IsSecure", 1, "FolderId", m.folder));
                }
                return legacy("OK", Json.arr(legacyMessage(m)));
            }
            case "sentmsg":
                return sentmsg(req, s);
            case "bouncemsg": {
                MailStore.Outgoing out = new MailStore.Outgoing();
                out.redirect = req.param("id");
                out.to = req.param("RedirectTo", "To");
                try {
                    store.send(s, out, false);
                } catch (MailStore.Failure f) {
                    return legacy("OK", Json.arr(Json.obj("status", "Invalid address: " + invalidValue(f))));
                }
                return legacy("OK", Json.obj("ShowSecurityImage", 0, "Error", ""));
            }
            case "movemsg": {
                long dest = MailStore.num(req.param("folder"), -2);
                MailStore.Folder folder = store.folder(u, dest);
                if (folder != null && !s.canSee(folder)) {
                    return legacy("AccessDenied", Json.obj("Folder", dest));
                }
                int n = store.move(s, req.list("id"), dest);
                return legacy("OK", Json.obj("Moved", n, "Folder", dest));
            }
            case "spamabuse":
                return legacy("OK", Json.obj("Moved", store.move(s, req.list("id"), MailStore.SPAM), "Folder", MailStore.SPAM));
            case "clearfolder": {
                long folder = MailStore.num(req.param("folder"), -2);
                if (store.folder(u, folder) == null) {
                    return legacy("OK", Json.obj("Error", "no such folder"));
                }
                store.clear(s, folder);
                return legacy("OK", Json.obj("Error", Json.NULL));
            }
            case "folderlogin": {
                if (req.param("logout_all_folders") != null) {
                    store.closeFolders(s, null);
                    return legacy("OK", Json.obj());
                }
                long folder = MailStore.num(req.param("folder"), -2);
                if (store.folder(u, folder) == null || !store.openFolder(s, folder, req.param("password"))) {
                    return legacy("InvalidPassword", Json.obj("Folder", folder));
                }
                return legacy("OK", Json.obj("Folder", folder));
            }
            case "gosearch": {
                int count = (int) MailStore.num(req.param("count"), 100);
                int page = (int) MailStore.num(req.param("page"), 1);
                String folder = req.param("q_folder", "folder");
                List<MailStore.Msg> found = store.search(s, req.param("q_query", "q", "query", "search", "text"),
                        req.param("q_from", "from"), req.param("q_to", "to"), req.param("q_subj", "q_subject", "subject"),
                        folder == null || folder.isEmpty() ? null : MailStore.num(folder, -1));
                found.removeIf(m -> "0".equals(req.param("q_read")) && !m.unread || "1".equals(req.param("q_flag")) && !m.flagged
                        || "1".equals(req.param("q_attach")) && m.atts.isEmpty());
                List<Object> rows = new ArrayList<>();
                for (MailStore.Msg m : MailStore.page(found, (page - 1) * count, count)) {
                    rows.add(legacyRow(m));
                }
                return legacy("OK", Json.arr(page, found.size(), rows));
            }
            case "gosearch_ajax": {
                List<String> words = req.list("data");
                String word = words.isEmpty() ? "" : URLDecoder.decode(words.get(0), StandardCharsets.UTF_8);
                return legacy("OK", Json.obj("response", store.suggest(s, word, 10)));
            }
            case "abjs": {
                if (req.param("now") != null) {
                    synchronized (store) {
                        if (u.addressBookHash == null) {
                            u.addressBookHash = store.randomToken();
                        }
                        return Reply.json(Json.obj("AbjsHash", u.addressBookHash));
                    }
                }
                if (u.addressBookHash == null || !u.addressBookHash.equals(req.param("id"))) {
                    return Reply.json(Json.arr());
                }
                List<Object> people = new ArrayList<>();
                for (MailStore.Addr a : store.contacts(u)) {
                    people.add(a.name.isEmpty() ? a.email : a.name + " <" + a.email + ">");
                }
                return Reply.json(people);
            }
            case "attach_upload2": {
                String fileId = req.param("data");
                String bundle = req.param("message");
                if (fileId != null && fileId.startsWith("[")) {
                    List<String> data = Req.split(fileId);
                    fileId = data.isEmpty() ? null : data.get(0);
                    if (data.size() > 1 && data.get(1).startsWith("message=")) {
                        bundle = data.get(1).substring("message=".length());
                    }
                }
                if (fileId != null && fileId.startsWith("-")) {
                    // The file may come as "-<id>", the form of a file marked for removal.
                    fileId = fileId.substring(1);
                }
                boolean removed = fileId != null && store.removeUpload(u, bundle, fileId);
                return legacy("OK", Json.obj("Removed", removed ? 1 : 0, "Error", removed ? "" : "no such file"));
            }
            default:
                return legacy("Error", Json.obj("Error", "unknown script"));
        }
    }

    private static String invalidValue(MailStore.Failure f) {
        String body = Json.write(f.body);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"value\":\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : body;
    }

    /**
     * cgi-bin/sentmsg: upload of a file for a letter being written (func_name=upload, multipart),
     * the parameters of a letter to edit or forward (func_name=get_params), or a send / save as draft.
     */
    private Reply sentmsg(Req req, MailStore.Session s) throws MailStore.Failure {
        MailStore.User u = s.user;
        String func = req.param("func_name");
        if ("upload".equals(func)) {
            String bundle = req.param("message");
            if (bundle == null || bundle.isEmpty()) {
                bundle = store.newBundle(s, null);
            }
            List<Object> files = new ArrayList<>();
            for (Object[] file : req.files.values()) {
                store.upload(u, bundle, (String) file[0], (String) file[1], (byte[]) file[2]);
                files.add(Json.obj("FileName", file[0], "FileSize", ((byte[]) file[2]).length));
            }
            List<MailStore.Att> all = store.uploads(u, bundle);
            List<Object> attachments = new ArrayList<>();
            for (MailStore.Att a : all) {
                attachments.add(legacyAttach(a));
            }
            return legacy("OK", Json.obj("MessageId", bundle, "Uploaded", files, "Attachments", attachments));
        }
        if ("get_params".equals(func)) {
            String bundle = store.newBundle(s, req.param("id"));
            List<Object> attachments = new ArrayList<>();
            for (MailStore.Att a : store.uploads(u, bundle)) {
                attachments.add(legacyAttach(a));
            }
            return legacy("OK", Json.obj("MessageId", bundle, "Attachments", attachments, "map_inline_img", ""));
        }
        MailStore.Outgoing out = new MailStore.Outgoing();
        out.to = req.param("To");
        out.cc = req.param("CC");
        out.bcc = req.param("BCC");
        out.subject = req.param("Subject");
        String body = req.param("Body");
        if ("1".equals(req.param("HTMLMessage"))) {
            out.html = body;
        } else {
            out.text = body;
        }
        out.reply = req.param("re_msg");
        out.forward = req.param("fwd_msg");
        out.draft = req.param("draft_msg");
        out.bundles.addAll(req.list("message"));
        if ("ajax_bounce_msg".equals(func)) {
            out.redirect = req.param("id");
            out.to = req.param("RedirectTo", "To");
        }
        boolean draftOnly = "message_to_draft".equals(func) || "1".equals(req.param("draft")) && !"send".equals(func);
        try {
            MailStore.Msg m = store.send(s, out, draftOnly);
            return legacy("OK", Json.obj("ShowSecurityImage", 0, "Error", "", "MessageId", m.id == null ? "" : m.id));
        } catch (MailStore.Failure f) {
            if (f.status == 400) {
                return legacy("OK", Json.obj("ShowSecurityImage", 0, "Error", "Invalid address: " + invalidValue(f)));
            }
            throw f;
        }
    }

    private static Map<String, Object> legacyAttach(MailStore.Att a) {
        return Json.obj("PartID", a.id, "FileId", a.id, "FileName", a.name, "FileSize", String.valueOf(a.data.length),
                "OriginalBodyLen", a.data.length, "ContentType", a.type, "ShowThumbnail", a.type.startsWith("image/") ? 1 : 0);
    }

    private Reply checknew(Req req, MailStore.Session s) throws MailStore.Failure {
        MailStore.User u = s.user;
        List<Object> folders = new ArrayList<>();
        int unreadAll = 0;
        for (MailStore.Folder f : store.folders(u)) {
            int unread = store.unread(u, f.id);
            unreadAll += unread;
            folders.add(Json.arr(f.id, f.name, unread, store.total(u, f.id), f.parent, f.system ? 1 : 0, f.password != null ? 1 : 0));
        }
        List<Object> rows = new ArrayList<>();
        String folderParam = req.param("folder");
        if ("Y".equals(req.param("noMsg"))) {
            folderParam = null;
        }
        if (folderParam != null) {
            long folderId = MailStore.num(folderParam, 0);
            MailStore.Folder folder = store.folder(u, folderId);
            if (folder != null && !s.canSee(folder)) {
                return legacy("AccessDenied", Json.obj("Folder", folderId));
            }
            if (folder != null) {
                int start = (int) MailStore.num(req.param("start_msg"), 0);
                int count = (int) MailStore.num(req.param("count"), 50);
                for (MailStore.Msg m : MailStore.page(store.list(s, folderId), start, count)) {
                    rows.add(legacyRow(m));
                }
            }
        }
        return Reply.json(Json.arr("AjaxResponse", "OK", Json.obj("Email", u.email, "Unread", unreadAll),
                unreadAll, store.folders(u).size(), MailStore.now(), 0, 0, folders, rows));
    }

    private static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** A legacy message row, by position: 0 id, 1 unread, 2 priority, 3 replied, 4 forwarded, 6 attach, 7 from,
     *  9 subject, 10 date, 15 flagged, 16 folder, 21 to, 28 snippet (from, subject and to URL-encoded). */
    private static List<Object> legacyRow(MailStore.Msg m) {
        Object[] row = new Object[29];
        Arrays.fill(row, "");
        row[0] = m.id;
        row[1] = m.unread ? 1 : 0;
        row[2] = m.priority;
        row[3] = m.replied ? 1 : 0;
        row[4] = m.forwarded ? 1 : 0;
        row[5] = 0;
        row[6] = m.atts.isEmpty() ? 0 : 1;
        row[7] = urlEncode(m.from.full());
        row[9] = urlEncode(m.subject);
        row[10] = m.date;
        row[15] = m.flagged ? 1 : 0;
        row[16] = m.folder;
        row[21] = urlEncode(MailStore.join(m.to));
        row[28] = m.snippet();
        return new ArrayList<>(Arrays.asList(row));
    }

    private static Map<String, Object> legacyMessage(MailStore.Msg m) {
        List<MailStore.Addr> replyAllTo = new ArrayList<>();
        replyAllTo.add(m.from);
        replyAllTo.addAll(m.to);
        String html = m.html.isEmpty() ? "<pre>" + MailStore.escapeHtml(m.text) + "</pre>" : m.html;
        List<Object> attachments = new ArrayList<>();
        for (MailStore.Att a : m.atts) {
            attachments.add(legacyAttach(a));
        }
        return Json.obj("Id", m.id, "From", m.from.full(), "To", MailStore.join(m.to), "CC", MailStore.join(m.cc),
                "BCC", MailStore.join(m.bcc), "ReplyTo", m.from.full(), "ReplyAllTo", MailStore.join(replyAllTo),
                "ReplyAllCC", MailStore.join(m.cc), "Subject", m.subject, "Date", m.date, "Unread", m.unread ? 1 : 0,
                "Flagged", m.flagged ? 1 : 0, "Replied", m.replied ? 1 : 0, "Forwarded", m.forwarded ? 1 : 0,
                "FolderId", m.folder, "let_body", html, "let_body_converted", html,
                "let_body_plain", m.text.isEmpty() ? m.snippet() : m.text, "Attachments", attachments);
    }
}
