package com.app.model.webresponsemodel;

import com.app.model.ContestModel;

import java.util.List;

/**
 * A match's contests, or the ones the user has joined.
 */
public class ContestResponseModel extends AppBaseResponseModel {
    private List<ContestModel> data;

    public List<ContestModel> getData() {
        return data;
    }
}
