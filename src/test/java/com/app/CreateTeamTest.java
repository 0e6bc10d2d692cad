/*
 * Drives the cricket, football and kabaddi team builders in Robolectric against a stub server that
 * is started, and logged into, before each test and stopped after it. The static helpers form a
 * chain. open selects the match, builds the activity and polls until the last tab's list exists.
 * rows lays out one tab's RecyclerView so its view holders are bound, players reads that tab's
 * adapter items, row maps a player name to its bound view, and tap clicks rows and reports the
 * latest toast. The tests use these helpers to check tab titles, selection counters, credit text,
 * rule messages, dimming and header sorting.
 */
package com.app;

import static com.app.AppScreensTest.await;
import static com.app.AppScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.model.MatchModel;
import com.app.model.PlayerModel;
import com.app.ui.MyApplication;
import com.app.ui.main.cricket.myteam.createTeam.CreateTeamActivity;
import com.app.ui.main.cricket.myteam.playerDetail.PlayerDetailActivity;
import com.app.ui.main.myteam.PlayersBaseAdapter;
import com.breleven.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import server.StubServer;

/** Create team of each sport against the backend stand-in's seed matches 1-3. */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamTest {

    /**
     * Recreated for each test in start and stopped in stop.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        // Started before login so that the login has a server to reach.
        server = StubServer.startAndPointSettings();
        AppScreensTest.login("rahul", "secret1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the sport's CreateTeamActivity for a selected match, as the app's screens do, once its tabs are shown. */
    static <A extends FragmentActivity> A open(Class<A> type, String match, String teamId) throws InterruptedException {
        // The intent carries only the optional team id, so the match goes in through the
        // application's selected match, set before the activity is built. Gson fills only the
        // fields present in the JSON.
        MyApplication.getInstance().setSelectedMatch(new Gson().fromJson(match, MatchModel.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // A non-null teamId is passed as the DATA extra; the edit case passes "1" and gets a
        // saved, full team back, while null opens an empty builder.
        if (teamId != null) intent.putExtra("DATA", teamId);
        // setup runs the activity through create, start and resume, so its views exist before the
        // lookups below.
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Layout is forced on every round because Robolectric does not lay out views by itself,
        // and the pager attaches its page fragments during layout. The wait ends once the adapter
        // exists and the last tab's page has a bound list.
        await(() -> {
            layout(pager);
            return pager.getAdapter() != null && rows(activity, pager.getAdapter().getCount() - 1) != null;
        });
        return activity;
    }

    /**
     * Exact specs of 1000 by 2000 pixels make the view measure and lay out at that size, which is
     * what makes a RecyclerView bind holders for the rows that fit; rows below 2000 pixels would
     * have no holder.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    static View page(FragmentActivity activity, int tab) {
        // The tag follows the FragmentPagerAdapter naming of pages, android:switcher:<pager
        // id>:<position>, so a tab's fragment is found without asking the adapter. Null means that
        // page has not been created yet.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
        return fragment == null ? null : fragment.getView();
    }

    /** The list of a tab, laid out so that its rows are bound. */
    static RecyclerView rows(FragmentActivity activity, int tab) {
        // Returns null while the tab's page has no view, which the wait in open relies on.
        if (page(activity, tab) == null) return null;
        RecyclerView rows = page(activity, tab).findViewById(R.id.recycler_view);
        layout(rows);
        return rows;
    }

    static List<String> titles(FragmentActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        // Each page's own tv_title must equal the pager's title for that index, so the returned
        // list is checked against both the tab strip and the page header.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
            assertEquals(titles.get(i), ((TextView) page(activity, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    static List<PlayerModel> players(FragmentActivity activity, int tab) {
        // The cast assumes every tab's list uses PlayersBaseAdapter. The order returned is the
        // adapter's current display order, which the sort test checks.
        PlayersBaseAdapter adapter = (PlayersBaseAdapter) rows(activity, tab).getAdapter();
        List<PlayerModel> players = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) players.add(adapter.getItem(i));
        return players;
    }

    /** The player's row (viewId 0) or a view in it. */
    static View row(FragmentActivity activity, int tab, String name, int viewId) {
        RecyclerView rows = rows(activity, tab);
        List<PlayerModel> players = players(activity, tab);
        for (int i = 0; i < players.size(); i++) {
            // Names must match exactly, case included, and the first matching row wins.
            if (!players.get(i).getPname().equals(name)) continue;
            // The holder exists only if layout bound that position, which the rows call above has
            // just done.
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            return viewId == 0 ? row : row.findViewById(viewId);
        }
        // A name missing from the tab fails the test with that name as the message, so the return
        // after it is never reached.
        fail(name);
        return null;
    }

    /** Taps players of a tab and returns the last message shown. */
    static String tap(FragmentActivity activity, int tab, String... names) {
        // Reset first so that a null result means none of these taps showed a toast, as the
        // eleventh cricket pick expects.
        ShadowToast.reset();
        // Each click goes through the row's own listener, so the app applies its selection rules
        // one tap at a time; only the last toast is returned.
        for (String name : names) row(activity, tab, name, 0).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Match 1 of the server's seed, with only id, gametype and the two team codes given.
     */
    static final String CRICKET = "{\"id\":\"1\",\"gametype\":\"cricket\",\"team1\":\"IND\",\"team2\":\"AUS\"}";

    @Test
    public void createTeamPicksPlayersOnATabPerTypeAndEditShowsTheTeam() throws Exception {
        CreateTeamActivity create = open(CreateTeamActivity.class, CRICKET, null);
        assertEquals(Arrays.asList("Pick 1 wicket keeper", "Pick 3-5 batsman", "Pick 1-3 all rounder", "Pick 3-5 bowler"), titles(create));
        assertEquals("Players 0/11", text(create, R.id.tv_selected_players));
        tap(create, 0, "Rishan Pal");
        assertEquals("Players 1/11", text(create, R.id.tv_selected_players));
        // One pick moves the credits from 100 to 91, so Rishan Pal costs 9.0, which the detail
        // screen then shows.
        assertEquals("Credits left 91.0", text(create, R.id.tv_credit_left));

        // The image area opens the player's detail instead of toggling the pick.
        row(create, 0, "Rishan Pal", R.id.rl_player_image).performClick();
        PlayerDetailActivity detail = AppScreensTest.next(create, PlayerDetailActivity.class);
        assertEquals("Rishan Pal", text(detail, R.id.tv_player_name));
        assertEquals("9.0", text(detail, R.id.tv_credit));

        // A second tap on a picked player deselects it and returns the counter to 0.
        tap(create, 0, "Rishan Pal");
        assertEquals("Players 0/11", text(create, R.id.tv_selected_players));

        // Team id 1 reloads a saved team, whose picks show as selected rows on their tabs.
        CreateTeamActivity edit = open(CreateTeamActivity.class, CRICKET, "1");
        assertEquals("Players 11/11", text(edit, R.id.tv_selected_players));
        assertEquals("Credits left 0.0", text(edit, R.id.tv_credit_left));
        assertTrue(players(edit, 3).stream().anyMatch(p -> p.getPname().equals("Pat Collins") && p.isSelected()));
        assertFalse(players(edit, 3).stream().anyMatch(p -> p.getPname().equals("Mitch Starr") && p.isSelected()));
    }

    @Test
    public void cricketRefusesEachRuleInOrderAndLandsOnTheCreditLimit() throws Exception {
        CreateTeamActivity create = open(CreateTeamActivity.class, CRICKET, null);
        // The second keeper is refused because the keeper tab allows exactly one.
        assertEquals("Only 1 wicket keeper allowed", tap(create, 0, "Rishan Pal", "Cody Allen"));
        tap(create, 1, "Rohan Shah", "Karan Vyas", "Gaurav Iyer");
        tap(create, 2, "Jatin Dev");
        tap(create, 3, "Bhuvan Rai", "Samar Khan");
        // Seven players are picked at this point (1 keeper, 3 batsmen, 1 all rounder, 2 bowlers).
        // The refusal shows that Kunal Das would be an eighth from a single side.
        assertEquals("Max 7 players from 1 team", tap(create, 3, "Kunal Das"));
        tap(create, 1, "Wade Barnes", "Steve Moss");
        tap(create, 2, "Max Hale");
        // With 10 picks, only 2 of them bowlers and one slot left, another all rounder would leave
        // no room for a third bowler, so the minimum is checked against the slots that remain.
        assertEquals("Every team needs at least 3 bowler", tap(create, 2, "Sam Toohey"));
        // Only 8.0 credits remain, so Mitch Starr is refused, while Pat Collins fits and then
        // brings the credits to exactly 0.0.
        assertEquals("Only 8.0 credit left", tap(create, 3, "Mitch Starr"));
        assertEquals("Players 10/11", text(create, R.id.tv_selected_players));
        assertEquals(null, tap(create, 3, "Pat Collins"));
        assertEquals("Credits left 0.0", text(create, R.id.tv_credit_left));
        // With 11 picked, any further tap is refused with this message, trailing space included.
        assertEquals("you already selected 11 players ", tap(create, 3, "Kunal Das"));
        assertEquals("Players 11/11", text(create, R.id.tv_selected_players));
        // the other tabs are redrawn: who can no longer be picked is dimmed
        assertEquals(0.5f, row(create, 2, "Sam Toohey", 0).getAlpha(), 0);
        // Max Hale was picked earlier and so stays at full alpha, while the unpicked all rounder
        // is dimmed.
        assertEquals(1f, row(create, 2, "Max Hale", 0).getAlpha(), 0);
    }

    @Test
    public void footballAndKabaddiNameTheirOwnTypes() throws Exception {
        // Each sport has its own CreateTeamActivity class but the same view ids, so the shared
        // helpers work for all three.
        FragmentActivity football = open(com.app.ui.main.football.myteam.createTeam.CreateTeamActivity.class,
                "{\"id\":\"2\",\"gametype\":\"football\",\"team1\":\"FCB\",\"team2\":\"RMA\"}", null);
        assertEquals(Arrays.asList("Pick 1 Goal-keeper", "Pick 3-5 Defender", "Pick 3-5 Mid-Defender", "Pick 1-3 Forward"), titles(football));
        // The football keeper rule works like cricket's, with the sport's own type name in the
        // message.
        assertEquals("Only 1 Goal-keeper allowed", tap(football, 0, "Marc Stein", "Thibo Kort"));

        FragmentActivity kabaddi = open(com.app.ui.main.kabaddi.myteam.createTeam.CreateTeamActivity.class,
                "{\"id\":\"3\",\"gametype\":\"kabaddi\",\"team1\":\"PUN\",\"team2\":\"BEN\"}", null);
        assertEquals(Arrays.asList("Pick 2-4 Defender", "Pick 1-3 Raider", "Pick 1-2 All Rounder"), titles(kabaddi));
        // Four defenders is the upper bound of the first kabaddi tab.
        tap(kabaddi, 0, "Fazel Ali", "Sagar Rao", "Sunil Kumar", "Girish Ern");
        // After 4 defenders and 2 raiders, 6 of the 7 slots are used. The third raider would take
        // the last slot with no all rounder picked, so it is refused and the count stays at 6/7.
        assertEquals("Every team needs at least 1 All Rounder", tap(kabaddi, 1, "Pawan Sehr", "Aslam Inam", "Maninder Singh"));
        assertEquals("Players 6/7", text(kabaddi, R.id.tv_selected_players));
    }

    @Test
    public void headersSortEveryTabAndFlipDirection() throws Exception {
        CreateTeamActivity create = open(CreateTeamActivity.class, CRICKET, null);
        ViewPager pager = create.findViewById(R.id.view_pager);
        // Tab 0 holds the name header, tab 1 the points header and tab 2 the credit header, and
        // each header is clicked on its own tab.
        int[] headers = {R.id.ll_player, R.id.ll_points, R.id.ll_credit};
        List<Comparator<PlayerModel>> columns = Arrays.asList(Comparator.comparing(PlayerModel::getPname, String.CASE_INSENSITIVE_ORDER),
                Comparator.comparingDouble(PlayerModel::getPts), Comparator.comparing(PlayerModel::getCredit));
        for (int column = 0; column < 3; column++) {
            // The pager moves to the tab whose header is clicked, so that page is current when the
            // click lands.
            pager.setCurrentItem(column);
            for (int direction = 0; direction < 2; direction++) {
                // The first click is expected to sort ascending and the second to flip to
                // descending, on all four tabs and not only the clicked one.
                page(create, column).findViewById(headers[column]).performClick();
                Comparator<PlayerModel> order = direction == 0 ? columns.get(column) : columns.get(column).reversed();
                // Polls until every adjacent pair on every tab is in order; ties pass because only
                // a positive compare fails.
                await(() -> {
                    for (int tab = 0; tab < 4; tab++) {
                        List<PlayerModel> players = players(create, tab);
                        for (int i = 1; i < players.size(); i++) {
                            if (order.compare(players.get(i - 1), players.get(i)) > 0) return false;
                        }
                    }
                    return true;
                });
            }
        }
    }
}
