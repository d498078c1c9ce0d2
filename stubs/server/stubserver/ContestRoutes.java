// Part of the replacement server standing in for the app's backend (not part of this project):
// contests of admin-data.json, their entries (contest photos in State), votes, winners, prizes, juries,
// metadata and the older weekly-competition endpoints (votes are PhotoRoutes').
package stubserver;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.WeakHashMap;

import static stubserver.ApiServer.envelope;
import static stubserver.ApiServer.json;
import static stubserver.ApiServer.obj;
import static stubserver.ApiServer.ok;

public class ContestRoutes {

    static final long DAY = 24L * 3600 * 1000;
    static final String[] WINNER = {"winnerOne", "winnerTwo", "winnerThree"}, PLACE = {"1st", "2nd", "3rd"};
    private static final Map<State, Map<Integer, Contest>> CONTESTS = new WeakHashMap<>();

    /** One contest as admin-data.json "contests" holds it (field names are its keys); start/end are set at load. */
    public static class Contest {
        public int id, utc;
        public String title, backgroundImagePath, password, about, geographicalCoverage, specialTerms, prizeRemarks;
        /** Entries per user, null = any number. */
        public Integer maxPhotoCount;
        /** Start and end relative to the server's start, in days. */
        public double startDays, endDays;
        /** Prize ranks first..third, each up to three [title, image] options. */
        public List<List<List<String>>> prizes = new ArrayList<>();
        /** {name, country, description, photo}. */
        public List<Map<String, String>> jury = new ArrayList<>();
        /** The team's choice after the end: {entry: n-th entry of the contest in upload order, title}. */
        public List<Map<String, Object>> teamChoice = new ArrayList<>();
        public long start, end;
        /** Set once the winners were told. */
        public boolean settled;

        public boolean running() {
            long now = System.currentTimeMillis();
            return start <= now && now < end;
        }

        public boolean upcoming() {
            return System.currentTimeMillis() < start;
        }
    }

    /** The contests of a server's state, by id (tests may move their dates). */
    public static synchronized Map<Integer, Contest> of(State st) {
        return CONTESTS.computeIfAbsent(st, k -> new TreeMap<>());
    }

