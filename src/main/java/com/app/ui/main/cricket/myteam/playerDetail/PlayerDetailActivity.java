package com.app.ui.main.cricket.myteam.playerDetail;

import com.app.ui.main.myteam.PlayerDetailBaseActivity;

/**
 * A cricket player's details (the shared PlayerDetailBaseActivity).
 */
public class PlayerDetailActivity extends PlayerDetailBaseActivity {
}
