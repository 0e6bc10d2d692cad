/*
 * Reads the username and password, checks both, sends a login request and handles its reply in
 * onWebRequestResponse. On success the returned user goes to UserPrefs, then HomeActivity opens
 * and this activity finishes. When getUserModel already returns a user, the form is skipped
 * entirely.
 */
package com.app.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.appbase.AppBaseActivity;
import com.app.model.webrequestmodel.LoginRequestModel;
import com.app.model.webresponsemodel.ProfileResponseModel;
import com.app.ui.main.HomeActivity;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;

/**
 * The launcher: logs in with username and password and stores the user; with a stored user it goes
 * straight home.
 */
public class LoginActivity extends AppBaseActivity {

    EditText et_username, et_password;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // The early return skips wiring the form, so in this case the fields and the login click
        // are never set up.
        if (getUserModel() != null) {
            goToHome();
            return;
        }
        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.tv_login) return;
        LoginRequestModel model = new LoginRequestModel();
        // Only the username is trimmed; the password is sent exactly as typed, spaces included.
        model.username = et_username.getText().toString().trim();
        model.password = et_password.getText().toString();
        model.devicetype = WebRequestConstants.DEVICE_TYPE;
        if (!isValidString(model.username)) {
            showErrorMsg("Please enter username.");
            return;
        }
        if (!isValidString(model.password)) {
            showErrorMsg("Please enter password.");
            return;
        }
        displayProgressBar(false);
        getWebRequestHelper().userLogin(model, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Replies to other requests are left to the base class.
        if (webRequest.getWebRequestId() != WebRequestConstants.ID_USER_LOGIN) return;
        dismissProgressBar();
        ProfileResponseModel responseModel = webRequest.getResponsePojo(ProfileResponseModel.class);
        // A reply that doesn't parse ends here silently, after the progress bar has been hidden.
        if (responseModel == null) return;
        if (responseModel.isError()) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        getUserPrefs().updateLoggedInUser(responseModel.getData());
        goToHome();
    }

    private void goToHome() {
        // finish removes login from the back stack, so Back from home doesn't return here.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
