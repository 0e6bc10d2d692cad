/*
 * Team picker for one contest. It requests the user's teams for the selected match and that
 * contest, and lets one row be selected through ChooseTeamAdapter. On Join it sends the match id,
 * contest id, selected team and entry fee. A successful join shows the server's message as a toast
 * and finishes, returning to the contests screen, which reloads in onResume.
 */
package com.app.ui.main.cricket.myteam.chooseTeam;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.appbase.AppBaseActivity;
import com.app.model.ContestModel;
import com.app.model.TeamModel;
import com.app.model.webrequestmodel.JoinContestRequestModel;
import com.app.model.webresponsemodel.AppBaseResponseModel;
import com.app.model.webresponsemodel.TeamResponseModel;
import com.app.ui.MyApplication;
import com.app.ui.main.cricket.myteam.chooseTeam.adapter.ChooseTeamAdapter;
import com.breleven.R;
import com.google.gson.Gson;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's teams for the selected match, to join the contest passed as JSON under "DATA" with the
 * one selected; those already in the contest are marked. Edit and preview open the sport's
 * CreateTeamActivity with that team.
 */
public class ChooseTeamActivity extends AppBaseActivity {

    private final List<TeamModel> teams = new ArrayList<>();
    private ContestModel contest;
    private ChooseTeamAdapter adapter;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_choose_team;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // ContestsActivity put this contest under DATA as JSON; its id feeds both requests and its
        // fee feeds the join.
        contest = new Gson().fromJson(getIntent().getStringExtra(WebRequestConstants.DATA), ContestModel.class);
        findViewById(R.id.tv_join).setOnClickListener(this);
        RecyclerView recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(getFullHeightLinearLayoutManager());
        adapter = new ChooseTeamAdapter(this, teams) {
            @Override
            public boolean isTeamAlreadyJoined(String id) {
                // Returns the joined flag of the loaded team with this id, and false for an id
                // that isn't in the list.
                for (TeamModel team : teams) {
                    if (team.getId().equals(id)) return team.isJoined();
                }
                return false;
            }
        };
        recycler_view.setAdapter(adapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener((rv, position, v) -> {
            // Preview and edit open create team with the row's team id; a tap anywhere else in the
            // row selects it.
            if (v.getId() == R.id.ll_preview || v.getId() == R.id.ll_edit) {
                goToCreateTeamActivity(teams.get(position).getId());
            } else {
                adapter.setSelectedTeam(position);
            }
        });
        displayProgressBar(false);
        getWebRequestHelper().getAllTeam(MyApplication.getInstance().getSelectedMatch().getId(), contest.getId(), this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.tv_join) return;
        // Nothing is sent until a row has been selected.
        if (adapter.getSelectedTeam() == null) {
            showErrorMsg("Please select a team.");
            return;
        }
        JoinContestRequestModel model = new JoinContestRequestModel();
        model.matchid = MyApplication.getInstance().getSelectedMatch().getId();
        model.poolcontestid = contest.getId();
        model.uteamid = adapter.getSelectedTeam();
        // The fee sent is the contest's get_entry_feesText value.
        model.fees = contest.get_entry_feesText();
        displayProgressBar(false);
        getWebRequestHelper().joinContest(model, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        int id = webRequest.getWebRequestId();
        if (id != WebRequestConstants.ID_ALL_TEAM && id != WebRequestConstants.ID_JOIN_CONTEST) return;
        // Dismissed for either reply before parsing, so a failed reply never leaves the bar
        // showing.
        dismissProgressBar();
        if (id == WebRequestConstants.ID_ALL_TEAM) {
            TeamResponseModel responseModel = webRequest.getResponsePojo(TeamResponseModel.class);
            if (responseModel == null) return;
            if (responseModel.isError()) {
                showErrorMsg(responseModel.getMessage());
                return;
            }
            // Appends without clearing; the only getAllTeam request is the one sent from
            // initializeComponent.
            teams.addAll(responseModel.getData());
            adapter.notifyDataSetChanged();
            return;
        }
        AppBaseResponseModel responseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        if (responseModel == null) return;
        if (responseModel.isError()) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        showCustomToast(responseModel.getMessage());
        // Finishing returns to ContestsActivity, whose onResume reloads both contest lists.
        finish();
    }
}
