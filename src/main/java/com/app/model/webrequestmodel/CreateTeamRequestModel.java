/*
 * Request fields: a list of player strings plus isvcap, iscap and several id strings.
 */
package com.app.model.webrequestmodel;

import java.util.List;

public class CreateTeamRequestModel extends AppBaseRequestModel {
    public List<String> userteamplayers;
    public String isvcap , iscap , userteamid , gameid ,matchid ;
}
