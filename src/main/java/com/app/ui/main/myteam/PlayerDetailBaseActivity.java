/*
 * Fills the item_player layout, the same one the players list uses for its rows, with one player's
 * name, team, points and credit, so this screen finds its views under the same ids as a list row.
 */
package com.app.ui.main.myteam;

import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.model.PlayerModel;
import com.breleven.R;
import com.google.gson.Gson;

/**
 * A player's details, shared by the three sports: the player comes as JSON in the extra "DATA".
 */
public abstract class PlayerDetailBaseActivity extends AppBaseActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.item_player;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // A new Gson rebuilds the whole PlayerModel from the extra's text. String.valueOf below
        // turns points and credit into text, because setText given a bare int would look it up as
        // a string resource id.
        PlayerModel player = new Gson().fromJson(getIntent().getStringExtra("DATA"), PlayerModel.class);
        ((TextView) findViewById(R.id.tv_player_name)).setText(player.getPname());
        ((TextView) findViewById(R.id.tv_team_name)).setText(player.getTeamname());
        ((TextView) findViewById(R.id.tv_points)).setText(String.valueOf(player.getPts()));
        ((TextView) findViewById(R.id.tv_credit)).setText(String.valueOf(player.getCredit()));
    }
}
