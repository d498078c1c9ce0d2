// Part of the replacement server standing in for the app's backend (not part of this project):
// profiles, counters, photo grids, tag choice, follows, insiders, permissions, blocks.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

class ProfileRoutes {

    static void register(ApiServer s) {
        State st = s.state;

        s.route("GET", "android/api/profile/getUserDetails/{userId}", r -> {
            State.User me = r.need(), u = other(st, r, "userId");
            return envelope(obj("id", u.id, "userId", u.id, "email", me == u ? u.email : null, "name", u.name,
                    "lastName", u.lastName, "userName", u.userName, "isTagDisabled", u.isTagDisabled,
                    "recogprofile", obj("weekly", String.valueOf(u.weeklyWins), "exhibition", String.valueOf(u.exhibitions),
                            "juryWinner", String.valueOf(u.juryWins)),
                    "location", u.location, "country", u.country, "aboutMe", u.aboutMe, "profilePicURL", u.profilePicURL,
                    "permissionheGives", st.permission(u.id, me.id), "permissionmeGives", st.permission(me.id, u.id),
                    "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified,
                    "isMutual", st.follows(me.id, u.id) && st.follows(u.id, me.id), "heFollow", st.follows(u.id, me.id),
                    "meFollow", st.follows(me.id, u.id), "interests", u.interests, "original_Location", u.originalLocation,
                    "original_Country", u.originalCountry, "ocupation", u.ocupation, "ocupationOther", u.ocupationOther,
                    "userSocialMedia", u.socialMedia, "gender", u.gender, "isWinner", u.isWinner));
        });

        s.route("POST", "Home/UserEdit", r -> {
            State.User me = r.need();
            if (r.p("Id") != null && st.user(r.p("Id")) != me) return ok(obj("res", false));
            String handle = r.p("UserNameView");
            if (handle != null && !handle.trim().isEmpty()) {
                if (!AccountRoutes.free(st, handle.trim(), me)) return ok(obj("res", false));
                me.userName = handle.trim();
            }
            if (r.p("Name") != null) me.name = r.p("Name");
            if (r.p("LastName") != null) me.lastName = r.p("LastName");
            if (r.p("AboutMe") != null) me.aboutMe = r.p("AboutMe");
            if (r.p("Interests") != null) {
                List<String> names = new ArrayList<>();
                for (String n : r.p("Interests").split(",")) if (!n.trim().isEmpty()) names.add(n.trim());
                me.interests = String.join(",", names);
            }
            if (r.p("Country") != null) me.country = r.p("Country");
            if (r.p("Location") != null) me.location = r.p("Location");
            if (r.p("Original_Location") != null) me.originalLocation = r.p("Original_Location");
            if (r.p("Original_Country") != null) me.originalCountry = r.p("Original_Country");
            if (r.p("Ocupation") != null) me.ocupation = r.p("Ocupation");
            if (r.p("OcupationOther") != null) me.ocupationOther = r.p("OcupationOther");
            if (r.file("file") != null) me.profilePicURL = st.fileUrl(st.addFile("profile", r.fileName("file"), r.file("file")));
            return ok(obj("res", true));
        });

        s.route("GET", "android/api/profile/getPublicAndInsiderPicturesCounter/{userId}", r ->
                envelope(obj("totalPublicAndInserderPics", own(st, r, p -> p.contestId == 0, false).size())));
        s.route("GET", "android/api/profile/getPublicPicturesCounter/{userId}", r ->
                envelope(obj("totalpublicPictures", own(st, r, p -> p.contestId == 0 && "public".equals(p.privacy), false).size())));
        s.route("GET", "android/api/profile/getAllCompetitionPicturesCounter/{userId}", r ->
                envelope(obj("totalCompetitionPics", own(st, r, p -> p.contestId != 0, false).size())));
        s.route("GET", "android/api/profile/getFollowerFollowingCounter/{userId}", r -> {
            State.User u = other(st, r, "userId");
            return envelope(obj("followersCount", st.followers(u.id), "followingCount", st.following(u.id)));
        });

        s.route("GET", "android/api/profile/getPublicAndInsiderPictures/{userId}/{page}", r ->
                grid(st, r, "mutualFollowerPictures", p -> p.contestId == 0, false));
        s.route("GET", "android/api/profile/getPublicPictures/{userId}/{page}", r ->
                grid(st, r, "mutualFollowerPictures", p -> p.contestId == 0 && "public".equals(p.privacy), false));
        s.route("GET", "android/api/profile/getAllCompetitionPictures/{userId}/{page}", r ->
                grid(st, r, "competitionPictures", p -> p.contestId != 0, false));
        s.route("GET", "android/api/profile/getHiddenPublicAndInsiderPictures/{userId}/{page}", r ->
                grid(st, r, "mutualFollowerPictures", p -> p.contestId == 0, true));
        s.route("GET", "android/api/profile/getAllHiddenCompetitionPictures/{userId}/{page}", r ->
                grid(st, r, "weeklyCompetitonPictures", p -> p.contestId != 0, true));

        s.route("PUT", "android/api/profile/setUserTagChoice/{doNotTagMe}", r -> {
            r.need().isTagDisabled = Boolean.parseBoolean(r.p("doNotTagMe"));
            return envelope(obj("res", true, "isTagDisabled", r.me.isTagDisabled));
        });

        // ---- follow, insiders, permissions ----

        s.route("POST", "api/Follower/Following", r -> {
            State.User me = r.need(), u = st.user(r.p("id"));
            if (u == null || u == me || st.blocked(me.id, u.id)) return envelope(obj("result", false, "msg", "You cannot follow this user"));
            if (st.follows.add(me.id + ">" + u.id)) st.addNotification(u.id, me.id, "follow", "started following you", 0);
            return envelope(obj("result", true, "msg", "Following"));
        });

        s.route("POST", "api/Follower/Unfollowing", r -> {
            State.User me = r.need(), u = st.user(r.p("id"));
            if (u == null) return envelope(obj("result", false, "msg", "No such user"));
            st.follows.remove(me.id + ">" + u.id);
            return envelope(obj("result", true, "msg", "Unfollowed"));
        });

        s.route("GET", "api/account/GetUserFollowById", r -> {
            State.User me = r.need(), u = other(st, r, "userId");
            List<Object> followers = new ArrayList<>(), following = new ArrayList<>(), blocked = new ArrayList<>();
            for (State.User o : people(st, me, x -> st.follows(x.id, u.id))) followers.add(Views.person(st, o, me));
            for (State.User o : people(st, me, x -> st.follows(u.id, x.id))) following.add(Views.person(st, o, me));
            if (u == me) for (State.User o : st.users.values()) if (st.blocks.contains(me.id + ">" + o.id)) blocked.add(Views.person(st, o, me));
            int page = r.i("page");
            return envelope(obj("followerList", State.page(followers, page, 0), "followingList", State.page(following, page, 0),
                    "userBlockList", blocked));
        });

        s.route("GET", "api/account/followers-insider", r -> {
            State.User me = r.need();
            return insiders(st, me, r.i("page"), x -> st.insider(me.id, x.id));
        });
        s.route("GET", "api/account/followers-network", r -> {
            State.User me = r.need();
            return insiders(st, me, r.i("page"), x -> st.follows(x.id, me.id) && !st.insider(me.id, x.id));
        });

        s.route("POST", "api/Userprivacy/insider/{userId}", r -> grant(st, r.need(), st.user(r.p("userId")), "Insider"));
        s.route("DELETE", "api/Userprivacy/insider/{userId}", r -> grant(st, r.need(), st.user(r.p("userId")), "Network"));
        s.route("POST", "api/Userprivacy/UserPermission", r -> {
            State.User me = r.need();
            if (r.p("PermissionByUserId") != null && st.user(r.p("PermissionByUserId")) != me) return ok(obj("res", false));
            String p = r.p("Permission");
            return grant(st, me, st.user(r.p("PermissionWhomUserId")), "insider".equalsIgnoreCase(p) ? "Insider" : "Network");
        });

        // ---- blocks ----

        s.route("POST", "api/Block/BlockUser", r -> {
            State.User me = r.need(), u = st.user(r.p("BlockedWhomUserId"));
            if (r.p("BlockedByUserId") != null && st.user(r.p("BlockedByUserId")) != me) return ok(obj("res", false));
            if (u == null || u == me) return ok(obj("res", false));
            st.blocks.add(me.id + ">" + u.id);
            st.follows.remove(me.id + ">" + u.id);
            st.follows.remove(u.id + ">" + me.id);
            st.permissions.remove(me.id + ">" + u.id);
            st.permissions.remove(u.id + ">" + me.id);
            return ok(obj("res", true));
        });

        s.route("GET", "api/Block/BlockUserListById", r -> {
            State.User me = r.need();
            List<Object> list = new ArrayList<>();
            for (State.User o : st.users.values()) if (st.blocks.contains(me.id + ">" + o.id)) list.add(Views.person(st, o, me));
            list = State.page(list, r.i("page"), 0);
            return envelope(obj("blockedUser", list, "userBlockList", list));
        });

        s.route("GET", "api/Block/UnBlockUser", r -> {
            State.User me = r.need(), u = st.user(r.p("userId"));
            return ok(obj("res", u != null && st.blocks.remove(me.id + ">" + u.id)));
        });
    }

