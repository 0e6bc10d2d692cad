package com.app.ui.main.myteam;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.appbase.AppBaseActivity;
import com.app.appbase.AppBaseFragment;
import com.app.model.MatchModel;
import com.app.model.PlayerModel;
import com.app.model.PlayerTypeModel;
import com.app.model.webresponsemodel.AppBaseResponseModel;
import com.app.model.webresponsemodel.PlayerTypeResponseModel;
import com.app.model.webresponsemodel.PlayersResponseModel;
import com.app.ui.MyApplication;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Create team, shared by the three sports: for the match selected in MyApplication it loads the
 * team rules and the players, then shows one PlayersFragment tab per player type (in type order)
 * with the count picked and the credits left. With the String extra "DATA" (the id of one of the
 * user's teams) that team's players start picked. Each sport names its own PlayersFragment type;
 * the tabs read the sort, the rules and the picks from here.
 */
public abstract class CreateTeamBaseActivity<F extends AppBaseFragment> extends AppBaseActivity
        implements WebRequestConstants {

    /** The sort column of every tab (0 name, 1 points, 2 credit, -1 none) and its direction (0 ascending, 1 descending). */
    public int currentSortBy = -1;
    public int currentSortType = 0;

    private TextView tv_selected_players, tv_credit_left;
    private ViewPager view_pager;
    private final List<PlayerTypeModel> playerTypes = new ArrayList<>();
    private final List<PlayerModel> players = new ArrayList<>();
    private final List<F> fragments = new ArrayList<>();

    /** A tab listing the players of one type, which it picks through this activity. */
    protected abstract F newPlayersFragment(List<PlayerModel> players, PlayerTypeModel playerType);

    protected abstract String getTabTitle(F fragment, int type);

    protected abstract void perFormFilter(F fragment, int sortBy, int sortType);

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_create_team;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_selected_players = findViewById(R.id.tv_selected_players);
        tv_credit_left = findViewById(R.id.tv_credit_left);
        view_pager = findViewById(R.id.view_pager);
        displayProgressBar(false);
        getWebRequestHelper().getPlayerTypes(getMatchModel().getId(), this);
    }

    private MatchModel getMatchModel() {
        return MyApplication.getInstance().getSelectedMatch();
    }

    /** The player types sorted by id, looked up from 0. */
    public PlayerTypeModel getPlayerTypes(int tabIndex) {
        return playerTypes.get(tabIndex);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        switch (webRequest.getWebRequestId()) {
            case ID_PLAYER_TYPE:
                PlayerTypeResponseModel typeResponse = getResponse(webRequest, PlayerTypeResponseModel.class);
                if (typeResponse == null) return;
                MyApplication.getInstance().setPlayerTypeModels(typeResponse.getData());
                playerTypes.addAll(typeResponse.getData().getTypes());
                Collections.sort(playerTypes, (a, b) -> Integer.compare(a.getId(), b.getId()));
                getWebRequestHelper().getPlayers(getMatchModel().getId(), this);
                break;
            case ID_PLAYERS:
                PlayersResponseModel playersResponse = getResponse(webRequest, PlayersResponseModel.class);
                if (playersResponse == null) return;
                players.addAll(playersResponse.getData());
                String teamId = getIntent().getStringExtra(DATA);
                if (isValidString(teamId)) {
                    getWebRequestHelper().getTeamPlayers(teamId, this);
                } else {
                    showPlayers();
                }
                break;
            case ID_TEAM_PLAYERS:
                PlayersResponseModel teamResponse = getResponse(webRequest, PlayersResponseModel.class);
                if (teamResponse == null) return;
                for (PlayerModel teamPlayer : teamResponse.getData()) {
                    for (PlayerModel player : players) {
                        if (player.getPid().equals(teamPlayer.getPid())) player.setSelected(true);
                    }
                }
                showPlayers();
                break;
        }
    }

    /** The reply as the model, or null (after showing the server's message) when the call failed. */
    private <T extends AppBaseResponseModel> T getResponse(WebRequest webRequest, Class<T> type) {
        T responseModel = webRequest.getResponsePojo(type);
        if (responseModel != null && !responseModel.isError()) return responseModel;
        dismissProgressBar();
        if (responseModel != null) showErrorMsg(responseModel.getMessage());
        return null;
    }

    private void showPlayers() {
        dismissProgressBar();
        for (PlayerTypeModel playerType : playerTypes) {
            List<PlayerModel> typePlayers = new ArrayList<>();
            for (PlayerModel player : players) {
                if (player.getPtype() == playerType.getId()) typePlayers.add(player);
            }
            fragments.add(newPlayersFragment(typePlayers, playerType));
        }
        view_pager.setOffscreenPageLimit(fragments.size());
        view_pager.setAdapter(new FragmentPagerAdapter(getFm(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTabTitle(fragments.get(position), playerTypes.get(position).getId());
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                fragments.get(position).onPageSelected();
            }
        });
        updatePlayer(null);
    }

    /** Redraws every tab, so each shows which of its players can still be picked. */
    public void refreshOtherFragmentData() {
        for (F fragment : fragments) {
            fragment.onPageSelected();
        }
    }

    /** Keeps the sort for tabs built later and applies it to the tabs other than the shown one. */
    public void performFilterOnOtherFragment(int sortBy, int sortType) {
        currentSortBy = sortBy;
        currentSortType = sortType;
        for (int i = 0; i < fragments.size(); i++) {
            if (i != view_pager.getCurrentItem()) perFormFilter(fragments.get(i), sortBy, sortType);
        }
    }

    // The picks of all tabs (each sport's PlayersFragment.UpdateSelectedPlayer): a tab flips the
    // player's selected flag, then reports it here.

    public void updatePlayer(PlayerModel playerModel) {
        PlayerTypeResponseModel.DataBean rules = MyApplication.getInstance().getPlayerTypeModels();
        tv_selected_players.setText(String.format("Players %s/%s", getSelectedPlayer(), rules.getTmsize()));
        tv_credit_left.setText(String.format("Credits left %s", rules.getCredits() - getSelectedPlayerTotalPoints()));
    }

    private List<PlayerModel> getSelectedPlayers() {
        List<PlayerModel> selected = new ArrayList<>();
        for (PlayerModel player : players) {
            if (player.isSelected()) selected.add(player);
        }
        return selected;
    }

    public int getPlayerCountByType(int type) {
        int count = 0;
        for (PlayerModel player : getSelectedPlayers()) {
            if (player.getPtype() == type) count++;
        }
        return count;
    }

    public int getTotalTeam1Players() {
        int count = 0;
        for (PlayerModel player : getSelectedPlayers()) {
            if (player.getTeamname().equalsIgnoreCase(getMatchModel().getTeam1())) count++;
        }
        return count;
    }

    public int getTotalTeam2Players() {
        return getSelectedPlayer() - getTotalTeam1Players();
    }

    public int getSelectedPlayer() {
        return getSelectedPlayers().size();
    }

    /** The sum of the picked players' credits. */
    public float getSelectedPlayerTotalPoints() {
        float credits = 0;
        for (PlayerModel player : getSelectedPlayers()) {
            credits += player.getCredit();
        }
        return credits;
    }
}
