/*
 * Reply whose data is one UserModel; login and refer replies reuse it.
 */
package com.app.model.webresponsemodel;

import com.app.model.UserModel;

public class ProfileResponseModel extends AppBaseResponseModel {
    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
