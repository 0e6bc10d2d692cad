/*
 * Backend stand-in, the app's part (see StubServer): the calls that com.app's screens make through
 * the URLs of the "rest" stand-in (stubs/native/rest.c: /api/<method name>, /page/%s and /).
 *
 * Each call is a POST whose body is the request model as JSON (com.rest.WebRequestHelper); the
 * calls of a logged-in user carry the token that login gave in the "token" header (userRoute).
 * Each reply is {"success", "message", "data"}: the app's WebServiceBaseResponseModel.isError()
 * is true when "success" is "1", so ok() answers "0" and fail() answers "1".
 * A new call: one route line in register() and a method computing the answer from the "app"
 * section of data.json and the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

final class AppApi {

    private AppApi() {}

    /** A call of a logged-in user: the user is the one whose token the request carries. */
    interface UserRoute {
        void handle(StubServer.Request request, JsonObject user) throws IOException;
    }

    static void register(StubServer server) {
        JsonObject app = server.state.getAsJsonObject("app");
        server.route("/api/UserLoginUrl", r -> login(app, r));
        userRoute(server, app, "/api/GetProfileDetailUrl", (r, user) -> ok(r, "", view(user)));
        userRoute(server, app, "/api/UpdateUserProfileUrl", AppApi::updateProfile);
        userRoute(server, app, "/api/UserChangePasswordUrl", AppApi::changePassword);
        userRoute(server, app, "/api/GetReferCodeUrl", (r, user) -> referCode(app, r, user));
        userRoute(server, app, "/api/GetPromoCodeUrl", (r, user) -> promoCode(app, r));
        userRoute(server, app, "/api/GetAllSeries", (r, user) -> ok(r, "", app.getAsJsonArray("series")));
        userRoute(server, app, "/api/SeriesLeaderBoard", (r, user) -> seriesLeaderBoard(app, r));
        userRoute(server, app, "/api/GetPlayerTypeUrl", (r, user) -> playerTypes(app, r));
        userRoute(server, app, "/api/GetPlayersUrl", (r, user) -> ok(r, "", players(app, string(r.json(), "matchid"))));
        userRoute(server, app, "/api/GetTeamPlayersUrl", (r, user) -> teamPlayers(app, r));
        long started = System.currentTimeMillis();
        userRoute(server, app, "/api/GetListMatchFrontUrl", (r, user) -> matches(app, r, started));
        userRoute(server, app, "/api/GetMatchContestListFrontUrl", (r, user) -> contests(app, r, null));
        userRoute(server, app, "/api/GetJoinedContestUrl", (r, user) -> contests(app, r, user));
        userRoute(server, app, "/api/GetAllTeamUrl", (r, user) -> teams(app, r, user));
        userRoute(server, app, "/api/GetJoinContestUrl", (r, user) -> joinContest(app, r, user));
        server.route("/page/", r -> page(app, r, r.path().substring("/page/".length())));
        server.route("/", r -> page(app, r, r.path().equals("/") ? "home" : ""));
    }

    /** A web page of "pages" (FaqUrl's pages by name; "home" for the domain that GetDomain gives). */
    static void page(JsonObject app, StubServer.Request r, String name) throws IOException {
        JsonObject page = app.getAsJsonObject("pages").getAsJsonObject(name);
        if (page == null) {
            r.reply(404, "text/html", "<html><body>Not found</body></html>");
            return;
        }
        r.reply(200, "text/html", "<html><head><title>" + string(page, "title") + "</title></head><body><h1>"
                + string(page, "title") + "</h1><p>" + string(page, "body") + "</p></body></html>");
    }

    static void userRoute(StubServer server, JsonObject app, String path, UserRoute route) {
        server.route(path, r -> {
            String token = r.header("token");
            for (JsonElement user : app.getAsJsonArray("users")) {
                if (token != null && token.equals(string(user.getAsJsonObject(), "token"))) {
                    route.handle(r, user.getAsJsonObject());
                    return;
                }
            }
            fail(r, "Please login again.");
        });
    }

    static void ok(StubServer.Request r, String message, JsonElement data) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "0");
        reply.addProperty("message", message);
        if (data != null) reply.add("data", data);
        r.replyJson(200, reply);
    }

    static void fail(StubServer.Request r, String message) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", "1");
        reply.addProperty("message", message);
        r.replyJson(200, reply);
    }

    static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The user as the app may see it: all but the password. */
    static JsonObject view(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        return view;
    }

    static void login(JsonObject app, StubServer.Request r) throws IOException {
        JsonObject body = r.json();
        for (JsonElement element : app.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (string(user, "username").equalsIgnoreCase(string(body, "username"))
                    && string(user, "password").equals(string(body, "password"))) {
                user.addProperty("token", UUID.randomUUID().toString());
                ok(r, "Login successful.", view(user));
                return;
            }
        }
        fail(r, "Invalid username or password.");
    }

    /** The team name can be changed once: istnameedit goes from "1" to "0". */
    static void updateProfile(StubServer.Request r, JsonObject user) throws IOException {
        JsonObject body = r.json();
        String teamname = string(body, "teamname");
        if (!teamname.isEmpty() && !teamname.equals(string(user, "teamname"))) {
            if (!"1".equals(string(user, "istnameedit"))) {
                fail(r, "The team name can be changed only once.");
                return;
            }
            user.addProperty("teamname", teamname);
            user.addProperty("istnameedit", "0");
        }
        for (String key : new String[]{"name", "dob", "gender", "city", "state", "address"}) {
            if (body.has(key)) user.addProperty(key, string(body, key));
        }
        ok(r, "Profile updated.", view(user));
    }

    static void changePassword(StubServer.Request r, JsonObject user) throws IOException {
        JsonObject body = r.json();
        if (!string(user, "password").equals(string(body, "oldpassword"))) {
            fail(r, "Old password is incorrect.");
            return;
        }
        user.addProperty("password", string(body, "password"));
        ok(r, "Password changed.", null);
    }

    static void referCode(JsonObject app, StubServer.Request r, JsonObject user) throws IOException {
        JsonObject data = view(user);
        data.add("refbns", app.getAsJsonObject("refer").get("bonus"));
        data.add("refbnsfrnd", app.getAsJsonObject("refer").get("friendbonus"));
        ok(r, "", data);
    }

    /** A code gives "percent" extra on amounts from "minamount", at most "maxbonus". */
    static void promoCode(JsonObject app, StubServer.Request r) throws IOException {
        JsonObject body = r.json();
        double amount = Double.parseDouble(string(body, "amount"));
        for (JsonElement element : app.getAsJsonArray("promocodes")) {
            JsonObject promo = element.getAsJsonObject();
            if (!string(promo, "code").equalsIgnoreCase(string(body, "pcode"))) continue;
            if (amount < promo.get("minamount").getAsDouble()) {
                fail(r, "Add at least \u20B9" + string(promo, "minamount") + " to use this code.");
                return;
            }
            double bonus = Math.min(amount * promo.get("percent").getAsDouble() / 100, promo.get("maxbonus").getAsDouble());
            ok(r, String.format(Locale.ENGLISH, "Code applied: you get \u20B9%.0f extra.", bonus), null);
            return;
        }
        fail(r, "Invalid promo code.");
    }

    /** The series' points of each user, most first. */
    static void seriesLeaderBoard(JsonObject app, StubServer.Request r) throws IOException {
        String seriesid = string(r.json(), "seriesid");
        String seriesname = null;
        for (JsonElement series : app.getAsJsonArray("series")) {
            if (string(series.getAsJsonObject(), "seriesid").equals(seriesid)) seriesname = string(series.getAsJsonObject(), "seriesname");
        }
        if (seriesname == null) {
            fail(r, "Unknown series.");
            return;
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : app.getAsJsonArray("seriespoints")) {
            JsonObject points = element.getAsJsonObject();
            if (!string(points, "seriesid").equals(seriesid)) continue;
            for (JsonElement user : app.getAsJsonArray("users")) {
                if (!string(user.getAsJsonObject(), "id").equals(string(points, "userid"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("username", string(user.getAsJsonObject(), "username"));
                row.addProperty("seriesname", seriesname);
                row.addProperty("points", string(points, "points"));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Double.compare(Double.parseDouble(string(b, "points")), Double.parseDouble(string(a, "points"))));
        JsonArray data = new JsonArray();
        rows.forEach(data::add);
        ok(r, "", data);
    }

    /** The team rules of the match's sport ("playertypes" by gametype). */
    static void playerTypes(JsonObject app, StubServer.Request r) throws IOException {
        String matchid = string(r.json(), "matchid");
        for (JsonElement match : app.getAsJsonArray("matches")) {
            if (string(match.getAsJsonObject(), "id").equals(matchid)) {
                ok(r, "", app.getAsJsonObject("playertypes").get(string(match.getAsJsonObject(), "gametype")));
                return;
            }
        }
        fail(r, "Unknown match.");
    }

    /** The players of a match ("players" by match id); none for a match without them. */
    static JsonArray players(JsonObject app, String matchid) {
        JsonArray players = app.getAsJsonObject("players").getAsJsonArray(matchid);
        return players == null ? new JsonArray() : players;
    }

    /** The players of a saved team: "teamplayers" holds the pids of each team id. */
    static void teamPlayers(JsonObject app, StubServer.Request r) throws IOException {
        JsonArray pids = app.getAsJsonObject("teamplayers").getAsJsonArray(string(r.json(), "teamid"));
        if (pids == null) {
            fail(r, "Unknown team.");
            return;
        }
        JsonArray data = new JsonArray();
        for (String matchid : app.getAsJsonObject("players").keySet()) {
            for (JsonElement player : players(app, matchid)) {
                if (pids.contains(player.getAsJsonObject().get("pid"))) data.add(player);
            }
        }
        ok(r, "", data);
    }

    /** The upcoming matches: each starts "startsinminutes" after the server started. */
    static void matches(JsonObject app, StubServer.Request r, long started) throws IOException {
        long now = System.currentTimeMillis();
        JsonArray matches = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("matches")) {
            JsonObject match = element.getAsJsonObject().deepCopy();
            long mdate = started + match.remove("startsinminutes").getAsLong() * 60_000;
            if (mdate <= now) continue;
            match.addProperty("mdate", mdate);
            match.addProperty("mstatus", "fixtures");
            matches.add(match);
        }
        JsonObject data = new JsonObject();
        data.addProperty("serverdate", now);
        data.add("matches", matches);
        ok(r, "", data);
    }

    /** The entries of a contest: {contestid, userid, teamid}. */
    static List<JsonObject> entries(JsonObject app, String contestid) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement entry : app.getAsJsonArray("joinedteams")) {
            if (string(entry.getAsJsonObject(), "contestid").equals(contestid)) entries.add(entry.getAsJsonObject());
        }
        return entries;
    }

    /** The match's contests with their places left; with a user, only those the user has joined. */
    static void contests(JsonObject app, StubServer.Request r, JsonObject user) throws IOException {
        String matchid = string(r.json(), "matchid");
        JsonArray data = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("contests")) {
            JsonObject contest = element.getAsJsonObject().deepCopy();
            if (!string(contest, "matchid").equals(matchid)) continue;
            List<JsonObject> entries = entries(app, string(contest, "id"));
            if (user != null && entries.stream().noneMatch(e -> string(e, "userid").equals(string(user, "id")))) continue;
            contest.addProperty("joinleft", contest.get("maxteams").getAsInt() - entries.size());
            data.add(contest);
        }
        ok(r, "", data);
    }

    /** The user's teams for the match, "joined" when the team is in the contest poolcontestid. */
    static void teams(JsonObject app, StubServer.Request r, JsonObject user) throws IOException {
        JsonObject body = r.json();
        List<JsonObject> entries = entries(app, string(body, "poolcontestid"));
        JsonArray data = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("teams")) {
            JsonObject team = element.getAsJsonObject().deepCopy();
            if (!string(team, "userid").equals(string(user, "id")) || !string(team, "matchid").equals(string(body, "matchid"))) continue;
            team.addProperty("joined", entries.stream().anyMatch(e -> string(e, "teamid").equals(string(team, "id"))));
            data.add(team);
        }
        ok(r, "", data);
    }

    /** Joins the contest with the team, taking the fee from the user's balance. */
    static void joinContest(JsonObject app, StubServer.Request r, JsonObject user) throws IOException {
        JsonObject body = r.json();
        String contestid = string(body, "poolcontestid");
        String teamid = string(body, "uteamid");
        JsonObject contest = null;
        for (JsonElement element : app.getAsJsonArray("contests")) {
            if (string(element.getAsJsonObject(), "id").equals(contestid)) contest = element.getAsJsonObject();
        }
        if (contest == null) {
            fail(r, "Unknown contest.");
            return;
        }
        List<JsonObject> entries = entries(app, contestid);
        boolean joined = entries.stream().anyMatch(e -> string(e, "userid").equals(string(user, "id")));
        if (entries.stream().anyMatch(e -> string(e, "teamid").equals(teamid))) {
            fail(r, "You have already joined this contest with this team.");
        } else if (joined && !"true".equals(string(contest, "multijoin"))) {
            fail(r, "This contest allows only one team per user.");
        } else if (entries.size() >= contest.get("maxteams").getAsInt()) {
            fail(r, "This contest is full.");
        } else if (user.get("balance").getAsDouble() < contest.get("fees").getAsDouble()) {
            fail(r, "Insufficient balance: please add cash to join this contest.");
        } else {
            user.addProperty("balance", user.get("balance").getAsDouble() - contest.get("fees").getAsDouble());
            JsonObject entry = new JsonObject();
            entry.addProperty("contestid", contestid);
            entry.addProperty("userid", string(user, "id"));
            entry.addProperty("teamid", teamid);
            app.getAsJsonArray("joinedteams").add(entry);
            ok(r, "Contest joined.", null);
        }
    }
}
