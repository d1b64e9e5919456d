/*
 * Collects device facts for the game as strings: a JSON object of maker, model, OS, screen and
 * memory, a "name|cores" CPU line, and a battery percentage. One shared instance is reached
 * through instance(). Init must run first to store a context, because GetDevicesInfo and
 * GetBatteryLevel read it and fail on a null context otherwise. The static GetCpuInfo needs no
 * context.
 */
package com.dranoro.plugins;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidDevicesInfo {

    private static final AndroidDevicesInfo _instance = new AndroidDevicesInfo();
    private Context _context;

    public static AndroidDevicesInfo instance() {
        return _instance;
    }

    public void Init(Context context) {
        // Keeping the application context rather than the caller's means the stored context is not
        // tied to one activity's lifetime.
        _context = context.getApplicationContext();
    }

    // Maker, model, Android release and API level, screen in pixels and dpi, total memory in bytes.
    public String GetDevicesInfo() throws JSONException {
        DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        JSONObject info = new JSONObject();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("release", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("width", metrics.widthPixels);
        info.put("height", metrics.heightPixels);
        info.put("dpi", metrics.densityDpi);
        info.put("memory", memory.totalMem);
        return info.toString();
    }

    // "name|cores". Where /proc/cpuinfo names no CPU (as on many Arm machines), Build.HARDWARE is the name.
    public static String GetCpuInfo() throws IOException {
        String name = Build.HARDWARE;
        // If the file cannot be opened or read, the IOException goes to the caller, and the
        // Build.HARDWARE fallback is not returned.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    // The name is the text after the first colon, trimmed: "model name : Foo CPU"
                    // gives "Foo CPU". A line with no colon gives indexOf -1, so the whole line is
                    // kept. Only the first matching line counts.
                    name = line.substring(line.indexOf(':') + 1).trim();
                    break;
                }
            }
        }
        // For example, "Foo CPU|8" when eight processors are available to the runtime.
        return name + "|" + Runtime.getRuntime().availableProcessors();
    }

    // Percent charge from the sticky battery broadcast; throws when there has been none.
    public float GetBatteryLevel() {
        Intent battery = _context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The level is multiplied by 100 before dividing by the scale: level 42 of scale 200 gives
        // 4200/200 = 21.0. If both extras are missing, -1*100/-1 gives 100.0.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100f
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }
}
