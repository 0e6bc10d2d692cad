/*
 * Reads the old and new password and refuses the submit when either is empty; otherwise it sends
 * both with changePassword. The reply comes back through onWebRequestResponse, which skips other
 * request ids. It then shows the server's error text or, on success, shows its message and closes
 * the screen.
 */
package com.app.ui.main.navmenu.profile;

import android.view.View;
import android.widget.EditText;

import com.app.appbase.AppBaseActivity;
import com.app.model.webrequestmodel.UpdatePasswordRequestModel;
import com.app.model.webresponsemodel.AppBaseResponseModel;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;

/**
 * Changes the user's password on the server: the old one and the new one.
 */
public class ChangePasswordActivity extends AppBaseActivity {

    EditText et_old_password, et_new_password;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.tv_submit) return;
        UpdatePasswordRequestModel model = new UpdatePasswordRequestModel();
        // Passwords are sent exactly as typed, without trimming, so leading or trailing spaces
        // count as part of them.
        model.oldpassword = et_old_password.getText().toString();
        model.password = et_new_password.getText().toString();
        if (!isValidString(model.oldpassword) || !isValidString(model.password)) {
            showErrorMsg("Please enter old and new password.");
            return;
        }
        displayProgressBar(false);
        getWebRequestHelper().changePassword(model, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // super sees every reply first; only the change-password reply is handled below.
        if (webRequest.getWebRequestId() != WebRequestConstants.ID_UPDATE_PASSWORD) return;
        dismissProgressBar();
        AppBaseResponseModel responseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        // A failed call, or a reply that is not the expected JSON, gives null here. The progress
        // bar is already gone, and the screen stays open with no message.
        if (responseModel == null) return;
        if (responseModel.isError()) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        showCustomToast(responseModel.getMessage());
        finish();
    }
}
