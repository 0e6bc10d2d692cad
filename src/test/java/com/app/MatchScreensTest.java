/*
 * Exercises the login screen, the home match list, the contests screen and the team chooser in
 * Robolectric against a stub server started before each test and stopped after it. row and rowText
 * force a layout so that view holders exist, started consumes the next activity launched from a
 * screen and checks its class, and select puts a match into the application-wide selection that
 * the contests screen reads. chooseTeam builds the chooser for a contest JSON and waits for its
 * two teams, and join clicks the join button and returns the toast it leads to, which the last
 * test uses for each refusal.
 */
package com.app;

import static com.app.AppScreensTest.await;
import static com.app.AppScreensTest.login;
import static com.app.AppScreensTest.text;
import static com.app.AppScreensTest.type;
import static com.app.AppScreensTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.model.MatchModel;
import com.app.ui.MyApplication;
import com.app.ui.login.LoginActivity;
import com.app.ui.main.HomeActivity;
import com.app.ui.main.cricket.contests.ContestsActivity;
import com.app.ui.main.cricket.myteam.chooseTeam.ChooseTeamActivity;
import com.app.ui.main.cricket.myteam.chooseTeam.adapter.ChooseTeamAdapter;
import com.app.ui.main.navmenu.profile.ProfileActivity;
import com.breleven.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import server.StubServer;

