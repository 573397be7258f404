/*
 * Static helpers used mostly by the Flutter channel handler: permission checks, a tablet test,
 * checks for installed payment apps and status-bar window setup. Each permission check answers a
 * MethodChannel.Result with true at once when every needed permission is granted. Otherwise most
 * of them call a request method, which asks for the permissions under its own request code and
 * sends nothing on the result. checkAudio and checkCamera only report the state and never prompt.
 */
package com.branomex.www;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.branomex.www.orderdemo.ToastUtil;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

/**
 * 通用的判断和操作
 */

public class CommonUtil {
    private final static String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final static String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final static String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    private final static String CAMERA = Manifest.permission.CAMERA;
    /**
     * Request codes come back with the user's answer in the activity's permission callback, which
     * lets it tell which request finished; each value here differs, for example 0x10 is 16 and
     * 0x11 is 17.
     */
    public static final int PERMISSION_STORAGE_CODE = 0x10;
    public static final int PERMISSION_AUDIO_CODE = 0x0;
    public static final int PERMISSION_Live_CODE = 0x1;
    public static final int PERMISSION_CAMERA_CODE = 0x2;
    public static final int PERMISSION_REQUEST_CODE = 0x11;
    /**
     * 判断当前的设备是否是Pad
     */
    public static boolean isPad(Context context) {
        // True if the resource flag marks the build as a pad or the screen size class is LARGE or
        // above. The mask keeps only the size bits, so XLARGE also passes while NORMAL and SMALL
        // do not.
        return context.getResources().getBoolean(R.bool.briretix_pad)
                || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void checkAudioPermission(Activity activity, MethodChannel.Result result){
        // When the grant is missing only the prompt is shown; result is answered here only in the
        // granted case.
        if(ContextCompat.checkSelfPermission(activity,RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity,new String[]{RECORD_AUDIO},PERMISSION_AUDIO_CODE);
        }else {
            result.success(true);
        }
    }

    public static void checkLivePermission(Activity activity, MethodChannel.Result result){
        // Camera and microphone must both be granted; if either is missing, both are requested
        // together.
        if(ContextCompat.checkSelfPermission(activity,CAMERA)==PackageManager.PERMISSION_GRANTED&&
            ContextCompat.checkSelfPermission(activity,RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED){
            result.success(true);
        }else {
            requestLivePermission(activity);
        }
    }
    public static void checkStoragePermission(Activity activity, MethodChannel.Result result){
        // Both the read and the write storage grants are needed to answer true.
        if(ContextCompat.checkSelfPermission(activity,READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED&&
           ContextCompat.checkSelfPermission(activity,WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
            result.success(true);
        }else {
            requestStoragePermission(activity);
        }
    }
    public static void checkCameraPermission(Activity activity, MethodChannel.Result result){
        if(ContextCompat.checkSelfPermission(activity,CAMERA)!=PackageManager.PERMISSION_GRANTED){
            requestCameraPermission(activity);
        }else {
            result.success(true);
        }
    }
    public static void checkAudio(Activity activity, MethodChannel.Result result){
        if(ContextCompat.checkSelfPermission(activity,RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
            // Reports the current state as true or false without prompting.
            result.success(false);
        }else {
            result.success(true);
        }
    }
    public static void checkCamera(Activity activity, MethodChannel.Result result){
        if(ContextCompat.checkSelfPermission(activity, CAMERA)!=PackageManager.PERMISSION_GRANTED){
            result.success(false);
        }else {
            result.success(true);
        }
    }


    public static void requestStoragePermission(Activity activity){
        if(activity==null){
            return;
        }
        ActivityCompat.requestPermissions(activity,new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE},PERMISSION_STORAGE_CODE);
    }

    public static void requestCameraPermission(Activity activity){
        if(activity == null){
            return;
        }
        ActivityCompat.requestPermissions(activity,new String[]{CAMERA},PERMISSION_CAMERA_CODE);
    }
    public static void requestLivePermission(Activity activity){
        if(activity==null){
            return;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{CAMERA,RECORD_AUDIO},PERMISSION_Live_CODE);
    }

    /**
     * Returns true when at least one of the four permissions is not granted, which tells the
     * caller a request is needed. A null activity also gives true, and requestPermission then
     * returns without asking.
     */
    public static boolean checkPermission(Activity activity){
        if(activity==null){
            return true;
        }
        if(ContextCompat.checkSelfPermission(activity,CAMERA) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(activity,RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ){
            return true;
        }
        return false;
    }


    public static void requestPermission(Activity activity){
        if(activity==null){
            return;
        }
        // Asks for all four permissions in one prompt under PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(activity,
                new String[]{CAMERA,RECORD_AUDIO,WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);

    }


    /**
     * 检测是否安装支付宝或微信
     */
    public static boolean isInstalled(int payType, final Context context) {
        // For any payType but PAYTYPE.ALI this passes if the WeChat package is present or, failing
        // that, if the alipays scheme resolves; the toast shows only when both are absent.
        if (payType == CommonValue.PAYTYPE.ALI) {
            // For ALI, a missing Alipay app shows a toast and returns false.
            boolean isAliPayInstalled = isAliPayInstalled(context);
            if (!isAliPayInstalled) {
                ToastUtil.showShort(context, "请先安装支付宝，才可以付款哦");
                return false;
            }
        } else {
            if (!isWeixinAvilible(context)) {
                boolean isAliPayInstalled = isAliPayInstalled(context);
                if (!isAliPayInstalled) {
                    ToastUtil.showShort(context, "请先安装微信，才可以付款哦");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断支付宝客户端是否已安装
     *
     * @param context 仅用于获取系统PackageManager实例。
     * @return true表示已安装。
     */
    private static boolean isAliPayInstalled(Context context) {
        // Alipay counts as installed when some activity resolves a VIEW intent for the alipays
        // scheme; a null component means no app handles it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 检测是否安装微信
     */
    private static boolean isWeixinAvilible(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Scans the installed packages for the WeChat package name and stops at the first match;
        // an empty or null list gives false.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 使应用全屏，状态栏透明
     * @param activity
     */
    public static void fullScreen(Activity activity) {
        // Below KITKAT nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= 21) {
                View decorView = activity.getWindow().getDecorView();
                // Lets content draw under the status bar with stable insets and asks for dark
                // status-bar icons suited to a light background.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(option);
                // The window applies a status bar color only when it draws the system bar
                // backgrounds, so this flag is set before the color is made transparent.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // From KITKAT up to API 20, the translucent-status flag is OR-ed into the current
                // attributes, which keeps the other flags.
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                attributes.flags |= flagTranslucentStatus;
                window.setAttributes(attributes);
            }
        }
    }
}
