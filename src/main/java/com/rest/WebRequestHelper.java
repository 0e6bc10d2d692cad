/*
 * Every backend call goes through the private request method, which serialises the body with one
 * shared Gson and attaches the token. Each public method only picks the request id, the
 * WebServices URL and the body. That body is a request model, a small JsonObject built by param,
 * or nothing. WebRequest.send posts it and hands the reply to the listener on the main thread,
 * where screens tell replies apart by getWebRequestId.
 */
package com.rest;

import com.app.appbase.AppBaseRequestModel;
import com.app.model.UserModel;
import com.app.model.webrequestmodel.DataOrderRequestModel;
import com.app.model.webrequestmodel.DepositAmountRequestModel;
import com.app.model.webrequestmodel.JoinContestRequestModel;
import com.app.model.webrequestmodel.LoginRequestModel;
import com.app.model.webrequestmodel.UpdatePasswordRequestModel;
import com.app.model.webrequestmodel.UpdateProfileRequestModel;
import com.app.ui.MyApplication;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.obvavo.retrofitwrapper.WebRequest;

import java.io.File;

/**
 * The app's calls to its backend: each sends its request model (or parameters) as JSON to its
 * WebServices URL, with the logged-in user's token in the "token" header, and answers the listener
 * with the request id of WebRequestConstants that the screens switch on.
 */
public class WebRequestHelper implements WebRequestConstants {

    /** Files (pictures) are not part of the JSON body. */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        // Only fields whose declared type is exactly File are matched; a field declared as a
        // subclass of File is still serialised.
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == File.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is skipped as a whole; the field rule above is the only exclusion.
            return false;
        }
    }).create();

    private WebRequest request(int id, String url, Object body) {
        // A null body becomes an empty JSON object, so calls without parameters POST {} rather
        // than the text null.
        WebRequest webRequest = new WebRequest(id, url, GSON.toJson(body == null ? new JsonObject() : body));
        // The token is read when each request is built, so a request made with no logged-in user
        // carries no token header. WebRequest.addHeader also drops a null token.
        UserModel user = MyApplication.getInstance().getUserPrefs().getLoggedInUser();
        if (user != null) webRequest.addHeader("token", user.getToken());
        return webRequest;
    }

    public void userLogin(LoginRequestModel model, WebRequest.ResponseListener listener) {
        request(ID_USER_LOGIN, WebServices.UserLoginUrl(), model).send(listener);
    }

    public void getProfileDetail(WebRequest.ResponseListener listener) {
        // Sends only the empty body and the token header.
        request(ID_GET_USER_PROFILE, WebServices.GetProfileDetailUrl(), null).send(listener);
    }

    public void updateProfile(UpdateProfileRequestModel model, WebRequest.ResponseListener listener) {
        request(ID_UPDATE_PROFILE, WebServices.UpdateUserProfileUrl(), model).send(listener);
    }

    public void changePassword(UpdatePasswordRequestModel model, WebRequest.ResponseListener listener) {
        request(ID_UPDATE_PASSWORD, WebServices.UserChangePasswordUrl(), model).send(listener);
    }

    public void getReferCodeUrl(WebRequest.ResponseListener listener) {
        request(ID_REFER_CODE, WebServices.GetReferCodeUrl(), null).send(listener);
    }

    /** The code is handed back under "DATA", for the screen to keep once the server accepts it. */
    public void getPromoCodeUrl(String amount, String promoCode, WebRequest.ResponseListener listener) {
        DepositAmountRequestModel model = new DepositAmountRequestModel();
        model.amount = amount;
        model.pcode = promoCode;
        WebRequest webRequest = request(ID_PROMO_CODE, WebServices.GetPromoCodeUrl(), model);
        // The extra never goes to the server: send posts only the URL, headers and body, so the
        // code rides on the WebRequest object until the reply is handed back.
        webRequest.addExtra(DATA, promoCode);
        webRequest.send(listener);
    }

    public void getDataDetail(DataOrderRequestModel model, WebRequest.ResponseListener listener) {
        request(ID_DATA_DETAIL, WebServices.GetDataDetail(), model).send(listener);
    }

    public void getAllSerice(WebRequest.ResponseListener listener) {
        request(ID_ALL_SERIES, WebServices.GetAllSeries(), null).send(listener);
    }

    public void seriesLeaderBoard(String seriesId, WebRequest.ResponseListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty(GAME_TYPE_ID, seriesId);
        request(ID_SERIES_LEADERBOARD, WebServices.SeriesLeaderBoard(), body).send(listener);
    }

    public void getPlayerTypes(String matchId, WebRequest.ResponseListener listener) {
        // getPlayerTypes, getPlayers, getMatchContests and getJoinedContests all send the same
        // one-key body keyed by MATCH_ID and differ only in id and URL.
        request(ID_PLAYER_TYPE, WebServices.GetPlayerTypeUrl(), param(MATCH_ID, matchId)).send(listener);
    }

    public void getPlayers(String matchId, WebRequest.ResponseListener listener) {
        request(ID_PLAYERS, WebServices.GetPlayersUrl(), param(MATCH_ID, matchId)).send(listener);
    }

    public void getTeamPlayers(String teamId, WebRequest.ResponseListener listener) {
        // Keyed by TEAMID instead of MATCH_ID.
        request(ID_TEAM_PLAYERS, WebServices.GetTeamPlayersUrl(), param(TEAMID, teamId)).send(listener);
    }

    /** The upcoming matches of all sports. */
    public void getMatchList(WebRequest.ResponseListener listener) {
        request(ID_MATCH_FRONT, WebServices.GetListMatchFrontUrl(), null).send(listener);
    }

    public void getMatchContests(String matchId, WebRequest.ResponseListener listener) {
        request(ID_MATCH_CONTEST_FRONT, WebServices.GetMatchContestListFrontUrl(), param(MATCH_ID, matchId)).send(listener);
    }

    public void getJoinedContests(String matchId, WebRequest.ResponseListener listener) {
        request(ID_JOINED_CONTEST, WebServices.GetJoinedContestUrl(), param(MATCH_ID, matchId)).send(listener);
    }

    /** The user's teams for the match, each marked "joined" when it is in the contest. */
    public void getAllTeam(String matchId, String contestId, WebRequest.ResponseListener listener) {
        // Starts from the one-key match body and adds the contest id to the same flat object.
        JsonObject body = param(MATCH_ID, matchId);
        body.addProperty(POOL_CONTEST_ID, contestId);
        request(ID_ALL_TEAM, WebServices.GetAllTeamUrl(), body).send(listener);
    }

    public void joinContest(JoinContestRequestModel model, WebRequest.ResponseListener listener) {
        request(ID_JOIN_CONTEST, WebServices.GetJoinContestUrl(), model).send(listener);
    }

    /**
     * Builds a one-key body; callers that need more keys add them to the returned object, as
     * getAllTeam does.
     */
    private static JsonObject param(String key, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        return body;
    }
}
