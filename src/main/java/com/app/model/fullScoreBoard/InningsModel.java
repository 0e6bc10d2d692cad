/*
 * Holds a pair of BeanModel values, teamA and teamB, with plain getters and setters; each stays
 * null until its setter is called.
 */
package com.app.model.fullScoreBoard;

import com.app.appbase.AppBaseModel;

public class InningsModel extends AppBaseModel {
    private BeanModel teamA;
    private BeanModel teamB;

    public BeanModel getTeamB() {
        return teamB;
    }

    public void setTeamB(BeanModel teamB) {
        this.teamB = teamB;
    }

    public BeanModel getTeamA() {
        return teamA;
    }

    public void setTeamA(BeanModel teamA) {
        this.teamA = teamA;
    }
}
