package com.app.model;

import com.app.appbase.AppBaseModel;
import com.app.ui.MyApplication;
import com.breleven.R;
import com.rest.WebRequestConstants;

import java.util.Locale;

/**
 * A match: its teams and logos, name, type, series, start time (mdate, in milliseconds) and status
 * (mstatus: "fixtures", "live" or "results").
 */
public class MatchModel extends AppBaseModel {
    private String id, gametype, matchname, team1, team2, team1logo, team2logo, mtype, seriesname, mstatus;
    private long mdate;

    public String getId() {
        return getValidString(id);
    }

    /** The sport: "cricket", "football" or "kabaddi". */
    public String getGametype() {
        return getValidString(gametype);
    }

    public String getMatchname() {
        return getValidString(matchname);
    }

    public String getTeam1() {
        return getValidString(team1);
    }

    public String getTeam2() {
        return getValidString(team2);
    }

    public String getTeam1logo() {
        return getValidString(team1logo);
    }

    public String getTeam2logo() {
        return getValidString(team2logo);
    }

    public String getMtype() {
        return getValidString(mtype);
    }

    public String getSeriesname() {
        return getValidString(seriesname);
    }

    public boolean isFixtureMatch() {
        return WebRequestConstants.FIXTURES.equalsIgnoreCase(mstatus);
    }

    /** The time left until the start, e.g. "1d 2h 5m 9s", or "Started". */
    public CharSequence getRemainTimeText(long serverdate) {
        long left = (mdate - serverdate) / 1000;
        if (left <= 0) return "Started";
        String time = String.format(Locale.ENGLISH, "%dh %dm %ds", left / 3600 % 24, left / 60 % 60, left % 60);
        return left >= 86400 ? (left / 86400) + "d " + time : time;
    }

    /** The countdown's colour: red within the last hour before the start, else green. */
    public int getTimerColor() {
        return mdate - MyApplication.getInstance().getServerdate() < 3600_000 ? R.color.color_red : R.color.color_green_dark;
    }
}
