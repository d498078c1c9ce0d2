// Part of the replacement server standing in for the app's backend (not part of this project):
// everything the server knows, in memory. Handlers run synchronized on this object; tests may read it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

public class State {

    public static final String DEFAULT_PIC = "/Content/Profile/Thumbs/none.png";

    public static class User {
        public String id, email, salt, passwordHash;
        public String name = "", lastName = "", userName = "", gender = "none";
        public String profilePicURL = DEFAULT_PIC;
        public String aboutMe, interests = "", location, country, originalLocation, originalCountry;
        public String ocupation, ocupationOther;
        public boolean emailConfirmed, socialMedia, isTagDisabled, isBrandAmbassador, isVerified, isWinner;
        /** Recognition counts shown on the profile's badges. */
        public int weeklyWins, exhibitions, juryWins;
        /** The current e-mail code (signup / verify / forgot password), null when none is pending. */
        public String code;
        /** Set when a forgot-password code was accepted, cleared when the password is set. */
        public boolean resetAllowed;
        /** Push tokens by device id. */
        public final Map<String, String> pushTokens = new LinkedHashMap<>();
        /** Id of the start-up message this user has seen. */
        public int seenStartupMessage;
        public long created = System.currentTimeMillis();
    }

    public static class Photo {
        public int id;
        public String ownerId, description = "", privacy = "public", file, cameraType = "", brand = "", model = "";
        public boolean hidden, isFeatured;
        /** Contest id for a contest entry, 0 for a regular photo. */
        public int contestId;
        public final List<String> categories = new ArrayList<>();
        /** Stars (regular photos) or votes (contest entries): user id -> 1. */
        public final Map<String, Integer> stars = new LinkedHashMap<>();
        public long time = System.currentTimeMillis();
    }

    public static class Comment {
        public int id, photoId;
        public String userId, text;
        public long time = System.currentTimeMillis();
    }

    public static class Reply {
        public int id, commentId, photoId;
        public String userId, mentionUserId, text;
        public long time = System.currentTimeMillis();
    }

    public static class Edit {
        public int id, photoId;
        public String userId, file;
        /** user id -> 1 (like) or -1 (dislike). */
        public final Map<String, Integer> reactions = new LinkedHashMap<>();
        public long time = System.currentTimeMillis();
    }

    public static class Report {
        public String category, reporterId, reporterName, uploaderId, uploaderName;
        public int pictureId, weekPictureId;
        public long time = System.currentTimeMillis();
    }

    /** Something a user did that another user is told about. */
    public static class Notification {
        public int id;
        /** Recipient and actor. */
        public String userId, originatedById;
        /** "follow", else an activity: "star", "vote", "comment", "reply", "mention", "tag", "edit". */
        public String type, description;
        /** Related picture: for contest entries pictureId is 81 and weekPictureId the entry id. */
        public int pictureId, weekPictureId;
        public boolean seen, checked;
        public long time = System.currentTimeMillis();
    }

