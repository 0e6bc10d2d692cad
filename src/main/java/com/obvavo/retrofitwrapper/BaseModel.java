package com.obvavo.retrofitwrapper;

/**
 * Base of the models that travel as JSON: null-safe string helpers for their getters.
 */
public class BaseModel {

    public String getValidString(String data) {
        return data == null ? "" : data;
    }

    public boolean isValidString(String data) {
        return data != null && !data.isEmpty();
    }
}
