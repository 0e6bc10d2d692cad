package com.app.appbase;

import com.obvavo.retrofitwrapper.BaseModel;

/**
 * Base of the app's data models.
 */
public class AppBaseModel extends BaseModel {

    /** "male" gives "Male"; null gives "". */
    public String capitalize(String text) {
        if (!isValidString(text)) return getValidString(text);
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
