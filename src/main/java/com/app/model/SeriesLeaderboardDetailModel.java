/*
 * Each getter passes its field through getValidString from the shared model base.
 */
package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * One row of a series leaderboard.
 */
public class SeriesLeaderboardDetailModel extends AppBaseModel {
    private String username, seriesname, points;

    public String getUsername() {
        return getValidString(username);
    }

    public String getSeriesname() {
        return getValidString(seriesname);
    }

    /**
     * Points are kept as a string, not a number.
     */
    public String getPoints() {
        return getValidString(points);
    }
}
