/*
 * Holds the success flag, numeric code and message shared by web service responses; the success
 * flag is read back through the inherited getValidString, and this model supplies its own rule for
 * what counts as a valid string.
 */
package com.obvavo.retrofitwrapper;

import android.text.TextUtils;

public class WebServiceBaseResponseModel extends BaseModel {
    String success;
    int code;
    String message;

    public String getSuccess() {
        return getValidString(success);
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public boolean isError() {
        boolean is_sucess = false;
        if(!TextUtils.isEmpty(getSuccess()) && getSuccess().equalsIgnoreCase("1"))
            return true;
        return is_sucess;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Null and whitespace-only input both return false, so " " gives false while " a " gives true.
     */
    @Override
    public boolean isValidString(String data) {
        return (data != null) && (!data.trim().isEmpty());
    }
}
