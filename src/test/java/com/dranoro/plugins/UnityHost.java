package com.dranoro.plugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays the host's part. Launches MainActivity through its lifecycle as Android does,
 * then makes the calls in the system property "calls" as Unity's C# does, by method name:
 * mvn -q test -Dtest=UnityHost -Dcalls="initCallBackGameObject SdkObject OnSdkMessage; login; GetUserName"
 * Calls are separated by ';', arguments by spaces. Each return value, or what the call threw, is printed.
 * A permission request that a call makes is allowed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Method method = find(words[0], words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(method.getParameterTypes()[i], words[i + 1]);
            }
            try {
                Object result = method.invoke(activity, args);
                System.out.println(call.trim() + " -> " + (result instanceof byte[] ? new String((byte[]) result) : result));
            } catch (InvocationTargetException e) {
                System.out.println(call.trim() + " threw " + e.getCause());
            }
            shadowOf(Looper.getMainLooper()).idle();
            answerPermissionRequest(activity);
        }
    }

    // Plays the user who allows what the app asks for, and Android handing the answer back.
    private PermissionsRequest answered;

    private void answerPermissionRequest(MainActivity activity) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    private static Method find(String name, int argCount) throws NoSuchMethodException {
        for (Class<?> type = MainActivity.class; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == argCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name + " with " + argCount + " arguments");
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) {
            return Integer.parseInt(word);
        } else if (type == float.class) {
            return Float.parseFloat(word);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(word);
        }
        return word;
    }
}
