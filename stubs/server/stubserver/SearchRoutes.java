// Part of the replacement server standing in for the app's backend (not part of this project):
// categories and their photos, people search and suggestions, hashtag photos, @-mention users,
// interests and camera types.
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class SearchRoutes {

    static void register(ApiServer s) {
        State st = s.state;

        s.route("GET", "android/api/search/GetPhotoCategory", r -> {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < st.categories.size(); i++) {
                String name = st.categories.get(i);
                out.add(obj("pictureCategoryId", i + 1, "interestName", name,
                        "photoCount", Views.visible(st, null, p -> inCategory(p, name)).size()));
            }
            return envelope(out);
        });

        s.route("GET", "api/images/GetPhotosByInterestId/{categoryId}/{page}", r -> {
            int id = r.i("categoryId");
            String name = id >= 1 && id <= st.categories.size() ? st.categories.get(id - 1) : null;
            List<State.Photo> list = Views.visible(st, r.me, p -> inCategory(p, name));
            return envelope(obj("data", Views.photos(st, State.page(list, r.i("page"), 1), r.me)));
        });

        s.route("GET", "api/account/GetUserListByName", r -> {
            State.User me = r.need();
            String q = r.p("name") == null ? "" : r.p("name").trim().toLowerCase(Locale.ROOT);
            List<State.User> list = new ArrayList<>();
            for (State.User u : st.users.values()) {
                String names = (Views.fullName(u) + " " + u.userName).toLowerCase(Locale.ROOT);
                if (!st.blocked(me.id, u.id) && names.contains(q)) list.add(u);
            }
            return people(st, State.page(list, r.i("page"), 0), me);
        });

        s.route("GET", "api/account/GetDefaultUserList", r -> {
            State.User me = r.need();
            List<State.User> list = new ArrayList<>();
            for (State.User u : st.users.values()) {
                if (u != me && !st.follows(me.id, u.id) && !st.blocked(me.id, u.id)) list.add(u);
            }
            list.sort((a, b) -> st.followers(b.id) - st.followers(a.id));
            return people(st, State.page(list, r.i("page"), 1), me);
        });

        s.route("GET", "api/images/HashTagPhoto", r -> {
            String tag = r.p("searchTag") == null ? "" : r.p("searchTag").trim().replaceFirst("^#", "");
            Pattern hashtag = Pattern.compile("#" + Pattern.quote(tag) + "(?![\\w])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CHARACTER_CLASS);
            List<State.Photo> list = Views.visible(st, r.me, p -> !tag.isEmpty() && hashtag.matcher(p.description).find());
            return envelope(Views.photos(st, State.page(list, r.i("count"), 0), r.me));
        });

        s.route("GET", "android/api/search/users", r -> {
            State.User me = r.need();
            String prefix = r.p("userName") == null ? "" : r.p("userName").trim().replaceFirst("^@", "").toLowerCase(Locale.ROOT);
            boolean isPublic = !"false".equalsIgnoreCase(r.p("isPublic"));
            List<Object> out = new ArrayList<>();
            for (State.User u : st.users.values()) {
                if (u == me || u.isTagDisabled || u.userName.isEmpty() || st.blocked(me.id, u.id)
                        || !u.userName.toLowerCase(Locale.ROOT).startsWith(prefix) || (!isPublic && !st.insider(me.id, u.id))) continue;
                Map<String, Object> m = Views.person(st, u, me);
                m.put("name", Views.fullName(u));
                out.add(m);
            }
            return ok(out);
        });

        s.route("GET", "android/api/feed/interest", r -> envelope(obj("interestFeedData", interests(st))));
        s.route("GET", "android/api/feed/interest-new", r -> {
            List<Object> cameraTypes = new ArrayList<>();
            if (st.admin.has("cameraTypes")) for (JsonElement e : st.admin.getAsJsonArray("cameraTypes")) cameraTypes.add(e.getAsString());
            return envelope(obj("interestFeedData", interests(st), "cameraType", cameraTypes));
        });
    }

    /** A public (non-contest) photo with that category. */
    static boolean inCategory(State.Photo p, String name) {
        if (name == null || p.contestId != 0 || !"public".equals(p.privacy)) return false;
        for (String c : p.categories) if (c.trim().equalsIgnoreCase(name)) return true;
        return false;
    }

    static List<Object> interests(State st) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < st.categories.size(); i++) {
            out.add(obj("id", i + 1, "pictureCategoryId", i + 1, "interestName", st.categories.get(i)));
        }
        return out;
    }

    static ApiServer.Response people(State st, List<State.User> list, State.User viewer) {
        List<Object> out = new ArrayList<>();
        for (State.User u : list) out.add(Views.person(st, u, viewer));
        return envelope(out);
    }
}
