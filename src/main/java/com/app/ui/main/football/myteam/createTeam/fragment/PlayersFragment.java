/*
 * Shows the players of one position type as a sortable list on the team-building screen and lets
 * the user pick or drop them. The host sets the list, type code, min/max and selection callback,
 * and then initializeComponent builds the adapter. The adapter's rule checks read counts from the
 * callback and limits from the application's match and team-size data. Tapping a row runs those
 * checks in a fixed order before a pick is recorded. The sort headers share currentSortBy and
 * currentSortType, which steer the comparator that the filter uses to reorder the players list in
 * place.
 */
package com.app.ui.main.football.myteam.createTeam.fragment;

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
import com.app.ui.main.football.myteam.createTeam.CreateTeamActivity;
import com.app.ui.main.football.myteam.createTeam.fragment.adapter.PlayersAdapter;
import com.app.ui.main.football.myteam.playerDetail.PlayerDetailActivity;
import com.breleven.R;
import com.google.gson.Gson;
import com.utilities.ItemClickSupport;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlayersFragment extends AppBaseFragment {


    RecyclerView recycler_view;
    PlayersAdapter adapter;
    TextView tv_title;


    LinearLayout ll_player;
    ImageView iv_player_arrow;
    LinearLayout ll_points;
    ImageView iv_points_arrow;
    LinearLayout ll_credit;
    ImageView iv_credit_arrow;

    String title = "";
    /**
     * Position code: 1–4 and 8–11 name the same four positions, and it is also the key passed to
     * getPlayerCountByType.
     */
    int type;
    /**
     * Bounds on picks of this type; max also caps selection in isMaxPlayerType, and both feed the
     * title.
     */
    int min;
    int max;

    /**
     * Held by reference and given to the adapter; sorting reorders this same list, so the caller's
     * list changes order too.
     */
    List<PlayerModel> players;

    /**
     * Source of every selection count; it must be set before any row is tapped, because the
     * adapter checks dereference it without a null test.
     */
    UpdateSelectedPlayer updateSelectedPlayer;

    /**
     * Must be called before initializeComponent, since the adapter is built from whatever list
     * this field holds then.
     */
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
     * Casts the host to CreateTeamActivity; the argument is a tab index 0–3, not a type code.
     */
    private PlayerTypeModel getPlayerType(int currentTab) {
        return ((CreateTeamActivity)getActivity()).getPlayerTypes(currentTab);
    }

    public PlayerTypeResponseModel.DataBean getPlayerTypeModels(){
        return MyApplication.getInstance().getPlayerTypeModels();
    }

    public MatchModel getMatchModel(){
        return MyApplication.getInstance().getSelectedMatch();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_players;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the existing hierarchy when there is one, so returning to this page keeps the
        // inflated views and adapter instead of inflating again.
        if (getView() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else
            return getView();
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


        // The adapter must exist before updateSortArrow and perFormFilter run, because both reach
        // adapter.getFilter().
        initializeRecyclerView();

        tv_title.setText(fragmentTitle(type));


        ll_player.setOnClickListener(this);
        ll_points.setOnClickListener(this);
        ll_credit.setOnClickListener(this);

        // With no sort chosen yet this just hides all three arrows; the following call then adopts
        // the activity's current column and direction.
        updateSortArrow();

        if (getActivity()!=null){
            perFormFilter(((CreateTeamActivity)getActivity()).currentSortBy,((CreateTeamActivity)getActivity()).currentSortType);
        }

    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        // Rebinds rows when the page is shown, so picks made on other tabs show in this list.
        if (adapter != null && getView() != null) {
            if (adapter != null && getActivity()!=null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Example: type 9, min 3, max 5 gives "Pick 3-5 Defender"; type 1 with min = max = 1 gives
     * "Pick 1 Goal-keeper". An unknown type yields an empty title.
     */
    public String fragmentTitle(int type) {
        String playerTypeFullName = getPlayerTypeFullName(type);
        if(isValidString(playerTypeFullName)) {
            String title =  "Pick %s " + playerTypeFullName;
            if (min == max) {
                title = String.format(title, max);
            } else {
                title = String.format(title, min + "-" + max);
            }

            return title;
        }

        return "";
    }

    /**
     * Any code outside 1–4 and 8–11 falls through and returns the empty string.
     */
    private String getPlayerTypeFullName(int type) {
        String title = "";
        switch (type) {
            case 1:
            case 8:
                title = "Goal-keeper";
                break;

            case 2:
            case 9:
                title = "Defender";
                break;

            case 3:
            case 10:
                title = "Mid-Defender";
                break;

            case 4:
            case 11:
                title = "Forward";
                break;
        }
        return title;
    }

    /**
     * Example: min 1 and "Goal-keeper" gives "Every team needs at least 1 Goal-keeper".
     */
    public  String getMinPlayerMessage(int min, String playerTitle) {
        return String.format("Every team needs at least %s %s", min, playerTitle);
    }


    private void initializeRecyclerView() {
        recycler_view = getView().findViewById(R.id.recycler_view);

        // An anonymous subclass lets the adapter ask the fragment for limits based on its type,
        // max and callback.
        adapter = new PlayersAdapter(getActivity(), players) {

            @Override
            public Filter getFilter() {
                return filter;
            }

            @Override
            public boolean isMaxPlayerSelected() {
                // True once the total number of picks has reached the team size, e.g. 11 picked
                // with tmsize 11.
                return updateSelectedPlayer.getSelectedPlayer() >= getPlayerTypeModels().getTmsize();
            }

            @Override
            public boolean isMaxFrom1Team(String teamname) {
                long playerCount;
                // Team names match without regard to case; any name other than team 1 counts
                // toward team 2.
                if(teamname.equalsIgnoreCase(getMatchModel().getTeam1())){
                    playerCount=updateSelectedPlayer.getTotalTeam1Players();
                }else{
                    playerCount=updateSelectedPlayer.getTotalTeam2Players();
                }
                return playerCount >= getPlayerTypeModels().getMxfromteam();
            }

            @Override
            public boolean isMaxPlayerType() {
                return updateSelectedPlayer.getPlayerCountByType(type) >= max;
            }

            @Override
            public boolean isMinPlayerFailed() {
                // One more than the current count of this type, i.e. the count if this pick goes
                // ahead. Example with tmsize 11 and type 9 holding 6 picks: this is 7. Other types
                // counted as max(count, min): type 8 count 0 min 1 gives 1, type 10 count 1 min 3
                // gives 3, type 11 count 0 min 1 gives 1, totalling 5. Since 5 + 7 = 12 > 11, the
                // pick would leave no room for the others' minimums.
                int previousMinPlayer = 1 + updateSelectedPlayer.getPlayerCountByType(type);
                int totalMinPlayer=0;

                // Player types 8..11 map to tabs 0..3; other types must still reach their minimum
                for (int i=8;i<12;i++){
                    int playerCount = updateSelectedPlayer.getPlayerCountByType(i);
                    int min = getPlayerType(i - 8).getMin();
                    if (i!=type){
                        totalMinPlayer+=Math.max(playerCount,min);
                    }
                }

                return totalMinPlayer+previousMinPlayer > getPlayerTypeModels().getTmsize();
            }

            @Override
            public boolean isCreditExceed(float credit) {
                // The callback's total is used as the sum of selected credits. Example: 95.5 used
                // plus a 6.0 player is 101.5, which exceeds a budget of 100.
                float totalCredit=updateSelectedPlayer.getSelectedPlayerTotalPoints() + credit;
                return totalCredit > getPlayerTypeModels().getCredits();
            }

            @Override
            public String getPlayerTypeName(PlayerModel playerModel) {
                // Whichever team the player is on, the result wraps getTeamname() in a font tag
                // whose color is the gray resource's integer value.
                if (playerModel.getTeam_name().equalsIgnoreCase(getMatchModel().getTeam1())){
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + playerModel.getTeamname() + "</font>";
                }else {
                    return "<font color='" + getResources().getColor(R.color.colorGray) + "'>" + playerModel.getTeamname()  + "</font>";
                }

            }
        };

        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        recycler_view.setNestedScrollingEnabled(true);
        // A tap on the player image opens the detail screen; a tap anywhere else in the row
        // toggles selection.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                PlayerModel playerModel = adapter.getItem(position);
                switch (v.getId()) {
                    case R.id.rl_player_image:
                        Bundle bundle=new Bundle();
                        // The detail screen receives the whole player as JSON under the "DATA"
                        // key.
                        bundle.putString("DATA",new Gson().toJson(playerModel));
                        goToPlayerDetailActivity(bundle);
                        break;

                    default:
                        boolean isPlayerSelectedSuccessfully = onPlayerSelected(playerModel);
                        // Other tabs are refreshed only when the selection actually changed, not
                        // after a rejected pick.
                        if(isPlayerSelectedSuccessfully && getActivity()!=null){
                            ((CreateTeamActivity)getActivity()).refreshOtherFragmentData();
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
        // Runs after startActivity so the fade animations apply to this transition.
        getActivity().overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
    }

    /**
     * Dropping a player skips all checks. A new pick must pass five checks in order: total size,
     * per-team maximum, per-type maximum, other types' minimums, then credit. The first check that
     * fails shows its message, and the method returns false.
     */
    private boolean onPlayerSelected(PlayerModel playerModel) {
        if (playerModel.isSelected()) {
            playerModel.setSelected(false);
            updateSelectedPlayer.updatePlayer(playerModel);
            adapter.notifyDataSetChanged();

            return true;

        } else if (!adapter.isMaxPlayerSelected()) {
            // Limit on players from one team
            if (!adapter.isMaxFrom1Team(playerModel.getTeamname())) {

                // Limit on players of this type
                if (!adapter.isMaxPlayerType()) {

                    // Reports only the first other type still under its minimum. If none is under
                    // it, the pick goes on to the credit check.
                    if (adapter.isMinPlayerFailed()) {
                        // Same 8–11 to tab mapping as isMinPlayerFailed; it returns after the
                        // first type that is short.
                        for (int i=8;i<12;i++){
                            int playerCount = updateSelectedPlayer.getPlayerCountByType(i);
                            int min = getPlayerType(i - 8).getMin();
                            if (playerCount < min && i != type) {
                                String minPlayerMessage = getMinPlayerMessage(getPlayerType(i - 8).getMin(), getPlayerTypeFullName(i));
                                showErrorMsg(minPlayerMessage);
                                adapter.notifyDataSetChanged();
                                return false;
                            }
                        }
                    }


                    if (!adapter.isCreditExceed(playerModel.getCredit())) {
                        playerModel.setSelected(true);
                        updateSelectedPlayer.updatePlayer(playerModel);
                        adapter.notifyDataSetChanged();
                        return true;

                    } else {
                        // Example: credits 100 with 95.5 used gives "Only 4.5 credit left".
                        double leftCredit = getPlayerTypeModels().getCredits() - updateSelectedPlayer.getSelectedPlayerTotalPoints();
                        showErrorMsg(String.format("Only %s credit left", leftCredit));
                    }

                } else {
                    // Example: max 5 and type 9 gives "Only 5 Defender allowed".
                    showErrorMsg(String.format("Only %s allowed", (max + " " +getPlayerTypeFullName(type))));
                }

            } else {
                showErrorMsg(String.format("Max %s players from 1 team", getPlayerTypeModels().getMxfromteam()));
            }

        } else {
            showErrorMsg(String.format("you already selected %s players ", getPlayerTypeModels().getTmsize()));
        }

        return false;
    }


    @Override
    public void onClick(View v) {
        // Tapping the header that is already active flips the direction between 0 and 1; tapping a
        // different header switches to it in direction 0.
        switch (v.getId()) {
            case R.id.ll_player:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_player_arrow.getId()) {
                        currentSortBy = iv_player_arrow;
                        currentSortType = 0;

                    } else {
                        currentSortType = currentSortType == 0 ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_player_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();

                if(getActivity()!=null){
                    ((CreateTeamActivity)getActivity()).performFilterOnOtherFragment(0,currentSortType);
                }

                break;

            case R.id.ll_points:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_points_arrow.getId()) {
                        currentSortBy = iv_points_arrow;
                        currentSortType = 0;
                    } else {
                        currentSortType = currentSortType == 0 ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_points_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();

                if(getActivity()!=null){
                    ((CreateTeamActivity)getActivity()).performFilterOnOtherFragment(1,currentSortType);
                }

                break;

            case R.id.ll_credit:
                if (currentSortBy != null) {
                    if (currentSortBy.getId() != iv_credit_arrow.getId()) {
                        currentSortBy = iv_credit_arrow;
                        currentSortType = 0;
                    } else {
                        currentSortType = currentSortType == 0 ? 1 : 0;
                    }
                } else {
                    currentSortBy = iv_credit_arrow;
                    currentSortType = 0;
                }
                updateSortArrow();

                if(getActivity()!=null){
                    ((CreateTeamActivity)getActivity()).performFilterOnOtherFragment(2,currentSortType);
                }

                break;
        }
    }

    // sortBy: 0 = name, 1 = points, 2 = credit
    public void perFormFilter(int sortBy, int sortType) {
        // Does nothing until the view and adapter exist; a sortBy other than 0–2 leaves the
        // current sort unchanged.
        if (getView() != null) {
            if (adapter != null && getActivity()!=null) {
                switch (sortBy){
                    case 0:
                        currentSortBy=iv_player_arrow;
                        currentSortType=sortType;
                        updateSortArrow();
                        break;

                    case 1:
                        currentSortBy=iv_points_arrow;
                        currentSortType=sortType;
                        updateSortArrow();
                        break;

                    case 2:
                        currentSortBy=iv_credit_arrow;
                        currentSortType=sortType;
                        updateSortArrow();
                        break;
                }
            }
        }
    }

    /**
     * Arrow view of the active sort column, or null for no sort. currentSortType 0 means ascending
     * and 1 means descending, as the comparator reads it.
     */
    View currentSortBy = null;
    int currentSortType = 0;

    /**
     * The constraint is ignored. performFiltering returns null. publishResults sorts the shared
     * players list in place and redraws, both on the main thread that binds the rows.
     */
    Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            if (adapter != null && getActivity()!=null) {
                // Collections.sort is stable, so players that compare equal keep their previous
                // relative order.
                Collections.sort(players, listSorter);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Orders players by the column whose arrow is in currentSortBy. It returns 0 for every pair
     * when no column is active, which leaves the stable sort's order as it was.
     */
    Comparator listSorter = new Comparator()
    {
        @Override
        public int compare(Object o1, Object o2) {
            if (currentSortBy!=null) {
                PlayerModel p1 = (PlayerModel) o1;
                PlayerModel p2 = (PlayerModel) o2;

                switch (currentSortBy.getId()) {
                    case R.id.iv_player_arrow:
                        // Direction 1 swaps the operands, turning the ascending comparison into a
                        // descending one.
                        if (currentSortType == 1)
                            return p2.getPname().compareToIgnoreCase(p1.getPname());
                        return p1.getPname().compareToIgnoreCase(p2.getPname());

                    case R.id.iv_points_arrow:
                        if (currentSortType == 1)
                            return Double.compare(p2.getPts(), p1.getPts());
                        return Double.compare(p1.getPts(), p2.getPts());

                    case R.id.iv_credit_arrow:
                        if (currentSortType == 1)
                            return Float.compare(p2.getCredit(), p1.getCredit());
                        return Float.compare(p1.getCredit(), p2.getCredit());
                }
            }

            return 0;

        }


    };

    /**
     * Shows only the active column's arrow, turns it -90 degrees for ascending and 90 for
     * descending, then starts the sort. With no active column it only hides the arrows.
     */
    private void updateSortArrow(){
        if(currentSortBy==null){
            updateViewVisibitity(iv_player_arrow, View.INVISIBLE);
            updateViewVisibitity(iv_points_arrow, View.INVISIBLE);
            updateViewVisibitity(iv_credit_arrow, View.INVISIBLE);
        }else{
            switch (currentSortBy.getId()){
                case R.id.iv_credit_arrow:
                    updateViewVisibitity(iv_player_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_points_arrow, View.INVISIBLE);
                    updateViewVisibitity(iv_credit_arrow, View.VISIBLE);
                    break;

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
            }

            if(currentSortType==0){
                currentSortBy.setRotation(-90);
            }else{
                currentSortBy.setRotation(90);
            }

            // The constraint string is ignored by the filter. Android's Filter delivers
            // publishResults later, so the list is not yet sorted when this call returns.
            adapter.getFilter().filter(String.valueOf(currentSortBy.getId()));
        }
    }

    /**
     * Implemented by the host to own the selection; the fragment only reads counts from it and
     * reports toggled players through updatePlayer.
     */
    public interface UpdateSelectedPlayer {
        void updatePlayer(PlayerModel playerModel);

        /**
         * Queried both with this fragment's type and with codes 8–11 when checking the minimums of
         * other types.
         */
        int getPlayerCountByType(int type);

        int getSelectedPlayer();

        /**
         * Read as the sum of credits of the selected players in both the credit check and the
         * credit-left message.
         */
        float getSelectedPlayerTotalPoints();

        int getTotalTeam1Players();

        int getTotalTeam2Players();
    }
}