    public String baseUrl = "http://127.0.0.1/";
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<Integer, Photo> photos = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final Map<Integer, Reply> replies = new LinkedHashMap<>();
    public final Map<Integer, Edit> edits = new LinkedHashMap<>();
    /** Follow edges "followerId>followeeId". */
    public final Set<String> follows = new HashSet<>();
    /** Permission a granter gives a grantee, keyed "granterId>granteeId": "Insider" (absent = Network). */
    public final Map<String, String> permissions = new LinkedHashMap<>();
    /** Blocks "blockedById>blockedWhomId". */
    public final Set<String> blocks = new HashSet<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** Uploaded files by name, served at GET files/{name}. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Category (interest) names; a category's id is its position + 1 (filled from the data file). */
    public final List<String> categories = new ArrayList<>();
    /** The admin data file as read (sections: see admin-data.json). */
    public JsonObject admin = new JsonObject();
    /** Contest rules, set by the contest part: is contest N running, how many entries per user (0 = any). */
    public IntPredicate contestRunning = id -> true;
    public IntUnaryOperator contestMaxPhotos = id -> 0;
    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    public State() {
        try (InputStream in = State.class.getResourceAsStream("/admin-data.json")) {
            Path file = Paths.get("stubs/server/admin-data.json");
            if (in != null) {
                admin = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } else if (Files.exists(file)) {
                admin = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad admin-data.json", e);
        }
        if (admin.has("categories")) for (JsonElement e : admin.getAsJsonArray("categories")) categories.add(e.getAsString());
    }

    /** A new id for photos, comments, replies, edits, notifications; never 81 (the app's contest sentinel). */
    public synchronized int newId() {
        if (nextId == 81) nextId++;
        return nextId++;
    }

    public synchronized String newCode(User u) {
        u.code = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("[stubserver] e-mail code for " + u.email + ": " + u.code);
        return u.code;
    }

    public synchronized String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "") + Long.toHexString(random.nextLong());
        tokens.put(t, u.id);
        return t;
    }

    public synchronized User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id.trim().toLowerCase(Locale.ROOT));
    }

    public synchronized User userByEmail(String email) {
        if (email == null) return null;
        // a '+' sent unencoded in a query arrives as a space; addresses hold no spaces
        String e = email.trim().replace(' ', '+');
        for (User u : users.values()) if (u.email.equalsIgnoreCase(e)) return u;
        return null;
    }

    public synchronized User userByName(String userName) {
        if (userName == null || userName.isEmpty()) return null;
        for (User u : users.values()) if (u.userName.equalsIgnoreCase(userName)) return u;
        return null;
    }

    public synchronized User addUser(String email, String password, String name, String lastName) {
        User u = new User();
        u.id = UUID.randomUUID().toString();
        u.email = email.trim();
        u.name = name == null ? "" : name;
        u.lastName = lastName == null ? "" : lastName;
        if (password != null) setPassword(u, password);
        users.put(u.id, u);
        return u;
    }

    public synchronized void setPassword(User u, String password) {
        u.salt = Long.toHexString(random.nextLong());
        u.passwordHash = hash(u.salt, password);
    }

    public synchronized boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(hash(u.salt, password));
    }

    static String hash(String salt, String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores bytes and returns their absolute URL on this server. */
    public synchronized String addFile(String prefix, String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = prefix + "-" + newId() + ext.toLowerCase(Locale.ROOT);
        files.put(name, bytes);
        return name;
    }

    public String fileUrl(String name) {
        return name == null ? "" : baseUrl + "files/" + name;
    }

    // ---- relations ----

    public synchronized boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    public synchronized boolean blocked(String a, String b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    /** "Insider" or "Network": what granter grants grantee. */
    public synchronized String permission(String granter, String grantee) {
        return permissions.getOrDefault(granter + ">" + grantee, "Network");
    }

    public synchronized boolean insider(String granter, String grantee) {
        return "Insider".equalsIgnoreCase(permission(granter, grantee));
    }

    public synchronized int followers(String id) {
        int n = 0;
        for (String f : follows) if (f.endsWith(">" + id)) n++;
        return n;
    }

    public synchronized int following(String id) {
        int n = 0;
        for (String f : follows) if (f.startsWith(id + ">")) n++;
        return n;
    }

    /** May viewer (null = anyone) see photo p? Hidden photos only for their owner. */
    public synchronized boolean canSee(User viewer, Photo p) {
        if (!photos.containsKey(p.id) || users.get(p.ownerId) == null) return false;
        if (viewer == null) return !p.hidden && !"friends".equals(p.privacy);
        if (viewer.id.equals(p.ownerId)) return true;
        if (p.hidden || blocked(viewer.id, p.ownerId)) return false;
        return !"friends".equals(p.privacy) || insider(p.ownerId, viewer.id);
    }

    /** Tells user `to` that `from` did something; nothing for oneself or across a block. */
    public synchronized Notification addNotification(String to, String from, String type, String description, int photoId) {
        if (to == null || to.equals(from) || blocked(to, from) || users.get(to) == null) return null;
        Notification n = new Notification();
        n.id = newId();
        n.userId = to;
        n.originatedById = from;
        n.type = type;
        n.description = description;
        Photo p = photos.get(photoId);
        if (p != null && p.contestId != 0) {
            n.pictureId = 81;
            n.weekPictureId = p.id;
        } else {
            n.pictureId = photoId;
        }
        notifications.add(0, n);
        return n;
    }

    public synchronized boolean allSeen(String userId) {
        for (Notification n : notifications) if (n.userId.equals(userId) && !n.seen) return false;
        return true;
    }

    // ---- dates ----

    public static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(time);
    }

    public static String ago(long time) {
        long s = Math.max(0, (System.currentTimeMillis() - time) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return (s / 60) + "m ago";
        if (s < 86400) return (s / 3600) + "h ago";
        if (s < 86400L * 30) return (s / 86400) + "d ago";
        return (s / (86400L * 30)) + "mo ago";
    }

    /** Items of one page (page size 10); `first` is the number of the first page (0 or 1). */
    public static <T> List<T> page(List<T> all, int page, int first) {
        int from = Math.max(0, (page - first) * 10);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }
}
