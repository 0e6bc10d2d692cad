/*
 * Lists the players of one type on a team-building tab, lets the user pick or drop them, and sorts
 * the list by name, points or credit. The host must call setPlayersList, setType, setMin, setMax
 * and setUpdateSelectedPlayer before initializeComponent, because the title, the adapter and its
 * selection checks read them. Each pick is checked in turn against the app-wide team size, the
 * per-team cap and the credit budget from MyApplication, and against counts from
 * UpdateSelectedPlayer, which all tabs share. A sort choice goes to CreateTeamActivity through
 * performFilterOnOtherFragment; perFormFilter applies a choice received from outside, and
 * initializeComponent reads the choice stored on the activity.
 */
package com.app.ui.main.kabaddi.myteam.createTeam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.appbase.AppBaseFragment;
import com.app.model.MatchModel;
import com.app.model.PlayerModel;
import com.app.model.PlayerTypeModel;
import com.app.model.webresponsemodel.PlayerTypeResponseModel;
import com.app.ui.MyApplication;
import com.app.ui.main.kabaddi.myteam.createTeam.CreateTeamActivity;
import com.app.ui.main.kabaddi.myteam.createTeam.fragment.adapter.PlayersAdapter;
import com.app.ui.main.kabaddi.myteam.playerDetail.PlayerDetailActivity;
import com.breleven.R;
import com.google.gson.Gson;
import com.utilities.ItemClickSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayersFragment extends AppBaseFragment {
    TextView tv_title;

    LinearLayout ll_player;
    ImageView iv_player_arrow;
    LinearLayout ll_points;
    ImageView iv_points_arrow;
    LinearLayout ll_credit;
    ImageView iv_credit_arrow;

    RecyclerView recycler_view;
    /**
     * The filter sorts this list in place, then notifies the adapter that received it at
     * construction.
     */
    List<PlayerModel> players;
    /**
     * Player type code. Codes 1/5, 2/6 and 3/7 share names, and the minimum checks loop over codes
     * 5 to 7.
     */
    int type;
    String title = "";
    int min, max;
    PlayersAdapter adapter;
    /**
     * Holds the arrow ImageView of the active sort column; null means no sort. currentSortType 0
     * sorts ascending and 1 descending.
     */
    View currentSortBy = null;
    int currentSortType = 0;
    UpdateSelectedPlayer updateSelectedPlayer;

    public void setPlayersList(List<PlayerModel> players) {
        this.players = players;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setUpdateSelectedPlayer(UpdateSelectedPlayer updateSelectedPlayer) {
        this.updateSelectedPlayer = updateSelectedPlayer;
    }

    /**
     * Casts the host activity, so a host other than CreateTeamActivity throws ClassCastException;
     * currentTab runs from 0 to 2.
     */
    private PlayerTypeModel getPlayerType(int currentTab) {
        return ((CreateTeamActivity) getActivity()).getPlayerTypes(currentTab);
    }

    public PlayerTypeResponseModel.DataBean getPlayerTypeModels() {
        return MyApplication.getInstance().getPlayerTypeModels();
    }

    public MatchModel getMatchModel() {
        return MyApplication.getInstance().getSelectedMatch();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_players;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getView()==null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return getView();
        }
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        tv_title = getView().findViewById(R.id.tv_title);

        ll_player = getView().findViewById(R.id.ll_player);
        iv_player_arrow = getView().findViewById(R.id.iv_player_arrow);
        ll_points = getView().findViewById(R.id.ll_points);
        iv_points_arrow = getView().findViewById(R.id.iv_points_arrow);
        ll_credit = getView().findViewById(R.id.ll_credit);
        iv_credit_arrow = getView().findViewById(R.id.iv_credit_arrow);

        initializeRecyclerView();

        tv_title.setText(fragmentTitle(type));


        ll_player.setOnClickListener(this);
        ll_points.setOnClickListener(this);
        ll_credit.setOnClickListener(this);

        updateSortArrow();

        // Applies the sort stored on the activity, so a newly built tab matches the order on the
        // other tabs.
        if (getActivity() != null) {
            perFormFilter(((CreateTeamActivity) getActivity()).currentSortBy, ((CreateTeamActivity) getActivity()).currentSortType);
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Redraws so the rows bind against the current shared selection counts, which other tabs
        // may have changed.
        if (adapter != null && getView() != null && adapter != null && getActivity() != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Examples: type 6, min 2, max 4 gives "Pick 2-4 Raider"; type 1, min 1, max 1 gives "Pick 1
     * Defender". An unknown type returns an empty string.
     */
    public String fragmentTitle(int type) {
        String text = getPlayerTypeFullName(type);

        if (isValidString(text)) {
            text = "Pick %s " + text;
            if (min == max) {
                text = String.format(text, max);
            } else {
                text = String.format(text, min + "-" + max);
            }
        }
        return text;
    }

    /**
     * Any code outside 1–3 and 5–7 falls through and returns an empty string.
     */
    private String getPlayerTypeFullName(int type) {
        String text = "";
        switch (type) {
            case 1:
            case 5:
                text = "Defender";
                break;
            case 2:
            case 6:
                text = "Raider";
                break;
            case 3:
            case 7:
                text = "All Rounder";
                break;
        }
        return text;
    }

    public String getMinPlayerMessage(int min, String playerType) {
        return String.format("Every team needs at least %s %s", min, playerType);
    }

    private void initializeRecyclerView() {
        recycler_view = getView().findViewById(R.id.recycler_view);
        // This anonymous subclass supplies the rule checks that onPlayerSelected calls, and the
        // fragment's own filter for sorting.
        adapter = new PlayersAdapter(getActivity(), players) {
            @Override
            public Filter getFilter() {
                return PlayersFragment.this.filter;
            }

            @Override
            public boolean isMaxPlayerSelected() {
                return updateSelectedPlayer.getSelectedPlayer() >= getPlayerTypeModels().getTmsize();
            }

            @Override
            public boolean isMaxFrom1Team(String teamname) {
                long totalPlayers;
                if (teamname.equalsIgnoreCase(getMatchModel().getTeam1())) {
                    totalPlayers = updateSelectedPlayer.getTotalTeam1Players();
                } else {
                    totalPlayers = updateSelectedPlayer.getTotalTeam2Players();
                }
                return totalPlayers >= getPlayerTypeModels().getMxfromteam();
            }

            @Override
            public boolean isMaxPlayerType() {
                return updateSelectedPlayer.getPlayerCountByType(type) >= max;
            }

            @Override
            public boolean isMinPlayerFailed() {
                int currentTypeMinimum = updateSelectedPlayer.getPlayerCountByType(type) + 1;
                int otherTypeMinimum = 0;
                int otherTypeSelected;
                int otherTypeRequiredToSelect;

                // player types 5..7 map to tabs 0..2
                for (int i = 5; i < 8; i++) {
                    otherTypeSelected = updateSelectedPlayer.getPlayerCountByType(i);
                    otherTypeRequiredToSelect = getPlayerType(i - 5).getMin();

                    if (i != type) {
                        otherTypeMinimum = otherTypeMinimum + Math.max(otherTypeSelected, otherTypeRequiredToSelect);
                    }
                }
                return ((currentTypeMinimum + otherTypeMinimum) > getPlayerTypeModels().getTmsize());
            }

            @Override
            public boolean isCreditExceed(float credit) {
                // Adds the candidate's credit to the running total from
                // getSelectedPlayerTotalPoints: 92.5 + 9 = 101.5 exceeds a budget of 100.
                return ((updateSelectedPlayer.getSelectedPlayerTotalPoints() + credit) > getPlayerTypeModels().getCredits());
            }

            @Override
            public String getPlayerTypeName(PlayerModel item) {
                if (item.getTeam_name().equalsIgnoreCase(getMatchModel().getTeam1())) {
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + item.getTeamname() + "</font>";
                } else {
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + item.getTeamname() + "</font>";
                }
            }
        };

        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        recycler_view.setNestedScrollingEnabled(true);
        // A tap on rl_player_image opens the detail screen with the player as JSON under "DATA". A
        // tap anywhere else toggles selection, and the other tabs are refreshed only when the
        // selection actually changed.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                PlayerModel playerModel = adapter.getItem(position);
                switch (v.getId()) {
                    case R.id.rl_player_image:
                        Bundle bundle = new Bundle();
                        bundle.putString("DATA", new Gson().toJson(playerModel));
                        goToPlayerDetailActivity(bundle);
                        break;
                    default:
                        boolean isAchieved = onPlayerSelected(playerModel);
                        if (isAchieved&&getActivity() != null) {
                            ((CreateTeamActivity) getActivity()).refreshOtherFragmentData();
                        }
                        break;
                }
            }
        });
    }

    private void goToPlayerDetailActivity(Bundle bundle) {
        Intent intent = new Intent(getActivity(), PlayerDetailActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
    }

    /**
     * Returns true only when the selection changed. Dropping a player is always allowed. A new
     * pick must pass, in order, the total team size, the per-team cap, this type's maximum, the
     * minimums of the other types and the credit budget, and the first check that fails shows its
     * message.
     */
    private boolean onPlayerSelected(PlayerModel playerModel) {
        if (playerModel.isSelected()) {
            playerModel.setSelected(false);
            updateSelectedPlayer.updatePlayer(playerModel);
            adapter.notifyDataSetChanged();
            return true;
        } else {
            if (adapter.isMaxPlayerSelected()) {
                showErrorMsg(String.format("you already selected %s players ", getPlayerTypeModels().getTmsize()));
            } else if (adapter.isMaxFrom1Team(playerModel.getTeamname())) {
                showErrorMsg(String.format("Max %s players from 1 team", getPlayerTypeModels().getMxfromteam()));
            } else if (adapter.isMaxPlayerType()) {
                showErrorMsg(String.format("Only %s allowed", (max + " " + getPlayerTypeFullName(type))));
            } else {
                // If every other type already meets its minimum, the loop finds nothing and the
                // credit check still runs.
                if (adapter.isMinPlayerFailed()) {
                    int selected;
                    String playerTypeName;
                    // Reports only the first other type still below its minimum.
                    for (int i = 5; i < 8; i++) {
                        selected = updateSelectedPlayer.getPlayerCountByType(i);
                        if (selected < getPlayerType(i - 5).getMin() && i != type) {
                            playerTypeName = getPlayerTypeFullName(i);
                            String errorMessage = getMinPlayerMessage(getPlayerType(i - 5).getMin(), playerTypeName);
                            showErrorMsg(errorMessage);
                            adapter.notifyDataSetChanged();
                            return false;
                        }
                    }
                }

                if (adapter.isCreditExceed(playerModel.getCredit())) {
                    // Budget minus credits used, e.g. 100 − 92.5 shows "Only 7.5 credit left".
                    double left = getPlayerTypeModels().getCredits() - updateSelectedPlayer.getSelectedPlayerTotalPoints();
                    showErrorMsg(String.format("Only %s credit left", left));
                } else {
                    playerModel.setSelected(true);
                    updateSelectedPlayer.updatePlayer(playerModel);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_player:
                if (currentSortBy == null) {
                    currentSortBy = iv_player_arrow;
                    currentSortType = 0;
                } else if (currentSortBy.getId() != iv_player_arrow.getId()) {
                    currentSortBy = iv_player_arrow;
                    currentSortType = 0;
                } else {
                    currentSortType = currentSortType == 0 ? 1 : 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(0, currentSortType);
                }
                break;
            case R.id.ll_points:
                if (currentSortBy == null) {
                    currentSortBy = iv_points_arrow;
                    currentSortType = 0;
                } else if (currentSortBy.getId() != iv_points_arrow.getId()) {
                    currentSortBy = iv_points_arrow;
                    currentSortType = 0;
                } else {
                    currentSortType = currentSortType == 0 ? 1 : 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(1, currentSortType);
                }
                break;
            case R.id.ll_credit:
                if (currentSortBy == null) {
                    currentSortBy = iv_credit_arrow;
                    currentSortType = 0;
                } else if (currentSortBy.getId() != iv_credit_arrow.getId()) {
                    currentSortBy = iv_credit_arrow;
                    currentSortType = 0;
                } else {
                    currentSortType = currentSortType == 0 ? 1 : 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(2, currentSortType);
                }
                break;
        }
    }

    /**
     * Uses the same indexes as onClick and ignores any other value. Before the view and adapter
     * exist it does nothing, and initializeComponent applies the stored sort later.
     */
    public void perFormFilter(int sortBy, int sortType) {
        if (getView() == null || adapter == null || getActivity() == null) {
            return;
        }

        switch (sortBy) {
            case 0:
                currentSortBy = iv_player_arrow;
                currentSortType = sortType;
                updateSortArrow();
                break;
            case 1:
                currentSortBy = iv_points_arrow;
                currentSortType = sortType;
                updateSortArrow();
                break;
            case 2:
                currentSortBy = iv_credit_arrow;
                currentSortType = sortType;
                updateSortArrow();
                break;
        }
    }

    /**
     * Shows only the active column's arrow, pointing one way for ascending and the other for
     * descending, then starts the filter. The filter ignores the arrow id passed as the
     * constraint.
     */
    private void updateSortArrow() {
        if (currentSortBy == null) {
            updateViewVisibitity(iv_player_arrow, View.INVISIBLE);
            updateViewVisibitity(iv_points_arrow, View.INVISIBLE);
            updateViewVisibitity(iv_credit_arrow, View.INVISIBLE);
        } else {
            switch (currentSortBy.getId()) {
                case R.id.iv_player_arrow:
                    updateViewVisibitity(iv_player_arrow, View.VISIBLE);
                    updateViewVisibitity(iv_points_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_credit_arrow, View.INVISIBLE);
                    break;
                case R.id.iv_points_arrow:
                    updateViewVisibitity(iv_player_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_points_arrow, View.VISIBLE);
                    updateViewVisibitity(iv_credit_arrow, View.INVISIBLE);
                    break;
                case R.id.iv_credit_arrow:
                    updateViewVisibitity(iv_player_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_points_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_credit_arrow, View.VISIBLE);
                    break;
            }

            if (currentSortType == 0) {
                currentSortBy.setRotation(-90);
            } else {
                currentSortBy.setRotation(90);
            }

            adapter.getFilter().filter(String.valueOf(currentSortBy.getId()));
        }
    }

    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Nothing runs on the Filter's worker thread; publishResults sorts the shared players
            // list in place and redraws, both on the main thread that binds the rows.
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The guard skips sorting once the fragment is detached or before the adapter exists.
            if (adapter != null && getActivity() != null) {
                Collections.sort(players, listSorter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Raw comparator over PlayerModel. With no active column it returns 0 for every pair, and
     * Collections.sort is stable, so the order is unchanged. Names compare ignoring case, so
     * "Ajay" sorts before "bala" in ascending order.
     */
    Comparator listSorter = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            int result = 0;
            if (currentSortBy == null) {
                return result;
            }

            PlayerModel playerModel1 = (PlayerModel) o1;
            PlayerModel playerModel2 = (PlayerModel) o2;
            switch (currentSortBy.getId()) {
                case R.id.iv_player_arrow:
                    if (currentSortType == 1) {
                        result = playerModel2.getPname().compareToIgnoreCase(playerModel1.getPname());
                    } else {
                        result = playerModel1.getPname().compareToIgnoreCase(playerModel2.getPname());
                    }
                    break;
                case R.id.iv_points_arrow:
                    if (currentSortType == 1) {
                        result = Double.compare(playerModel2.getPts(), playerModel1.getPts());
                    } else {
                        result = Double.compare(playerModel1.getPts(), playerModel2.getPts());
                    }
                    break;
                case R.id.iv_credit_arrow:
                    if (currentSortType == 1) {
                        result = Float.compare(playerModel2.getCredit(), playerModel1.getCredit());
                    } else {
                        result = Float.compare(playerModel1.getCredit(), playerModel2.getCredit());
                    }
                    break;
            }
            return result;
        }
    };

    /**
     * Selection state shared by all tabs and supplied through setUpdateSelectedPlayer.
     * getPlayerCountByType is queried with codes 5 to 7 and with this tab's type.
     */
    public interface UpdateSelectedPlayer {
        int getSelectedPlayer();

        float getSelectedPlayerTotalPoints();

        int getPlayerCountByType(int type);

        void updatePlayer(PlayerModel item);

        int getTotalTeam1Players();

        int getTotalTeam2Players();
    }
}
