/*
 * Stand-in for the native library "rest" that com/rest/WebServices.java loads (see README.md).
 * Each native method answers a URL of the backend stand-in (stubs/server): the base URL comes from
 * the system property "breleven.api.url" or, when it is not set, the environment variable
 * BRELEVEN_API_URL; the path is this stand-in's own ("/api/" and the method's name).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring url(JNIEnv *env, const char *path) {
    char buf[1024];
    const char *base = NULL;
    jstring prop = NULL;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    prop = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "breleven.api.url"));
    if (prop != NULL) base = (*env)->GetStringUTFChars(env, prop, NULL);
    snprintf(buf, sizeof buf, "%s%s", base ? base : (getenv("BRELEVEN_API_URL") ? getenv("BRELEVEN_API_URL") : ""), path);
    if (prop != NULL) (*env)->ReleaseStringUTFChars(env, prop, base);
    return (*env)->NewStringUTF(env, buf);
}

#define URL(name, path) \
    JNIEXPORT jstring JNICALL Java_com_rest_WebServices_##name(JNIEnv *env, jclass cls) { return url(env, path); }

URL(GetDomain, "/")
URL(FaqUrl, "/page/%s")
URL(GetListMatchFrontUrl, "/api/GetListMatchFrontUrl")
URL(GetMatchContestPdf, "/api/GetMatchContestPdf")
URL(GetMatchContestListFrontUrl, "/api/GetMatchContestListFrontUrl")
URL(GetGameTypeUrl, "/api/GetGameTypeUrl")
URL(GetProfileDetailUrl, "/api/GetProfileDetailUrl")
URL(GetMyMatchesUrl, "/api/GetMyMatchesUrl")
URL(GetAllTeamUrl, "/api/GetAllTeamUrl")
URL(UserLoginUrl, "/api/UserLoginUrl")
URL(GetSliderImagesUrl, "/api/GetSliderImagesUrl")
URL(GetPlayerTypeUrl, "/api/GetPlayerTypeUrl")
URL(GetPlayersUrl, "/api/GetPlayersUrl")
URL(UserRegisterUrl, "/api/UserRegisterUrl")
URL(userVerifyOtp, "/api/userVerifyOtp")
URL(UserResendForgotPasswordOtpUrl, "/api/UserResendForgotPasswordOtpUrl")
URL(UserForgotPasswordUrl, "/api/UserForgotPasswordUrl")
URL(UserForgotPasswordVerifyUrl, "/api/UserForgotPasswordVerifyUrl")
URL(UserResendOtpUrl, "/api/UserResendOtpUrl")
URL(UserChangePasswordUrl, "/api/UserChangePasswordUrl")
URL(UpdateUserProfileUrl, "/api/UpdateUserProfileUrl")
URL(GetCountryUrl, "/api/GetCountryUrl")
URL(GetJoinContestUrl, "/api/GetJoinContestUrl")
URL(GetTeamPlayersUrl, "/api/GetTeamPlayersUrl")
URL(CreateTeamUrl, "/api/CreateTeamUrl")
URL(GetCmsPagesUrl, "/api/GetCmsPagesUrl")
URL(ContestDetailUrl, "/api/ContestDetailUrl")
URL(GetLiveDataUrl, "/api/GetLiveDataUrl")
URL(LiveScoreUrl, "/api/LiveScoreUrl")
URL(GetPlayerPointsDetailsUrl, "/api/GetPlayerPointsDetailsUrl")
URL(ScoreBoardUrl, "/api/ScoreBoardUrl")
URL(GetLiveScoreBoardUrl, "/api/GetLiveScoreBoardUrl")
URL(GetAppSettingsUrl, "/api/GetAppSettingsUrl")
URL(WebScoreUrl, "/api/WebScoreUrl")
URL(GetPlayerDetailsUrl, "/api/GetPlayerDetailsUrl")
URL(GetStatsMatch, "/api/GetStatsMatch")
URL(GetAllSeries, "/api/GetAllSeries")
URL(GetDataDetail, "/api/GetDataDetail")
URL(GetAutoLineup, "/api/GetAutoLineup")
URL(UpdateTeamUrl, "/api/UpdateTeamUrl")
URL(PlayStoreVersionUrl, "/api/PlayStoreVersionUrl")
URL(WalletAddBalanceUrl, "/api/WalletAddBalanceUrl")
URL(AddBalanceUrl, "/api/AddBalanceUrl")
URL(CashFreeCreateOrder, "/api/CashFreeCreateOrder")
URL(GetPenCardUrl, "/api/GetPenCardUrl")
URL(GetStatusUrl, "/api/GetStatusUrl")
URL(SwitchTeamUrl, "/api/SwitchTeamUrl")
URL(GetJoinedContestUrl, "/api/GetJoinedContestUrl")
URL(GetJoinedTeamUrl, "/api/GetJoinedTeamUrl")
URL(SendVerifyEmailUrl, "/api/SendVerifyEmailUrl")
URL(GetContestJoinedTeamsAll, "/api/GetContestJoinedTeamsAll")
URL(FantasyScoreUrl, "/api/FantasyScoreUrl")
URL(UpdatePenCardUrl, "/api/UpdatePenCardUrl")
URL(GetTransactionUrl, "/api/GetTransactionUrl")
URL(UpdateBankDetailsUrl, "/api/UpdateBankDetailsUrl")
URL(GetBankDetailsUrl, "/api/GetBankDetailsUrl")
URL(WithdrawRequestUrl, "/api/WithdrawRequestUrl")
URL(GetNotificationUrl, "/api/GetNotificationUrl")
URL(GetSocialloginUrl, "/api/GetSocialloginUrl")
URL(GetReferCodeUrl, "/api/GetReferCodeUrl")
URL(GetUserBalanceUrl, "/api/GetUserBalanceUrl")
URL(GetPromoCodeUrl, "/api/GetPromoCodeUrl")
URL(GetNotificationUpdateUrl, "/api/GetNotificationUpdateUrl")
URL(GetRummyAmount, "/api/GetRummyAmount")
URL(CheckInviteCode, "/api/CheckInviteCode")
URL(CheckIFSC, "/api/CheckIFSC")
URL(PrivateContestBreakUptUrl, "/api/PrivateContestBreakUptUrl")
URL(SeriesLeaderBoard, "/api/SeriesLeaderBoard")
URL(GetLeaderBoardCountUrl, "/api/GetLeaderBoardCountUrl")
URL(CreateOrder, "/api/CreateOrder")
URL(MoneyTransferToRummy, "/api/MoneyTransferToRummy")
URL(CreatePrivateContestUrl, "/api/CreatePrivateContestUrl")
