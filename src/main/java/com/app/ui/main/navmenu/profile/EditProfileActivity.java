/*
 * Fills seven fields from the stored user. On save it sends their trimmed text, with a fixed
 * device type, through updateProfile. The reply is matched by ID_UPDATE_PROFILE; on success the
 * screen stores the returned user, shows the server's message and closes.
 */
package com.app.ui.main.navmenu.profile;

import android.view.View;
import android.widget.EditText;

import com.app.appbase.AppBaseActivity;
import com.app.model.UserModel;
import com.app.model.webrequestmodel.UpdateProfileRequestModel;
import com.app.model.webresponsemodel.ProfileResponseModel;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;

/**
 * Edits the stored user's profile and saves it on the server; the server's copy becomes the stored
 * user. The team name can be edited only while the user's name-edit flag is "1".
 */
public class EditProfileActivity extends AppBaseActivity {

    EditText et_name, et_team_name, et_dob, et_gender, et_city, et_state, et_address;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        et_name = findViewById(R.id.et_name);
        et_team_name = findViewById(R.id.et_team_name);
        et_dob = findViewById(R.id.et_dob);
        et_gender = findViewById(R.id.et_gender);
        et_city = findViewById(R.id.et_city);
        et_state = findViewById(R.id.et_state);
        et_address = findViewById(R.id.et_address);
        findViewById(R.id.tv_save).setOnClickListener(this);

        UserModel user = getUserModel();
        // Without a stored user the fields stay empty, but the save button is already wired, so a
        // save still sends whatever is typed.
        if (user == null) return;
        et_name.setText(user.getName());
        et_team_name.setText(user.getTeamname());
        // Calling equals on the literal keeps a null flag from throwing. Any flag other than "1",
        // null included, locks the team name while still showing it, and that stored value is
        // still sent on save.
        et_team_name.setEnabled("1".equals(user.getIstnameedit()));
        et_dob.setText(user.getDob());
        et_gender.setText(user.getGender());
        et_city.setText(user.getCity());
        et_state.setText(user.getState());
        et_address.setText(user.getAddress());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.tv_save) return;
        UpdateProfileRequestModel model = new UpdateProfileRequestModel();
        // Every field is trimmed, so a name of only spaces becomes empty and is refused below. The
        // other fields may be sent empty.
        model.name = et_name.getText().toString().trim();
        model.teamname = et_team_name.getText().toString().trim();
        model.dob = et_dob.getText().toString().trim();
        model.gender = et_gender.getText().toString().trim();
        model.city = et_city.getText().toString().trim();
        model.state = et_state.getText().toString().trim();
        model.address = et_address.getText().toString().trim();
        model.devicetype = "android";
        if (!isValidString(model.name)) {
            showErrorMsg("Please enter name.");
            return;
        }
        displayProgressBar(false);
        getWebRequestHelper().updateProfile(model, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        if (webRequest.getWebRequestId() != WebRequestConstants.ID_UPDATE_PROFILE) return;
        dismissProgressBar();
        ProfileResponseModel responseModel = webRequest.getResponsePojo(ProfileResponseModel.class);
        // A failed call or unreadable reply ends here silently, with the screen left open.
        if (responseModel == null) return;
        // A success without data is treated like an error, since there would be no user to store;
        // the server's message is shown in both cases.
        if (responseModel.isError() || responseModel.getData() == null) {
            showErrorMsg(responseModel.getMessage());
            return;
        }
        // The stored user is replaced before finish, so the edited values are what the app holds
        // once this screen is gone.
        getUserPrefs().updateLoggedInUser(responseModel.getData());
        showCustomToast(responseModel.getMessage());
        finish();
    }
}
