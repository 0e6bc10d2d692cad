/*
 * Profile update request fields: ten personal and device strings plus a profilepic File.
 */
package com.app.model.webrequestmodel;

import java.io.File;

import com.app.appbase.AppBaseRequestModel;

public class UpdateProfileRequestModel extends AppBaseRequestModel {
    public String name,address,city,state,dob,teamname,device_id,devicetoken,gender,devicetype;
    public File profilepic;
}
