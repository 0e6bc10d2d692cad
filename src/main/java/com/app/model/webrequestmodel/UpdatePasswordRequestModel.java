/*
 * Password change request fields: oldpassword and password, both strings.
 */
package com.app.model.webrequestmodel;

public class UpdatePasswordRequestModel extends AppBaseRequestModel {
    public String oldpassword,password;
}
