package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A player type of a sport (wicket keeper, raider, ...): its id and the fewest and most of them a
 * team has.
 */
public class PlayerTypeModel extends AppBaseModel {
    private int id, min, max;

    public int getId() {
        return id;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
