package com.app.model.webrequestmodel;

/**
 * The same base under the name that the models of this package extend.
 */
public class AppBaseRequestModel extends com.app.appbase.AppBaseRequestModel {
}