    static void register(ApiServer s) {
        State st = s.state;
        Map<Integer, Contest> contests = of(st);
        long now = System.currentTimeMillis();
        if (st.admin.has("contests")) {
            for (Contest c : ApiServer.GSON.fromJson(st.admin.get("contests"), Contest[].class)) {
                c.start = now + (long) (c.startDays * DAY);
                c.end = now + (long) (c.endDays * DAY);
                contests.put(c.id, c);
            }
        }
        st.contestRunning = id -> contests.containsKey(id) && contests.get(id).running();
        st.contestMaxPhotos = id -> contests.containsKey(id) && contests.get(id).maxPhotoCount != null ? contests.get(id).maxPhotoCount : 0;

        s.route("GET", "api/images/contests/{page}", r -> {
            settle(st);
            List<Contest> all = new ArrayList<>(contests.values());
            all.sort((a, b) -> Long.compare(b.start, a.start));
            List<Object> out = new ArrayList<>();
            for (Contest c : State.page(all, r.i("page"), 1)) {
                out.add(obj("id", c.id, "title", c.title, "startDate", State.iso(c.start), "endDate", State.iso(c.end),
                        "submission", entries(st, c).size(), "backgroundImagePath", url(st, c.backgroundImagePath),
                        "isRunning", c.running(), "isPasswordProtected", c.password != null && !c.password.isEmpty(),
                        "isJuryAvailable", !c.jury.isEmpty(), "isUpcoming", c.upcoming(), "utc", c.utc));
            }
            return envelope(obj("recentWeek", out));
        });

        s.route("POST", "api/images/CheckContestPassword", r -> {
            Contest c = contests.get(r.i("id"));
            String pw = r.p("password") == null ? "" : r.p("password").trim();
            if (c != null && (c.password == null || c.password.equals(pw))) return ok(obj("res", true));
            return json(400, obj("res", false, "msg", "Please enter valid code"));
        });

        s.route("GET", "api/images/GetContestMyPhotos/{contestId}/{page}", r -> {
            State.User me = r.need();
            Contest c = contest(contests, r.i("contestId"));
            List<State.Photo> mine = new ArrayList<>();
            for (State.Photo p : entries(st, c)) if (p.ownerId.equals(me.id)) mine.add(0, p);
            int uploaded = mine.size();
            mine.removeIf(p -> p.hidden);
            return envelope(obj("photos", Views.photos(st, State.page(mine, r.i("page"), 1), me),
                    "maxPhotoCount", c.maxPhotoCount, "userUploadedPhotoCount", c.maxPhotoCount == null ? null : uploaded));
        });

        s.route("GET", "api/images/GetContestAllPhotos/{contestId}/{page}", r -> {
            Contest c = contest(contests, r.i("contestId"));
            return envelope(obj("photos", Views.photos(st, State.page(shown(st, c, r.me), r.i("page"), 1), r.me)));
        });

        s.route("GET", "api/images/GetContestWinners/{contestId}", r -> {
            settle(st);
            Contest c = contest(contests, r.i("contestId"));
            List<State.Photo> top = community(st, c);
            Map<State.Photo, String> team = team(st, c);
            List<Object> communityThree = new ArrayList<>(), teamThree = new ArrayList<>();
            if (!top.isEmpty()) communityThree.add(three(st, top, null, 1, r.me));
            if (!team.isEmpty()) teamThree.add(three(st, new ArrayList<>(team.keySet()), team, 4, r.me));
            return envelope(obj("communityChoiceTopThree", communityThree, "teamChoiceTopThree", teamThree));
        });

        s.route("GET", "api/images/GetAllContestWinners/{page}", r -> {
            settle(st);
            SimpleDateFormat f = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<Object> out = new ArrayList<>();
            for (Contest c : State.page(decided(st), r.i("page"), 1)) {
                Map<State.Photo, String> team = team(st, c);
                out.add(obj("id", c.id, "title", c.title, "startDate", f.format(c.start), "endDate", f.format(c.end),
                        "communityChoiceTopThree", three(st, community(st, c), null, 1, r.me),
                        "teamChoiceTopThree", three(st, new ArrayList<>(team.keySet()), team, 4, r.me)));
            }
            return envelope(out);
        });

        s.route("GET", "api/images/GetContestAllPrizes/{contestId}", r ->
                envelope(obj("prizes", prizes(st, contest(contests, r.i("contestId")), obj()))));

        s.route("GET", "api/images/GetContestJury/v1/{contestId}", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> j : contest(contests, r.i("contestId")).jury) {
                out.add(obj("userId", null, "name", j.get("name"), "country", j.get("country"),
                        "description", j.get("description"), "profilePhotoUrl", url(st, j.get("photo"))));
            }
            return envelope(out);
        });

        s.route("GET", "api/images/GetContestMetadata/v1/{contestId}", r -> {
            Contest c = contest(contests, r.i("contestId"));
            return envelope(obj("about", c.about, "geographicalCoverage", c.geographicalCoverage, "specialTerms", c.specialTerms));
        });

        // The older weekly-competition screens: every contest is one "week".
        s.route("GET", "api/images/weeklycompetition/{page}", r -> {
            List<Contest> started = new ArrayList<>();
            for (Contest c : contests.values()) if (!c.upcoming()) started.add(c);
            started.sort((a, b) -> a.running() != b.running() ? (a.running() ? -1 : 1) : Long.compare(b.start, a.start));
            if (started.isEmpty()) return envelope(obj("recentWeek", null, "allpost", new ArrayList<>()));
            Contest c = started.get(0);
            return envelope(obj("recentWeek", prizes(st, c, week(st, c)),
                    "allpost", Views.photos(st, State.page(shown(st, c, r.me), r.i("page"), 1), r.me)));
        });

        s.route("GET", "api/images/weeklycompetitionadmin/{page}", r -> {
            List<Object> out = new ArrayList<>();
            for (Contest c : State.page(ended(st), r.i("page"), 1)) out.add(week(st, c));
            return envelope(out);
        });

        s.route("GET", "api/images/weeklycompetitionsingleweek/v2/{weekNumber}/{year}/{page}", r -> {
            settle(st);
            for (Contest c : ended(st)) {
                Map<String, Object> w = week(st, c);
                if (!w.get("weekNumber").equals(r.p("weekNumber")) || !w.get("year").equals(r.p("year"))) continue;
                List<Object> top = new ArrayList<>();
                if (!community(st, c).isEmpty()) top.add(three(st, community(st, c), null, 1, r.me));
                return envelope(obj("totalsubmission", entries(st, c).size(),
                        "allpost", Views.photos(st, State.page(shown(st, c, r.me), r.i("page"), 1), r.me), "topthree", top));
            }
            return envelope(obj("totalsubmission", 0, "allpost", new ArrayList<>(), "topthree", new ArrayList<>()));
        });
    }

    static Contest contest(Map<Integer, Contest> contests, int id) {
        Contest c = contests.get(id);
        if (c == null) throw new ApiServer.HttpError(404, "No such contest");
        return c;
    }

    static String url(State st, String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : st.baseUrl + path;
    }

    /** All entries of a contest, hidden ones too, in upload order. */
    static List<State.Photo> entries(State st, Contest c) {
        List<State.Photo> out = new ArrayList<>();
        for (State.Photo p : st.photos.values()) if (p.contestId == c.id) out.add(p);
        return out;
    }

    /** The entries a viewer sees, newest first. */
    static List<State.Photo> shown(State st, Contest c, State.User viewer) {
        return Views.visible(st, viewer, p -> p.contestId == c.id);
    }

    /** Community choice of an ended contest: the three entries with most votes (at least one). */
    static List<State.Photo> community(State st, Contest c) {
        List<State.Photo> out = new ArrayList<>();
        if (System.currentTimeMillis() < c.end) return out;
        for (State.Photo p : entries(st, c)) if (!p.hidden && !p.stars.isEmpty()) out.add(p);
        out.sort((a, b) -> b.stars.size() != a.stars.size() ? b.stars.size() - a.stars.size() : Long.compare(a.time, b.time));
        return out.size() > 3 ? out.subList(0, 3) : out;
    }

    /** Team choice of an ended contest: entry -> title. */
    static Map<State.Photo, String> team(State st, Contest c) {
        Map<State.Photo, String> out = new java.util.LinkedHashMap<>();
        if (System.currentTimeMillis() < c.end) return out;
        List<State.Photo> all = entries(st, c);
        for (Map<String, Object> t : c.teamChoice) {
            int n = ((Number) t.get("entry")).intValue();
            if (n >= 1 && n <= all.size() && !all.get(n - 1).hidden && out.size() < 3) out.put(all.get(n - 1), String.valueOf(t.get("title")));
        }
        return out;
    }

    /** {winnerOne, winnerTwo, winnerThree}; an empty slot is {"id": 0}. */
    static Map<String, Object> three(State st, List<State.Photo> top, Map<State.Photo, String> titles, int rank, State.User viewer) {
        Map<String, Object> m = obj();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> p = obj("id", 0);
            if (i < top.size()) {
                p = Views.photo(st, top.get(i), viewer);
                p.put("top", true);
                p.put("rank", rank + i);
                if (titles != null) p.put("photoCategoryText", titles.get(top.get(i)));
            }
            m.put(WINNER[i], p);
        }
        return m;
    }

    /** Adds the 9 prize title/path pairs (null = no such prize) and the remarks to m. */
    static Map<String, Object> prizes(State st, Contest c, Map<String, Object> m) {
        String[] rank = {"first", "second", "third"}, option = {"First", "Second", "Third"};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                List<String> prize = i < c.prizes.size() && j < c.prizes.get(i).size() ? c.prizes.get(i).get(j) : null;
                m.put(rank[i] + "Prize" + option[j] + "Title", prize == null ? null : prize.get(0));
                m.put(rank[i] + "Prize" + option[j] + "Path", prize == null ? null : url(st, prize.get(1)));
            }
        }
        m.put("prizeRemarks", c.prizeRemarks);
        return m;
    }

    /** A contest as a week of the older screens (RecentWeek; "path"/"stratDate" are the spellings the app reads). */
    static Map<String, Object> week(State st, Contest c) {
        ZonedDateTime d = Instant.ofEpochMilli(c.start).atZone(ZoneOffset.UTC);
        String image = url(st, c.backgroundImagePath);
        return obj("id", c.id, "themeName", c.title, "path", image, "themePicURL", image,
                "weekNumber", String.valueOf(d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)), "year", String.valueOf(d.get(IsoFields.WEEK_BASED_YEAR)),
                "stratDate", State.iso(c.start), "startDate", State.iso(c.start), "endDate", State.iso(c.end),
                "totalsubmission", entries(st, c).size());
    }

    /** Once a contest has ended: tells its winners (activity notification) and counts the win on their profiles. */
    static void settle(State st) {
        for (Contest c : of(st).values()) {
            if (c.settled || System.currentTimeMillis() < c.end) continue;
            c.settled = true;
            List<State.Photo> top = community(st, c);
            for (int i = 0; i < top.size(); i++) {
                State.User u = st.user(top.get(i).ownerId);
                u.isWinner = true;
                u.weeklyWins++;
                tell(st, top.get(i), "Your photo won the " + PLACE[i] + " place (Community Choice) in " + c.title);
            }
            for (Map.Entry<State.Photo, String> t : team(st, c).entrySet()) {
                st.user(t.getKey().ownerId).juryWins++;
                tell(st, t.getKey(), "Your photo is the Jury Choice \"" + t.getValue() + "\" in " + c.title);
            }
        }
    }

    static void tell(State st, State.Photo p, String text) {
        State.Notification n = new State.Notification();
        n.id = st.newId();
        n.userId = n.originatedById = p.ownerId;
        n.type = "contest";
        n.description = text;
        n.pictureId = 81;
        n.weekPictureId = p.id;
        st.notifications.add(0, n);
    }

    /** Ended contests with winners, last ended first. */
    static List<Contest> decided(State st) {
        List<Contest> out = ended(st);
        out.removeIf(c -> community(st, c).isEmpty() && team(st, c).isEmpty());
        return out;
    }

    /** Ended contests, last ended first. */
    static List<Contest> ended(State st) {
        List<Contest> out = new ArrayList<>();
        for (Contest c : of(st).values()) if (System.currentTimeMillis() >= c.end) out.add(c);
        out.sort((a, b) -> Long.compare(b.end, a.end));
        return out;
    }
}
