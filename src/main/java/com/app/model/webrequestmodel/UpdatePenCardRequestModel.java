/*
 * PAN update fields: dob, state, pannumber and panname strings, plus a panimage File.
 */
package com.app.model.webrequestmodel;

import java.io.File;

import com.app.appbase.AppBaseRequestModel;

public class UpdatePenCardRequestModel extends AppBaseRequestModel {
    public String dob,state,pannumber,panname;
    public File panimage;
}
