package com.app.model.webresponsemodel;

import com.app.model.PlayerModel;

import java.util.List;

/**
 * The players of a match, or of one of the user's teams.
 */
public class PlayersResponseModel extends AppBaseResponseModel {
    private List<PlayerModel> data;

    public List<PlayerModel> getData() {
        return data;
    }
}
