/*
 * Request fields, all strings: poolcontestid, switchteamid, matchid and uteamid.
 */
package com.app.model.webrequestmodel;

public class SwitchTeamRequestModel extends AppBaseRequestModel {
    public String poolcontestid ,switchteamid ,matchid ,uteamid;
}
