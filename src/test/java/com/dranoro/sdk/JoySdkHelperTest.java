/*
 * Robolectric tests of the channel SDK calls as the game makes them on the activity, reaching
 * JoySdkHelper and JoySdk. Replies to Unity and JoySdk logs are checked with the logged and
 * toUnity helpers from MainActivityTest.
 */
package com.dranoro.sdk;

import static com.dranoro.plugins.MainActivityTest.logged;
import static com.dranoro.plugins.MainActivityTest.toUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dranoro.plugins.MainActivity;
import com.joy.sdk.JoySdk;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoySdkHelperTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initCallBackGameObject("SdkObject", "OnSdkMessage");
    }

    @Test
    public void loginKeepsTheAccountAndLogoutClearsIt() {
        // JoySdk.login answers at once with a new account whose id rises with each login. Its
        // sdkUserId is "joy" plus the id, its name is "Player" plus the id, and its token is a
        // random UUID.
        activity.login();
        String token = activity.GetSDKToken();
        assertTrue(toUnity("login::success::" + activity.GetSdkUserId() + "::" + token));
        assertEquals("joy" + activity.GetUserId(), activity.GetSdkUserId());
        assertEquals("Player" + activity.GetUserId(), activity.GetUserName());
        assertTrue(activity.GetSdkExtension().endsWith(activity.GetSdkUserId()));

        assertEquals(1, activity.IsSupportSwitchLogin());
        activity.switchLogin();
        // switchLogin signs in again with a fresh account, so the token changes.
        assertNotEquals(token, activity.GetSDKToken());
        assertTrue(toUnity("switchLogin::success::" + activity.GetSdkUserId() + "::" + activity.GetSDKToken()));
        activity.ShowAccountCenter();
        assertTrue(logged("JoySdk", "account center"));

        activity.logout();
        assertTrue(toUnity("logout::success"));
        assertEquals("", activity.GetSDKToken());
        assertEquals(0, activity.GetUserId());
        assertEquals("", activity.GetUserName());
    }

    @Test
    public void payHandsTheOrderToBillingAndTellsUnity() throws JSONException {
        // Payment answers unpaid by default, so the first order fails. setPaid is reset in finally
        // because the flag is static and would carry into other tests.
        activity.Pay("{\"orderId\":\"o-1\",\"productId\":\"gems_60\",\"amount\":600}");
        assertTrue(logged("JoySdk", "pay o-1 gems_60 600"));
        assertTrue(toUnity("pay::fail::o-1"));
        JoySdk.setPaid(true);
        try {
            activity.Pay("{\"orderId\":\"o-2\",\"productId\":\"gems_60\",\"amount\":600}");
        } finally {
            JoySdk.setPaid(false);
        }
        assertTrue(toUnity("pay::success::o-2"));
        // Malformed JSON throws before anything reaches the SDK.
        assertThrows(JSONException.class, () -> activity.Pay("{orderId"));
    }

    @Test
    public void roleDataAndTypeReachTheSdk() throws JSONException {
        activity.SubmitExtraData("{\"roleId\":\"r9\",\"roleName\":\"Hero\",\"roleLevel\":12,\"serverId\":\"s2\"}",
                MainActivity.TYPE_LEVEL_UP);
        // JoySdk logs the type first, so TYPE_LEVEL_UP appears as 4.
        assertTrue(logged("JoySdk", "role 4 r9 Hero 12 s2"));
    }

    @Test
    public void exitRunsTheSdksExitAndEndsTheActivity() {
        assertEquals(1, activity.isSupportExit());
        // JoySdk.exit runs its callback at once, so the reply and finish both happen within this
        // call.
        activity.exit();
        assertTrue(logged("JoySdk", "exit"));
        assertTrue(toUnity("exit::success"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelValuesComeFromTheConfigurationAndTheSdk() {
        assertEquals(7, activity.GetChannelId());
        assertEquals(7, activity.name());
        assertEquals(1, activity.GetEvn());
        assertEquals("official", activity.GetSubChannelSubName());
        assertEquals(1, activity.GetSubChannelID());
        assertEquals(JoySdk.VERSION, activity.GetSDKVersionCode());
        // "share" is not among the functions JoySdk supports, so the flag is 0.
        assertEquals(0, activity.isSupportFunc("share"));
    }
}
