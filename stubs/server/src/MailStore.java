// Stand-in server: the state of the stand-in for the app's own mail server — accounts with passwords,
// their folders, letters and attachments, sessions and tokens — and the mail operations on it.
// Everything lives in memory; a data file (see data.json) can fill it at start.

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MailStore {

    static final long INBOX = 0;
    static final long SPAM = 950;
    static final long SENT = 500000;
    static final long DRAFTS = 500001;
    static final long TRASH = 500002;
    static final long ALL_MAIL = 500009;
    /** The folder id that a move takes as "delete for good". */
    static final long NOWHERE = -1;

    static final class Addr {
        final String name;
        final String email;

        Addr(String name, String email) {
            this.name = name == null ? "" : name;
            this.email = email;
        }

        /** "Name" <email>, or the bare email when there is no name. */
        String full() {
            return name.isEmpty() ? email : "\"" + name + "\" <" + email + ">";
        }
    }

    static final class Folder {
        final long id;
        String name;
        long parent = -1;
        boolean system;
        /** A folder with a password is locked until a session opens it. */
        String password;
        long lastModified = now();

        Folder(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Att {
        final String id;
        final String name;
        final String type;
        final byte[] data;

        Att(String id, String name, String type, byte[] data) {
            this.id = id;
            this.name = name;
            this.type = type == null || type.isEmpty() ? "application/octet-stream" : type;
            this.data = data;
        }
    }

    static final class Msg {
        final String id;
        long folder;
        String thread;
        String subject = "";
        Addr from;
        List<Addr> to = new ArrayList<>();
        List<Addr> cc = new ArrayList<>();
        List<Addr> bcc = new ArrayList<>();
        long date = now();
        String html = "";
        String text = "";
        boolean unread;
        boolean flagged;
        boolean replied;
        boolean forwarded;
        int priority = 3;
        List<Att> atts = new ArrayList<>();
        String category;
        long snoozeDate;
        /** A mailing's letter (the data file's "newsletter"), which the reader offers to unsubscribe from. */
        boolean newsletter;
        /** The letter's other data of the data file ("meta"), which the message answer hands on as it stands. */
        Map<String, Object> meta = new LinkedHashMap<>();

        Msg(String id) {
            this.id = id;
        }

        String snippet() {
            String plain = !text.isEmpty() ? text : html.replaceAll("(?s)<[^>]*>", " ");
            plain = plain.replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            return plain.length() > 200 ? plain.substring(0, 200) : plain;
        }
    }

    /** A mail filter: letters from the senders go to the folder (and are marked read). */
    static final class Filter {
        final String id;
        List<String> from = new ArrayList<>();
        long folder;
        boolean read;
        boolean enabled = true;

        Filter(String id) {
            this.id = id;
        }

        boolean matches(Msg m) {
            for (String f : from) {
                if (m.from.email.equalsIgnoreCase(f.trim()) || m.from.email.toLowerCase(Locale.ROOT).endsWith("@" + f.trim().toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
            return false;
        }
    }

    static final class User {
        final String email;
        String password;
        String name;
        String phone = "";
        String operator = "";
        /** A second step code; when set, a password login needs it too. */
        String secondStepCode;
        /** Its logins by password are refused as blocked (the app's MRIM-disabled answer). */
        boolean blocked;
        /** How long its logins by password take, as over a slow network (milliseconds). */
        long loginDelayMs;
        /** The provider whose OAuth its mailbox signs in through (yahoo, yandex, outlook); null for a password mailbox. */
        String oauthProvider;
        /** Its inbox groups the letters of the configuration's meta thread folders into one item each. */
        boolean metaThreads;
        final Map<Long, Folder> folders = new LinkedHashMap<>();
        final Map<String, Msg> msgs = new LinkedHashMap<>();
        final List<Addr> contacts = new ArrayList<>();
        /** The phones of the user's contacts ({"type", "number"}), by email. */
        final Map<String, List<Object>> contactPhones = new HashMap<>();
        /** Attachments uploaded for a letter being written, by the letter's (draft or bundle) id. */
        final Map<String, List<Att>> uploads = new HashMap<>();
        String addressBookHash;
        final List<Filter> filters = new ArrayList<>();
        final Map<String, String> settings = new LinkedHashMap<>();
        /** The social networks and coupon services the user gets letters from ("social", "services"). */
        final Map<String, Object> pushFilters = new LinkedHashMap<>();
        Att avatar;
        /** The files saved from letters into the user's cloud, by the cloud folder's name. */
        final Map<String, List<Att>> cloud = new LinkedHashMap<>();

        User(String email, String password, String name) {
            this.email = email.toLowerCase(Locale.ROOT);
            this.password = password;
            this.name = name == null ? "" : name;
            addSystemFolder(INBOX, "Inbox");
            addSystemFolder(SPAM, "Spam");
            addSystemFolder(SENT, "Sent");
            addSystemFolder(DRAFTS, "Drafts");
            addSystemFolder(TRASH, "Trash");
        }

        private void addSystemFolder(long id, String folderName) {
            Folder folder = new Folder(id, folderName);
            folder.system = true;
            folders.put(id, folder);
        }

        Addr addr() {
            return new Addr(name, email);
        }
    }

    static final class Session {
        final String token;
        final User user;
        final Set<Long> openFolders = new HashSet<>();

        Session(String token, User user) {
            this.token = token;
            this.user = user;
        }

        boolean canSee(Folder folder) {
            return folder != null && (folder.password == null || openFolders.contains(folder.id));
        }
    }

    /** A failed operation: the tornado status to answer with and its body. */
    static final class Failure extends Exception {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** What a letter being sent or saved carries. */
    static final class Outgoing {
        String from;
        String to = "";
        String cc = "";
        String bcc = "";
        String subject = "";
        String html = "";
        String text = "";
        int priority = 3;
        long sendDate;
        String draft;
        String reply;
        String forward;
        String redirect;
        String blockQuoteId;
        /** Ids under which attachments were uploaded for this letter. */
        List<String> bundles = new ArrayList<>();
    }

    private static final Pattern EMAIL = Pattern.compile("[^\\s@<>\",;]+@[^\\s@<>\",;]+\\.[^\\s@<>\",;]+");
    private static final String BODY_PLACEHOLDER = "__BODY_HTML_PLACEHOLDER__";

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    private final Map<String, User> secondStepTokens = new HashMap<>();
    private final Map<String, Msg> allMsgs = new HashMap<>();
    private final List<Object[]> scheduled = new ArrayList<>();
    private long nextId = 1000;
    private long nextFolderId = 1;
    int appStarts;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String randomToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private String newMessageId() {
        return String.valueOf(nextId++);
    }

    // ---- accounts, sessions and tokens

    synchronized User addUser(String email, String password, String name) {
        User user = new User(email, password, name);
        users.put(user.email, user);
        return user;
    }

    synchronized User user(String email) {
        return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
    }

    synchronized Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The user whose login (with the domain when the login has none) and password match. */
    synchronized User authenticate(String login, String domain, String password) {
        if (login == null || password == null) {
            return null;
        }
        String email = login.trim();
        if (!email.contains("@") && domain != null && !domain.isEmpty()) {
            email = email + "@" + domain.trim();
        }
        User user = user(email);
        return user != null && user.password.equals(password) ? user : null;
    }

    synchronized Session newSession(User user) {
        Session session = new Session(randomToken(), user);
        sessions.put(session.token, session);
        return session;
    }

    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    synchronized String newRefreshToken(User user) {
        String token = randomToken();
        refreshTokens.put(token, user);
        return token;
    }

    synchronized User refreshTokenUser(String token) {
        return token == null ? null : refreshTokens.get(token);
    }

    synchronized String newCode(User user) {
        String code = randomToken();
        codes.put(code, user);
        return code;
    }

    /** A code is good for one exchange. */
    synchronized User takeCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    synchronized String newSecondStepToken(User user) {
        String token = randomToken();
        secondStepTokens.put(token, user);
        return token;
    }

    /** The token's user once the code is right; a wrong code leaves the token for another try. */
    synchronized User takeSecondStepToken(String token, String code) {
        User user = token == null ? null : secondStepTokens.get(token);
        return user != null && code.equals(user.secondStepCode) ? secondStepTokens.remove(token) : null;
    }

    private final Map<String, Object[]> phoneCodes = new HashMap<>();

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /**
     * A login code for the user with this phone: {code, whether it is new, seconds to wait before
     * another}; a code sent less than a minute ago is given again. Null when no user has the phone.
     */
    synchronized Object[] sendPhoneCode(String phone) {
        User owner = null;
        for (User u : users.values()) {
            if (!u.phone.isEmpty() && digits(u.phone).equals(digits(phone))) {
                owner = u;
            }
        }
        if (owner == null) {
            return null;
        }
        Object[] sent = phoneCodes.get(digits(phone));
        if (sent != null && (Long) sent[2] > now() - 60) {
            return new Object[]{sent[0], false, 60 - (now() - (Long) sent[2])};
        }
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(digits(phone), new Object[]{code, owner, now()});
        return new Object[]{code, true, 60L};
    }

    /** The user whose phone got this code; a code is good for one login. */
    synchronized User phoneLogin(String phone, String code) {
        Object[] sent = phoneCodes.get(digits(phone));
        if (sent == null || !sent[0].equals(code) || (Long) sent[2] < now() - 600) {
            return null;
        }
        phoneCodes.remove(digits(phone));
        return (User) sent[1];
    }

    /** Ends every session of the user but the one given; returns how many ended. */
    synchronized int endOtherSessions(Session keep) {
        int before = sessions.size();
        sessions.values().removeIf(x -> x.user == keep.user && x != keep);
        return before - sessions.size();
    }

    /** Deletes an account with its letters, sessions and tokens. */
    synchronized void deleteUser(User user) {
        users.remove(user.email);
        for (Msg m : user.msgs.values()) {
            allMsgs.remove(m.id);
        }
        sessions.values().removeIf(x -> x.user == user);
        refreshTokens.values().removeIf(u -> u == user);
        codeRequests.values().removeIf(r -> r.user == user);
        phoneChangeTokens.values().removeIf(u -> u == user);
    }

    /** The length of the codes for account actions, and the seconds before a call may be asked for instead. */
    static final int ACTION_CODE_LENGTH = 6;
    static final int ACTION_CODE_WAIT = 60;

    /**
     * A code sent for an account action (delete_account, change_phone, check_phone) to a phone,
     * named by the token the app carries to the call and confirm steps.
     */
    static final class CodeRequest {
        final String token;
        final User user;
        final String target;
        final String phone;
        final String code;

        CodeRequest(String token, User user, String target, String phone, String code) {
            this.token = token;
            this.user = user;
            this.target = target;
            this.phone = phone;
            this.code = code;
        }
    }

    private final Map<String, CodeRequest> codeRequests = new HashMap<>();
    /** Tokens that a confirmed current phone gave: each allows one change of its user's phone. */
    private final Map<String, User> phoneChangeTokens = new HashMap<>();

    /** A new code for the action, sent to the phone; an earlier request that it replaces ends. */
    synchronized CodeRequest newCodeRequest(User user, String target, String phone, CodeRequest replaced) {
        if (replaced != null) {
            codeRequests.remove(replaced.token);
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < ACTION_CODE_LENGTH; i++) {
            code.append(random.nextInt(10));
        }
        CodeRequest request = new CodeRequest(randomToken(), user, target, phone, code.toString());
        codeRequests.put(request.token, request);
        return request;
    }

    /** The user's pending request named by the token; null for another user's or an unknown token. */
    synchronized CodeRequest codeRequest(User user, String token) {
        CodeRequest request = token == null ? null : codeRequests.get(token);
        return request != null && request.user == user ? request : null;
    }

    /** The user's request named by the token if the code is its code (the request then ends), else null. */
    synchronized CodeRequest takeCodeRequest(User user, String token, String code) {
        CodeRequest request = codeRequest(user, token);
        if (request == null || !request.code.equals(code)) {
            return null;
        }
        codeRequests.remove(token);
        return request;
    }

    synchronized String newPhoneChangeToken(User user) {
        String token = randomToken();
        phoneChangeTokens.put(token, user);
        return token;
    }

    synchronized boolean isPhoneChangeToken(User user, String token) {
        return token != null && phoneChangeTokens.get(token) == user;
    }

    synchronized void endPhoneChangeTokens(User user) {
        phoneChangeTokens.values().removeIf(u -> u == user);
    }

    /** Ends the sessions of the access token and forgets the refresh token given. */
    synchronized int logout(Session session, String refreshToken) {
        int ended = 0;
        if (session != null && sessions.remove(session.token) != null) {
            ended++;
        }
        if (refreshToken != null && refreshTokens.remove(refreshToken) != null) {
            ended++;
        }
        return ended;
    }

    // ---- folders

    synchronized Folder addFolder(User user, long id, String name, long parent, String password) {
        long folderId = id > 0 ? id : nextFolderId;
        // A folder of the system range (the meta thread folders, 500011 on) leaves new folders' numbers alone.
        if (folderId < SENT) {
            nextFolderId = Math.max(nextFolderId, folderId + 1);
        }
        Folder folder = new Folder(folderId, name);
        folder.parent = parent;
        folder.password = password == null || password.isEmpty() ? null : password;
        user.folders.put(folderId, folder);
        return folder;
    }

    synchronized List<Folder> folders(User user) {
        return new ArrayList<>(user.folders.values());
    }

    synchronized Folder folder(User user, long id) {
        return user.folders.get(id);
    }

    synchronized int total(User user, long folderId) {
        int n = 0;
        for (Msg m : user.msgs.values()) {
            if (m.folder == folderId) {
                n++;
            }
        }
        return n;
    }

    synchronized int unread(User user, long folderId) {
        int n = 0;
        for (Msg m : user.msgs.values()) {
            if (m.folder == folderId && m.unread) {
                n++;
            }
        }
        return n;
    }

    synchronized int threadsTotal(User user, long folderId) {
        Set<String> threads = new HashSet<>();
        for (Msg m : user.msgs.values()) {
            if (m.folder == folderId) {
                threads.add(m.thread);
            }
        }
        return threads.size();
    }

    /** Opens a locked folder for the session when the password is right. */
    synchronized boolean openFolder(Session session, long folderId, String password) {
        Folder folder = session.user.folders.get(folderId);
        if (folder == null) {
            return false;
        }
        if (folder.password == null) {
            return true;
        }
        if (folder.password.equals(password)) {
            session.openFolders.add(folderId);
            return true;
        }
        return false;
    }

    synchronized void closeFolders(Session session, Collection<Long> folderIds) {
        if (folderIds == null) {
            session.openFolders.clear();
        } else {
            session.openFolders.removeAll(folderIds);
        }
    }

    // ---- letters

    /** The letters of a folder (ALL_MAIL: all but spam and trash) that the session may see, newest first. */
    synchronized List<Msg> list(Session session, long folderId) throws Failure {
        User user = session.user;
        if (folderId != ALL_MAIL) {
            Folder folder = user.folders.get(folderId);
            if (folder == null) {
                throw new Failure(404, Json.obj("folder", Json.obj("error", "not_exists", "value", folderId)));
            }
            if (!session.canSee(folder)) {
                throw new Failure(400, Json.obj("folder", Json.obj("error", "locked", "value", folderId)));
            }
        }
        List<Msg> result = new ArrayList<>();
        for (Msg m : user.msgs.values()) {
            boolean in = folderId == ALL_MAIL ? m.folder != SPAM && m.folder != TRASH : m.folder == folderId;
            if (in && session.canSee(user.folders.get(m.folder))) {
                result.add(m);
            }
        }
        // Letters of the same second in the order the app merges its pages in (MailMessage.compareTo: the lower id first).
        result.sort(Comparator.comparingLong((Msg m) -> m.date).reversed().thenComparing(m -> m.id));
        return result;
    }

    static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, items.size()));
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }

    /** Threads of a folder as lists of their letters in that folder, newest thread first. */
    synchronized List<List<Msg>> threads(Session session, long folderId) throws Failure {
        Map<String, List<Msg>> byThread = new LinkedHashMap<>();
        for (Msg m : list(session, folderId)) {
            byThread.computeIfAbsent(m.thread, k -> new ArrayList<>()).add(m);
        }
        return new ArrayList<>(byThread.values());
    }

    /** All letters of the user's thread, in every folder, newest first. */
    synchronized List<Msg> thread(User user, String threadId) {
        List<Msg> result = new ArrayList<>();
        for (Msg m : user.msgs.values()) {
            if (m.thread.equals(threadId)) {
                result.add(m);
            }
        }
        result.sort(Comparator.comparingLong((Msg m) -> m.date).reversed());
        return result;
    }

    /** The letters beside this one in its folder's list: the newer as prev_message_id, the older as next_message_id. */
    synchronized Map<String, Object> neighbours(Session session, Msg m) throws Failure {
        List<Msg> letters = list(session, m.folder);
        int i = letters.indexOf(m);
        Map<String, Object> ids = new LinkedHashMap<>();
        if (i > 0) {
            ids.put("prev_message_id", letters.get(i - 1).id);
        }
        if (i >= 0 && i + 1 < letters.size()) {
            ids.put("next_message_id", letters.get(i + 1).id);
        }
        return ids;
    }

    /** The cloud links (the attaches of type link) of the user's letter whose data names this link group. */
    @SuppressWarnings("unchecked")
    synchronized List<Object> attachLinks(Session session, String groupId) {
        List<Object> links = new ArrayList<>();
        for (Msg m : session.user.msgs.values()) {
            if (groupId != null && groupId.equals(m.meta.get("attach_link_group_id"))) {
                for (Object a : (List<Object>) m.meta.getOrDefault("attaches", new ArrayList<>())) {
                    if ("link".equals(((Map<String, Object>) a).get("type"))) {
                        links.add(a);
                    }
                }
            }
        }
        return links;
    }

    /** The user's letter with this id, or null. */
    synchronized Msg find(User user, String id) {
        return id == null ? null : user.msgs.get(id);
    }

    synchronized Msg message(Session session, String id) throws Failure {
        Msg m = id == null ? null : session.user.msgs.get(id);
        if (m == null) {
            throw new Failure(404, Json.obj("id", Json.obj("error", "not_exists", "value", id)));
        }
        if (!session.canSee(session.user.folders.get(m.folder))) {
            throw new Failure(400, Json.obj("folder", Json.obj("error", "locked", "value", m.folder)));
        }
        return m;
    }

    /** The attachment and its letter, by the attachment's id "message id;number". */
    synchronized Object[] attachment(String attachId) {
        if (attachId == null) {
            return null;
        }
        int semi = attachId.indexOf(';');
        Msg m = allMsgs.get(semi < 0 ? attachId : attachId.substring(0, semi));
        if (m == null) {
            return null;
        }
        for (Att a : m.atts) {
            if (a.id.equals(attachId)) {
                return new Object[]{a, m};
            }
        }
        return null;
    }

    synchronized User owner(Msg m) {
        for (User u : users.values()) {
            if (u.msgs.get(m.id) == m) {
                return u;
            }
        }
        return null;
    }

    /** Files a letter in a user's folder, giving it and its attachments their ids. */
    synchronized Msg file(User user, Msg template, long folderId) {
        Msg m = new Msg(newMessageId());
        m.folder = folderId;
        m.thread = template.thread == null ? "t" + m.id : template.thread;
        m.subject = template.subject;
        m.from = template.from;
        m.to = new ArrayList<>(template.to);
        m.cc = new ArrayList<>(template.cc);
        m.bcc = new ArrayList<>(template.bcc);
        m.date = template.date;
        m.html = template.html;
        m.text = template.text;
        m.unread = template.unread;
        m.flagged = template.flagged;
        m.replied = template.replied;
        m.forwarded = template.forwarded;
        m.priority = template.priority;
        m.meta.putAll(template.meta);
        m.category = template.category;
        m.snoozeDate = template.snoozeDate;
        m.newsletter = template.newsletter;
        int n = 1;
        for (Att a : template.atts) {
            m.atts.add(new Att(m.id + ";" + n++, a.name, a.type, a.data));
        }
        user.msgs.put(m.id, m);
        allMsgs.put(m.id, m);
        touch(user, folderId);
        return m;
    }

    private void touch(User user, long folderId) {
        Folder folder = user.folders.get(folderId);
        if (folder != null) {
            folder.lastModified = now();
        }
    }

    private List<Msg> own(Session session, Collection<String> ids) throws Failure {
        List<Msg> result = new ArrayList<>();
        for (String id : ids) {
            result.add(message(session, id));
        }
        return result;
    }

    /** Moves letters; NOWHERE deletes them for good. */
    synchronized int move(Session session, Collection<String> ids, long dest) throws Failure {
        User user = session.user;
        List<Msg> msgs = own(session, ids);
        if (dest != NOWHERE) {
            Folder folder = user.folders.get(dest);
            if (folder == null) {
                throw new Failure(400, Json.obj("folder", Json.obj("error", "not_exists", "value", dest)));
            }
            if (!session.canSee(folder)) {
                throw new Failure(400, Json.obj("folder", Json.obj("error", "locked", "value", dest)));
            }
        }
        for (Msg m : msgs) {
            touch(user, m.folder);
            if (dest == NOWHERE) {
                user.msgs.remove(m.id);
                allMsgs.remove(m.id);
            } else {
                m.folder = dest;
                touch(user, dest);
            }
        }
        return msgs.size();
    }

    /** Deletes: to trash, and for good what is in trash already. */
    synchronized int remove(Session session, Collection<String> ids) throws Failure {
        List<String> inTrash = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (Msg m : own(session, ids)) {
            (m.folder == TRASH ? inTrash : others).add(m.id);
        }
        return move(session, others, TRASH) + move(session, inTrash, NOWHERE);
    }

    /** Empties a folder: spam and trash for good, any other folder into trash. */
    synchronized int clear(Session session, long folderId) throws Failure {
        List<String> ids = new ArrayList<>();
        for (Msg m : list(session, folderId)) {
            ids.add(m.id);
        }
        return move(session, ids, folderId == TRASH || folderId == SPAM ? NOWHERE : TRASH);
    }

    synchronized int mark(Session session, Collection<String> ids, Boolean unread, Boolean flagged) throws Failure {
        List<Msg> msgs = own(session, ids);
        for (Msg m : msgs) {
            if (unread != null) {
                m.unread = unread;
            }
            if (flagged != null) {
                m.flagged = flagged;
            }
            touch(session.user, m.folder);
        }
        return msgs.size();
    }

    synchronized List<Msg> search(Session session, String q, String from, String to, String subject, Long folderId) throws Failure {
        List<Msg> result = new ArrayList<>();
        for (Msg m : list(session, folderId == null || folderId < 0 ? ALL_MAIL : folderId)) {
            if (matches(q, m.subject, m.text, m.html, m.from.full(), join(m.to), join(m.cc))
                    && matches(from, m.from.full())
                    && matches(to, join(m.to), join(m.cc))
                    && matches(subject, m.subject)) {
                result.add(m);
            }
        }
        return result;
    }

    private static boolean matches(String query, String... fields) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            boolean found = false;
            for (String field : fields) {
                if (field != null && field.toLowerCase(Locale.ROOT).contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    static String join(List<Addr> addrs) {
        StringBuilder sb = new StringBuilder();
        for (Addr a : addrs) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(a.full());
        }
        return sb.toString();
    }

    /** Words of the user's letters that start with the prefix, with how often they occur. */
    synchronized List<Map<String, Object>> suggest(Session session, String prefix, int max) throws Failure {
        String p = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
        Map<String, Integer> freq = new TreeMap<>();
        if (!p.isEmpty()) {
            for (Msg m : list(session, ALL_MAIL)) {
                String all = m.subject + " " + m.snippet() + " " + m.from.name + " " + m.from.email;
                for (String word : all.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}@._-]+")) {
                    if (word.startsWith(p) && word.length() > 1) {
                        freq.merge(word, 1, Integer::sum);
                    }
                }
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(freq.entrySet());
        entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, Integer> e : page(entries, 0, max)) {
            result.add(Json.obj("word", e.getKey(), "freq", e.getValue()));
        }
        return result;
    }

    /** The address book: the user's contacts of the data file. */
    synchronized List<Addr> contacts(User user) {
        return new ArrayList<>(user.contacts);
    }

    /** How many letters of all mail (Spam and Trash left out) the senders sent, only the unread ones if asked. */
    synchronized int count(Session session, List<String> from, boolean unreadOnly) throws Failure {
        int n = 0;
        for (Msg m : list(session, ALL_MAIL)) {
            for (String f : from) {
                if (m.from.email.equalsIgnoreCase(f.trim()) && (m.unread || !unreadOnly)) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    // ---- folders, filters and the rest of the account

    synchronized Folder createFolder(User user, String name, long parent) throws Failure {
        if (name == null || name.trim().isEmpty()) {
            throw new Failure(400, Json.obj("name", Json.obj("error", "required")));
        }
        for (Folder f : user.folders.values()) {
            if (f.name.equalsIgnoreCase(name.trim()) && f.parent == parent) {
                throw new Failure(400, Json.obj("name", Json.obj("error", "exists", "value", name)));
            }
        }
        return addFolder(user, 0, name.trim(), parent, null);
    }

    synchronized void renameFolder(User user, long id, String name) throws Failure {
        Folder folder = user.folders.get(id);
        if (folder == null) {
            throw new Failure(400, "not_exist");
        }
        if (folder.system || name == null || name.trim().isEmpty()) {
            throw new Failure(400, Json.obj("name", Json.obj("error", "invalid", "value", name)));
        }
        folder.name = name.trim();
        folder.lastModified = now();
    }

    /** Deletes a user folder (and its subfolders); their letters go to trash. */
    synchronized void deleteFolder(User user, long id) throws Failure {
        Folder folder = user.folders.get(id);
        if (folder == null) {
            throw new Failure(400, "not_exist");
        }
        if (folder.system) {
            throw new Failure(400, Json.obj("id", Json.obj("error", "system", "value", id)));
        }
        for (Folder child : new ArrayList<>(user.folders.values())) {
            if (child.parent == id) {
                deleteFolder(user, child.id);
            }
        }
        for (Msg m : user.msgs.values()) {
            if (m.folder == id) {
                m.folder = TRASH;
            }
        }
        user.folders.remove(id);
        touch(user, TRASH);
    }

    /** Adds or (with an id) changes a filter and runs it on the letters of the folders given. */
    synchronized Filter saveFilter(Session session, String id, List<String> from, long folder, boolean read,
                                   List<Long> applyTo) throws Failure {
        User user = session.user;
        if (user.folders.get(folder) == null) {
            throw new Failure(400, Json.obj("folder", Json.obj("error", "not_exists", "value", folder)));
        }
        if (from.isEmpty()) {
            throw new Failure(400, Json.obj("from", Json.obj("error", "required")));
        }
        Filter filter = null;
        if (id != null) {
            for (Filter f : user.filters) {
                if (f.id.equals(id)) {
                    filter = f;
                }
            }
            if (filter == null) {
                throw new Failure(400, "not_exist");
            }
        } else {
            if (user.filters.size() >= 100) {
                throw new Failure(400, "over_limit");
            }
            filter = new Filter("f" + randomToken().substring(0, 10));
            user.filters.add(filter);
        }
        filter.from = new ArrayList<>(from);
        filter.folder = folder;
        filter.read = read;
        for (Msg m : user.msgs.values()) {
            if (applyTo.contains(m.folder) && filter.matches(m) && session.canSee(user.folders.get(m.folder))) {
                touch(user, m.folder);
                m.folder = folder;
                if (read) {
                    m.unread = false;
                }
                touch(user, folder);
            }
        }
        return filter;
    }

    synchronized int deleteFilters(User user, Collection<String> ids) {
        int before = user.filters.size();
        user.filters.removeIf(f -> ids.contains(f.id));
        return before - user.filters.size();
    }

    /** Letters of a folder dated no later than the time (seconds; 0 for any time). */
    private List<String> upTo(Session session, long folderId, long time) throws Failure {
        List<String> ids = new ArrayList<>();
        for (Msg m : list(session, folderId)) {
            if (time <= 0 || m.date <= time) {
                ids.add(m.id);
            }
        }
        return ids;
    }

    synchronized int markAll(Session session, long folderId, String name, boolean value, long time) throws Failure {
        List<String> ids = upTo(session, folderId, time);
        return "flag".equals(name) ? mark(session, ids, null, value) : mark(session, ids, value, null);
    }

    synchronized int moveAll(Session session, long folderId, long dest, long time, List<String> from, boolean newslettersOnly)
            throws Failure {
        List<String> ids = new ArrayList<>();
        for (String id : upTo(session, folderId, time)) {
            Msg m = session.user.msgs.get(id);
            boolean sender = from.isEmpty();
            for (String f : from) {
                sender |= m.from.email.equalsIgnoreCase(f.trim());
            }
            if (sender && (m.newsletter || !newslettersOnly)) {
                ids.add(id);
            }
        }
        return move(session, ids, dest);
    }

    synchronized int removeAll(Session session, long folderId, long time) throws Failure {
        return move(session, upTo(session, folderId, time), NOWHERE);
    }

    // ---- writing and sending

    /** Addresses of a "Name <a@b>, c@d" list; an entry that holds no address is a Failure for the field. */
    static List<Addr> parseAddresses(String field, String list) throws Failure {
        List<Addr> result = new ArrayList<>();
        if (list == null || list.trim().isEmpty()) {
            return result;
        }
        Object json = list.trim().startsWith("[") ? Json.tryParse(list) : null;
        List<String> parts = new ArrayList<>();
        if (json instanceof List) {
            for (Object o : (List<?>) json) {
                if (o instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) o;
                    Object name = map.get("name");
                    parts.add((name == null ? "" : "\"" + name + "\" ") + "<" + map.get("email") + ">");
                } else {
                    parts.add(String.valueOf(o));
                }
            }
        } else {
            StringBuilder current = new StringBuilder();
            boolean quoted = false;
            for (char c : list.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                }
                if ((c == ',' || c == ';') && !quoted) {
                    parts.add(current.toString());
                    current.setLength(0);
                } else {
                    current.append(c);
                }
            }
            parts.add(current.toString());
        }
        for (String part : parts) {
            String p = part.trim();
            if (p.isEmpty()) {
                continue;
            }
            Matcher matcher = EMAIL.matcher(p);
            if (!matcher.find()) {
                throw new Failure(400, Json.obj("correspondents." + field, Json.arr(Json.obj("error", "invalid", "value", p))));
            }
            String email = matcher.group();
            int lt = p.indexOf('<');
            String name = lt > 0 ? p.substring(0, lt).trim() : "";
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            result.add(new Addr(name, email));
        }
        return result;
    }

    synchronized void upload(User user, String bundle, String name, String type, byte[] data) {
        List<Att> list = user.uploads.computeIfAbsent(bundle, k -> new ArrayList<>());
        list.add(new Att(bundle + ";u" + (list.size() + 1) + ";" + randomToken().substring(0, 8), name, type, data));
    }

    synchronized List<Att> uploads(User user, String bundle) {
        return new ArrayList<>(user.uploads.getOrDefault(bundle, new ArrayList<>()));
    }

    /** Removes an uploaded file by its id (or by its name), from any bundle or from the one given. */
    synchronized boolean removeUpload(User user, String bundle, String fileId) {
        for (Map.Entry<String, List<Att>> e : user.uploads.entrySet()) {
            if (bundle != null && !bundle.isEmpty() && !e.getKey().equals(bundle)) {
                continue;
            }
            if (e.getValue().removeIf(a -> a.id.equals(fileId) || a.name.equals(fileId))) {
                return true;
            }
        }
        return false;
    }

    /** A new bundle for writing a letter based on another (draft, forward): it holds that letter's attachments. */
    synchronized String newBundle(Session session, String basedOn) throws Failure {
        String bundle = "b" + randomToken().substring(0, 12);
        List<Att> list = session.user.uploads.computeIfAbsent(bundle, k -> new ArrayList<>());
        if (basedOn != null && !basedOn.isEmpty()) {
            for (Att a : message(session, basedOn).atts) {
                list.add(new Att(bundle + ";u" + (list.size() + 1) + ";" + randomToken().substring(0, 8), a.name, a.type, a.data));
            }
        }
        return bundle;
    }

    /**
     * Sends (or, with draftOnly, saves as a draft) a letter of the session's user: the letter goes to
     * Sent, and a copy to the inbox of every recipient the server holds. Returns the sender's copy.
     */
    synchronized Msg send(Session session, Outgoing out, boolean draftOnly) throws Failure {
        User user = session.user;
        Msg letter = new Msg(null);
        letter.to = parseAddresses("to", out.to);
        letter.cc = parseAddresses("cc", out.cc);
        letter.bcc = parseAddresses("bcc", out.bcc);
        letter.from = user.addr();
        if (out.from != null && !out.from.trim().isEmpty()) {
            List<Addr> from = parseAddresses("from", out.from);
            if (!from.isEmpty()) {
                if (!from.get(0).email.equalsIgnoreCase(user.email)) {
                    throw new Failure(400, Json.obj("correspondents.from", Json.arr(Json.obj("error", "invalid", "value", out.from))));
                }
                letter.from = from.get(0).name.isEmpty() ? user.addr() : new Addr(from.get(0).name, user.email);
            }
        }
        Msg original = null;
        if (out.redirect != null && !out.redirect.isEmpty()) {
            original = message(session, out.redirect);
            letter.subject = original.subject;
            letter.html = original.html;
            letter.text = original.text;
            letter.from = original.from;
            letter.atts.addAll(original.atts);
            letter.thread = original.thread;
        } else {
            letter.subject = out.subject == null ? "" : out.subject;
            letter.html = out.html == null ? "" : out.html;
            letter.text = out.text == null ? "" : out.text;
        }
        if (letter.to.isEmpty() && letter.cc.isEmpty() && letter.bcc.isEmpty() && !draftOnly) {
            throw new Failure(400, Json.obj("correspondents.to", Json.arr(Json.obj("error", "required", "value", ""))));
        }
        letter.priority = out.priority <= 0 ? 3 : out.priority;
        if (out.blockQuoteId != null) {
            Msg quoted = user.msgs.get(out.blockQuoteId);
            if (quoted == null) {
                throw new Failure(500, "internal_error");
            }
            String quote = quoted.html.isEmpty() ? "<pre>" + escapeHtml(quoted.text) + "</pre>" : quoted.html;
            letter.html = letter.html.replace(BODY_PLACEHOLDER, "<blockquote>" + quote + "</blockquote>");
        }
        if (letter.text.isEmpty() && !letter.html.isEmpty()) {
            letter.text = letter.html.replaceAll("(?s)<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("[ \\t]+", " ").trim();
        }
        if (out.reply != null && !out.reply.isEmpty()) {
            Msg replied = message(session, out.reply);
            letter.thread = replied.thread;
            if (!draftOnly) {
                replied.replied = true;
            }
        }
        Msg forwarded = null;
        if (out.forward != null && !out.forward.isEmpty()) {
            forwarded = message(session, out.forward);
            if (!draftOnly) {
                forwarded.forwarded = true;
            }
        }
        Msg oldDraft = out.draft == null || out.draft.isEmpty() ? null : user.msgs.get(out.draft);
        List<String> bundles = new ArrayList<>(out.bundles);
        if (out.draft != null && !out.draft.isEmpty()) {
            bundles.add(out.draft);
        }
        boolean uploaded = false;
        for (String bundle : bundles) {
            List<Att> list = user.uploads.remove(bundle);
            if (list != null) {
                letter.atts.addAll(list);
                uploaded = true;
            }
        }
        if (forwarded != null && !uploaded) {
            // A forward without files of its own for the letter carries the forwarded letter's files.
            letter.atts.addAll(forwarded.atts);
        }
        if (oldDraft != null) {
            if (!uploaded && forwarded == null) {
                letter.atts.addAll(oldDraft.atts);
            }
            if (oldDraft.folder == DRAFTS) {
                user.msgs.remove(oldDraft.id);
                allMsgs.remove(oldDraft.id);
                touch(user, DRAFTS);
            }
        }
        if (letter.thread == null) {
            letter.thread = "t" + randomToken().substring(0, 12);
        }
        if (draftOnly) {
            letter.date = now();
            return file(user, letter, DRAFTS);
        }
        if (out.sendDate > 0) {
            if (out.sendDate <= now()) {
                throw new Failure(400, Json.obj("send_date", Json.obj("error", "invalid", "value", out.sendDate)));
            }
            letter.date = out.sendDate;
            scheduled.add(new Object[]{user, letter});
            return letter;
        }
        letter.date = now();
        return deliver(user, letter);
    }

    private Msg deliver(User sender, Msg letter) {
        letter.unread = false;
        Msg sent = file(sender, letter, SENT);
        Set<String> done = new HashSet<>();
        List<Addr> recipients = new ArrayList<>(letter.to);
        recipients.addAll(letter.cc);
        recipients.addAll(letter.bcc);
        for (Addr a : recipients) {
            User recipient = users.get(a.email.toLowerCase(Locale.ROOT));
            if (recipient != null && done.add(recipient.email)) {
                Msg copy = new Msg(null);
                copy.thread = letter.thread;
                copy.subject = letter.subject;
                copy.from = letter.from;
                copy.to = letter.to;
                copy.cc = letter.cc;
                // A recipient sees the blind copies only of itself.
                copy.bcc = new ArrayList<>();
                for (Addr b : letter.bcc) {
                    if (b.email.equalsIgnoreCase(recipient.email)) {
                        copy.bcc.add(b);
                    }
                }
                copy.date = letter.date;
                copy.html = letter.html;
                copy.text = letter.text;
                copy.priority = letter.priority;
                copy.atts = letter.atts;
                copy.unread = true;
                long folderId = INBOX;
                for (Filter f : recipient.filters) {
                    if (f.enabled && f.matches(copy) && recipient.folders.containsKey(f.folder)) {
                        folderId = f.folder;
                        copy.unread = !f.read;
                        break;
                    }
                }
                file(recipient, copy, folderId);
            }
        }
        return sent;
    }

    /** Delivers the scheduled letters whose time has come; the server calls it every second. */
    synchronized int deliverDue() {
        int delivered = 0;
        long now = now();
        for (java.util.Iterator<Object[]> it = scheduled.iterator(); it.hasNext(); ) {
            Object[] entry = it.next();
            Msg letter = (Msg) entry[1];
            if (letter.date <= now) {
                it.remove();
                deliver((User) entry[0], letter);
                delivered++;
            }
        }
        return delivered;
    }

    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- data file

    /** Fills the store from the parsed data file: {"users":[{email,password,name,folders,contacts,messages}]}. */
    @SuppressWarnings("unchecked")
    synchronized void load(Map<String, Object> data) throws Failure {
        List<Object> list = (List<Object>) data.getOrDefault("users", new ArrayList<>());
        List<Object[]> letters = new ArrayList<>();
        for (Object o : list) {
            Map<String, Object> u = (Map<String, Object>) o;
            User user = addUser(str(u.get("email")), str(u.get("password")), str(u.get("name")));
            user.phone = str(u.getOrDefault("phone", ""));
            user.operator = str(u.getOrDefault("operator", ""));
            if (u.get("second_step_code") != null) {
                user.secondStepCode = str(u.get("second_step_code"));
            }
            user.blocked = Boolean.TRUE.equals(u.get("blocked"));
            user.loginDelayMs = num(u.get("login_delay_ms"), 0);
            user.oauthProvider = u.get("oauth_provider") == null ? null : str(u.get("oauth_provider"));
            user.metaThreads = Boolean.TRUE.equals(u.get("meta_threads"));
            for (Object f : (List<Object>) u.getOrDefault("folders", new ArrayList<>())) {
                Map<String, Object> fm = (Map<String, Object>) f;
                addFolder(user, num(fm.get("id"), 0), str(fm.get("name")), num(fm.get("parent"), -1),
                        fm.get("password") == null ? null : str(fm.get("password")));
            }
            user.pushFilters.putAll((Map<String, Object>) u.getOrDefault("push_filters", new LinkedHashMap<>()));
            for (Object c : (List<Object>) u.getOrDefault("contacts", new ArrayList<>())) {
                Map<String, Object> cm = (Map<String, Object>) c;
                user.contacts.add(new Addr(str(cm.get("name")), str(cm.get("email"))));
                user.contactPhones.put(str(cm.get("email")).toLowerCase(Locale.ROOT),
                        (List<Object>) cm.getOrDefault("phones", new ArrayList<>()));
            }
            for (Object m : (List<Object>) u.getOrDefault("messages", new ArrayList<>())) {
                letters.add(new Object[]{user, m});
            }
        }
        // A real server numbers letters as they arrive: the older a letter, the lower its id.
        letters.sort(Comparator.comparingLong(entry -> dateOf((Map<String, Object>) entry[1])));
        for (Object[] entry : letters) {
            User user = (User) entry[0];
            Map<String, Object> m = (Map<String, Object>) entry[1];
            Msg letter = new Msg(null);
            letter.from = addr(m.get("from"), user.addr());
            letter.to = addrs(m.get("to"));
            letter.cc = addrs(m.get("cc"));
            letter.bcc = addrs(m.get("bcc"));
            letter.subject = str(m.getOrDefault("subject", ""));
            letter.text = str(m.getOrDefault("text", ""));
            letter.html = str(m.getOrDefault("html", ""));
            letter.unread = Boolean.TRUE.equals(m.get("unread"));
            letter.flagged = Boolean.TRUE.equals(m.get("flagged"));
            letter.newsletter = Boolean.TRUE.equals(m.get("newsletter"));
            letter.priority = (int) num(m.get("priority"), 3);
            letter.thread = m.get("thread") == null ? null : str(m.get("thread"));
            letter.date = dateOf(m);
            letter.meta.putAll((Map<String, Object>) m.getOrDefault("meta", new LinkedHashMap<>()));
            letter.category = m.get("category") == null ? null : str(m.get("category"));
            letter.snoozeDate = num(m.get("snooze_date"), 0);
            for (Object a : (List<Object>) m.getOrDefault("attachments", new ArrayList<>())) {
                Map<String, Object> am = (Map<String, Object>) a;
                byte[] bytes = am.get("base64") != null ? Base64.getDecoder().decode(str(am.get("base64")))
                        : str(am.getOrDefault("text", "")).getBytes(StandardCharsets.UTF_8);
                letter.atts.add(new Att(null, str(am.get("name")), str(am.getOrDefault("content_type", "")), bytes));
            }
            long folderId = num(m.get("folder"), INBOX);
            if (user.folders.get(folderId) == null) {
                throw new Failure(500, "data file: " + user.email + " has no folder " + folderId);
            }
            file(user, letter, folderId);
        }
    }

    private static long dateOf(Map<String, Object> m) {
        Object date = m.get("date");
        return date instanceof String ? Instant.parse((String) date).getEpochSecond() : num(date, now());
    }

    private static Addr addr(Object o, Addr fallback) {
        if (o instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) o;
            return new Addr(m.get("name") == null ? "" : String.valueOf(m.get("name")), String.valueOf(m.get("email")));
        }
        if (o instanceof String) {
            return new Addr("", (String) o);
        }
        return fallback;
    }

    private static List<Addr> addrs(Object o) {
        List<Addr> result = new ArrayList<>();
        if (o instanceof List) {
            for (Object a : (List<?>) o) {
                result.add(addr(a, null));
            }
        }
        return result;
    }

    static String str(Object o) {
        return o == null || o == Json.NULL ? "" : String.valueOf(o);
    }

    static long num(Object o, long fallback) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? fallback : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
