package com.app.ui.main.kabaddi.myteam.playerDetail;

import com.app.ui.main.myteam.PlayerDetailBaseActivity;

/**
 * A kabaddi player's details (the shared PlayerDetailBaseActivity).
 */
public class PlayerDetailActivity extends PlayerDetailBaseActivity {
}
