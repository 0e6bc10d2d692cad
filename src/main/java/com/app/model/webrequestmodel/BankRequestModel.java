/*
 * Request fields for bank account details plus an attached image File.
 */
package com.app.model.webrequestmodel;

import java.io.File;

public class BankRequestModel extends AppBaseRequestModel {
    public String acno,ifsccode,bankname,acholdername,state;
    public File image;
}
