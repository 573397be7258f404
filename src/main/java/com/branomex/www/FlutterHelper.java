/*
 * Bridges the native side and Dart over one MethodChannel. init keeps the activity and installs a
 * handler that dispatches each incoming call by method name to CommonUtil, CommonValue, payment,
 * sharing, push, update and picture helpers. Only then does it start the Dart entrypoint.
 * sendMessage and flutterLog go the other way, invoking Dart methods on the same channel, so they
 * need init to have run first. The state is static and shared: the last activity, the channel and
 * the result of the most recent call.
 */
package com.branomex.www;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.branomex.www.picChooser.InfiPicChooser;
import com.branomex.www.push.PushHelper;
import com.branomex.www.share.ShareInfo;
import com.branomex.www.share.ShareOperation;
import com.branomex.www.update.Version;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class FlutterHelper {
    /**
     * Set by init and read by several branches; a later init replaces it.
     */
    public static Activity activityPer;
    /**
     * Overwritten on each incoming call, so it holds the result of the latest call only.
     */
    static MethodChannel.Result myResult;

    private static MethodChannel channel;
    private static final String CHANNEL = "briretix_inner_module";

    private static final String SHARETO = "shareToThirdPlatform";
    private static final String INITUMENG = "initUMeng";
    private static final String FLUTTERREADY = "onReady";
    private static final String CHECK_Live_PERMISSION = "android_LiveAuthorization";
    private static final String CHECK_CAMERA_PERMIT = "android_CameraAuthorization";
    private static final String CHECK_AUDIO_PERMISSION = "android_AudioAuthorization";
    private static final String CHECK_STORAGE = "android_StorageAuthorization";
    private static final String CHECK_AUDIO = "android_checkAudio";
    private static final String CHECK_CAMERA = "android_checkCamera";
    private static final String NATIVETOKEN = "nativeToken";
    private static final String NATIVEHOST = "nativeHost";
    private static final String GETPERMISSIONS = "getPermissions";
    private static final String PIC_CHOOSE = "choosePic";
    private static final String CHECKUPDATE = "checkUpdate";
    private static final String SHOWPROGRESS = "showProgress";

    public final static String TAG = FlutterHelper.class.getSimpleName();

    public static void init(FlutterEngine flutterEngine, Activity activity) {
        activityPer = activity;
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        //注册通道监听
        channel.setMethodCallHandler((call, myResult) -> {
            FlutterHelper.myResult = myResult;
            String method = call.method;
            // A null or empty method name is logged and ignored.
            if (TextUtils.isEmpty(method)) {
                Log.e("方法", "空");
                return;
            } else if (NATIVETOKEN.equals(method)) {//接受token
                // Stored globally so later native requests use the token Dart supplied.
                CommonValue.TOKEN = call.argument("token");
                Log.e("方法", "token");
            } else if (GETPERMISSIONS.equals(method)) {//请求权限
                // Requests permissions only if checkPermission reports that some are missing.
                if (CommonUtil.checkPermission(activityPer)) {
                    CommonUtil.requestPermission(activityPer);
                }
            } else if ("IAPBuy".equals(method)) {//购买
                String orderId = call.argument("orderId");
                int payType = call.argument("payType");
                Log.e("方法", orderId + "   " + payType);
                // The order id is saved before the install check, so it changes even when payment
                // does not start.
                CommonValue.ORDERID = orderId;
                // A false result has already shown a toast, so nothing more is done here.
                boolean isInstalled = CommonUtil.isInstalled(payType, activity);
                if (isInstalled) {
                    PayMethod.pay(payType, CommonValue.ORDERID, activityPer);

                }
            } else if (SHOWPROGRESS.equals(method)) {//进度条
                boolean show = call.argument("show");
                Log.e("方法", "进度条  " + show);
                ShowHide.show(activity, show);
            } else if (CHECKUPDATE.equals(method)) {//检查更新
                boolean force = call.argument("force");
                Version.getVersion(activity, force);
            } else if (NATIVEHOST.equals(method)) {//设置host
                String host = call.argument("host");
                // The host from Dart should end with a separator, because setEnv appends the path
                // directly.
                CommonValue.setEnv(host);
            } else if (SHARETO.equals(method)) {    //分享到第三方平台
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int type = call.argument("type");
                        String title = call.argument("title");
                        String shareDesc = call.argument("shareDesc");
                        String shareUrl = call.argument("shareUrl");
                        String imageByteBase64 = call.argument("imageByteBase64");
                        // The app logo resource is passed along with the Base64 image data from
                        // Dart.
                        ShareInfo shareInfo = new ShareInfo(type, title, shareDesc, shareUrl, R.mipmap.logo);
                        shareInfo.setImageData(imageByteBase64);
                        ShareOperation.share(shareInfo, activity);
                    }
                });
            } else if (INITUMENG.equals(method)) {        //初始化友盟
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UMConfigure.setLogEnabled(false);
                        // preInit runs before init, and both run on the UI thread.
                        PushHelper.preInit(activity);
                        PushHelper.init(activity);
                    }
                });
            } else if (FLUTTERREADY.equals(method)) {        //Flutter是否启动完成
                Log.d(TAG, "FLUTTERREADY");
                // The device token is read from preferences because App may have received it
                // before this channel existed, when sendMessage dropped it.
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(activity.getApplication());
                String deviceToken = preferenceHelper.getDeviceToken();
                String sOperateCode = MainActivity.sOperateCode;
                //发送给Flutter消息
                final HashMap<String, Object> token = new HashMap<>();
                token.put("deviceToken", deviceToken);

                final HashMap<String, Object> inviteCodes = new HashMap<>();
                // The code is read now; a code set later was sent by MainActivity.parseUri itself.
                inviteCodes.put("actionCode", sOperateCode);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler(Looper.getMainLooper());
                        sendMessage("updateDeviceToken", token);
                        // Sent 300 ms after the token, and only if that code is set.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(sOperateCode)) {
                                    sendMessage("inviteAction", inviteCodes);
                                }
                            }
                        }, 300);
                    }
                });


            } else if (PIC_CHOOSE.equals(method)) {//照片选择（头像）
                // This call's result is handed to the chooser instead of being answered here.
                InfiPicChooser picChooser = new InfiPicChooser(activity, myResult);
                picChooser.picImage();

            } else if (CHECK_AUDIO_PERMISSION.equals(method)) {//检查麦克风权限
                CommonUtil.checkAudioPermission(activity,myResult);
            } else if (CHECK_Live_PERMISSION.equals(method)) {//检查直播权限,摄像头&&麦克风
                CommonUtil.checkLivePermission(activity,myResult);
            } else if (CHECK_AUDIO.equals(method)) {//检查麦克风
                CommonUtil.checkAudio(activity,myResult);
            } else if (CHECK_CAMERA.equals(method)) {//检查摄像头
                CommonUtil.checkCamera(activity,myResult);
            } else if (CHECK_STORAGE.equals(method)) {//检查读写权限
                CommonUtil.checkStoragePermission(activity,myResult);
            } else if (CHECK_CAMERA_PERMIT.equals(method)) {//检查摄像头权限
                CommonUtil.checkCameraPermission(activity,myResult);
            }
        });

        // Started after the handler is installed, so the calls Dart makes on startup find it.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );
    }


    public static void sendMessage(String methodName, HashMap<String, Object> message) {
        // Before init the channel is null, and the message is dropped rather than queued.
        if (channel != null) {
            Log.e("发送数据给Flutter", message.toString());
            channel.invokeMethod(methodName, message);
        }
    }


    //发送日志给Flutter
    public static void flutterLog(String method) {
        Handler handler = new Handler(Looper.getMainLooper());
        HashMap<String, Object> map = new HashMap<>();
        map.put("info", method);
        // Posted to the main looper because Flutter channel calls must run on the main thread,
        // which makes this callable from any thread.
        handler.post(() -> {
            channel.invokeMethod("nativeLogInfo", method);
        });
    }
}
