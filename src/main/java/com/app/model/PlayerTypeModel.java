package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A player type of a sport (wicket keeper, raider, ...) with the number of them a team needs.
 */
public class PlayerTypeModel extends AppBaseModel {
    private int min;

    public int getMin() {
        return min;
    }
}
