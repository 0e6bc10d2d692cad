package com.app.model;

import com.app.appbase.AppBaseModel;

import java.math.BigDecimal;

/**
 * A contest of a match: prize pool, entry fee, places (maxteams, joinleft), winners and its kind
 * (multi-entry, confirmed, private, cancelled).
 */
public class ContestModel extends AppBaseModel {
    private String id, title, ccode;
    private double totalwining, fees;
    private int maxteams, joinleft, winners;
    private boolean multijoin, confirmed, privatecontest, cancelled;

    public String getId() {
        return getValidString(id);
    }

    /** The invite code of a private contest. */
    public String getCcode() {
        return getValidString(ccode);
    }

    public String getTitle() {
        return getValidString(title);
    }

    public int getMaxteams() {
        return maxteams;
    }

    public int getJoinleft() {
        return joinleft;
    }

    public int getWinners() {
        return winners;
    }

    public boolean isMultiJoin() {
        return multijoin;
    }

    public boolean isConfirmWinning() {
        return confirmed;
    }

    public boolean isPrivateContest() {
        return privatecontest;
    }

    public boolean isCancel() {
        return cancelled;
    }

    public boolean isContestFull() {
        return joinleft <= 0;
    }

    /** The prize pool in words for large sums: 1500000 gives "15 Lakh", 20000000 "2 Crore". */
    public String digitToText() {
        if (totalwining >= 10000000) return plain(totalwining / 10000000) + " Crore";
        if (totalwining >= 100000) return plain(totalwining / 100000) + " Lakh";
        return plain(totalwining);
    }

    public String get_entry_feesText() {
        return plain(fees);
    }

    public String getTeamLeft() {
        return joinleft + " teams left";
    }

    public String getTotalTeam() {
        return maxteams + " teams";
    }

    /** 50.0 gives "50", 2.5 gives "2.5". */
    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
