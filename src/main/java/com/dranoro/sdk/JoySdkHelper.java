/*
 * Each activity lifecycle call is passed on to JoySdk.onEvent under its own name, with its
 * arguments. InitSdk only reports "onCreate"; the product code and key go in through
 * InitSDKWithParam. SetActivity must come before any call that uses the activity, since init,
 * replies, meta-data reads and exit all go through it. The signed-in account is the one piece of
 * shared state: sign-in callbacks store it, logout clears it, and the getters read it.
 */
package com.dranoro.sdk;

import android.content.Intent;
import android.content.res.Configuration;

import com.dranoro.plugins.MainActivity;
import com.joy.sdk.JoySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapts IBaseSdkHelper onto the "Joy" channel SDK. Results go back to the game through
 * MainActivity.UnitySendMessage as "call::result::…".
 */
public class JoySdkHelper implements IBaseSdkHelper {

    private MainActivity _activity;
    private JoySdk.Account _account;

    @Override
    public void SetActivity(MainActivity activity) {
        _activity = activity;
    }

    @Override
    public void InitSdk() {
        JoySdk.onEvent("onCreate");
    }

    @Override
    public void InitSDKWithParam(String productCode, String productKey) {
        JoySdk.init(_activity, productCode, productKey);
    }

    @Override
    public void onStart() {
        JoySdk.onEvent("onStart");
    }

    @Override
    public void onPause() {
        JoySdk.onEvent("onPause");
    }

    @Override
    public void onResume() {
        JoySdk.onEvent("onResume");
    }

    @Override
    public void onNewIntent(Intent intent) {
        JoySdk.onEvent("onNewIntent", intent);
    }

    @Override
    public void onStop() {
        JoySdk.onEvent("onStop");
    }

    @Override
    public void onDestroy() {
        JoySdk.onEvent("onDestroy");
    }

    @Override
    public void onRestart() {
        JoySdk.onEvent("onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JoySdk.onEvent("onConfigurationChanged", newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JoySdk.onEvent("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JoySdk.onEvent("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }

    @Override
    public void SetPrivacyStatus(boolean agreed) {
        JoySdk.setPrivacyAgreed(agreed);
    }

    @Override
    public void login() {
        signIn("login");
    }

    @Override
    public void switchLogin() {
        // Logging out first means the account is replaced, not added. The reply is tagged
        // "switchLogin" so the game can tell it from a first login.
        JoySdk.logout();
        signIn("switchLogin");
    }

    private void signIn(final String call) {
        JoySdk.login(new JoySdk.Callback<JoySdk.Account>() {
            @Override
            public void onResult(JoySdk.Account account) {
                _account = account;
                // The reply names the call that began it, e.g. "login::success::joy1::<token>".
                // The account is stored before the reply, so getters called while handling the
                // reply already see it.
                _activity.UnitySendMessage(call + "::success::" + account.sdkUserId + "::" + account.token);
            }
        });
    }

    @Override
    public void logout() {
        JoySdk.logout();
        // The account is dropped and success is reported right after JoySdk.logout returns. From
        // then on the getters return "" and 0.
        _account = null;
        _activity.UnitySendMessage("logout::success");
    }

    @Override
    public void Pay(String json) throws JSONException {
        JSONObject order = new JSONObject(json);
        // getString and getInt throw JSONException on a missing key or a wrong type, and malformed
        // JSON throws in the constructor, so nothing reaches JoySdk.pay. orderId is kept final for
        // the callback's reply, e.g. "pay::fail::o-1".
        final String orderId = order.getString("orderId");
        JoySdk.pay(orderId, order.getString("productId"), order.getInt("amount"), new JoySdk.Callback<Boolean>() {
            @Override
            public void onResult(Boolean paid) {
                _activity.UnitySendMessage("pay::" + (paid ? "success" : "fail") + "::" + orderId);
            }
        });
    }

    @Override
    public void SubmitExtraData(String json, int type) throws JSONException {
        JSONObject role = new JSONObject(json);
        // The role fields come from the JSON, and type is passed through unchanged. A missing
        // field throws before submitRole is called.
        JoySdk.submitRole(role.getString("roleId"), role.getString("roleName"), role.getInt("roleLevel"),
                role.getString("serverId"), type);
    }

    @Override
    public void exit() {
        JoySdk.exit(new Runnable() {
            @Override
            public void run() {
                // The reply is sent before finish is called.
                _activity.UnitySendMessage("exit::success");
                _activity.finish();
            }
        });
    }

    @Override
    public void ShowAccountCenter() {
        JoySdk.showAccountCenter(_activity);
    }

    // The channel settings are the activity's <meta-data> in the manifest.
    @Override
    public int GetChannelId() {
        return _activity.GetMetaInt("channel_id");
    }

    @Override
    public int GetEvn() {
        return _activity.GetMetaInt("evn");
    }

    @Override
    public String GetSubChannelSubName() {
        return _activity.GetMetaString("sub_channel_name");
    }

    @Override
    public String GetSDKVersionCode() {
        return JoySdk.VERSION;
    }

    // Signed out, the account values are "" and 0.
    @Override
    public String GetSDKToken() {
        return _account == null ? "" : _account.token;
    }

    @Override
    public int GetUserId() {
        return _account == null ? 0 : _account.userId;
    }

    @Override
    public String GetSdkUserId() {
        return _account == null ? "" : _account.sdkUserId;
    }

    @Override
    public String GetUserName() {
        return _account == null ? "" : _account.userName;
    }

    @Override
    public String GetSdkExtension() {
        return _account == null ? "" : _account.extension;
    }

    @Override
    public int IsSupportSwitchLogin() {
        return isSupportFunc("switchLogin");
    }

    @Override
    public int isSupportExit() {
        return isSupportFunc("exit");
    }

    @Override
    public int isSupportFunc(String funcCode) {
        // JoySdk.isSupported decides. Here "exit", "switchLogin" and "accountCenter" give 1, and
        // anything else, such as "share", gives 0.
        return JoySdk.isSupported(funcCode) ? 1 : 0;
    }
}
