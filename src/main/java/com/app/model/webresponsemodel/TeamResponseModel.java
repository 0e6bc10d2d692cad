package com.app.model.webresponsemodel;

import com.app.model.TeamModel;

import java.util.List;

/**
 * The user's teams for a match.
 */
public class TeamResponseModel extends AppBaseResponseModel {
    private List<TeamModel> data;

    public List<TeamModel> getData() {
        return data;
    }
}
