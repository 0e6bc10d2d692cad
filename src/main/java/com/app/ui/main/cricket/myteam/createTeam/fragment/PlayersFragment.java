/*
 * Shows the players of one role for team building, lets the user pick or drop them under the
 * match's selection rules, and sorts the list by name, points or credit. The host calls the
 * setters (players, type, min, max, callback) before the view is built, since the title, the
 * adapter and every check read those fields. Selection counts and the credit total come from the
 * UpdateSelectedPlayer callback, and the team-wide limits come from the application object. A sort
 * chosen here is passed to the CreateTeamActivity host as an index (0 name, 1 points, 2 credit),
 * and perFormFilter applies an index handed back the other way.
 */
package com.app.ui.main.cricket.myteam.createTeam.fragment;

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
import com.app.ui.main.cricket.myteam.createTeam.CreateTeamActivity;
import com.app.ui.main.cricket.myteam.createTeam.fragment.adapter.PlayersAdapter;
import com.app.ui.main.cricket.myteam.playerDetail.PlayerDetailActivity;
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
    String title = "";
    /**
     * Role code 1 to 4, matching getPlayerTypeFullName; min and max are this role's pick bounds
     * used in the title and the per-role cap.
     */
    int type;
    int min;
    int max;
    /**
     * This list object is sorted in place by the filter and handed to the adapter, and selection
     * flags are set on its elements.
     */
    List<PlayerModel> players;
    PlayersAdapter adapter;
    /**
     * Must be set before the user taps a row, because the adapter checks and onPlayerSelected call
     * it directly.
     */
    UpdateSelectedPlayer updateSelectedPlayer;

    /**
     * Holds the arrow ImageView of the active column and is matched by view id; while null,
     * listSorter returns 0 and updateSortArrow only hides the arrows.
     */
    View currentSortBy = null;
    int currentSortType = 0; //0 = asc,1= desc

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
     * The argument is zero-based: callers pass playerType - 1, so role 1 reads index 0. The host
     * must be a CreateTeamActivity or the cast throws.
     */
    private PlayerTypeModel getPlayerType(int currentTab) {
        return ((CreateTeamActivity) getActivity()).getPlayerTypes(currentTab);
    }

    /**
     * Shared limits: getTmsize is the selected-player cap, getMxfromteam the per-team cap and
     * getCredits the credit budget, as used by the checks below.
     */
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
        // Returns the existing root when the view still exists, so the pager does not inflate it
        // again and the bound fields and sort state stay as they were.
        if (getView() == null) {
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

        // Reads type, min and max, so the setters must have run before this.
        tv_title.setText(fragmentTitle(type));

        ll_player.setOnClickListener(this);
        ll_points.setOnClickListener(this);
        ll_credit.setOnClickListener(this);

        // Runs after initializeRecyclerView, because once a sort column is set updateSortArrow
        // calls the adapter's filter; on first build currentSortBy is null, so it only hides the
        // arrows.
        updateSortArrow();

        if (getActivity() != null) {
            // Adopts the host's current sort so a newly built page is ordered like its sibling
            // pages.
            perFormFilter(((CreateTeamActivity) getActivity()).currentSortBy, ((CreateTeamActivity) getActivity()).currentSortType);
        }
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // Rebinds rows when the page comes into view, so that picks made on other pages are shown
        // in the limit states drawn here.
        if (adapter != null && getView() != null) {
            if (adapter != null) {
                if (getActivity() != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Example: type 2 with min 3 and max 5 gives "Pick 3-5 batsman"; min and max both 1 with type
     * 1 gives "Pick 1 wicket keeper"; an unknown type gives "".
     */
    public String fragmentTitle(int type) {
        String title = "";

        String playerType = getPlayerTypeFullName(type);
        if (isValidString(playerType)) {
            title = "Pick %s " + playerType;
            if (min == max) {
                title = String.format(title, max);
            } else {
                title = String.format(title, min + "-" + max);
            }
        }

        return title;
    }

    private String getPlayerTypeFullName(int type) {
        String title = "";

        switch (type) {
            case 1:
                title = "wicket keeper";
                break;
            case 2:
                title = "batsman";
                break;
            case 3:
                title = "all rounder";
                break;
            case 4:
                title = "bowler";
                break;
            default:
                title = "";
                break;
        }

        return title;
    }

    /**
     * Example: (3, "bowler") gives "Every team needs at least 3 bowler".
     */
    public String getMinPlayerMessage(int minPlayer, String type) {
        return String.format("Every team needs at least %s %s", minPlayer, type);
    }

    //RecyclerView filter
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            return null;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (adapter != null) {
                if (getActivity() != null) {
                    Collections.sort(players, listSorter);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    //Player list comparator
    Comparator listSorter = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            int comparedValue = 0;

            if (currentSortBy != null) {
                PlayerModel playerModel1 = (PlayerModel) o1;
                PlayerModel playerModel2 = (PlayerModel) o2;
                switch (currentSortBy.getId()) {
                    case R.id.iv_player_arrow:
                        if (currentSortType == 1) {
                            comparedValue = playerModel2.getPname().compareToIgnoreCase(playerModel1.getPname());
                        } else {
                            comparedValue = playerModel1.getPname().compareToIgnoreCase(playerModel2.getPname());
                        }
                        break;
                    case R.id.iv_points_arrow:
                        if (currentSortType == 1) {
                            comparedValue = Double.compare(playerModel2.getPts(), playerModel1.getPts());
                        } else {
                            comparedValue = Double.compare(playerModel1.getPts(), playerModel2.getPts());
                        }
                        break;
                    case R.id.iv_credit_arrow:
                        if (currentSortType == 1) {
                            comparedValue = Float.compare(playerModel2.getCredit(), playerModel1.getCredit());
                        } else {
                            comparedValue = Float.compare(playerModel1.getCredit(), playerModel2.getCredit());
                        }
                        break;
                    default:
                        break;
                }
            }
            return comparedValue;
        }
    };


    private void initializeRecyclerView() {
        recycler_view = getView().findViewById(R.id.recycler_view);

        // The anonymous adapter subclass supplies the rule checks that onPlayerSelected calls, all
        // built on the host callback and the shared limits.
        adapter = new PlayersAdapter(getActivity(), players) {
            @Override
            public Filter getFilter() {
                return filter;
            }

            @Override
            public boolean isMaxPlayerSelected() {
                // True once the number selected reaches getTmsize, for example 11 of 11.
                return (updateSelectedPlayer.getSelectedPlayer() >= getPlayerTypeModels().getTmsize());
            }

            @Override
            public boolean isMaxFrom1Team(String teamname) {
                long playerCount;

                // A player whose team name equals team1, ignoring case, counts against team1's
                // total; any other name counts against team2's.
                if (teamname.equalsIgnoreCase(getMatchModel().getTeam1())) {
                    playerCount = updateSelectedPlayer.getTotalTeam1Players();
                } else {
                    playerCount = updateSelectedPlayer.getTotalTeam2Players();
                }

                return (playerCount >= getPlayerTypeModels().getMxfromteam());
            }

            @Override
            public boolean isMaxPlayerType() {
                return (updateSelectedPlayer.getPlayerCountByType(type) >= max);
            }

            @Override
            public boolean isMinPlayerFailed() {
                //count curent selected player type
                int previousSelectedPlayer = updateSelectedPlayer.getPlayerCountByType(type) + 1;
                int playerCount = 0;
                int minPlayer = 0;

                int totalMinPlayer = 0;

                for (int playerType = 1; playerType < 5; playerType++) {
                    playerCount = updateSelectedPlayer.getPlayerCountByType(playerType);
                    minPlayer = getPlayerType(playerType - 1).getMin();
                    if ((playerType != type)) {
                        totalMinPlayer += Math.max(playerCount, minPlayer);
                    }
                }

                return (((totalMinPlayer + previousSelectedPlayer) > getPlayerTypeModels().getTmsize()));
            }

            @Override
            public boolean isCreditExceed(float currentPlayerPoints) {
                // Adds the candidate's credit to the running total from the callback. For example,
                // 95.5 + 9 = 104.5 is over a budget of 100, so this returns true.
                float currentSelectedPlayerPoints = updateSelectedPlayer.getSelectedPlayerTotalPoints();
                currentSelectedPlayerPoints += currentPlayerPoints;
                return (currentSelectedPlayerPoints > getPlayerTypeModels().getCredits());
            }

            @Override
            public String getPlayerTypeName(PlayerModel data) {
                // Builds an HTML font tag whose color attribute is the integer value of colorGray,
                // wrapping the player's teamname.
                if (data.getTeam_name().equalsIgnoreCase(getMatchModel().getTeam1())) {
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + data.getTeamname() + "</font>";
                } else {
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + data.getTeamname() + "</font>";
                }
            }
        };
        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        recycler_view.setNestedScrollingEnabled(true);

        //add item on click
        ItemClickSupport.addTo(recycler_view).
                setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                        // A tap on the player image opens the detail screen with the player
                        // serialized by Gson under "DATA". Any other tap toggles selection, and
                        // only a successful toggle asks the host to refresh the other pages so
                        // that their limit states update.
                        PlayerModel playerModel = adapter.getItem(position);
                        boolean isPlayerSelectedSuccessfully = false;

                        switch (view.getId()) {
                            case R.id.rl_player_image:
                                Bundle bundle = new Bundle();
                                bundle.putString("DATA", new Gson().toJson(playerModel));
                                goToPlayerDetailActivity(bundle);
                                break;
                            default:
                                isPlayerSelectedSuccessfully = onPlayerSelected(playerModel);
                                if (isPlayerSelectedSuccessfully && getActivity() != null) {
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
        // Applies the fade transition to this launch; it needs an attached activity.
        getActivity().overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
    }

    /**
     * Dropping an already selected player always succeeds. Picking one runs the checks in order:
     * total cap, per-team cap, role cap, minimum reservation, then credit. The first check that
     * fails shows its message and the method returns false; only a fully passed pick sets the flag
     * and reports it to the host.
     */
    private boolean onPlayerSelected(PlayerModel playerModel) {
        String message = "";

        //if player is already selected then remove it
        if (playerModel.isSelected()) {
            playerModel.setSelected(false);
            updateSelectedPlayer.updatePlayer(playerModel);
            adapter.notifyDataSetChanged();
            return true;
        } else {
            //max player validation
            if (!adapter.isMaxPlayerSelected()) {
                //max players from 1 team
                if (!adapter.isMaxFrom1Team(playerModel.getTeamname())) {
                    //max player type
                    if (!adapter.isMaxPlayerType()) {
                        //min player validation
                        if (adapter.isMinPlayerFailed()) {
                            // Names the first other role still below its minimum. If the
                            // reservation fails but no other role is short, for example when this
                            // role's own count overflows, the loop finds nothing and control falls
                            // through to the credit check.
                            for (int playerType = 1; playerType < 5; playerType++) {
                                int playerCount = updateSelectedPlayer.getPlayerCountByType(playerType);
                                int minPlayer = getPlayerType(playerType - 1).getMin();
                                if ((playerCount < minPlayer) && playerType != type) {
                                    message = getMinPlayerMessage(getPlayerType(playerType - 1).getMin(), getPlayerTypeFullName(playerType));
                                    showErrorMsg(message);
                                    adapter.notifyDataSetChanged();
                                    return false;
                                }
                            }
                        }
                        //credit validation
                        if (!adapter.isCreditExceed(playerModel.getCredit())) {
                            playerModel.setSelected(true);
                            updateSelectedPlayer.updatePlayer(playerModel);
                            adapter.notifyDataSetChanged();
                            return true;
                        } else {
                            // Example: a budget of 100 with 95.5 used gives "Only 4.5 credit
                            // left".
                            double leftCredit = getPlayerTypeModels().getCredits() - updateSelectedPlayer.getSelectedPlayerTotalPoints();
                            message = String.format("Only %s credit left", leftCredit);
                            showErrorMsg(message);
                        }
                    } else {
                        // Example: max 5 for type 2 gives "Only 5 batsman allowed".
                        message = String.format("Only %s allowed", (max + " " + getPlayerTypeFullName(type)));
                        showErrorMsg(message);
                    }
                } else {
                    message = String.format("Max %s players from 1 team", getPlayerTypeModels().getMxfromteam());
                    showErrorMsg(message);
                }
            } else {
                message = String.format("you already selected %s players ", getPlayerTypeModels().getTmsize());
                showErrorMsg(message);
            }
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Tapping the active column flips between ascending (0) and descending (1). Tapping a
        // different column, or tapping with no sort yet, switches to it in ascending order. The
        // host then gets the column index to pass on.
        switch (view.getId()) {
            case R.id.ll_player:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_player_arrow.getId()) {
                        currentSortBy = iv_player_arrow;
                        currentSortType = 0;
                    } else {
                        currentSortType = (currentSortType == 0) ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_player_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(0, currentSortType);
                }
                break;
            case R.id.ll_points:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_points_arrow.getId()) {
                        currentSortBy = iv_points_arrow;
                        currentSortType = 0;
                    } else {
                        currentSortType = (currentSortType == 0) ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_points_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(1, currentSortType);
                }
                break;
            case R.id.ll_credit:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_credit_arrow.getId()) {
                        currentSortBy = iv_credit_arrow;
                        currentSortType = 0;
                    } else {
                        currentSortType = (currentSortType == 0) ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_credit_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();
                if (getActivity() != null) {
                    ((CreateTeamActivity) getActivity()).performFilterOnOtherFragment(2, currentSortType);
                }
                break;
        }
    }

    /**
     * Does nothing until the view and the adapter exist, and ignores indexes other than 0 to 2.
     * Unlike onClick, it does not call the host back, so a sort passed between pages does not
     * bounce back here.
     */
    public void perFormFilter(int currentSortBy, int currentSortType) {
        if (getView() != null && adapter != null && getActivity() != null) {
            switch (currentSortBy) {
                case 0:
                    this.currentSortBy = iv_player_arrow;
                    this.currentSortType = currentSortType;
                    updateSortArrow();
                    break;
                case 1:
                    this.currentSortBy = iv_points_arrow;
                    this.currentSortType = currentSortType;
                    updateSortArrow();
                    break;
                case 2:
                    this.currentSortBy = iv_credit_arrow;
                    this.currentSortType = currentSortType;
                    updateSortArrow();
                    break;
            }
        }
    }

    /**
     * Shows only the active column's arrow, turned -90 degrees for ascending and 90 for
     * descending. It then runs the filter, whose publishResults does the actual re-sort. The
     * adapter must exist whenever currentSortBy is set.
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

    /**
     * Implemented by the host, which owns the selection state: role counts use codes 1 to 4, the
     * team totals follow team1 versus the rest, and updatePlayer is called after the player's flag
     * is toggled, so the host reads the new state.
     */
    public interface UpdateSelectedPlayer {
        void updatePlayer(PlayerModel playerModel);

        int getPlayerCountByType(int type);

        int getTotalTeam1Players();

        int getTotalTeam2Players();

        int getSelectedPlayer();

        float getSelectedPlayerTotalPoints();
    }
}
