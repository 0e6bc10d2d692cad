/*
 * Paged transaction query fields: atype and gameid strings with int limit and page.
 */
package com.app.model.webrequestmodel;

import com.app.appbase.AppBaseRequestModel;

public class TransactionRequestModel extends AppBaseRequestModel {
    public String atype,gameid;
    public int limit,page;
}
