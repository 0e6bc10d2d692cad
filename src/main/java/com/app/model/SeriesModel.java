/*
 * A series's id and name, each read through getValidString from the shared model base.
 */
package com.app.model;

import com.app.appbase.AppBaseModel;

public class SeriesModel extends AppBaseModel {
    private String seriesid, seriesname;

    public String getSeriesid() {
        return getValidString(seriesid);
    }

    public String getSeriesname() {
        return getValidString(seriesname);
    }
}
