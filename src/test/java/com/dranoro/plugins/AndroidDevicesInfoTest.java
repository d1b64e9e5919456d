/*
 * Robolectric tests of the device-info calls as the activity exposes them. They check the device
 * JSON fields against Build and the display, the shape of the CPU line, the battery percentage
 * from a sticky broadcast, and the network label as the active network changes.
 */
package com.dranoro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidDevicesInfoTest {

    private MainActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so each test begins with a fully launched
        // activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void devicesInfoDescribesThisDevice() throws Exception {
        JSONObject info = new JSONObject(activity.GetDevicesInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getInt("width"));
    }

    @Test
    public void cpuInfoNamesTheCpuAndItsCores() {
        String cpu = activity.GetCpuInfo();
        // Accepts any non-empty name, then a pipe, then exactly the runtime's core count, e.g.
        // "Foo|8".
        assertTrue(cpu, cpu.matches(".+\\|" + Runtime.getRuntime().availableProcessors()));
    }

    @Test
    public void batteryLevelComesFromTheBatteryBroadcast() {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Level 42 of scale 200 must come out as exactly 21 percent, with zero tolerance.
        assertEquals(21f, activity.GetBatteryLevel(), 0f);
    }

    @Test
    public void batteryLevelIsFullWithoutABatteryBroadcast() {
        // No battery broadcast is sent in this test, and a full 100 percent is expected.
        assertEquals(100f, activity.GetBatteryLevel(), 0f);
    }

    @Test
    public void networkStateNamesTheActiveConnection() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", activity.GetNetworkState());
        // Clearing the active network must turn the label to "NONE".
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("NONE", activity.GetNetworkState());
    }
}
