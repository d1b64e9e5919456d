/*
 * Hosts a Unity game on Android and gives the game's scripts plain public methods to call: device,
 * network and manifest queries, a login and payment SDK facade, clipboard, notch size, reflective
 * method calls and copying of packaged assets out of the APK. InitSdk runs in onCreate and creates
 * the SDK helper that every lifecycle override and SDK getter forwards to, so none of those may
 * run before onCreate. Results go back to the game through UnitySendMessage, which needs
 * initCallBackGameObject to have set the target first. Asset copying is a small state machine:
 * StartCopy records its paths and a pending flag, waits for storage permission (resumed from
 * onRequestPermissionsResult) and the path gate (opened by SetFinishChangePath), then starts two
 * extraction threads that share fileMap, curCopyNum, threadOkNum and copyError under the lockMap
 * monitor while the game polls GetCopyNum and GetCopyStatus.
 */
package com.dranoro.plugins;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dranoro.sdk.IBaseSdkHelper;
import com.dranoro.sdk.JoySdkHelper;
import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wcl.notchfit.NotchFit;
import com.wcl.notchfit.args.NotchProperty;
import com.wcl.notchfit.args.NotchScreenType;
import com.wcl.notchfit.core.OnNotchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static final int TYPE_SELECT_SERVER = 1;// 点击服务器列表
	public static final int TYPE_CREATE_ROLE = 2;// 创建角色
	public static final int TYPE_ENTER_GAME = 3;// 进入游戏
	public static final int TYPE_LEVEL_UP = 4;// 角色升级
	public static final int TYPE_EXIT_GAME = 5;// 退出游戏

    private AssetManager _assetManager;
	/**
	 * Created in InitSdk during onCreate; every lifecycle override and SDK wrapper dereferences it
	 * without a null check.
	 */
	private IBaseSdkHelper _sdkHelper;
	private static ClipboardManager clipboard;
	private Context _Context;
	private Window window;
    private int width;
    private int height;
    private View main;
	/**
	 * Method and GameObject that UnitySendMessage targets; both stay empty until
	 * initCallBackGameObject is called.
	 */
	private String _callBackName = "";
	private String _gameObjectName = "";
	//注意这两个字段是用于函数调用返回结果的解析的
	private volatile boolean canRun = false;
	private String ret = "";

	//前台状态与权限相关
	private volatile boolean inForeground = true;
	/**
	 * Request codes matched in onRequestPermissionsResult: 10086 is used for the single storage
	 * request and its retry, 10099 for the batch from CheckRequestNeedPermission, and 10087 is
	 * only logged.
	 */
	public final int MY_WRITE_EXTERNAL_STORAGE_CODE = 10086;
	public final int MY_RECORD_AUDIO_CODE = 10087;
	public final int MY_REQUEST_CODE = 10099;
	/**
	 * Counts automatic storage re-requests; the test count++ < 1 is shared by both retry branches
	 * and never reset, so at most one retry happens per activity instance.
	 */
	private int count = 0;
	AlertDialog userDialog = null;
	Boolean userConfirm = false;
	private Thread permissionThread = null;
	/**
	 * Rationale dialog built by showDialogFeature; kept so repeated calls do not stack copies
	 * while it is showing, and dismissed in onDestroy.
	 */
	AlertDialog noticeDeniedDialog = null;

	//资源复制相关
	private String lockMap = "";
	/**
	 * Zip entry names already claimed by a copy thread. Both threads scan the same entries and the
	 * first to insert a name extracts it, so each file is written once per run. Guarded by the
	 * lockMap monitor and replaced with a new map at the start of a run and when GetCopyStatus
	 * reports ok.
	 */
	private Map<String, Boolean> fileMap = new HashMap<String, Boolean>();
	/**
	 * Marks a copy request that may still be waiting on permission or on SetFinishChangePath;
	 * cleared by StartCopy once the threads are launched.
	 */
	private boolean copying = false;
	/**
	 * Source asset directory and destination remembered so a deferred copy request can be replayed
	 * with the same arguments.
	 */
	private String _oldPath = "";
	private String _newPath = "";
	/**
	 * Gate for StartCopy: opened by SetFinishChangePath, or by CheckPermission below API 23; until
	 * then StartCopy only records the request.
	 */
	private boolean _changePathEnd = false;
	/**
	 * Files fully written in the current run, summed over both threads.
	 */
	private int curCopyNum = 0;
	/**
	 * Number of copy threads that have finished, with or without error; GetCopyStatus treats 2 as
	 * done.
	 */
	private int threadOkNum = 0;
	/**
	 * Last error message from a copy thread; the empty string means no error, and any other value
	 * makes both threads stop scanning.
	 */
	private String copyError = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.d("Unity", "MTJMainActivityInit");
		inForeground = true;
        super.onCreate(savedInstanceState);
		_assetManager  = getAssets();
		_Context = this;
        // Device info must be initialised here before any of the GetDevicesInfo, GetBatteryLevel
        // style getters are called from the game.
        AndroidDevicesInfo.instance().Init(_Context);
        main = getWindow().getDecorView();
        window = getWindow();
        setHideVirtualKey(window);
		GCloudVoiceEngine.getInstance().init(this.getApplicationContext(), this);
		// Re-applies the immersive flags whenever the system UI visibility changes, such as after
		// a swipe brings the bars back.
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(window);
            }
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;

		// InitSdk must run inside onCreate because onStart, which the framework calls next,
		// already forwards to _sdkHelper.
		InitSdk();
		InitNotchInfo();
    }

    /**
     * The LAYOUT_* flags let content draw under the system bars so the layout does not shift when
     * they appear; IMMERSIVE_STICKY makes a swipe show the bars only transiently.
     */
    public void setHideVirtualKey(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    //重新获得焦点时再次隐藏导航栏
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            setHideVirtualKey(window);
        }
    }


	/**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // Unlike setHideVirtualKey it sets no LAYOUT_* flags, and it refreshes the cached decor
        // view held in main.
        main = getWindow().getDecorView();
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    ///////////////////////////////////////////////////////////
    //                     Devices In
    ///////////////////////////////////////////////////////////

    public String GetDevicesInfo() {
        // Any exception becomes an empty string so the game never receives a Java exception from
        // this call.
        try {
            return AndroidDevicesInfo.instance().GetDevicesInfo();
        } catch (Exception e) {
            Log.w("Unity", e.toString());
            return "";
        }
    }

    /**
     * Failures come back as the marker string java_err rather than an empty string.
     */
    public String GetCpuInfo() {
        try {
            return AndroidDevicesInfo.GetCpuInfo();
        } catch (Exception e) {
            return "java_err";
        }
    }

    /**
     * Falls back to 100 on any failure, so a caller cannot tell a full battery from an error.
     */
    public float GetBatteryLevel() {
        try {
            return AndroidDevicesInfo.instance().GetBatteryLevel();
        } catch (Exception e) {
            return 100f;
        }
    }

    public String GetNetworkState() {
        return IntenetUtil.GetNetworkState(_Context);
    }

    /**
     * Reads the meta-data of this activity's own manifest entry, not the application's; a key
     * absent from the bundle yields null from Bundle.getString.
     */
    public String GetMetaString(String key) {
        try {
            PackageManager packageManager = this.getPackageManager();
            return packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("Unity", "--------------> NameNotFoundException " + e.toString());
            return "";
        }
    }

    /**
     * A missing key yields 0 from Bundle.getInt, the same value returned when the activity lookup
     * fails.
     */
    public int GetMetaInt(String key) {
        try {
            PackageManager packageManager = this.getPackageManager();
            return packageManager.getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }


	///////////////////////////////////////////////////////////
	//                     生命周期回调
	///////////////////////////////////////////////////////////

    public void InitSdk()
    {
		// The helper receives the activity before its own init; the product code and key from
		// string resources are then passed in a second init step.
		_sdkHelper = new JoySdkHelper();
		_sdkHelper.SetActivity(this);
		_sdkHelper.InitSdk();
        String pc = getString(R.string.product_code);
        String pk = getString(R.string.product_key);
        Log.d("Unity", "--------------> init pc:" + pc + " pk:" + pk);
		_sdkHelper.InitSDKWithParam(pc, pk);
    }
    /**
     * Each lifecycle override below calls super and forwards the event to the SDK helper; onPause
     * and onResume also track foreground state for the copy threads.
     */
    @Override
    public  void  onStart()
    {
        Log.w("ASKJSDK", "onStart");
        super.onStart();
		_sdkHelper.onStart();
    }

    @Override
    public void onPause() {
		Log.w("ASKJSDK", "onPause");
		// Copy threads that have not yet begun extracting wait while this flag is false.
		inForeground = false;
        super.onPause();
		_sdkHelper.onPause();
    }
    @Override
    public void  onResume()
    {
        Log.w("ASKJSDK", "onResume");
		inForeground = true;
        super.onResume();
        _sdkHelper.onResume();
    }
    @Override
    public void onNewIntent(Intent intent) {
        Log.w("ASKJSDK", "onNewIntent");
        super.onNewIntent(intent);
        _sdkHelper.onNewIntent(intent);
    }
    @Override
    public  void  onStop()
    {
        Log.w("ASKJSDK", "onStop");
        super.onStop();
        _sdkHelper.onStop();
    }
    @Override
    public  void onDestroy() {
        Log.w("ASKJSDK", "onDestroy");

		// Dialogs are dismissed before super.onDestroy so no dialog window stays attached to the
		// destroyed activity.
		if(userDialog != null){
			userDialog.dismiss();
		}
		if(noticeDeniedDialog != null){
			noticeDeniedDialog.dismiss();
		}

        super.onDestroy();
        _sdkHelper.onDestroy();
    }

	@Override
	public void onRestart() {
		Log.w("ASKJSDK", "onRestart");
		super.onRestart();
		_sdkHelper.onRestart();
	}

    @Override
    public  void onConfigurationChanged(Configuration newConfig)
    {
        Log.w("ASKJSDK", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        setHideVirtualKey(window);
        _sdkHelper.onConfigurationChanged(newConfig);
    }


    //检查并请求所需的权限
    public boolean CheckRequestNeedPermission() {
        // Privacy consent is reported to the SDK before any check, including below API 23, where
        // the method returns true at once because permissions are granted at install.
        _sdkHelper.SetPrivacyStatus(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // INTERNET and the Wi-Fi and network state permissions are normal permissions granted at
        // install, so on API 23+ only phone state and external storage can end up in the request
        // list.
        String[] permission = {
                "android.permission.INTERNET",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permission.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission[i]);
            }
        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            return true;
        }
        // Example: if only READ_PHONE_STATE is missing, the array holds that single entry, false
        // is returned, and the answer arrives later in onRequestPermissionsResult with code 10099.
        String[] needPermissionArray = new String[mPermissionList.size()];
        for (int i = 0; i < mPermissionList.size(); i++) {
            needPermissionArray[i] = mPermissionList.get(i);
        }
        RequestNeedPermission(needPermissionArray);
        return false;
    }
	/**
	 * Posted to the UI thread so it can be called from another thread; it uses the framework
	 * requestPermissions, which exists only on API 23+, matching the guard in
	 * CheckRequestNeedPermission.
	 */
	public void RequestNeedPermission(final String[] needPermissionArray) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			requestPermissions(needPermissionArray, MY_REQUEST_CODE);
			}
		});
	}

	//请求权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.w("Unity", "onRequestPermissionsResult"+requestCode);
		// The SDK helper sees every result first, whatever the request code.
		_sdkHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case MY_RECORD_AUDIO_CODE:
				Log.w("Unity", "没有语音权限");
				break;
			case MY_WRITE_EXTERNAL_STORAGE_CODE:
				userConfirm = false;
				// Only the first result is checked because this code is used only for
				// single-permission storage requests.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.w("Unity", "成功");
					UnitySendMessage("OnPermissionChange");

					if (permissionThread != null) {
						permissionThread.interrupt();
					}
					if (userDialog != null && userDialog.isShowing()) {
						userDialog.cancel();
						userDialog = null;
					}

					if (copying) {
						// This path copies to the external files directory, while the default
						// branch uses GetCachePath, which may fall back to internal cache;
						// StartCopy re-runs CheckPermission, which now passes.
						_newPath = getApplicationContext().getExternalFilesDir(null).getPath() + "/assets/";
						StartCopy(_oldPath, _newPath);
					}
				} else {
					// On denial one automatic re-request is made, limited by count.
					Log.w("Unity", count + "次===============");
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// Example: on the first denial count is 0, so 0 < 1 retries and count
						// becomes 1; a second denial tests 1 < 1 and stops.
						if (count++ < 1) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE_CODE);
						}
					}
				}
				break;
			case MY_REQUEST_CODE:
			{
				//从java返回给unity 用于获取权限
								StringBuilder builder = new StringBuilder();
								// Example for one granted permission:
								// permission::10099::android.permission.READ_PHONE_STATE::0, since
								// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1.
								builder.append("permission::");
								builder.append(requestCode);
								for (int i = 0; i < permissions.length; i++) {
									builder.append("::");
									builder.append(permissions[i]).append("::").append(grantResults[i]);
								}
								UnitySendMessage(builder.toString());
			}
				// 继续执行下面的通用处理
		    default:
				// Reached for 10099 by fall-through and for any request code not matched above.
				Log.w("Unity", "返回其他的返回码" + requestCode);
				if (grantResults.length > 0) {
					for (int i = 0; i< grantResults.length; i++) {
						Log.w("Unity", "permissions[i]" + permissions[i] + " grantResults["+i+"] " + grantResults[i]);
						// A granted storage entry repeats the 10086 success path. Any entry for
						// another permission triggers the one-time storage re-request while
						// storage is still missing, so a batch without storage can still lead to a
						// storage prompt.
						if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
								UnitySendMessage("OnPermissionChange");

								if (permissionThread != null) {
									permissionThread.interrupt();
								}
								if (userDialog != null && userDialog.isShowing()) {
									userDialog.cancel();
									userDialog = null;
								}

								if (copying) {
									_newPath = GetCachePath() + "/assets/";
									StartCopy(_oldPath, _newPath);
								}
							}
						} else {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
								if (count++ < 1) {
									ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE_CODE);

								}
							}
						}
					}
				}
		}
	}

	///////////////////////////////////////////////////////////
	//                     SDK功能
	///////////////////////////////////////////////////////////

	//登录
    public void login() {
    	_sdkHelper.login();
    }
    //切换账号需要的接口
    public void switchLogin() {
    	_sdkHelper.switchLogin();
    }

    //充值
    public void Pay(String json) throws JSONException{
    	// The JSON string is passed to the helper unparsed; any JSONException comes from the
    	// helper.
    	_sdkHelper.Pay(json);
    }

    //提交角色信息
    public void SubmitExtraData(String userInfo, int type) throws JSONException
    {
    	_sdkHelper.SubmitExtraData(userInfo, type);
    }

    //注销
    public void logout() {
    	_sdkHelper.logout();
    }

    //退出游戏
    public void exit() {
    	_sdkHelper.exit();
    }

    //获取渠道id
    public int GetChannelId() {
    	return _sdkHelper.GetChannelId();
    }
    /**
     * Returns the same value as GetChannelId.
     */
    public int name() {
    	return _sdkHelper.GetChannelId();
    }

    ///////////////////////////////////////////////////////////
    //                     GameCallback
    ///////////////////////////////////////////////////////////

    public void initCallBackGameObject(String gameObjectName, String CallBackName) {
    	// Must be called before UnitySendMessage is used; names the GameObject and the method that
    	// receive messages from Java.
    	_gameObjectName = gameObjectName;
    	_callBackName = CallBackName;
    }

    public String GetSDKVersionCode() {
    	return _sdkHelper.GetSDKVersionCode();
    }

    public String GetSDKToken() {
    	return _sdkHelper.GetSDKToken();
    }

    public int GetUserId() {
    	return _sdkHelper.GetUserId();
    }

    public String GetSdkUserId() {
        return _sdkHelper.GetSdkUserId();
    }
    public String GetUserName() {
        return _sdkHelper.GetUserName();
    }

    public int IsSupportSwitchLogin() {
        return _sdkHelper.IsSupportSwitchLogin();
    }

    public void UnitySendMessage(String msg) {
        // An empty callback name is only logged; the send still goes ahead with the current names.
        if (_callBackName.isEmpty()) {
        	Log.d("Unity", "无法在未初始化的时候调用");
        }
        UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, msg);
    }

	public String GetSdkExtension() {
		return _sdkHelper.GetSdkExtension();
	}

	public int GetSubChannelID()
	{
		String id = getString(R.string.sub_channel_id);
		// The resource is parsed as a decimal integer; a non-numeric value throws
		// NumberFormatException to the caller.
		int subChannelID = Integer.parseInt(id);
		Log.d("Unity", "GetSubChannelID: " + subChannelID);
		return subChannelID;
	}

	// 获取子渠道名
	public String GetSubChannelSubName(){
		return _sdkHelper.GetSubChannelSubName();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK helper gets the result before the base activity does.
		_sdkHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
		}

    /**
     * 是否支持退出界面
     */
    public int isSupportExit(){
        return _sdkHelper.isSupportExit();
    }


    public int isSupportFunc(String funcCode){
        return _sdkHelper.isSupportFunc(funcCode);
    }

	public void ShowAccountCenter() {
		_sdkHelper.ShowAccountCenter();
	}

	///////////////////////////////////////////////////////////
	//                     java c# Pipe
	///////////////////////////////////////////////////////////
    private byte[] _Readtextbytes(InputStream fis)
    {
        // Reads the stream to its end in 1 KB chunks and closes it; an IOException is swallowed
        // and whatever was read before it is returned, possibly an empty array.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;

        try {
            while ((len = fis.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            fis.close();
        } catch (IOException e) {
        }
        return outStream.toByteArray();
    }

    public byte[] LoadAB(String path) {
        InputStream assetFile = null;
        try
        {
            // Path is relative to the APK's assets folder; null is returned when it cannot be
            // opened, otherwise the whole file contents.
            assetFile = _assetManager.open(path);
        }
        catch (IOException e)
        {
            Log.v("unity", e.getMessage());
            return null;
        }

        return _Readtextbytes(assetFile);
    }

	//创建复制文件的线程
	private  Thread GetCopyThread(final String dirStr, final String outDirStr) {
		 // Each thread runs a full unZip over the same source; the work is split only through
		 // fileMap, and each thread, failed or not, adds one to threadOkNum at the end so
		 // GetCopyStatus can tell when both are done.
		 Thread filethread = new Thread() {
			 @Override
			 public void run() {
				 Log.w("wdx unity", "StartCopy start");
				 try {
					 // While the activity is in the background (inForeground is cleared in onPause), the
					 // thread polls once a second before starting.
					 while (!inForeground) {
						 Log.w("unity", "StartCopy start+++++++++++++" + inForeground);
						 sleep(1000);
					 }
					 Log.w("wdx unity", "StartCopy start2222222222222");
					 // The source prefix is assets plus dirStr, matched against zip entry names in
					 // the APK; for example dirStr Data gives the prefix assets/Data.
					 unZip(_Context, "assets" + File.separator + dirStr, outDirStr, true);
					 Log.w("wdx unity", "StartCopy ok");
				 } catch (Exception e) {
					 e.printStackTrace();
                     // A later error from the other thread overwrites an earlier message.
                     synchronized (lockMap){
                         copyError = e.getMessage();
                     }
					 Log.w("wdx unity", "StartCopy error ");
				 }
                 // Outside the try, so a thread counts as finished whether it completed or threw.
                 synchronized (lockMap){
                     threadOkNum += 1;
                 }

			 }
		 };
		 filethread.setPriority(Thread.MAX_PRIORITY);
		 return filethread;
	}

	//检查文件权限
	private boolean CheckPermission() {
		// Returns true only when copying may proceed now. On API 23+ with storage granted it also
		// resets the destination to GetCachePath plus /assets/ and notifies the game; otherwise it
		// shows the rationale dialog if the user denied before, or requests directly, and the
		// answer resumes the copy through onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				_newPath = GetCachePath() + "/assets/";
				UnitySendMessage("OnPermissionChange");
				Log.w("Unity", "CheckPromission2");
				return true;
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Log.w("Unity", "CheckPromission3");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showDialogFeature();
						}
					});
				} else {
					Log.w("Unity", "CheckPromission4");
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_WRITE_EXTERNAL_STORAGE_CODE);
				}
				return false;
			}
		} else {
			// Below API 23 permission was granted at install, and the path gate is opened here so
			// StartCopy proceeds without waiting for SetFinishChangePath.
			_changePathEnd = true;
			return true;
		}
	}

	private void showDialogFeature(){
		// A new dialog is built only when none is showing; it cannot be cancelled, and its only
		// button re-requests storage with the storage request code.
		if  (noticeDeniedDialog == null || (!noticeDeniedDialog.isShowing())){
			noticeDeniedDialog = new AlertDialog.Builder(MainActivity.this)
					.setTitle("请求权限")
					.setMessage("游戏中需要用到存储权限,请允许存储权限使用。")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_WRITE_EXTERNAL_STORAGE_CODE);
						}
					})
					.setCancelable(false)
					.create();
			noticeDeniedDialog.show();
			}
		}

	//开始复制文件
	public void StartCopy(String dirStr, String outDirStr) {
		Log.w("Unity", "StartCopy"+dirStr+ "============:===============" + outDirStr);
		Log.w("Unity",GetCachePath());
		Log.w("Unity", getApplicationContext().getExternalFilesDir(null).getPath());
		// Paths and the pending flag are stored before any check so a request blocked on
		// permission or the path gate can be replayed later with the same arguments.
		_oldPath = dirStr;
		_newPath =  outDirStr;
		copying = true;

		if (!CheckPermission()){
			return;
		}
		// On API 23+ the copy waits here until SetFinishChangePath has been called; that call
		// replays the stored request.
		if (!_changePathEnd) {
			return;
		}

		Log.w("wdx unity", _oldPath +"====================" + _newPath);
		Log.w("wdx unity", "StartCopy ");
        // A new map per run so files claimed in an earlier run are extracted again.
        synchronized (lockMap){
            fileMap = new HashMap<String, Boolean>();
        }

        threadOkNum = 0;
		curCopyNum = 0;
        copyError = "";
		File file = new File(outDirStr);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Two threads are started on the same work; they race over the shared entry list and
		// fileMap decides which one writes each file.
		Thread filethread = GetCopyThread(dirStr, outDirStr);
		filethread.start();
        filethread = GetCopyThread(dirStr, outDirStr);
        filethread.start();
		// Cleared only after launch, so later permission results or SetFinishChangePath calls do
		// not start the run again.
		copying = false;
	}

	//获取拷贝数量
	public int GetCopyNum(){
        // Count of files fully written so far, summed over both threads; read under the same lock
        // the threads update it with.
        synchronized (lockMap) {
            return curCopyNum;
        }
	}

	//路径切换完成，若有等待中的复制则开始复制
	public void SetFinishChangePath() {
		// Opens the gate once; later calls do nothing, and a pending request is started
		// immediately.
		if (!_changePathEnd) {
			_changePathEnd = true;
			if (copying) {
				StartCopy(_oldPath, _newPath);
			}
		}
	}
	//获取复制是否成功
	public String GetCopyStatus(){
        // Returns the empty string while threads are running, the error message if one failed,
        // otherwise ok, which also drops the claimed-name map. Example: threadOkNum 1 gives the
        // empty string; 2 with no error gives ok.
        synchronized (lockMap) {
            if (threadOkNum >= 2) { //两个线程运行结束
                if (copyError != ""){ //出现异常
                    return copyError;
				}
                fileMap = new HashMap<String, Boolean>();
				return "ok";
			}
			return "";
        }
	}
	/**
	 * Scans every entry of the installed APK and extracts those whose name begins with assetsPath
	 * into saveDirStr, dropping that prefix; for example with prefix assets/Data, entry
	 * assets/Data/sub/a.bin lands at sub/a.bin below saveDirStr.
	 */
	public void unZip(Context context, String assetsPath, final String saveDirStr, boolean overwrite)throws IOException {
		ApplicationInfo ai = context.getApplicationInfo();
		String sourceDir = ai.sourceDir;
		// Falls back to publicSourceDir if sourceDir is not set.
		if (sourceDir == null || sourceDir == "") {
			sourceDir = ai.publicSourceDir;
		}
		File file = new File(sourceDir);
		ZipFile zipfile = new ZipFile(file);
		final String saveDir = saveDirStr + File.separator;
		// One 1 MB buffer per call, reused for every entry, so each thread has its own.
		byte[] buffer = new byte[1024 * 1024];
		final int sourcePathLength = assetsPath.length();
		try{
			Enumeration<? extends ZipEntry> enu = zipfile.entries();
			while (enu.hasMoreElements()) {
				ZipEntry ze = enu.nextElement();
				String szName = ze.getName();
				// 仅解压目标
				if (ze.isDirectory() || szName.length() < sourcePathLength
						|| !szName.substring(0, sourcePathLength).equals(assetsPath)) {
					// Skipped entries still check copyError, so an error in the other thread ends
					// this scan early.
					synchronized (lockMap) {
						if (copyError != ""){
							break;
						}
					}
					continue;
				}
                // The name is claimed under the lock; if the other thread already claimed it, this
                // thread skips the entry.
                synchronized (lockMap) {
					if (fileMap.containsKey(szName)) {
						continue;
					}
					fileMap.put(szName, true);
				}
				InputStream input = zipfile.getInputStream(ze);
				// 去除解压目录前缀路径
				String destFileName = saveDir + szName.substring(sourcePathLength);
				FileOutputStream out = null;
				//提取到指定目录
				try {
					File saveFile = new File(destFileName);
					// overwrite is true from GetCopyThread, so missing parent folders are created
					// here before the file is opened.
					if (overwrite || !saveFile.exists() ) {
						final File parentFile = saveFile.getParentFile();
						if (!parentFile.exists()) {
							parentFile.mkdirs();
						}
						// 若有重复，则覆盖
						saveFile.createNewFile();
					}
					out = new FileOutputStream(saveFile);
					int len = 0;
					while ((len = input.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					input.close();
					input = null;
					out.flush();
					out.close();
                    // Counted only after the file is flushed and closed, so GetCopyNum never
                    // includes a partially written file.
                    synchronized (lockMap) {
                        curCopyNum++;
                    }
					Log.w("Unity", "數量" + curCopyNum);
				} finally {
					//保证在解压异常情况下，确保资源的释放
					if (out != null) {
						out.close();
					}
					if (input!= null) {
						input.close();
					}
				}
                // After each file, stop if either thread has recorded an error.
                synchronized (lockMap) {
					if (copyError != ""){
						break;
					}
				}
			}//end of while
		} finally {
			//保证在解压异常情况下，确保资源的释放
			zipfile.close();
		}
	}



	// 新建指定类的实例并调用其方法，参数以字符串传入
	public String callStringMethod(final String className, final String methodName,
		final String json) {

		Log.i("ASKJPlugins", "callStringMethod:" + className);
		Log.i("ASKJPlugins", "callStringMethod:" + methodName);
		Log.i("ASKJPlugins", "callStringMethod:" + json);
		// Cleared before posting so the loop below waits for this call's result rather than an
		// earlier one.
		canRun = false;

		// The reflective call runs on the UI thread; if callStringMethod is itself called on the
		// UI thread, runOnUiThread runs the Runnable inline and the loop exits at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ret = doCallStringMethod(className, methodName, json);
				canRun = true;
				Log.i("ASKJPlugins", "callStringMethod canRun:" + canRun);

			}
		});

		// Busy-waits, logging on every pass, until the UI thread has run the call and set canRun.
		while(!canRun) {

			Log.i("ASKJPlugins", "callStringMethod canRun2:" + canRun);
		}

		Log.i("ASKJPlugins", "callStringMethod:" + ret);
		return ret;
	}

	/**
	 * Creates an instance of className through its public no-argument constructor and calls the
	 * public methodName on it, passing json as the only argument unless json is empty. The
	 * returned JSON text has exist false if the class, method or call fails, true on success, and
	 * result holds the return value for non-void methods. Example: a method returning ok gives
	 * {"exist":"true","result":"ok"}; a null return leaves result out.
	 */
	public String doCallStringMethod(final String className, final String methodName,
		final String json) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("exist", "false");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 得到类对象
		Class<?> objectClass = null;
		try {
			objectClass = Class.forName(className);
			try {
				// 得到方法
				Method method = null;

				// 调用方法
				Object result = null;

				// An empty json selects the no-argument overload; otherwise one String parameter
				// is required, and any other signature raises NoSuchMethodException.
				if (json.equals("")) {
					method = objectClass.getMethod(methodName);
					result = method
						.invoke(objectClass.newInstance());
				}
				else {
					method = objectClass.getMethod(methodName, String.class);
					result = method
						.invoke(objectClass.newInstance(), json);
				}
				
				// For a void method the canonical name of the return type is the string void.
				String returnType = method.getReturnType().getCanonicalName();

				Log.i("ASKJPlugins", "doCallStringMethod1:" + result);

				if (returnType.equals("void")) {
					try {
						obj.put("exist", "true");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						obj.put("exist", "true");
						obj.put("result", result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			Log.i("ASKJPlugins", "doCallStringMethod2:");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Log.i("ASKJPlugins", "doCallStringMethod3:" + obj);
		
		return obj.toString();
	}

	public void CopyTextToClipboard(String text) throws Exception {
		// Prepares a Looper on the calling thread if it has none before the clipboard service is
		// obtained.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}

		clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		// Places the text on the clipboard as plain text with the label data.
		ClipData clip = ClipData.newPlainText("data", text);
		clipboard.setPrimaryClip(clip);
	}


	/**
	 * Finds the nested class of packageName.R whose part after the $ equals className, such as
	 * string for R$string, and reads the static int field name from it; returns 0 if the class,
	 * nested class or field is not found.
	 */
	public static int getResourseIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
			Class[] classes = Class.forName(packageName + ".R").getClasses();

			Class desireClass = null;

			for (int i = 0; i < classes.length; ++i) {
				if (classes[i].getName().split("\\$")[1].equals(className)) {
					desireClass = classes[i];
					break;
				}
			}
			if(desireClass != null)
				id = desireClass.getField(name).getInt(desireClass);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

	public int GetEvn(){
		return _sdkHelper.GetEvn();
	}

	public String GetCachePath(){
		String cachePath = "";
		// Uses the app's external files directory when external storage is mounted or not
		// removable, otherwise the internal cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			|| !Environment.isExternalStorageRemovable()) {
			cachePath = getExternalFilesDir(null).getPath();
		} else {
			cachePath = getCacheDir().getPath();
		}
		return cachePath;
	}

	/**
	 * Format enabled|width|height; keeps false|0|0 until the notch callback reports an enabled
	 * notch, so an early caller sees the default.
	 */
	private String notchInfoStr = "false|0|0";
	public String GetNotchInfoStr(){
		return notchInfoStr;
	}

	private void InitNotchInfo(){
		// The callback may arrive after onCreate returns; only an enabled notch replaces the
		// default, so for example a notch 300 wide and 80 high gives true|300|80.
		NotchFit.fit(this, NotchScreenType.FULL_SCREEN, new OnNotchCallBack() {

			/**
			 * @param notchProperty com.wcl.notchfit.args中的对象
			 */
			@Override
			public void onNotchReady(NotchProperty notchProperty) {
				if (notchProperty.isNotchEnable()) {
					notchInfoStr = notchProperty.isNotchEnable() + "|" + notchProperty.getNotchWidth() + "|" + notchProperty.getNotchHeight();
					Log.i("Unity", "InitNotchInfo:" + notchInfoStr);
				}
			}
		});

}
}
