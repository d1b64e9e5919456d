// Stand-in for the voice-chat service's engine, which is not rebuilt here: init only logs.
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        Log.i("GCloudVoice", "init " + activity.getLocalClassName());
        return 0;
    }
}
