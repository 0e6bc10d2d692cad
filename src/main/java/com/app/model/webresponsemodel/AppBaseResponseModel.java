package com.app.model.webresponsemodel;

import com.obvavo.retrofitwrapper.WebServiceBaseResponseModel;

/**
 * Base of the app's reply models: success flag (isError), code and message.
 */
public class AppBaseResponseModel extends WebServiceBaseResponseModel {
}