    /** The user named by a path/query parameter, unless unknown or blocked (then 404). */
    static State.User other(State st, ApiServer.Req r, String param) {
        State.User u = st.user(r.p(param));
        if (u == null || (r.me != null && st.blocked(r.me.id, u.id))) throw new ApiServer.HttpError(404, "No such user");
        return u;
    }

    /** The profile user's photos that pass the filter and the viewer may see; hidden ones only in the archive. */
    static List<State.Photo> own(State st, ApiServer.Req r, Predicate<State.Photo> filter, boolean hidden) {
        State.User u = other(st, r, "userId");
        List<State.Photo> out = new ArrayList<>();
        for (State.Photo p : st.photos.values()) {
            if (p.ownerId.equals(u.id) && p.hidden == hidden && filter.test(p) && st.canSee(r.me, p)
                    && (!hidden || r.me == u)) out.add(0, p);
        }
        return out;
    }

    static ApiServer.Response grid(State st, ApiServer.Req r, String key, Predicate<State.Photo> filter, boolean hidden) {
        State.User me = r.need();
        List<Object> page = Views.photos(st, State.page(own(st, r, filter, hidden), r.i("page"), 1), me);
        return envelope(obj("model", obj("mutualFollowerPictures", "mutualFollowerPictures".equals(key) ? page : new ArrayList<>(),
                "competitionPictures", "competitionPictures".equals(key) ? page : new ArrayList<>(),
                "weeklyCompetitonPictures", "weeklyCompetitonPictures".equals(key) ? page : new ArrayList<>()),
                "photos", hidden && key.startsWith("weekly") ? page : new ArrayList<>()));
    }

    /** Users not blocked either way with the viewer that pass the filter; the viewer too, where it does. */
    static List<State.User> people(State st, State.User viewer, Predicate<State.User> filter) {
        List<State.User> out = new ArrayList<>();
        for (State.User u : st.users.values()) {
            if (!st.blocked(viewer.id, u.id) && filter.test(u)) out.add(u);
        }
        return out;
    }

    static ApiServer.Response insiders(State st, State.User me, int page, Predicate<State.User> filter) {
        List<Object> list = new ArrayList<>();
        for (State.User u : people(st, me, filter)) list.add(Views.person(st, u, me));
        return envelope(obj("followerList", State.page(list, page, 1)));
    }

    static ApiServer.Response grant(State st, State.User me, State.User u, String permission) {
        if (u == null || u == me || st.blocked(me.id, u.id)) return ApiServer.json(404, obj("res", false));
        if ("Insider".equals(permission)) st.permissions.put(me.id + ">" + u.id, permission);
        else st.permissions.remove(me.id + ">" + u.id);
        return ok(obj("res", true));
    }
}
