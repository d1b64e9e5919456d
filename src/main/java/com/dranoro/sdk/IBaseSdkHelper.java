/*
 * Defines the contract between the game's activity and one channel's account and billing SDK. The
 * activity is handed over first, then the SDK is initialised and activity lifecycle events are
 * forwarded. Game requests such as sign-in, payment and role data pass through, and results and
 * settings are read back by getters. Support checks answer an int flag rather than a boolean;
 * JoySdkHelper answers 1 or 0.
 */
package com.dranoro.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import com.dranoro.plugins.MainActivity;

import org.json.JSONException;

public interface IBaseSdkHelper {

    void SetActivity(MainActivity activity);
    void InitSdk();
    void InitSDKWithParam(String productCode, String productKey);

    void onStart();
    void onPause();
    void onResume();
    void onNewIntent(Intent intent);
    void onStop();
    void onDestroy();
    void onRestart();
    void onConfigurationChanged(Configuration newConfig);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void SetPrivacyStatus(boolean agreed);
    void login();
    void switchLogin();
    void Pay(String json) throws JSONException;
    void SubmitExtraData(String json, int type) throws JSONException;
    void logout();
    void exit();
    void ShowAccountCenter();

    int GetChannelId();
    int GetEvn();
    String GetSubChannelSubName();
    String GetSDKVersionCode();
    String GetSDKToken();
    int GetUserId();
    String GetSdkUserId();
    String GetUserName();
    String GetSdkExtension();
    int IsSupportSwitchLogin();
    int isSupportExit();
    int isSupportFunc(String funcCode);
}