/** The launcher, home, contests and choose team against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MatchScreensTest {

    /**
     * Its state is read directly at the end of the choose-team test to check the balance after a
     * join.
     */
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        server = StubServer.startAndPointSettings();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static View row(RecyclerView rows, int position) {
        // Specs of 0 mean UNSPECIFIED, so the list takes whatever size its rows need; the layout
        // at 1000 by 5000 then binds the rows that fit in that height.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 5000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    static Intent started(Activity from, String className) {
        // getNextStartedActivity consumes the intent, so each call sees the launch after the
        // previous one. If nothing was started, reading its component throws and the test fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    static void select(String id, String gametype) {
        // Only id, gametype and an mstatus of fixtures are set on the selected match.
        MyApplication.getInstance().setSelectedMatch(new Gson().fromJson(
                "{\"id\":\"" + id + "\",\"gametype\":\"" + gametype + "\",\"mstatus\":\"fixtures\"}", MatchModel.class));
    }

    @Test
    public void launcherLogsInAndThenGoesStraightHome() throws Exception {
        // The app's launch intent must resolve to LoginActivity.
        Intent launch = MyApplication.getInstance().getPackageManager().getLaunchIntentForPackage("com.breleven");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Empty fields are checked in order, username before password, and both toasts are
        // asserted at once without waiting, unlike the wrong password below.
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_username, "rahul");
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("Please enter password.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.tv_login).performClick();
        // A wrong password needs the server's answer, so its toast arrives later and is polled
        // for.
        await(() -> "Invalid username or password.".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_password, "secret1");
        // a reply cut off in its body still ends the wait
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            // setProperty returns the previous URL, which is put back after the wait so the next
            // click reaches the stub server again.
            String api = System.setProperty(StubServer.APP_URL_PROPERTY, "http://127.0.0.1:" + cut.getLocalPort());
            login.findViewById(R.id.tv_login).performClick();
            // Only the dialog closing is awaited; no toast text is asserted for this failure.
            await(() -> !ShadowDialog.getLatestDialog().isShowing());
            System.setProperty(StubServer.APP_URL_PROPERTY, api);
        }
        login.findViewById(R.id.tv_login).performClick();
        // A successful login finishes the screen and starts HomeActivity, and the user's name
        // shows the profile was stored.
        await(login::isFinishing);
        started(login, HomeActivity.class.getName());
        assertEquals("Rahul Sharma", user().getName());

        // A second launch with the login stored finishes at once and goes home without showing the
        // form.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(again.isFinishing());
        started(again, HomeActivity.class.getName());
    }

    @Test
    public void homeListsUpcomingMatchesAndOpensEachSportsNextScreen() throws Exception {
        login("rahul", "secret1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = home.findViewById(R.id.recycler_view);
        // The adapter's presence is taken as the list having loaded, and the three seeded matches
        // are then expected.
        await(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("IND vs AUS", rowText(rows, 0, R.id.tv_match_name));
        assertEquals("T20", rowText(rows, 0, R.id.tv_match_type));
        assertEquals("Premier League 2024", rowText(rows, 0, R.id.tv_series_name));
        // Only the start of the countdown is compared, so the text after it may vary between runs.
        assertTrue(rowText(rows, 0, R.id.tv_match_start_time).startsWith("1h 29m"));
        int green = home.getResources().getColor(R.color.color_green_dark);
        // The row's text colour is compared with the resolved colour resource, so the row must set
        // it from that resource.
        assertEquals(green, ((TextView) row(rows, 0).findViewById(R.id.tv_match_start_time)).getCurrentTextColor());
        // The second match has no series name, and its view is hidden rather than left empty.
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tv_series_name).getVisibility());
        assertTrue(rowText(rows, 1, R.id.tv_match_start_time).startsWith("1d 23h 59m"));
        int red = home.getResources().getColor(R.color.color_red);
        assertEquals(red, ((TextView) row(rows, 2).findViewById(R.id.tv_match_start_time)).getCurrentTextColor());

        // A cricket match opens its contests and becomes the selected match, while a football
        // match goes straight to the football team builder.
        row(rows, 0).performClick();
        started(home, ContestsActivity.class.getName());
        assertEquals("1", MyApplication.getInstance().getSelectedMatch().getId());
        row(rows, 1).performClick();
        started(home, "com.app.ui.main.football.myteam.createTeam.CreateTeamActivity");
        assertEquals("football", MyApplication.getInstance().getSelectedMatch().getGametype());

        home.findViewById(R.id.tv_profile).performClick();
        started(home, ProfileActivity.class.getName());
        home.findViewById(R.id.tv_add_cash).performClick();
        started(home, "com.app.ui.main.navmenu.myaccount.AddCashActivity");
    }

    @Test
    public void cricketContestsShowTheirStatesAndTheJoinedOnes() throws Exception {
        login("rahul", "secret1");
        select("1", "cricket");
        ContestsActivity contests = Robolectric.buildActivity(ContestsActivity.class).setup().get();
        RecyclerView rows = contests.findViewById(R.id.recycler_view);
        RecyclerView joined = contests.findViewById(R.id.rv_joined);
        // Both lists fill after the screen is built: six listed and three joined contests for
        // match 1.
        await(() -> rows.getAdapter().getItemCount() == 6 && joined.getAdapter().getItemCount() == 3);

        // open and joined as multi-entry: a join button; full: a plain label; single-entry joined: a label
        assertEquals("Join  \u20B9 50", rowText(rows, 0, R.id.tv_entry_fees));
        assertEquals("\u20B9 15 Lakh", rowText(rows, 0, R.id.tv_total_winning));
        assertEquals("99 teams left", rowText(rows, 0, R.id.tv_left_team));
        assertEquals(1, ((android.widget.ProgressBar) row(rows, 0).findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_c).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.tv_canceled).getVisibility());
        assertEquals("M", rowText(rows, 0, R.id.tv_m));
        // Row 1 shows S and its fee is still clickable, unlike the full row 2 and row 3.
        assertTrue(row(rows, 1).findViewById(R.id.tv_entry_fees).hasOnClickListeners());
        assertEquals("S", rowText(rows, 1, R.id.tv_m));
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tv_c).getVisibility());
        assertEquals("0 teams left", rowText(rows, 2, R.id.tv_left_team));
        assertFalse(row(rows, 2).findViewById(R.id.tv_entry_fees).hasOnClickListeners());
        assertFalse(row(rows, 3).findViewById(R.id.tv_entry_fees).hasOnClickListeners());

        // joined: fee clickable for multi-entry only; private title with share; cancelled badge
        assertTrue(row(joined, 0).findViewById(R.id.tv_entry_fees).hasOnClickListeners());
        assertEquals(View.GONE, row(joined, 0).findViewById(R.id.ll_layout_private_contest).getVisibility());
        assertFalse(row(joined, 1).findViewById(R.id.tv_entry_fees).hasOnClickListeners());
        assertEquals("Friends League", rowText(joined, 1, R.id.tv_title));
        assertEquals(View.GONE, row(joined, 1).findViewById(R.id.tv_canceled).getVisibility());
        assertEquals(View.VISIBLE, row(joined, 2).findViewById(R.id.tv_canceled).getVisibility());
        // Sharing a private contest fires an ACTION_CHOOSER intent whose wrapped intent carries
        // invite text with the contest's name and code.
        row(joined, 1).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(contests).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Join my contest Friends League with the invite code FRND42.",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Joining from the list passes the whole contest as JSON in DATA to the chooser, while
        // Create team passes no DATA, so the builder starts empty.
        row(rows, 0).findViewById(R.id.tv_entry_fees).performClick();
        assertTrue(started(contests, ChooseTeamActivity.class.getName()).getStringExtra("DATA").contains("\"id\":\"1\""));
        contests.findViewById(R.id.tv_create_team).performClick();
        assertNull(started(contests, "com.app.ui.main.cricket.myteam.createTeam.CreateTeamActivity").getStringExtra("DATA"));
    }

    @Test
    public void kabaddiContestsSayJoinAndHaveNoJoinedList() throws Exception {
        login("rahul", "secret1");
        select("3", "kabaddi");
        ContestsActivity contests = Robolectric.buildActivity(ContestsActivity.class).setup().get();
        RecyclerView rows = contests.findViewById(R.id.recycler_view);
        // The kabaddi match has a single contest, and its fee label has one space after Join where
        // cricket's has two.
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("Join \u20B9 30", rowText(rows, 0, R.id.tv_entry_fees));
        // With no joined contests, the whole joined section is hidden.
        assertEquals(View.GONE, contests.findViewById(R.id.ll_joined).getVisibility());
    }

    /**
     * Launches the chooser with the contest JSON in DATA and waits until exactly two teams are
     * listed, which every contest used here is expected to show.
     */
    ChooseTeamActivity chooseTeam(String contestJson) throws Exception {
        Intent intent = new Intent(MyApplication.getInstance(), ChooseTeamActivity.class).putExtra("DATA", contestJson);
        ChooseTeamActivity choose = Robolectric.buildActivity(ChooseTeamActivity.class, intent).setup().get();
        RecyclerView rows = choose.findViewById(R.id.recycler_view);
        await(() -> rows.getAdapter().getItemCount() == 2);
        return choose;
    }

    /**
     * A negative position clicks no row, so the join uses whatever is already selected. The toast
     * is reset after the row click, so only the join's answer is returned, and the wait ends at
     * the first toast shown.
     */
    String join(ChooseTeamActivity choose, int position) throws Exception {
        RecyclerView rows = choose.findViewById(R.id.recycler_view);
        if (position >= 0) row(rows, position).performClick();
        ShadowToast.reset();
        choose.findViewById(R.id.tv_join).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chooseTeamMarksJoinedTeamsTogglesAndJoins() throws Exception {
        login("rahul", "secret1");
        select("1", "cricket");
        ChooseTeamActivity choose = chooseTeam("{\"id\":\"1\",\"fees\":50}");
        RecyclerView rows = choose.findViewById(R.id.recycler_view);
        ChooseTeamAdapter adapter = (ChooseTeamAdapter) rows.getAdapter();
        // Team 1 is already in this contest, so its row is dimmed, pre-checked and labelled, yet
        // it can still be selected, as the join attempt with it below shows.
        assertEquals(0.5f, row(rows, 0).getAlpha(), 0);
        assertTrue(((CheckBox) row(rows, 0).findViewById(R.id.cb_team_name)).isChecked());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.tv_all_ready_added).getVisibility());
        assertEquals(1f, row(rows, 1).getAlpha(), 0);
        assertEquals("Karan Vyas", rowText(rows, 1, R.id.tv_captain));
        assertEquals("Mitch Starr", rowText(rows, 1, R.id.tv_vice_captain));
        // Nothing is selected at first, so the join is refused.
        assertEquals("Please select a team.", join(choose, -1));

        // A click toggles the row: clicking the selected team again clears the selection to null,
        // and clicking another row replaces it.
        row(rows, 1).performClick();
        assertEquals("2", adapter.getSelectedTeam());
        assertTrue(((CheckBox) row(rows, 1).findViewById(R.id.cb_team_name)).isChecked());
        row(rows, 1).performClick();
        assertNull(adapter.getSelectedTeam());
        assertFalse(((CheckBox) row(rows, 1).findViewById(R.id.cb_team_name)).isChecked());
        assertEquals("You have already joined this contest with this team.", join(choose, 0));
        assertEquals("1", adapter.getSelectedTeam());
        row(rows, 1).performClick();
        assertEquals("2", adapter.getSelectedTeam());

        // The edit area opens the builder with the team id as DATA and leaves the selection at
        // team 2, which the join below uses.
        row(rows, 1).findViewById(R.id.ll_edit).performClick();
        assertEquals("2", started(choose, "com.app.ui.main.cricket.myteam.createTeam.CreateTeamActivity").getStringExtra("DATA"));
        // The join with team 2 succeeds and closes the chooser. The server's balance then reads
        // 450, so 50 was taken from a starting 500.
        assertEquals("Contest joined.", join(choose, -1));
        assertTrue(choose.isFinishing());
        assertEquals(450, server.state.getAsJsonObject("app").getAsJsonArray("users").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);

        // Each of contests 3, 4 and 5 gets a new chooser, and the row clicked leads to that
        // contest's refusal: full, one team per user already used, and a fee above the balance.
        assertEquals("This contest is full.", join(chooseTeam("{\"id\":\"3\"}"), 1));
        assertEquals("This contest allows only one team per user.", join(chooseTeam("{\"id\":\"4\"}"), 0));
        assertEquals("Insufficient balance: please add cash to join this contest.", join(chooseTeam("{\"id\":\"5\"}"), 1));
    }
}
