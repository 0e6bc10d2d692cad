package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A player of a match: id, name, team, type (1-4 cricket, 5-7 kabaddi, 8-11 football), points,
 * credit, and whether the user has picked them.
 */
public class PlayerModel extends AppBaseModel {
    private String pid, pname, teamname, team_name;
    private int ptype;
    private double pts;
    private float credit;
    private boolean selected;

    public String getPid() {
        return getValidString(pid);
    }

    public int getPtype() {
        return ptype;
    }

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
