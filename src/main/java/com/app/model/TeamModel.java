package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * One of the user's teams for a match, with its captain and vice-captain.
 */
public class TeamModel extends AppBaseModel {
    private String id, teamname, cap, vcap, cap_img, vcap_img;
    /** True when the team is already in the contest that the list was asked for. */
    private boolean joined;

    public String getId() {
        return getValidString(id);
    }

    public String getTeamname() {
        return getValidString(teamname);
    }

    public String getCap() {
        return getValidString(cap);
    }

    public String getVcap() {
        return getValidString(vcap);
    }

    public String getCap_img() {
        return getValidString(cap_img);
    }

    public String getVcap_img() {
        return getValidString(vcap_img);
    }

    public boolean isJoined() {
        return joined;
    }
}
