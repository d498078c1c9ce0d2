// Part of the replacement server standing in for the app's backend (not part of this project):
// the JSON objects the app reads, built from State for one viewer.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ApiServer.obj;

public class Views {

    static final Pattern TAG = Pattern.compile("tagged_user_(.+?)_tagged_user");

    static String fullName(State.User u) {
        return (u.name + " " + u.lastName).trim();
    }

    static String handle(State.User u) {
        return u.userName.isEmpty() ? u.name : u.userName;
    }

    /** Adds me_follow / he_follow / is_mutual of viewer towards other. */
    public static Map<String, Object> rel(Map<String, Object> m, State s, State.User viewer, String otherId) {
        boolean me = viewer != null && s.follows(viewer.id, otherId);
        boolean he = viewer != null && s.follows(otherId, viewer.id);
        m.put("me_follow", me);
        m.put("he_follow", he);
        m.put("is_mutual", me && he);
        return m;
    }

    public static Map<String, Object> poster(State.User u) {
        return obj("userId", u.id, "name", fullName(u), "userName", u.userName, "profilePicURL", u.profilePicURL,
                "profilePicUrlSmall", u.profilePicURL, "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified);
    }

    /** A user row as every people list reads it (UserInfo, Insider, FollowerList, StarredList, TagUser, BlockedUser). */
    public static Map<String, Object> person(State s, State.User u, State.User viewer) {
        Map<String, Object> m = obj("id", u.id, "userId", u.id, "name", u.name, "lastName", u.lastName, "lastname", u.lastName,
                "userName", u.userName, "username", u.userName, "country", u.country, "profilemediumPath", u.profilePicURL,
                "profileImageUrl", u.profilePicURL, "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified,
                "isWinner", u.isWinner, "permissionmeGives", viewer == null ? "Network" : s.permission(viewer.id, u.id));
        return rel(m, s, viewer, u.id);
    }

    /** The text with tag tokens turned back into @userName. */
    public static String text(State s, String raw) {
        if (raw == null) return "";
        Matcher m = TAG.matcher(raw);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            State.User u = s.user(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(u == null ? "" : "@" + handle(u)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Users tagged in a text, each once. */
    public static List<State.User> tagged(State s, String raw) {
        List<State.User> out = new ArrayList<>();
        Matcher m = TAG.matcher(raw == null ? "" : raw);
        while (m.find()) {
            State.User u = s.user(m.group(1));
            if (u != null && !out.contains(u)) out.add(u);
        }
        return out;
    }

    public static List<Object> tags(State s, String raw, State.User viewer) {
        List<Object> out = new ArrayList<>();
        for (State.User u : tagged(s, raw)) {
            out.add(obj("userId", u.id, "userName", handle(u), "isBlocked", viewer != null && s.blocked(viewer.id, u.id)));
        }
        return out;
    }

    public static Map<String, Object> reply(State s, State.Reply r, State.User viewer) {
        State.User u = s.user(r.userId), m = s.user(r.mentionUserId);
        return obj("replyId", r.id, "replyTime", State.iso(r.time), "replyMessage", " " + text(s, r.text).trim(),
                "pictureId", r.photoId, "commentId", r.commentId, "replyUserNameId", u.id, "profilePicUrl", u.profilePicURL,
                "firstName", u.name, "lastName", u.lastName, "ownUserName", handle(u),
                "mentionUserNameId", m == null ? "" : m.id, "mentionUserName", m == null ? "" : handle(m),
                "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified, "taggedUsersBlock", tags(s, r.text, viewer));
    }

    public static Map<String, Object> comment(State s, State.Comment c, State.User viewer) {
        State.User u = s.user(c.userId);
        List<Object> replies = new ArrayList<>();
        for (State.Reply r : s.replies.values()) {
            if (r.commentId == c.id && (viewer == null || !s.blocked(viewer.id, r.userId))) replies.add(reply(s, r, viewer));
        }
        return obj("commentId", c.id, "commentMessage", text(s, c.text), "commenterUserName", handle(u),
                "commentUserNameId", u.id, "commenterId", u.id, "commentTime", State.iso(c.time),
                "profilePicUrl", u.profilePicURL, "firstName", u.name, "lastName", u.lastName,
                "isBrandAmbassador", u.isBrandAmbassador, "isVerified", u.isVerified,
                "taggedUsersBlock", tags(s, c.text, viewer), "tags", tags(s, c.text, viewer), "replies", replies);
    }

    public static List<Object> comments(State s, int photoId, State.User viewer) {
        List<Object> out = new ArrayList<>();
        for (State.Comment c : s.comments.values()) {
            if (c.photoId == photoId && (viewer == null || !s.blocked(viewer.id, c.userId))) out.add(comment(s, c, viewer));
        }
        return out;
    }

    public static Map<String, Object> edit(State s, State.Edit e, State.User viewer) {
        State.User u = s.user(e.userId);
        int likes = 0, dislikes = 0;
        for (int v : e.reactions.values()) {
            if (v > 0) likes++;
            else dislikes++;
        }
        Integer mine = viewer == null ? null : e.reactions.get(viewer.id);
        return obj("id", e.id, "pictureId", e.photoId, "userId", u.id, "username", handle(u),
                "getProfilePictureThumb", u.profilePicURL, "editPicUrl", s.fileUrl(e.file), "editPicUrlSmall", s.fileUrl(e.file),
                "likesCount", likes, "disLikesCount", dislikes,
                "myLikesCount", mine != null && mine > 0 ? 1 : 0, "myDislikesCount", mine != null && mine < 0 ? 1 : 0);
    }

    public static List<Object> edits(State s, int photoId, State.User viewer) {
        List<Object> out = new ArrayList<>();
        for (State.Edit e : s.edits.values()) {
            if (e.photoId == photoId && (viewer == null || !s.blocked(viewer.id, e.userId))) out.add(edit(s, e, viewer));
        }
        return out;
    }

    /** A Photo (and, for contest entries, the Photo2 keys) as the viewer sees it. */
    public static Map<String, Object> photo(State s, State.Photo p, State.User viewer) {
        State.User owner = s.user(p.ownerId);
        String url = s.fileUrl(p.file);
        boolean contest = p.contestId != 0;
        List<Object> ratings = new ArrayList<>(), categories = new ArrayList<>();
        for (Map.Entry<String, Integer> e : p.stars.entrySet()) ratings.add(obj("raterId", e.getKey(), "starsCount", e.getValue()));
        for (String c : p.categories) {
            int id = s.categories.indexOf(c) + 1;
            categories.add(obj("pictureCategoryId", id, "interestName", c, "interest", obj("pictureCategoryId", id, "interestName", c)));
        }
        int submissions = 0;
        if (contest) for (State.Photo o : s.photos.values()) if (o.contestId == p.contestId) submissions++;
        List<Object> comments = comments(s, p.id, viewer), edits = edits(s, p.id, viewer);
        Map<String, Object> m = obj("id", p.id, "pictureId", contest ? 81 : p.id, "description", text(s, p.description),
                "eventTime", State.ago(p.time), "uploaded", State.iso(p.time),
                "picUrl", url, "picUrlSmall", url, "picUrlMini", url, "picUrlMedium", url,
                "privacy", p.privacy, "picturePrivacy", p.privacy, "isCompeting", contest, "isfeatured", p.isFeatured,
                "starsCount", p.stars.size(), "commentsCount", comments.size(),
                "myStarCount", viewer != null && p.stars.containsKey(viewer.id) ? 1 : 0, "totalEditPhoto", edits.size(),
                "comments", comments, "taggedUsersBlock", tags(s, p.description, viewer), "poster", poster(owner),
                "ratings", ratings, "weeklyRatings", contest ? ratings : new ArrayList<>(), "editPhotos", edits,
                "category", categories, "keyword", String.join(",", p.categories),
                "seen", viewer == null || s.allSeen(viewer.id),
                "isSaleable", false, "isRightsManaged", false, "isRoyaltyFree", false, "isPrintPhoto", false,
                "isFreeze", false, "isRightSold", false, "isRoyaltySold", false, "isAlreadyPrintBySomeone", false,
                "rightsManagedPrice", 0, "royaltyFreePrice", 0, "printPhotoPrice", 0, "totalPrint", 0,
                "totalRightSold", 0, "totalRoyaltySold", 0,
                "cameraType", p.cameraType, "brand", p.brand, "model", p.model,
                "rank", 0, "top", false, "isContestRunning", contest && s.contestRunning.test(p.contestId),
                "totalSubmission", submissions, "photoCategoryText", "", "contestId", p.contestId);
        return rel(m, s, viewer, p.ownerId);
    }

    public static List<Object> photos(State s, List<State.Photo> list, State.User viewer) {
        List<Object> out = new ArrayList<>();
        for (State.Photo p : list) out.add(photo(s, p, viewer));
        return out;
    }

    /** Photos the viewer may see, newest first, that pass the filter (hidden ones left out). */
    public static List<State.Photo> visible(State s, State.User viewer, java.util.function.Predicate<State.Photo> filter) {
        List<State.Photo> out = new ArrayList<>();
        for (State.Photo p : s.photos.values()) if (!p.hidden && s.canSee(viewer, p) && filter.test(p)) out.add(0, p);
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }
}
