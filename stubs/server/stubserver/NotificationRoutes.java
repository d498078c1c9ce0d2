// Part of the replacement server standing in for the app's backend (not part of this project):
// activity, follower and news notifications, marking them seen, from State's records.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.obj;

class NotificationRoutes {

    /** An admin-data.json "news" item, dated daysAgo before the server's start. */
    static class News {
        int id, redirectTo;
        String description, picUrl;
        double daysAgo;
    }

    static void register(ApiServer s) {
        State st = s.state;
        List<Map<String, Object>> news = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (st.admin.has("news")) {
            for (News n : ApiServer.GSON.fromJson(st.admin.get("news"), News[].class)) {
                news.add(obj("id", n.id, "description", n.description, "picUrl", n.picUrl, "redirectTo", n.redirectTo,
                        "time", now - (long) (n.daysAgo * ContestRoutes.DAY)));
            }
        }

        s.route("GET", "api/notifications/GetActivityNotification/{userId}/{page}", r -> {
            State.User me = r.need();
            ContestRoutes.settle(st);
            List<Object> out = new ArrayList<>();
            for (State.Notification n : State.page(activity(st, me), r.i("page"), 1)) {
                State.User a = st.user(n.originatedById);
                State.Photo p = photo(st, n);
                out.add(obj("id", n.id, "userId", n.userId, "originatedById", a.id, "name", Views.fullName(a),
                        "profilePicURL", a.profilePicURL, "profilePicUrlMini", a.profilePicURL, "profilePicUrlSmall", a.profilePicURL,
                        "profilePicUrlMedium", a.profilePicURL,
                        "pictureId", n.pictureId, "weekPictureId", n.weekPictureId, "picUrl", st.fileUrl(p.file),
                        "picturePrivacy", p.privacy, "description", n.description, "notificationType", n.type,
                        "seen", n.seen, "checked", n.checked, "date", State.iso(n.time),
                        "isBrandAmbassador", a.isBrandAmbassador, "isVerified", a.isVerified));
            }
            return envelope(obj("activityNotifications", out));
        });

        s.route("GET", "api/notifications/GetFollowerNotification/{userId}/{page}", r -> {
            State.User me = r.need();
            List<Object> out = new ArrayList<>();
            for (State.Notification n : State.page(followers(st, me), r.i("page"), 1)) {
                State.User a = st.user(n.originatedById);
                out.add(Views.rel(obj("followerNotificationId", n.id, "userId", n.userId, "originatedById", a.id,
                        "name", Views.fullName(a), "profilePicURL", a.profilePicURL, "profilePicUrlMini", a.profilePicURL,
                        "seen", n.seen, "checked", n.checked, "date", State.iso(n.time),
                        "permissionmeGives", st.permission(me.id, a.id),
                        "isBrandAmbassador", a.isBrandAmbassador, "isVerified", a.isVerified), st, me, a.id));
            }
            return envelope(obj("followerNotifications", out));
        });

        s.route("GET", "api/notifications/GetAdminNotification/{userId}/{page}", r -> {
            State.User me = r.need();
            ContestRoutes.settle(st);
            List<Map<String, Object>> all = new ArrayList<>(news);
            for (ContestRoutes.Contest c : ContestRoutes.decided(st)) {
                all.add(obj("id", 100000 + c.id, "description", "The results of " + c.title + " are out: see the winners",
                        "picUrl", c.backgroundImagePath, "redirectTo", 1, "contestId", c.id, "time", c.end));
            }
            all.sort((a, b) -> Long.compare((Long) b.get("time"), (Long) a.get("time")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> m : State.page(all, r.i("page"), 1)) {
                // no admin account exists: the row's title opens the reader's own profile
                out.add(obj("id", m.get("id"), "userId", me.id, "originatedById", me.id, "description", m.get("description"),
                        "picUrl", ContestRoutes.url(st, (String) m.get("picUrl")), "date", State.iso((Long) m.get("time")),
                        "redirectTo", m.get("redirectTo"), "contestId", m.get("contestId"), "pictureId", 0, "weekPictureId", 0,
                        "seen", true, "checked", true, "isBrandAmbassador", false, "isVerified", false));
            }
            return envelope(obj("activityNotifications", out, "followerNotifications", new ArrayList<>()));
        });

        s.route("POST", "api/notifications/userFollowSeen", r -> seen(st, r.need(), true));
        s.route("POST", "api/notifications/userActivitySeen", r -> seen(st, r.need(), false));
    }

    static ApiServer.Response seen(State st, State.User me, boolean follow) {
        for (State.Notification n : st.notifications) if (n.userId.equals(me.id) && "follow".equals(n.type) == follow) n.seen = true;
        return envelope(obj("res", true));
    }

    static State.Photo photo(State st, State.Notification n) {
        return st.photos.get(n.weekPictureId != 0 ? n.weekPictureId : n.pictureId);
    }

    /** My activity notifications, newest first, whose actor and picture are still there for me. */
    static List<State.Notification> activity(State st, State.User me) {
        List<State.Notification> out = new ArrayList<>();
        for (State.Notification n : st.notifications) {
            State.Photo p = photo(st, n);
            if (n.userId.equals(me.id) && !"follow".equals(n.type) && st.user(n.originatedById) != null
                    && !st.blocked(me.id, n.originatedById) && p != null && st.canSee(me, p)) out.add(n);
        }
        return out;
    }

    /** My "started following you" notifications, newest first, one per follower. */
    static List<State.Notification> followers(State st, State.User me) {
        List<State.Notification> out = new ArrayList<>();
        Set<String> from = new HashSet<>();
        for (State.Notification n : st.notifications) {
            if (n.userId.equals(me.id) && "follow".equals(n.type) && st.user(n.originatedById) != null
                    && !st.blocked(me.id, n.originatedById) && from.add(n.originatedById)) out.add(n);
        }
        return out;
    }
}
