package com.app.appbase;

/**
 * Base of the request models: plain public fields that WebRequestHelper sends as the JSON body.
 */
public class AppBaseRequestModel {
}
