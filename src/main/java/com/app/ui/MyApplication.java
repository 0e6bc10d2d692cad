package com.app.ui;

import android.app.Application;

import com.app.appbase.UserPrefs;
import com.app.model.MatchModel;
import com.app.model.webresponsemodel.PlayerTypeResponseModel;
import com.rest.WebRequestHelper;
import com.utilities.DeviceScreenUtil;

/**
 * The application: the stored user, the web request helper, and what the screens of one match
 * share (the selected match, its player-type limits and the server's time).
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private UserPrefs userPrefs;
    private final WebRequestHelper webRequestHelper = new WebRequestHelper();
    private MatchModel selectedMatch;
    private PlayerTypeResponseModel.DataBean playerTypeModels;
    private long serverdate = System.currentTimeMillis();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        userPrefs = new UserPrefs(this);
        DeviceScreenUtil.init(this);
    }

    public UserPrefs getUserPrefs() {
        return userPrefs;
    }

    public WebRequestHelper getWebRequestHelper() {
        return webRequestHelper;
    }

    public MatchModel getSelectedMatch() {
        return selectedMatch;
    }

    public void setSelectedMatch(MatchModel selectedMatch) {
        this.selectedMatch = selectedMatch;
    }

    public PlayerTypeResponseModel.DataBean getPlayerTypeModels() {
        return playerTypeModels;
    }

    public void setPlayerTypeModels(PlayerTypeResponseModel.DataBean playerTypeModels) {
        this.playerTypeModels = playerTypeModels;
    }

    /** The server's time in milliseconds (the device's until a reply sets it). */
    public long getServerdate() {
        return serverdate;
    }

    public void setServerdate(long serverdate) {
        this.serverdate = serverdate;
    }
}
