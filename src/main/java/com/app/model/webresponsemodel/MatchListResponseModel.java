package com.app.model.webresponsemodel;

import com.app.model.MatchModel;

import java.util.List;

/**
 * The upcoming matches, with the server's time (milliseconds) that their countdowns count from.
 */
public class MatchListResponseModel extends AppBaseResponseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long serverdate;
        private List<MatchModel> matches;

        public long getServerdate() {
            return serverdate;
        }

        public List<MatchModel> getMatches() {
            return matches;
        }
    }
}
