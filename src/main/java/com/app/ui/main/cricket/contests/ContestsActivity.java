/*
 * Shows the contests of the match stored in MyApplication. On every onResume it requests the
 * contest list, and for cricket the joined list, so coming back from ChooseTeamActivity after a
 * join shows fresh data. Each reply refills its list in place and notifies the adapters. Cricket
 * contest rows ask getJoinedContestModel for the user's entry, which ties the two lists together.
 * The id of the tapped view sends a row click to ChooseTeamActivity or to the share chooser.
 */
package com.app.ui.main.cricket.contests;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.appbase.AppBaseActivity;
import com.app.model.ContestModel;
import com.app.model.MatchModel;
import com.app.model.webresponsemodel.ContestResponseModel;
import com.app.ui.MyApplication;
import com.app.ui.main.cricket.contests.adapter.ContestsChildAdapter;
import com.app.ui.main.cricket.joinedContests.adapter.JoinedContestsAdapter;
import com.app.ui.main.cricket.myteam.chooseTeam.ChooseTeamActivity;
import com.breleven.R;
import com.google.gson.Gson;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected match's contests (cricket or kabaddi, through that sport's ContestsChildAdapter) and,
 * for cricket, the user's joined contests; a contest's fee opens choose team for it, Create team
 * the sport's CreateTeamActivity, a joined private contest's share icon the share chooser.
 */
public class ContestsActivity extends AppBaseActivity {

    private final List<ContestModel> contests = new ArrayList<>();
    private final List<ContestModel> joinedContests = new ArrayList<>();
    private MatchModel match;
    private boolean isCricket;
    private RecyclerView recycler_view, rv_joined;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_contests;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        match = MyApplication.getInstance().getSelectedMatch();
        // Anything but kabaddi, football included, takes the cricket path.
        isCricket = !"kabaddi".equals(match.getGametype());
        setTitle(match.getMatchname());
        findViewById(R.id.tv_create_team).setOnClickListener(this);
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        rv_joined = findViewById(R.id.rv_joined);
        rv_joined.setLayoutManager(getFullHeightLinearLayoutManager());
        if (isCricket) {
            ContestsChildAdapter adapter = new ContestsChildAdapter(this) {
                @Override
                public ContestModel getJoinedContestModel(ContestModel contest) {
                    // Linear search by contest id through the last joined reply. Null means the
                    // user hasn't joined this contest, or the joined reply hasn't arrived yet.
                    for (ContestModel joined : joinedContests) {
                        if (joined.getId().equals(contest.getId())) return joined;
                    }
                    return null;
                }
            };
            adapter.updateData(contests);
            recycler_view.setAdapter(adapter);
            rv_joined.setAdapter(new JoinedContestsAdapter(this, joinedContests, match));
        } else {
            com.app.ui.main.kabaddi.contests.adapter.ContestsChildAdapter adapter =
                    new com.app.ui.main.kabaddi.contests.adapter.ContestsChildAdapter(this);
            adapter.updateData(contests);
            recycler_view.setAdapter(adapter);
            // Kabaddi sets no adapter on rv_joined and never requests joined contests, so the
            // joined section is hidden.
            updateViewVisibility(findViewById(R.id.ll_joined), View.GONE);
        }
        // Positions are read against the activity's own lists, the same objects passed to the
        // adapters.
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener((rv, position, v) -> onContestClick(contests.get(position), v));
        ItemClickSupport.addTo(rv_joined).setOnItemClickListener((rv, position, v) -> onContestClick(joinedContests.get(position), v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayProgressBar(false);
        // This also runs on first show, so the initial load happens here rather than in
        // initializeComponent.
        getWebRequestHelper().getMatchContests(match.getId(), this);
        // Only the contest reply dismisses the progress bar; the joined reply leaves it alone.
        if (isCricket) getWebRequestHelper().getJoinedContests(match.getId(), this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_create_team) goToCreateTeamActivity(null);
    }

    private void onContestClick(ContestModel contest, View view) {
        if (view.getId() == R.id.tv_entry_fees) {
            // The contest travels as JSON under DATA, and ChooseTeamActivity parses it back with
            // Gson.
            Intent intent = new Intent(this, ChooseTeamActivity.class);
            intent.putExtra(WebRequestConstants.DATA, new Gson().toJson(contest));
            startActivity(intent);
        } else if (view.getId() == R.id.iv_share) {
            // Fills contest_share_message with the contest's title and ccode; taps on any other
            // view do nothing.
            shareWithFriends(getString(R.string.contest_share_message, contest.getTitle(), contest.getCcode()));
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        int id = webRequest.getWebRequestId();
        if (id != WebRequestConstants.ID_MATCH_CONTEST_FRONT && id != WebRequestConstants.ID_JOINED_CONTEST) return;
        if (id == WebRequestConstants.ID_MATCH_CONTEST_FRONT) dismissProgressBar();
        ContestResponseModel responseModel = webRequest.getResponsePojo(ContestResponseModel.class);
        // An error from either request shows the message and leaves both lists as they were.
        if (responseModel == null) return;
        if (responseModel.isError()) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        List<ContestModel> list = id == WebRequestConstants.ID_MATCH_CONTEST_FRONT ? contests : joinedContests;
        // The list is cleared and refilled rather than replaced, so the lists bound to the
        // adapters and click listeners stay the same objects.
        list.clear();
        list.addAll(responseModel.getData());
        // The contest list is redrawn after either reply, because its cricket rows look up joined
        // entries. rv_joined is notified only for cricket, since kabaddi's has no adapter.
        recycler_view.getAdapter().notifyDataSetChanged();
        if (isCricket) rv_joined.getAdapter().notifyDataSetChanged();
    }
}
