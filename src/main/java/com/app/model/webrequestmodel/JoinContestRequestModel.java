/*
 * Contest-join request fields: id, size and fee strings, a winners count and an isJoin flag.
 */
package com.app.model.webrequestmodel;

public class JoinContestRequestModel extends AppBaseRequestModel {
    public String prizebreakid ,matchid, poolcontestid, uteamid, contestsize, fees, atype ,name,ismultiple,winningprize,joinfees,ccode;
    public int winners;
    public boolean isJoin;
}
