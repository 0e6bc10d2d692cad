/*
 * Request fields naming a match by a string id, plus a numeric poolcontestid.
 */
package com.app.model.webrequestmodel;

public class ContestDetailRequestModel extends AppBaseRequestModel {
    public String matchid;
    public long poolcontestid;
}
