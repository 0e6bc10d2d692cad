/*
 * Supplies CreateTeamBaseActivity with cricket PlayersFragment tabs and forwards tab titles and
 * sorting to them. Loading, team rules and pick counts stay in the base.
 */
package com.app.ui.main.cricket.myteam.createTeam;

import com.app.model.PlayerModel;
import com.app.model.PlayerTypeModel;
import com.app.ui.main.cricket.myteam.createTeam.fragment.PlayersFragment;
import com.app.ui.main.myteam.CreateTeamBaseActivity;

import java.util.List;

/**
 * Create team for cricket: the shared screen with cricket's PlayersFragment tabs.
 */
public class CreateTeamActivity extends CreateTeamBaseActivity<PlayersFragment> implements PlayersFragment.UpdateSelectedPlayer {

    @Override
    protected PlayersFragment newPlayersFragment(List<PlayerModel> players, PlayerTypeModel playerType) {
        PlayersFragment fragment = new PlayersFragment();
        fragment.setPlayersList(players);
        fragment.setType(playerType.getId());
        fragment.setMin(playerType.getMin());
        fragment.setMax(playerType.getMax());
        fragment.setUpdateSelectedPlayer(this);
        return fragment;
    }

    @Override
    protected String getTabTitle(PlayersFragment fragment, int type) {
        return fragment.fragmentTitle(type);
    }

    @Override
    protected void perFormFilter(PlayersFragment fragment, int sortBy, int sortType) {
        fragment.perFormFilter(sortBy, sortType);
    }
}
