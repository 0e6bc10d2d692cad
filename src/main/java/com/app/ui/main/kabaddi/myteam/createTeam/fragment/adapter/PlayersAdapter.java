package com.app.ui.main.kabaddi.myteam.createTeam.fragment.adapter;

import android.content.Context;

import com.app.model.PlayerModel;
import com.app.ui.main.myteam.PlayersBaseAdapter;

import java.util.List;

/**
 * The player list of a kabaddi create-team tab (the shared PlayersBaseAdapter).
 */
public abstract class PlayersAdapter extends PlayersBaseAdapter {

    public PlayersAdapter(Context context, List<PlayerModel> list) {
        super(context, list);
    }
}
