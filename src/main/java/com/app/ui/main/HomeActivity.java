/*
 * Requests the match list as soon as the screen is built and fills the list when the
 * ID_MATCH_FRONT reply arrives, first storing that reply's server date in MyApplication. Tapping a
 * row stores the match as the app-wide selected match. The contests and create-team screens read
 * that match rather than getting it in their intent. The four menu entries just start their
 * activities.
 */
package com.app.ui.main;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.appbase.AppBaseActivity;
import com.app.model.MatchModel;
import com.app.model.webresponsemodel.MatchListResponseModel;
import com.app.ui.MyApplication;
import com.app.ui.main.cricket.contests.ContestsActivity;
import com.app.ui.main.cricket.myMatches.upcoming.adapter.MyUpcomingAdapter;
import com.app.ui.main.navmenu.myaccount.AddCashActivity;
import com.app.ui.main.navmenu.profile.ProfileActivity;
import com.app.ui.main.navmenu.referFriend.ReferFriendActivity;
import com.app.ui.main.navmenu.serieseleaderboard.SeriesLeaderboardActivity;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.utilities.ItemClickSupport;

/**
 * Home: the entries to profile, refer a friend, add cash and the series leaderboard, and the
 * upcoming matches of all sports; a tapped match is selected and its sport's next screen opens.
 */
public class HomeActivity extends AppBaseActivity {

    private RecyclerView recycler_view;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        findViewById(R.id.tv_profile).setOnClickListener(this);
        findViewById(R.id.tv_refer).setOnClickListener(this);
        findViewById(R.id.tv_add_cash).setOnClickListener(this);
        findViewById(R.id.tv_series_leaderboard).setOnClickListener(this);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        // Rows exist only after the reply has set a MyUpcomingAdapter, so the cast and getItem
        // always run against that adapter, and the position indexes its matches.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener((recyclerView, position, v) ->
                onMatchSelected(((MyUpcomingAdapter) recyclerView.getAdapter()).getItem(position)));
        displayProgressBar(false);
        getWebRequestHelper().getMatchList(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.tv_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.tv_refer:
                startActivity(new Intent(this, ReferFriendActivity.class));
                break;
            case R.id.tv_add_cash:
                startActivity(new Intent(this, AddCashActivity.class));
                break;
            case R.id.tv_series_leaderboard:
                startActivity(new Intent(this, SeriesLeaderboardActivity.class));
                break;
        }
    }

    /** Football goes straight to its team; cricket and kabaddi to their contests. */
    private void onMatchSelected(MatchModel match) {
        // This must come before either screen starts, since both read the match from MyApplication
        // during their own setup.
        MyApplication.getInstance().setSelectedMatch(match);
        // Any other game type, a null one included, goes to ContestsActivity. Football passes null
        // as the team, unlike edit and preview in ChooseTeamActivity, which pass a team's id.
        if ("football".equals(match.getGametype())) {
            goToCreateTeamActivity(null);
        } else {
            startActivity(new Intent(this, ContestsActivity.class));
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        if (webRequest.getWebRequestId() != WebRequestConstants.ID_MATCH_FRONT) return;
        dismissProgressBar();
        MatchListResponseModel responseModel = webRequest.getResponsePojo(MatchListResponseModel.class);
        // An unparsed reply only hides the progress bar; an error reply also shows the server's
        // message, and the list stays empty.
        if (responseModel == null) return;
        if (responseModel.isError()) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        // Stored before the list is built, replacing the device clock value that MyApplication
        // starts with.
        MyApplication.getInstance().setServerdate(responseModel.getData().getServerdate());
        recycler_view.setAdapter(new MyUpcomingAdapter(responseModel.getData().getMatches()));
    }
}
