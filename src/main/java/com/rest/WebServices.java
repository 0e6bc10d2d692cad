/*
 * Exposes endpoint strings produced in native code rather than in Java: a static initializer loads
 * the "rest" native library, and each static method is a JNI binding that returns a String. The
 * class is final and has only static members, so callers use it as WebServices.Method() with no
 * instance. Java holds none of the values, and each call crosses into the library.
 */
package com.rest;

public final class WebServices {



    static {

        // Runs once, when the class is first initialized, which happens before any native method
        // below can run; without the library loaded, those calls would throw UnsatisfiedLinkError.
        // On Android the name "rest" maps to librest.so. If loading fails here, class
        // initialization fails and later uses of WebServices throw NoClassDefFoundError.
        System.loadLibrary("rest");

    }


    /**
     * Returns whatever String the native side produces, with no caching, validation or null check
     * on the Java side, as with the other methods here.
     */
    public static native String GetDomain();

    public static native String GetListMatchFrontUrl();

    public static native String GetMatchContestPdf();

    public static native String GetMatchContestListFrontUrl();

    public static native String GetGameTypeUrl();

    public static native String GetProfileDetailUrl();

    public static native String GetMyMatchesUrl();

    public static native String GetAllTeamUrl();

    public static native String UserLoginUrl();

    public static native String GetSliderImagesUrl();

    public static native String GetPlayerTypeUrl();

    public static native String GetPlayersUrl();

    public static native String UserRegisterUrl();

    public static native String userVerifyOtp();

    public static native String UserResendForgotPasswordOtpUrl();

    public static native String UserForgotPasswordUrl();

    public static native String UserForgotPasswordVerifyUrl();

    public static native String UserResendOtpUrl();

    public static native String UserChangePasswordUrl();

    public static native String UpdateUserProfileUrl();

    public static native String GetCountryUrl();

    public static native String GetJoinContestUrl();

    public static native String GetTeamPlayersUrl();

    public static native String CreateTeamUrl();

    public static native String GetCmsPagesUrl();

    public static native String FaqUrl();

    public static native String ContestDetailUrl();

    public static native String GetLiveDataUrl();

    public static native String LiveScoreUrl();

    public static native String GetPlayerPointsDetailsUrl();

    public static native String ScoreBoardUrl();

    public static native String GetLiveScoreBoardUrl();

    public static native String GetAppSettingsUrl();

    public static native String WebScoreUrl();

    public static native String GetPlayerDetailsUrl();

    public static native String GetStatsMatch();

    public static native String GetAllSeries();

    public static native String GetDataDetail();

    public static native String GetAutoLineup();


    /**
     * Under standard JNI symbol lookup, the native function name is derived from the package,
     * class and method name, so renaming or moving this class or any method here needs a matching
     * change in the library.
     */
    public static native String UpdateTeamUrl();

    public static native String PlayStoreVersionUrl();

    public static native String WalletAddBalanceUrl();

    public static native String AddBalanceUrl();

    public static native String CashFreeCreateOrder();

    public static native String GetPenCardUrl();


    public static native String GetStatusUrl();




    public static native String SwitchTeamUrl();

    public static native String GetJoinedContestUrl();

    public static native String GetJoinedTeamUrl();

    public static native String SendVerifyEmailUrl();

    public static native String GetContestJoinedTeamsAll();

    public static native String FantasyScoreUrl();

    public static native String UpdatePenCardUrl();

    public static native String GetTransactionUrl();

    public static native String UpdateBankDetailsUrl();

    public static native String GetBankDetailsUrl();

    public static native String WithdrawRequestUrl();

    public static native String GetNotificationUrl();

    public static native String GetSocialloginUrl();

    public static native String GetReferCodeUrl();

    public static native String GetUserBalanceUrl();

    public static native String GetPromoCodeUrl();

    public static native String GetNotificationUpdateUrl();

    public static native String GetRummyAmount();

    public static native String CheckInviteCode();

    public static native String CheckIFSC();

    public static native String PrivateContestBreakUptUrl();

    public static native String SeriesLeaderBoard();

    public static native String GetLeaderBoardCountUrl();

    public static native String CreateOrder();

    public static native String MoneyTransferToRummy();

    public static native String CreatePrivateContestUrl();

}
