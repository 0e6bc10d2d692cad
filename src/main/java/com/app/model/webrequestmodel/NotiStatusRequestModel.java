/*
 * Request fields id, atype and sendAll, each held as a String.
 */
package com.app.model.webrequestmodel;

public class NotiStatusRequestModel extends AppBaseRequestModel {
    public String id,atype,sendAll;
}
