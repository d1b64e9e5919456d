/*
 * Robolectric tests of the activity that the Unity game calls. They cover launch setup, lifecycle
 * forwarding to JoySdk, manifest meta-data, permission requests, asset reading and copying,
 * reflective calls, the clipboard, resource lookup, the cache path and notch info. Each test
 * starts from a freshly launched activity whose callback target is SdkObject.OnSdkMessage.
 * Messages meant for Unity are checked through the "Unity" log tag, and permission answers are
 * delivered by hand through answer().
 */
package com.dranoro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Environment;
import android.view.DisplayCutout;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The full immersive flag set the activity is expected to show after launch, after regaining
     * focus and after a configuration change.
     */
    static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.initCallBackGameObject("SdkObject", "OnSdkMessage");
    }

    public static boolean logged(String tag, String message) {
        // True if any message logged under the tag during this test equals the text exactly.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    public static boolean toUnity(String message) {
        return logged("Unity", "UnitySendMessage SdkObject.OnSdkMessage " + message);
    }

    // The system's answer to a permission request, as Android gives it: the request is over first.
    private void answer(int requestCode, String[] permissions, int... results) {
        // The pending-request flag matters: while it is true, a new request is cancelled at once
        // instead of being made.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Test
    public void startInitialisesDeviceInfoBarsVoiceAndSdk() {
        assertEquals(IMMERSIVE, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(activity.GetDevicesInfo().startsWith("{"));
        assertTrue(logged("GCloudVoice", "init MainActivity"));
        // JoySdk logs "init <code> <key>", so this shows that launch passed both string resources
        // to the SDK.
        assertTrue(logged("JoySdk", "init " + activity.getString(R.string.product_code) + " "
                + activity.getString(R.string.product_key)));
    }

    @Test
    public void lifecycleEventsReachTheSdkAndBarsAreHiddenAgain() {
        View decor = activity.getWindow().getDecorView();
        // Drives the activity through pause, stop, restart, start, resume and a new intent, so
        // each forwarded event gets logged.
        controller.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onActivityResult(1, 2, null);
        // Clearing the flags first proves that regaining focus sets them again, rather than the
        // flags being left over from launch.
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
        // hideBottomUIMenu applies only three flags, leaving out the layout flags of the full set.
        activity.hideBottomUIMenu();
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        controller.pause().stop().destroy();
        for (String event : new String[] {"onStart", "onPause", "onResume", "onNewIntent", "onStop", "onRestart",
                "onConfigurationChanged", "onActivityResult", "onDestroy"}) {
            // JoySdk.onEvent logs the event name followed by Arrays.deepToString of its arguments,
            // e.g. "onStart[]", hence the match on the name plus "[".
            assertTrue(event, ShadowLog.getLogsForTag("JoySdk").stream().anyMatch(item -> item.msg.startsWith(event + "[")));
        }
    }

    @Test
    public void metaDataComesFromTheManifest() {
        assertEquals("official", activity.GetMetaString("sub_channel_name"));
        assertEquals(7, activity.GetMetaInt("channel_id"));
        // A key the manifest lacks gives null rather than an empty string.
        assertNull(activity.GetMetaString("absent"));
    }

    @Test
    public void missingPermissionsAreRequestedAndTheResultReachesUnity() {
        // With none of the five permissions granted, the check answers false and requests them all
        // under MY_REQUEST_CODE.
        assertFalse(activity.CheckRequestNeedPermission());
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(activity.MY_REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(5, requested.length);
        // The answers are 0 for granted and -1 for denied. Each permission is paired with its
        // result in request order, so the fourth, READ_PHONE_STATE, must show as "::-1" in the
        // reply.
        answer(activity.MY_REQUEST_CODE, requested, 0, 0, 0, -1, 0);
        assertTrue(toUnity("permission::10099::android.permission.INTERNET::0::android.permission.ACCESS_WIFI_STATE::0"
                + "::android.permission.ACCESS_NETWORK_STATE::0::android.permission.READ_PHONE_STATE::-1"
                + "::android.permission.WRITE_EXTERNAL_STORAGE::0"));
        shadowOf(activity.getApplication()).grantPermissions(requested);
        assertTrue(activity.CheckRequestNeedPermission());
    }

    @Test
    public void aStorageRequestWhileAnotherIsPendingIsCancelledOnce() {
        // The general request is left unanswered, so the storage request below arrives while it is
        // still pending.
        activity.CheckRequestNeedPermission();
        // Android cancels the storage request at once; it is asked again only once, not without end.
        activity.StartCopy("data", activity.GetCachePath() + "/assets/");
        // The copy must not have run, so the status stays empty.
        assertEquals("", activity.GetCopyStatus());
    }

    @Test
    public void unitySendMessageGoesToTheNamedObjectAndMethod() {
        activity.UnitySendMessage("hello");
        assertTrue(toUnity("hello"));
    }

    // An APK of the test's own whose entries hold their own names.
    private File apkWith(String... entries) throws IOException {
        // Each entry's bytes are its own name, so reading any entry back shows which one was read.
        File apk = new File(activity.getCacheDir(), "test.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.getBytes());
            }
        }
        return apk;
    }

    @Test
    public void loadABReadsAnAssetsBytesAndAnswersNullForAMissingOne() throws IOException {
        activity.getAssets().addAssetPath(apkWith("assets/bundles/ui.ab").getPath());
        // LoadAB takes a path inside the assets folder; the bytes it returns here are the full
        // entry name.
        assertEquals("assets/bundles/ui.ab", new String(activity.LoadAB("bundles/ui.ab")));
        assertNull(activity.LoadAB("bundles/missing.ab"));
    }

    @Test
    public void copyWaitsForStorageAndPathChangeThenExtractsTheDirectory() throws Exception {
        // Pointing sourceDir at the test APK makes the copy read from it. Only entries under
        // assets/data should be copied, so assets/other.txt is there to be left out.
        activity.getApplicationInfo().sourceDir = apkWith("assets/data/a.txt", "assets/data/sub/b.txt", "assets/other.txt").getPath();
        String target = activity.GetCachePath() + "/assets/";
        activity.StartCopy("data", target);
        assertEquals(activity.MY_WRITE_EXTERNAL_STORAGE_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        answer(activity.MY_WRITE_EXTERNAL_STORAGE_CODE, new String[] {WRITE}, PackageManager.PERMISSION_GRANTED);
        // After the grant and a pause for background work, the test expects Unity to have heard
        // "OnPermissionChange" but no finished copy yet, since the copy also waits for
        // SetFinishChangePath.
        Thread.sleep(200);
        assertEquals("", activity.GetCopyStatus());
        assertTrue(toUnity("OnPermissionChange"));

        activity.SetFinishChangePath();
        // Polls every 100 ms for up to 100 rounds, about 10 seconds, until the status is no longer
        // empty.
        for (int i = 0; i < 100 && activity.GetCopyStatus().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("ok", activity.GetCopyStatus());
        // Two files are expected, a.txt and sub/b.txt, with the subfolder kept under the target
        // path.
        assertEquals(2, activity.GetCopyNum());
        assertEquals("assets/data/sub/b.txt", new String(Files.readAllBytes(new File(target, "sub/b.txt").toPath())));
        assertFalse(new File(target, "other.txt").exists());
    }

    @Test
    public void afterADenialTheRationaleDialogRepeatsTheStorageRequest() {
        // With a rationale due, the activity is expected to show a dialog instead of requesting,
        // so no request is recorded yet.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        activity.StartCopy("data", activity.GetCachePath() + "/assets/");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted, after which the storage
        // request is recorded.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.MY_WRITE_EXTERNAL_STORAGE_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void callStringMethodAnswersInJson() {
        // The answer is JSON whose "exist" is the string "true" or "false". "result" appears only
        // when the method returns a value, so the void ArrayList.clear gives none, and an unknown
        // class gives "false".
        assertEquals("{\"exist\":\"true\",\"result\":\"abc\"}", activity.callStringMethod("java.lang.StringBuilder", "append", "abc"));
        assertEquals("{\"exist\":\"true\"}", activity.callStringMethod("java.util.ArrayList", "clear", ""));
        assertEquals("{\"exist\":\"false\"}", activity.callStringMethod("com.example.Missing", "run", ""));
    }

    @Test
    public void textBecomesThePrimaryClip() throws Exception {
        activity.CopyTextToClipboard("invite-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resourceIdComesFromR() {
        assertEquals(R.string.product_code, MainActivity.getResourseIdByName("com.dranoro.plugins", "string", "product_code"));
        // A name with no matching resource gives 0.
        assertEquals(0, MainActivity.getResourseIdByName("com.dranoro.plugins", "string", "absent"));
    }

    @Test
    public void cachePathIsExternalFilesDirOrCacheDir() {
        assertEquals(activity.getExternalFilesDir(null).getPath(), activity.GetCachePath());
        // Marking external storage removed and removable should make the path fall back to the
        // internal cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertEquals(activity.getCacheDir().getPath(), activity.GetCachePath());
    }

    @Test
    public void notchInfoComesFromTheDisplayCutout() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        // A new activity is built after the cutout is set. The one from launch(), built before,
        // still reports no notch.
        MainActivity notched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("true|120|80", notched.GetNotchInfoStr());
        assertEquals("false|0|0", activity.GetNotchInfoStr());
    }
}
