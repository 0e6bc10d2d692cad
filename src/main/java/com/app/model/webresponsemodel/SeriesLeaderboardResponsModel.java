/*
 * Series leaderboard reply: data holds the SeriesLeaderboardDetailModel rows, read through
 * getData.
 */
package com.app.model.webresponsemodel;

import com.app.model.SeriesLeaderboardDetailModel;

import java.util.List;

public class SeriesLeaderboardResponsModel extends AppBaseResponseModel {
    private List<SeriesLeaderboardDetailModel> data;

    public List<SeriesLeaderboardDetailModel> getData() {
        return data;
    }
}
