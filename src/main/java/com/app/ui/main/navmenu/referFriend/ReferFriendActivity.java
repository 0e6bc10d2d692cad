/*
 * Shows the user's referral code with a bonus message, and offers sharing or copying that code.
 * Setup wires the clicks and requests referral data. The response copies two bonus values onto the
 * stored user, saves it and refreshes the text, while onResume fills the same text from what is
 * already stored. All three share icons open one plain-text share chooser. The code text copies
 * the code, and the terms link opens a web view.
 */
package com.app.ui.main.navmenu.referFriend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.model.UserModel;
import com.app.model.webresponsemodel.ReferResponseModel;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.rest.WebServices;

public class ReferFriendActivity extends AppBaseActivity

{
    TextView tv_refer_message, tv_invite_code,tv_term_and_condition;
    ImageView iv_whatsApp, iv_facebook, iv_mail;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_refer_friend;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        tv_refer_message = findViewById(R.id.tv_refer_message);
        tv_invite_code = findViewById(R.id.tv_invite_code);
        iv_whatsApp = findViewById(R.id.iv_whatsApp);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_mail = findViewById(R.id.iv_mail);
        tv_term_and_condition = findViewById(R.id.tv_term_and_condition);

        tv_invite_code.setOnClickListener(this);
        iv_whatsApp.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_mail.setOnClickListener(this);
        tv_term_and_condition.setOnClickListener(this);

        getReferCodeUrl();
    }

    /**
     * A null user leaves the views unchanged. The referral_text format gets the bonus text first,
     * then the friend bonus text.
     */
    private void setReferCode() {
        if (getUserModel() == null) {
            return;
        }

        tv_invite_code.setText(getUserModel().getRefercode());
        String message = String.format(getResources().getString(R.string.referral_text),getUserModel().getReferalBonusText(),getUserModel().getReferalBonusFriendText());
        tv_refer_message.setText(message);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_whatsApp:
            case R.id.iv_facebook:
            case R.id.iv_mail:
                // All three icons run the same action. The system chooser lets the user pick the
                // target app.
                shareWithFriends(tv_invite_code.getText().toString().trim());
                break;

            case R.id.tv_term_and_condition:
                Bundle bundle = new Bundle();
                // termscon is filled into the FAQ URL template, which is passed under DATA, with
                // the display text under DATA2.
                bundle.putString("DATA", String.format(WebServices.FaqUrl(),"termscon"));
                bundle.putString("DATA2", "Terms & Conditions");
                goToWebViewActivity(bundle);
                break;

            case R.id.tv_invite_code:
                UserModel userModel = getUserModel();
                if (userModel != null) {
                    // The toast appears only when copyToClipboard reports success.
                    if(copyToClipboard(userModel.getRefercode())){
                        showCustomToast("Code Copied.");
                    }
                }
                break;
        }
    }

    /**
     * Fills refer_message with four values in order: app name, domain, the code shown in
     * tv_invite_code, and the friend bonus text. Any exception while building or launching the
     * share is caught, so the screen stays as it was.
     */
    @Override
    public void shareWithFriends(String inviteCode) {
        try {
            if (getUserModel() == null) {
                return;
            }

            String shareAppName = getResources().getString(R.string.app_name) ;
            String message = getResources().getString(R.string.refer_message);
            message = String.format(message, shareAppName, WebServices.GetDomain(), tv_invite_code.getText().toString().trim(),
                    getUserModel().getReferalBonusFriendText() );

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, message);

            startActivity(Intent.createChooser(intent, "Share Via :"));
        } catch (Exception e) {

        }
    }

    private void getReferCodeUrl() {
        getWebRequestHelper().getReferCodeUrl(this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // Dismissed for every response, before the base handling runs.
        dismissProgressBar();
        super.onWebRequestResponse(webRequest);

        switch (webRequest.getWebRequestId()) {
            case WebRequestConstants.ID_REFER_CODE: {
                handleReferCodeResponse(webRequest);
                break;
            }
        }
    }

    private void handleReferCodeResponse(WebRequest webRequest) {

        ReferResponseModel responseModel = webRequest.getResponsePojo(ReferResponseModel.class);
        if(responseModel == null){
            return;
        }

        UserModel userModel = responseModel.getData();
        // Both the response user and a stored user are required, and if either is missing nothing
        // changes.
        if(userModel == null || getUserModel() == null){
            return;
        }

        UserModel loggedInUser = getUserModel();
        loggedInUser.setRefbns(userModel.getRefbns());
        loggedInUser.setRefbnsfrnd(userModel.getRefbnsfrnd());

        // Saving before setReferCode lets the refreshed message pick up the new bonus values
        // through getUserModel.
        getUserPrefs().updateLoggedInUser(loggedInUser);
        setReferCode();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fills the text from stored values straight away, before the referral response comes
        // back.
        setReferCode();

    }
}
