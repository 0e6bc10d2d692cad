/*
 * Runs the app's own screens under Robolectric against a server restarted for every test, logging
 * in through the real login call first. Replies arrive on OkHttp's threads, so await drains the
 * main looper until a condition holds. send collects a call's replies into a list and waits until
 * that list has one. Screens are reached either by building the activity directly or with next,
 * which builds whatever activity the previous screen started. Checks read view text, toasts, the
 * clipboard, started Intents and the stored logged-in user, which stays in preferences across
 * screens and calls.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.model.UserModel;
import com.app.model.webrequestmodel.LoginRequestModel;
import com.app.model.webresponsemodel.ProfileResponseModel;
import com.app.model.webresponsemodel.PromoCodeResponseModel;
import com.app.ui.MyApplication;
import com.app.ui.main.WebViewActivity;
import com.app.ui.main.navmenu.myaccount.AddCashActivity;
import com.app.ui.main.navmenu.profile.ChangePasswordActivity;
import com.app.ui.main.navmenu.profile.EditProfileActivity;
import com.app.ui.main.navmenu.profile.ProfileActivity;
import com.app.ui.main.navmenu.referFriend.ReferFriendActivity;
import com.app.ui.main.navmenu.serieseleaderboard.SeriesLeaderboardActivity;
import com.breleven.R;
import com.obvavo.retrofitwrapper.WebRequest;
import com.valdano.intent.sdk.api.B2BPGRequest;
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The app's screens against the backend stand-in (all tests that reach com.rest.WebServices). */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Replaced inside the leaderboard test after being stopped, so stopServer stops whichever
     * server is current.
     */
    private StubServer server;

    @Before
    public void startServer() throws IOException {
        // Each test begins with a fresh server, with the settings pointing at it.
        server = StubServer.startAndPointSettings();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies come on OkHttp's threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds with a 20 ms sleep, about 5 seconds; the condition is tested before
        // each round, so one that already holds returns at once.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Tested once more so that a timeout fails with an assertion instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs the call with a listener that adds each reply to a list, and returns once at least one
     * reply has arrived; callers use the first.
     */
    static List<WebRequest> send(java.util.function.Consumer<WebRequest.ResponseListener> call) throws InterruptedException {
        List<WebRequest> replies = new ArrayList<>();
        call.accept(replies::add);
        await(() -> !replies.isEmpty());
        return replies;
    }

    /**
     * Reads the user from preferences on every call, so it reflects updates made by screens and by
     * login.
     */
    static UserModel user() {
        return MyApplication.getInstance().getUserPrefs().getLoggedInUser();
    }

    /** Logs in through the login call, as the launcher does, and stores the user. */
    static void login(String username, String password) throws InterruptedException {
        LoginRequestModel model = new LoginRequestModel();
        model.username = username;
        model.password = password;
        // The profile data in the reply is stored as the logged-in user for the rest of the test;
        // a reply under any id other than 1 fails the login.
        WebRequest reply = send(l -> MyApplication.getInstance().getWebRequestHelper().userLogin(model, l)).get(0);
        assertEquals(1, reply.getWebRequestId());
        MyApplication.getInstance().getUserPrefs().updateLoggedInUser(reply.getResponsePojo(ProfileResponseModel.class).getData());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next Intent the screen started, checks that it targets the expected class, and
        // builds that activity from the same Intent so its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void profileShowsTheUserAndEditsIt() throws Exception {
        login("rahul", "secret1");
        UserModel stored = user();
        // Clearing the name-edit flag before the profile opens lets the test see the screen's own
        // refresh set it back to 1.
        stored.setIstnameedit("0");
        MyApplication.getInstance().getUserPrefs().updateLoggedInUser(stored);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        assertEquals("Rahul Sharma", text(profile, R.id.tv_name));
        assertEquals("12 Apr 1995", text(profile, R.id.tv_dob));
        assertEquals("Male", text(profile, R.id.tv_gender));
        assertEquals("Pune", text(profile, R.id.tv_city));
        // The refresh reply lands after the screen shows, so the stored flag changes later.
        await(() -> "1".equals(user().getIstnameedit()));

        profile.findViewById(R.id.iv_edit_profile).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        // The team name can be edited because the stored flag is 1 at this point.
        assertTrue(edit.findViewById(R.id.et_team_name).isEnabled());
        type(edit, R.id.et_name, "Rahul S");
        type(edit, R.id.et_team_name, "RahulKings");
        edit.findViewById(R.id.tv_save).performClick();
        await(edit::isFinishing);
        // Saving a team name stores it and turns the edit flag off.
        assertEquals("RahulKings", user().getTeamname());
        assertEquals("0", user().getIstnameedit());
        // Pausing and resuming makes the profile screen show the values just saved.
        controller.pause().resume();
        assertEquals("Rahul S", text(profile, R.id.tv_name));
        assertEquals("RahulKings", text(profile, R.id.tv_team_name));
        // a profile reply that comes when no user is stored any more leaves it so
        WebRequest reply = send(l -> MyApplication.getInstance().getWebRequestHelper().getProfileDetail(l)).get(0);
        // The reply is fetched first and the stored user removed afterwards, so the handler gets a
        // reply when no user is stored.
        MyApplication.getInstance().getUserPrefs().updateLoggedInUser(null);
        profile.onWebRequestResponse(reply);
        assertNull(user());
    }

    @Test
    public void changePasswordShowsTheServersMessage() throws Exception {
        login("rahul", "secret1");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.tv_change_password).performClick();
        ChangePasswordActivity change = next(profile, ChangePasswordActivity.class);
        type(change, R.id.et_old_password, "wrong");
        type(change, R.id.et_new_password, "newpass");
        change.findViewById(R.id.tv_submit).performClick();
        // The server's message is shown as a toast and the screen stays open for another try.
        await(() -> "Old password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_old_password, "secret1");
        change.findViewById(R.id.tv_submit).performClick();
        await(change::isFinishing);
        assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password shows that the change reached the server.
        login("rahul", "newpass");
    }

    @Test
    public void referFriendShowsCopiesAndSharesTheCode() throws Exception {
        login("rahul", "secret1");
        ReferFriendActivity refer = Robolectric.buildActivity(ReferFriendActivity.class).setup().get();
        // The message fills in only once the referral amounts arrive.
        await(() -> text(refer, R.id.tv_refer_message).contains("\u20B9100"));
        // Two amounts from the server are formatted into referral_text.
        assertEquals(refer.getString(R.string.referral_text, "\u20B9100", "\u20B950"), text(refer, R.id.tv_refer_message));
        assertEquals("RAHUL100", text(refer, R.id.tv_invite_code));

        // Clicking the code copies it to the clipboard and confirms with a toast.
        refer.findViewById(R.id.tv_invite_code).performClick();
        assertEquals("Code Copied.", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) refer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RAHUL100", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        refer.findViewById(R.id.iv_whatsApp).performClick();
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share message holds the app name, the server's base URL with a trailing slash, the
        // code and an amount.
        assertEquals(refer.getString(R.string.refer_message, "BR Eleven", server.baseUrl() + "/", "RAHUL100", "\u20B950"), message);

        refer.findViewById(R.id.tv_term_and_condition).performClick();
        Intent web = shadowOf(refer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Terms open WebViewActivity with the page URL in DATA and its title in DATA2.
        assertEquals(server.baseUrl() + "/page/termscon", web.getStringExtra("DATA"));
        assertEquals("Terms & Conditions", web.getStringExtra("DATA2"));
    }

    @Test
    public void seriesLeaderboardMatchesTheNameAndShowsItsRows() throws Exception {
        login("rahul", "secret1");
        SeriesLeaderboardActivity series = Robolectric.buildActivity(SeriesLeaderboardActivity.class).setup().get();
        android.widget.AutoCompleteTextView name = series.findViewById(R.id.autoCompleteTextView);
        // Series names load after the screen starts; two are offered.
        await(() -> name.getAdapter() != null);
        assertEquals(2, name.getAdapter().getCount());
        RecyclerView rows = series.findViewById(R.id.rcv_series);

        // A blank name is refused before any request.
        type(series, R.id.autoCompleteTextView, " ");
        series.findViewById(R.id.tv_submit).performClick();
        assertEquals("Please enter Series name", ShadowToast.getTextOfLatestToast());
        // A partial name is refused, and a second try gives the same toast.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            type(series, R.id.autoCompleteTextView, "Premier");
            series.findViewById(R.id.tv_submit).performClick();
            assertEquals("Please enter valid Series name", ShadowToast.getTextOfLatestToast());
        }

        // a leaderboard that did not come can be asked for again
        server.stop();
        // A name with different case and a trailing space is accepted; the rows below load for it.
        type(series, R.id.autoCompleteTextView, "premier league 2024 ");
        series.findViewById(R.id.tv_submit).performClick();
        // With the server stopped, the loading dialog closes once the request fails.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        server = StubServer.startAndPointSettings();
        // Login runs again against the new server before the same submit is retried.
        login("rahul", "secret1");
        series.findViewById(R.id.tv_submit).performClick();
        await(() -> rows.getAdapter().getItemCount() == 2);
        // Measuring and laying out the list creates view holders, so the first row can be read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        assertEquals("priya", ((TextView) first.itemView.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("930", ((TextView) first.itemView.findViewById(R.id.tv_point)).getText().toString());
        assertEquals("1", ((TextView) first.itemView.findViewById(R.id.tv_rank)).getText().toString());
        // The row shows the series name as the server stores it, not as typed.
        assertEquals("Premier League 2024", ((TextView) first.itemView.findViewById(R.id.tv_series_name)).getText().toString());
    }

    @Test
    public void repliesComeBackUnderTheirRequestIdWithTheirExtras() throws Exception {
        login("rahul", "secret1");
        // The arguments are amount and code; the reply comes back under request id 50 with the
        // code kept as the DATA extra.
        WebRequest applied = send(l -> MyApplication.getInstance().getWebRequestHelper().getPromoCodeUrl("200", "first50", l)).get(0);
        assertEquals(50, applied.getWebRequestId());
        assertEquals("first50", applied.getExtraData("DATA"));
        PromoCodeResponseModel ok = applied.getResponsePojo(PromoCodeResponseModel.class);
        assertEquals(false, ok.isError());
        assertEquals("Code applied: you get \u20B9100 extra.", ok.getMessage());

        // The same code in capitals with amount 50 comes back as an error.
        WebRequest tooLow = send(l -> MyApplication.getInstance().getWebRequestHelper().getPromoCodeUrl("50", "FIRST50", l)).get(0);
        assertTrue(tooLow.getResponsePojo(PromoCodeResponseModel.class).isError());
        // An unknown code gets the server's message.
        WebRequest unknown = send(l -> MyApplication.getInstance().getWebRequestHelper().getPromoCodeUrl("200", "NOPE", l)).get(0);
        assertEquals("Invalid promo code.", unknown.getResponsePojo(PromoCodeResponseModel.class).getMessage());

        server.stop();
        // With the server down, the listener still gets a reply under the call's request id 69,
        // but its body parses to null.
        WebRequest unreachable = send(l -> MyApplication.getInstance().getWebRequestHelper().getAllSerice(l)).get(0);
        assertEquals(69, unreachable.getWebRequestId());
        assertNull(unreachable.getResponsePojo(PromoCodeResponseModel.class));
    }

    @Test
    public void addCashChecksTheAmountAndCodeAndStartsThePayment() throws Exception {
        login("rahul", "secret1");
        AddCashActivity screen = Robolectric.buildActivity(AddCashActivity.class).setup().get();
        for (int id : new int[] {R.id.tv_100, R.id.tv_200, R.id.tv_500}) screen.findViewById(id).performClick();
        assertEquals("175", text(screen, R.id.tv_add_balance));
        View promoRow = screen.findViewById(R.id.rl_promoCode);
        // The promo link toggles the promo row: shown, hidden, then shown again for the checks
        // below.
        screen.findViewById(R.id.tv_have_promoCode).performClick();
        assertEquals(View.VISIBLE, promoRow.getVisibility());
        screen.findViewById(R.id.tv_have_promoCode).performClick();
        assertEquals(View.GONE, promoRow.getVisibility());
        screen.findViewById(R.id.tv_have_promoCode).performClick();
        // Each case is amount, code and expected toast: an empty amount, an amount over 10000 and
        // an empty code are each refused before any request.
        String[][] applies = {{"", "FIRST50", "Please enter amount."}, {"10001", "FIRST50", "Amount cannot be greater than 10000"},
                {"200", "", "Please enter promocode."}};
        for (String[] apply : applies) {
            type(screen, R.id.tv_add_balance, apply[0]);
            type(screen, R.id.et_promoCode, apply[1]);
            screen.findViewById(R.id.tv_apply).performClick();
            assertEquals(apply[2], ShadowToast.getTextOfLatestToast());
        }
        // The amount 200 from the last case is still in the field, so this apply sends a valid
        // pair.
        type(screen, R.id.et_promoCode, "FIRST50");
        screen.findViewById(R.id.tv_apply).performClick();
        // The server's answer appears in the promo error view, which becomes visible when the
        // reply arrives.
        await(() -> screen.findViewById(R.id.tv_error_promoCode).getVisibility() == View.VISIBLE);
        assertEquals("Code applied: you get \u20B9100 extra.", text(screen, R.id.tv_error_promoCode));
        // Continue accepts only amounts from 20 to 10000: empty, 19 and 10001 are each refused
        // with a toast.
        String[][] continues = {{"", "Please enter amount."}, {"19", "Amount cannot be less than 20"}, {"10001", "Amount cannot be greater than 10000"}};
        for (String[] attempt : continues) {
            type(screen, R.id.tv_add_balance, attempt[0]);
            screen.findViewById(R.id.tv_continue).performClick();
            assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
        }
        type(screen, R.id.tv_add_balance, "200");
        screen.findViewById(R.id.tv_continue).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The payment screen is started for a result with request code 1.
        assertEquals(1, started.requestCode);
        B2BPGRequest request = started.intent.getParcelableExtra("request");
        // The request's data is Base64-encoded JSON, and the applied code is appended to its
        // callback URL as pcode.
        JSONObject payload = new JSONObject(new String(java.util.Base64.getDecoder().decode(request.getData())));
        assertEquals("https://webhook.site/callback-url?pcode=FIRST50", payload.getString("callbackUrl"));
        // the V1 pay call answers a UPI intent; the screen names no UPI app, so the payment ends with that error
        B2bPgActivity payment = Robolectric.buildActivity(B2bPgActivity.class, started.intent).setup().get();
        // The payment screen finishes by itself because the V1 answer names no UPI app.
        await(payment::isFinishing);
        Intent result = shadowOf(payment).getResultIntent();
        assertEquals("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", result.getStringExtra("key_error_code"));
        // Hands the payment result back to the add-cash screen, which logs the result code 0, the
        // value of RESULT_CANCELED.
        shadowOf(screen).receiveResult(started.intent, shadowOf(payment).getResultCode(), result);
        assertTrue(ShadowLog.getLogsForTag("PAPAYACODERS").stream().anyMatch(log -> log.msg.equals("onActivityResult: 0")));
    }
}
