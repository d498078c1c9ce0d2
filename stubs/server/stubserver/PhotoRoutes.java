// Part of the replacement server standing in for the app's backend (not part of this project):
// feeds, start-up message, photos, comments, replies, stars, votes, likes, reports, edits, uploads
// and the uploaded files themselves.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.json;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class PhotoRoutes {

    static void register(ApiServer s) {
        State st = s.state;

        s.route("GET", "files/{name}", r -> {
            byte[] b = st.files.get(r.p("name"));
            if (b == null) throw new ApiServer.HttpError(404, "No such file");
            String n = r.p("name").toLowerCase(Locale.ROOT);
            return ApiServer.bytes(n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : "image/jpeg", b);
        });

        // the art an administrator puts beside the data file (contest, prize and jury pictures)
        ApiServer.Handler content = r -> {
            try (java.io.InputStream in = ApiServer.class.getResourceAsStream("/" + r.path)) {
                if (in == null) throw new ApiServer.HttpError(404, "No such file");
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                for (int n; (n = in.read()) >= 0; ) out.write(n);
                return ApiServer.bytes("image/png", out.toByteArray());
            }
        };
        s.route("GET", "Content/{dir}/{name}", content);
        s.route("GET", "Content/{dir}/{sub}/{name}", content);

        // ---- feeds and the start-up message ----

        s.route("POST", "android/api/feed/feed-with-contest/{userId}/{page}", r -> {
            State.User me = r.need();
            return feed(st, r, "data", p -> p.ownerId.equals(me.id) || st.follows(me.id, p.ownerId) || running(st, p));
        });
        s.route("POST", "api/images/interestfeed-with-contest/{userId}/{page}", r -> {
            State.User me = r.need();
            List<String> mine = Arrays.asList(me.interests.toLowerCase(Locale.ROOT).split("\\s*,\\s*"));
            return feed(st, r, "data", p -> running(st, p) || "public".equals(p.privacy) && p.contestId == 0
                    && (me.interests.trim().isEmpty() || p.categories.stream().anyMatch(c -> mine.contains(c.toLowerCase(Locale.ROOT)))));
        });
        s.route("GET", "api/images/public-with-contest/{page}", r -> {
            r.need();
            return feed(st, r, "picsToReturn", p -> running(st, p) || "public".equals(p.privacy) && p.contestId == 0);
        });

        s.route("GET", "api/user/startup-message/mobile", r -> {
            JsonObject m = message(st);
            if (m == null) throw new ApiServer.HttpError(404, "No message");
            return ok(obj("id", m.get("id").getAsInt(), "subject", str(m, "subject"), "title", str(m, "title"),
                    "body", str(m, "body"), "updateApp", m.has("updateApp") && m.get("updateApp").getAsBoolean()));
        });
        s.route("POST", "api/user/startup-message-viewed/mobile", r -> {
            State.User me = r.need();
            JsonObject m = message(st);
            if (m != null) me.seenStartupMessage = m.get("id").getAsInt();
            return ok(obj("res", true));
        });

        // ---- single photos, delete, hide, modify ----

        s.route("GET", "api/images/picture/{id}", r -> envelope(Views.photo(st, seen(st, r, r.i("id")), r.me)));
        s.route("GET", "api/images/weekpicture/{id}", r -> envelope(Views.photo(st, seen(st, r, r.i("id")), r.me)));
        s.route("GET", "api/images/public/{page}", r -> {
            List<State.Photo> list = Views.visible(st, r.need(), p -> "public".equals(p.privacy) && p.contestId == 0);
            return envelope(obj("picsToReturn", Views.photos(st, State.page(list, r.i("page"), 1), r.me)));
        });

        s.route("POST", "api/images/delete/{id}", r -> delete(st, mine(st, r, r.i("id")), false));
        s.route("POST", "api/images/weeklydelete/{id}", r -> delete(st, mine(st, r, r.i("id")), true));

        s.route("POST", "api/images/hide", r -> {
            mine(st, r, r.i("PhotoId")).hidden = Boolean.parseBoolean(r.p("IsHide"));
            return ok(obj("res", true));
        });

        s.route("POST", "api/images/ModifyedPicture", r -> {
            JsonObject b = JsonParser.parseString(r.body).getAsJsonObject();
            State.Photo p = mine(st, r, b.get("id").getAsInt());
            String privacy = str(b, "privacy").toLowerCase(Locale.ROOT);
            if (p.contestId == 0 && !privacy.isEmpty()) p.privacy = privacy.equals("friends") || privacy.equals("insider") ? "friends" : "public";
            if (b.has("description")) {
                String text = str(b, "description");
                if ("friends".equals(p.privacy)) text = Views.text(st, text);
                tagNotify(st, r.me, p, text, p.description, "tagged you in a photo");
                p.description = text;
            }
            if (b.has("Keywords")) keywords(p, str(b, "Keywords"));
            if (b.has("cameraType")) p.cameraType = str(b, "cameraType");
            if (b.has("brand")) p.brand = str(b, "brand");
            if (b.has("model")) p.model = str(b, "model");
            return ok(obj("status", 200));
        });

        s.route("POST", "api/images/changepicturedescription/{userId}/{pictureId}/{description}", r -> {
            State.Photo p = mine(st, r, r.i("pictureId"));
            tagNotify(st, r.me, p, r.p("description"), p.description, "tagged you in a photo");
            p.description = r.p("description");
            return envelope(obj("res", true));
        });
        s.route("POST", "android/api/profile/changepictureprivacy/{userId}/{pictureId}/{privacy}", r -> {
            State.Photo p = mine(st, r, r.i("pictureId"));
            String v = r.p("privacy").toLowerCase(Locale.ROOT);
            if (p.contestId == 0) p.privacy = v.equals("friends") || v.equals("insider") ? "friends" : "public";
            return envelope(obj("res", true));
        });

        // ---- comments and replies ----

        s.route("GET", "api/images/GetComments/{picId}", r -> ok(Views.comments(st, seen(st, r, r.i("picId")).id, r.me)));

        s.route("POST", "api/images/comment", r -> {
            State.Photo p = seen(st, r, r.i("PhotoId"));
            String text = AccountRoutes.trim(r.p("CommentText"));
            if (text.isEmpty()) return json(404, obj("message", "Empty comment", "responseCode", 0, "resultPayload", null));
            State.Comment c = new State.Comment();
            c.id = st.newId();
            c.photoId = p.id;
            c.userId = r.me.id;
            c.text = text;
            st.comments.put(c.id, c);
            st.addNotification(p.ownerId, r.me.id, "comment", "commented on your photo", p.id);
            tagNotify(st, r.me, p, text, "", "mentioned you in a comment");
            return envelope(Views.comment(st, c, r.me));
        });

        s.route("GET", "api/images/DeleteComment", r -> {
            State.User me = r.need();
            State.Comment c = st.comments.get(r.i("commentId"));
            State.Photo p = c == null ? null : st.photos.get(c.photoId);
            boolean may = c != null && (c.userId.equals(me.id) || p != null && p.ownerId.equals(me.id));
            if (may) {
                st.comments.remove(c.id);
                st.replies.values().removeIf(x -> x.commentId == c.id);
            }
            return envelope(obj("res", may));
        });

        s.route("POST", "api/images/reply", r -> {
            State.Photo p = seen(st, r, r.i("PhotoId"));
            State.Comment c = st.comments.get(r.i("CommentId"));
            String text = AccountRoutes.trim(r.p("ReplyText"));
            if (c == null || c.photoId != p.id) return json(404, obj("message", "No such comment", "responseCode", 0, "resultPayload", null));
            State.Reply x = new State.Reply();
            x.id = st.newId();
            x.commentId = c.id;
            x.photoId = p.id;
            x.userId = r.me.id;
            State.User mention = st.user(r.p("MentionUserId"));
            x.mentionUserId = mention == null ? c.userId : mention.id;
            x.text = text;
            st.replies.put(x.id, x);
            st.addNotification(x.mentionUserId, r.me.id, "reply", "replied to your comment", p.id);
            if (!x.mentionUserId.equals(p.ownerId)) st.addNotification(p.ownerId, r.me.id, "reply", "replied to a comment on your photo", p.id);
            tagNotify(st, r.me, p, text, "", "mentioned you in a reply");
            return envelope(Views.reply(st, x, r.me));
        });

        s.route("DELETE", "api/images/reply/{replyId}", r -> {
            State.User me = r.need();
            State.Reply x = st.replies.get(r.i("replyId"));
            State.Photo p = x == null ? null : st.photos.get(x.photoId);
            if (x == null || !x.userId.equals(me.id) && (p == null || !p.ownerId.equals(me.id))) {
                return json(404, obj("message", "Not allowed", "responseCode", 0, "resultPayload", null));
            }
            st.replies.remove(x.id);
            return envelope(obj("res", true));
        });

        // ---- stars, contest votes, starred list, likes on edits ----

        s.route("POST", "api/images/weeklycompetitionrating", r -> {
            State.Photo p = seen(st, r, r.i("WeekPictureId"));
            if (p.contestId == 0 || !st.contestRunning.test(p.contestId)) return envelope(obj("res", false, "starsCount", p.stars.size()));
            return star(st, r.me, p, r.i("NumOfStars"), "vote", "voted for your contest photo");
        });
        s.route("POST", "api/images/rating", r -> {
            State.Photo p = seen(st, r, r.i("PhotoId"));
            return star(st, r.me, p, r.i("NumOfStars"), "star", "starred your photo");
        });

        s.route("GET", "api/images/StarListPhotos", r -> {
            State.Photo p = seen(st, r, r.i("PictureId"));
            List<Object> list = new ArrayList<>();
            for (String id : p.stars.keySet()) {
                State.User u = st.user(id);
                if (u != null && (u == r.me || !st.blocked(r.me.id, u.id))) list.add(Views.person(st, u, r.me));
            }
            return envelope(obj("ratingListPaylod", list));
        });

        s.route("POST", "api/images/like", r -> react(st, r, 1, r.i("NumOfLikes") > 0));
        s.route("POST", "api/images/DisLike", r -> react(st, r, -1, r.i("NumOfDisLikes") > 0));
        s.route("POST", "api/images/removelikes", r -> react(st, r, 1, false));
        s.route("POST", "api/images/removedislikes", r -> react(st, r, -1, false));

        // ---- reports ----

        ApiServer.Handler report = r -> {
            State.User me = r.need();
            State.Report x = new State.Report();
            x.category = r.p("reportCategory");
            x.reporterId = me.id;
            x.reporterName = r.p("reportedUserName");
            x.uploaderId = r.p("uploadedUserId");
            x.uploaderName = r.p("uploadedUserName");
            x.pictureId = r.i("pictureId");
            x.weekPictureId = r.i("WeekPictureId");
            if (x.category == null || st.photos.get(x.pictureId != 0 ? x.pictureId : x.weekPictureId) == null) return ok(obj("res", "false"));
            st.reports.add(x);
            return ok(obj("res", "true"));
        };
        s.route("POST", "api/userreport/UserReport", report);
        s.route("POST", "api/userreport/WeeklyUserReport", report);

        // ---- edited pictures ----

        s.route("GET", "api/editimages/seeall", r -> envelope(obj("data", Views.edits(st, seen(st, r, r.i("id")).id, r.me))));

        s.route("POST", "api/editimages/delete/{photoId}/{editId}", r -> {
            State.User me = r.need();
            State.Edit e = st.edits.get(r.i("editId"));
            State.Photo p = st.photos.get(r.i("photoId"));
            if (e == null || e.photoId != r.i("photoId") || !e.userId.equals(me.id) && (p == null || !p.ownerId.equals(me.id))) {
                return json(404, obj("message", "Not allowed"));
            }
            st.edits.remove(e.id);
            return ok(obj("message", "Successfully Delete"));
        });

        s.route("POST", "home/UploadEdit", r -> {
            State.Photo p = seen(st, r, r.i("PictureId"));
            if (r.file("image") == null) return ok(obj("status", "failed", "message", "No image"));
            State.Edit e = new State.Edit();
            e.id = st.newId();
            e.photoId = p.id;
            e.userId = r.me.id;
            e.file = st.addFile("edit", r.fileName("image"), r.file("image"));
            st.edits.put(e.id, e);
            st.addNotification(p.ownerId, r.me.id, "edit", "edited your photo", p.id);
            return ok(obj("status", "ok"));
        });

        // ---- uploads ----

        s.route("POST", "Home/UploadNew", r -> upload(st, r, 0));
        s.route("POST", "Home/UploadWeeklyCompetitionMultipleContest", r -> {
            int contest = r.i("WeeklyCompetitionAdminId");
            r.need();
            int mine = 0;
            for (State.Photo p : st.photos.values()) if (p.contestId == contest && p.ownerId.equals(r.me.id)) mine++;
            int max = st.contestMaxPhotos.applyAsInt(contest);
            if (contest == 0 || !st.contestRunning.test(contest)) return ok(obj("status", "failed", "message", "This contest is not running"));
            if (max > 0 && mine >= max) return ok(obj("status", "failed", "message", "You reached the maximum number of photos"));
            return upload(st, r, contest);
        });
    }

    static boolean running(State st, State.Photo p) {
        return p.contestId != 0 && st.contestRunning.test(p.contestId);
    }

    static ApiServer.Response feed(State st, ApiServer.Req r, String key, Predicate<State.Photo> filter) {
        State.User me = r.need();
        List<State.Photo> list = Views.visible(st, me, filter);
        JsonObject m = message(st);
        return envelope(obj(key, Views.photos(st, State.page(list, r.i("page"), 1), me),
                "seenAppStartupMessage", m == null || me.seenStartupMessage >= m.get("id").getAsInt()));
    }

    static JsonObject message(State st) {
        JsonElement m = st.admin.get("startupMessage");
        return m == null || !m.isJsonObject() ? null : m.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A photo the caller may see, else 404. */
    static State.Photo seen(State st, ApiServer.Req r, int id) {
        State.User me = r.need();
        State.Photo p = st.photos.get(id);
        if (p == null || !st.canSee(me, p)) throw new ApiServer.HttpError(404, "No such photo");
        return p;
    }

    /** The caller's own photo, else 404. */
    static State.Photo mine(State st, ApiServer.Req r, int id) {
        State.Photo p = seen(st, r, id);
        if (!p.ownerId.equals(r.me.id)) throw new ApiServer.HttpError(404, "Not your photo");
        return p;
    }

    static ApiServer.Response delete(State st, State.Photo p, boolean contest) {
        if (contest != (p.contestId != 0) || contest && !st.contestRunning.test(p.contestId)) {
            return json(404, obj("message", "This photo cannot be deleted"));
        }
        st.photos.remove(p.id);
        st.comments.values().removeIf(c -> c.photoId == p.id);
        st.replies.values().removeIf(c -> c.photoId == p.id);
        st.edits.values().removeIf(c -> c.photoId == p.id);
        st.notifications.removeIf(n -> n.pictureId == p.id || n.weekPictureId == p.id);
        return ok(obj("message", "Successfully Delete"));
    }

    static ApiServer.Response star(State st, State.User me, State.Photo p, int stars, String type, String text) {
        if (stars > 0) {
            if (p.stars.put(me.id, 1) == null) st.addNotification(p.ownerId, me.id, type, text, p.id);
        } else {
            p.stars.remove(me.id);
        }
        return envelope(obj("res", true, "starsCount", p.stars.size(), "myStarCount", p.stars.containsKey(me.id) ? 1 : 0));
    }

    static ApiServer.Response react(State st, ApiServer.Req r, int kind, boolean set) {
        State.User me = r.need();
        State.Edit e = st.edits.get(r.i("PhotoId"));
        if (e == null || st.photos.get(e.photoId) == null || !st.canSee(me, st.photos.get(e.photoId))) {
            throw new ApiServer.HttpError(404, "No such edit");
        }
        if (set) e.reactions.put(me.id, kind);
        else e.reactions.remove(me.id, kind);
        return envelope(Views.edit(st, e, me));
    }

    static void keywords(State.Photo p, String keywords) {
        p.categories.clear();
        for (String k : keywords.split(",")) if (!k.trim().isEmpty() && !p.categories.contains(k.trim())) p.categories.add(k.trim());
    }

    /** Tells users newly tagged in `text` (not in `before`) who may see the photo and allow tags. */
    static void tagNotify(State st, State.User me, State.Photo p, String text, String before, String description) {
        List<State.User> old = Views.tagged(st, before);
        for (State.User u : Views.tagged(st, text)) {
            if (!old.contains(u) && !u.isTagDisabled && st.canSee(u, p)) {
                st.addNotification(u.id, me.id, description.contains("photo") ? "tag" : "mention", description, p.id);
            }
        }
    }

    static ApiServer.Response upload(State st, ApiServer.Req r, int contest) {
        State.User me = r.need();
        if (r.file("file") == null) return ok(obj("status", "failed", "message", "No picture"));
        State.Photo p = new State.Photo();
        p.id = st.newId();
        p.ownerId = me.id;
        p.contestId = contest;
        String privacy = AccountRoutes.trim(r.p("Privacy")).toLowerCase(Locale.ROOT);
        p.privacy = contest != 0 ? "competition" : privacy.equals("friends") || privacy.equals("insider") ? "friends" : "public";
        p.description = AccountRoutes.trim(r.p("Description"));
        keywords(p, AccountRoutes.trim(r.p("Keywords")));
        p.cameraType = AccountRoutes.trim(r.p("cameraType"));
        p.brand = AccountRoutes.trim(r.p("brand"));
        p.model = AccountRoutes.trim(r.p("model"));
        p.file = st.addFile("photo", r.fileName("file"), r.file("file"));
        st.photos.put(p.id, p);
        tagNotify(st, me, p, p.description, "", "tagged you in a photo");
        return ok(obj("status", "ok", "id", p.id));
    }
}
