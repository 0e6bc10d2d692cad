/*
 * Prize pool request fields, each a String: tolwinprize, type, entry_fees, contestsize and name.
 */
package com.app.model.webrequestmodel;

public class PrizePoolRequestModel extends AppBaseRequestModel {
    public String tolwinprize,type,entry_fees,contestsize,name;
}
