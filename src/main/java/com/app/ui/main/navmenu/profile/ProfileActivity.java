/*
 * Shows the logged-in user's stored profile and opens the edit-profile and change-password
 * screens. Setup binds the views, hides the password row and sends a profile request. onResume
 * fills the text fields and picture from the locally stored user model, so the screen shows stored
 * values rather than the response. The response is used only to update and save one field of the
 * stored user.
 */
package com.app.ui.main.navmenu.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.model.UserModel;
import com.app.model.webresponsemodel.ProfileResponseModel;
import com.app.ui.main.navmenu.ToolBarFragment;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;

/**
 * Implementing the toolbar interface lets the shared toolbar forward its item clicks to
 * onToolbarItemClick.
 */
public class ProfileActivity extends AppBaseActivity implements ToolBarFragment.ToolbarFragmentInterFace {

    ImageView iv_profile_pic;
    ProgressBar pb_image;
    TextView tv_name, tv_email, tv_team_name,tv_dob, tv_mobile_number, tv_password, tv_gender, tv_city,
            tv_state, tv_address, tv_change_password;
    /**
     * Of these rows, only ll_password has its visibility changed, set to GONE during setup.
     */
    LinearLayout ll_email, ll_team_name, ll_dob, ll_mobile_number, ll_password, ll_gender, ll_city, ll_address, ll_state;


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        pb_image = findViewById(R.id.pb_image);

        tv_name = findViewById(R.id.tv_name);
        tv_email = findViewById(R.id.tv_email);
        tv_team_name = findViewById(R.id.tv_team_name);
        tv_dob = findViewById(R.id.tv_dob);
        tv_mobile_number = findViewById(R.id.tv_mobile_number);
        tv_password = findViewById(R.id.tv_password);
        tv_gender = findViewById(R.id.tv_gender);
        tv_city = findViewById(R.id.tv_city);
        ll_state = findViewById(R.id.ll_state);
        tv_state = findViewById(R.id.tv_state);
        tv_address = findViewById(R.id.tv_address);

        ll_email = findViewById(R.id.ll_email);
        ll_team_name = findViewById(R.id.ll_team_name);
        ll_dob = findViewById(R.id.ll_dob);
        ll_mobile_number = findViewById(R.id.ll_mobile_number);
        ll_password = findViewById(R.id.ll_password);
        ll_gender = findViewById(R.id.ll_gender);
        ll_city = findViewById(R.id.ll_city);
        ll_address = findViewById(R.id.ll_address);

        tv_change_password = findViewById(R.id.tv_change_password);
        // The password value row is hidden, and tv_change_password is the remaining way to act on
        // the password.
        updateViewVisibility(ll_password, View.GONE);
        // Registering the activity as listener routes this click to onClick below.
        tv_change_password.setOnClickListener(this);

        // Sent once per setup with this activity as callback, so the reply arrives in
        // onWebRequestResponse.
        getUserDetail();
    }

    private void getUserDetail() {
        getWebRequestHelper().getProfileDetail(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_password:
                goToChangePasswordActivity(null);
                break;
        }
    }

    @Override
    public void onToolbarItemClick(View itemView) {
        switch (itemView.getId()) {
            case R.id.iv_edit_profile:
                // Passing null starts the edit screen with no extras attached.
                goToEditProfileActivity(null);
                break;
        }
    }

    /**
     * Copies any extras onto the intent, and a null bundle simply starts the screen without them.
     * The fade animations replace the default transition.
     */
    public void goToEditProfileActivity(Bundle extras) {
        Intent i = new Intent(this, EditProfileActivity.class);

        if (extras != null)
            i.putExtras(extras);

        startActivity(i);
        overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
    }

    /**
     * Works like goToEditProfileActivity, but targets the change-password screen.
     */
    public void goToChangePasswordActivity(Bundle bundle) {
        Intent intent = new Intent(this, ChangePasswordActivity.class);

        if (bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
        overridePendingTransition(R.anim.enter_alpha, R.anim.exit_alpha);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on each resume shows the stored user model's current values whenever the user
        // comes back from another screen.
        setupUserDetail();
    }

    private void setupUserDetail() {
        UserModel userModel = getUserModel();
        // With no stored user, the views keep whatever the layout gives them.
        if (userModel == null) {
            return;
        }
        tv_name.setText(userModel.getName());
        tv_email.setText(userModel.getEmail());
        tv_team_name.setText(userModel.getTeamname());
        tv_dob.setText(userModel.getFormattedDate(3));
        tv_mobile_number.setText(userModel.getPhone());
        tv_gender.setText(userModel.capitalize(userModel.getGender()));
        tv_city.setText(userModel.getCity());
        tv_state.setText(userModel.getState());
        tv_address.setText(userModel.getAddress());

        String imageUrl = userModel.getProfilepic();
        // A usable URL is loaded with the progress bar and a no_image fallback. Otherwise the
        // placeholder is set directly and the progress bar is hidden, since nothing is loading.
        if (isValidString(imageUrl)) {
            loadImage(this, iv_profile_pic, pb_image, imageUrl, R.drawable.no_image, 300);
        } else {
            iv_profile_pic.setImageResource(R.drawable.no_image);
            updateViewVisibility(pb_image, View.INVISIBLE);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // Base handling runs for every response. Only ID_GET_USER_PROFILE gets extra handling here.
        super.onWebRequestResponse(webRequest);

        switch (webRequest.getWebRequestId()) {
            case WebRequestConstants.ID_GET_USER_PROFILE:
                handleUserProfileResponse(webRequest);
                break;

        }
    }

    private void handleUserProfileResponse(WebRequest webRequest) {
        ProfileResponseModel responseModel = webRequest.getResponsePojo(ProfileResponseModel.class);
        // A null model leaves the stored user unchanged.
        if (responseModel == null) {
            return;
        }

        if (!responseModel.isError() && responseModel.getData() != null) {

            // If the activity is closing, the stored user is left as it is.
            if (isFinishing()) {
              return;
            }

            UserModel userModel = responseModel.getData();
               if(userModel == null) {
                  return;
             }

            // only the name-edit flag is taken over from the server profile
            UserModel loggedInUser = getUserModel();
            if (loggedInUser == null) {
                return;
            }
            loggedInUser.setIstnameedit(userModel.getIstnameedit());
            // Writing the user back makes the change persist. The visible fields are refreshed
            // only by the next onResume.
            getUserPrefs().updateLoggedInUser(loggedInUser);
        }
    }

}
