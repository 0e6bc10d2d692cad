package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A player of a match: name, team, points, credit, and whether the user has picked them.
 */
public class PlayerModel extends AppBaseModel {
    private String pname, teamname, team_name;
    private double pts;
    private float credit;
    private boolean selected;

    public String getPname() {
        return getValidString(pname);
    }

    public String getTeamname() {
        return getValidString(teamname);
    }

    public String getTeam_name() {
        return getValidString(team_name);
    }

    public double getPts() {
        return pts;
    }

    public float getCredit() {
        return credit;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
