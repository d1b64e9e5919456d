// Stand-in for the "Joy" channel's sign-in and billing SDK, an outside service that is not rebuilt
// here. Sign-in hands back a test account with a fresh token; payment always answers unpaid, unless
// a test's own call to setPaid says otherwise; the rest log what they are handed and answer plainly.
package com.joy.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class JoySdk {

    public static final String VERSION = "1.0.0";
    private static final String TAG = "JoySdk";
    private static int lastUserId = 0;
    private static boolean paid = false;

    public interface Callback<T> {
        void onResult(T result);
    }

    public static class Account {
        public final int userId;
        public final String sdkUserId;
        public final String userName;
        public final String token;
        public final String extension;

        Account(int userId) {
            this.userId = userId;
            sdkUserId = "joy" + userId;
            userName = "Player" + userId;
            token = UUID.randomUUID().toString();
            extension = "channel=joy&uid=" + sdkUserId;
        }
    }

    /** For tests only: what the next payments answer. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void init(Activity activity, String productCode, String productKey) {
        Log.i(TAG, "init " + productCode + " " + productKey);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        Log.i(TAG, "privacy " + agreed);
    }

    public static void login(Callback<Account> callback) {
        callback.onResult(new Account(++lastUserId));
    }

    public static void logout() {
        Log.i(TAG, "logout");
    }

    public static void pay(String orderId, String productId, int amount, Callback<Boolean> callback) {
        Log.i(TAG, "pay " + orderId + " " + productId + " " + amount);
        callback.onResult(paid);
    }

    public static void submitRole(String roleId, String roleName, int roleLevel, String serverId, int type) {
        Log.i(TAG, "role " + type + " " + roleId + " " + roleName + " " + roleLevel + " " + serverId);
    }

    public static void exit(Runnable onExit) {
        Log.i(TAG, "exit");
        onExit.run();
    }

    public static boolean isSupported(String function) {
        return Arrays.asList("exit", "switchLogin", "accountCenter").contains(function);
    }

    public static void showAccountCenter(Activity activity) {
        Log.i(TAG, "account center");
    }

    public static void onEvent(String event, Object... args) {
        Log.i(TAG, event + Arrays.deepToString(args));
    }
}
