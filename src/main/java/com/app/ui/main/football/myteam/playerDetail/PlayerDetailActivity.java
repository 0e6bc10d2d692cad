package com.app.ui.main.football.myteam.playerDetail;

import com.app.ui.main.myteam.PlayerDetailBaseActivity;

/**
 * A football player's details (the shared PlayerDetailBaseActivity).
 */
public class PlayerDetailActivity extends PlayerDetailBaseActivity {
}
