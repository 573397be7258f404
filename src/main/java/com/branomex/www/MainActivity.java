package com.branomex.www;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.RenderMode;

import java.util.HashMap;
import java.util.List;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity {

    private TipDialog tipDialog;

    private static final String INFI_SCHEME = "infi";
    private static final String INFI_TAG = "s";
    /**
     * Static, so it outlives this activity instance; it holds the code from the most recent
     * matching URI and stays empty until one is parsed.
     */
    static String sOperateCode = "";
    /**
     * Built in onCreate; onActivityResult forwards every result to it, so it must exist before any
     * started activity returns.
     */
    public PictureProcess mPictureProcess;

    public static final String TAG = MainActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        if (CommonUtil.isPad(this)) {
            //开启沉浸式
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Runs before parseIntent, which may call FlutterHelper.sendMessage for a deep link in the
        // launch intent.
        FlutterHelper.init(getFlutterEngine(), this);
        parseIntent(getIntent());
        if (CommonUtil.isPad(this)) {
            // Tablets are locked to landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Registers one layout observer per activity creation; it keeps reporting for the life of
        // the decor view.
        getKeyBoardHeight(getContext());
        mPictureProcess = new PictureProcess(this);
        mPictureProcess.setOrientation(1);
    }

    /**
     * Only the data URI is read; the launch intent's extras are never passed to
     * parseNotificationIntent, which runs only from onNewIntent.
     */
    private void parseIntent(Intent intent) {
        Uri uri = intent.getData();
        Log.d(TAG, "uri = " + uri);
        if (null != uri) {
            parseUri(uri);
        }
    }

    /**
     * Looks only at the first clip item and only at its URI, so a plain-text clip yields null and
     * is ignored.
     */
    private void getClipboardContent() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        Log.d(TAG, "clipData = " + clipData);
        if (clipData == null || clipData.getItemCount() <= 0) {
            return;
        }
        ClipData.Item item = clipData.getItemAt(0);
        Uri uri = item.getUri();
        Log.d(TAG, "uri = " + uri);
        if (null != uri) {
            parseUri(uri);
        }
    }

    private void parseUri(Uri uri) {
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        String path = uri.getPath();
        List<String> segments = uri.getPathSegments();
        Log.d(TAG, "scheme = " + scheme + "authority = " + authority + "path = " + path);
        if (INFI_SCHEME.equals(scheme) && INFI_TAG.equals(authority) && segments.size() >= 1) {
            String operateCode = segments.get(0);
            Log.d(TAG, "operateCode = " + operateCode);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("actionCode", operateCode);
            // Stored before sending, so the static copy already holds the code when the message
            // goes out.
            sOperateCode = operateCode;
            FlutterHelper.sendMessage("inviteAction", hashMap);
        }
    }

    /*
     * 监听键盘高度
     */
    private void getKeyBoardHeight(Context context) {
        // 获取Activity的根视图
        final View rootView = getWindow().getDecorView();
        // 监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        SoftKeyboardUtil util = new SoftKeyboardUtil();
        util.setListener(new SoftKeyboardUtil.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                // 获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // The height argument, which SoftKeyboardUtil measures against its first layout,
                // is overwritten here by the full covered height: a 2000 px decor view with a 1200
                // px visible frame gives 800 px, which at 480 dpi becomes 800 / 3 ≈ 266.7 dp. The
                // visible flag is not read, so a hidden keyboard shows up only as a smaller
                // height.
                int heightDifference = r.bottom - r.top;
                softKeybardHeight = rootView.getHeight() - heightDifference;
                float heightDp = convertPixelsToDp(softKeybardHeight, context);
                // Global layout callbacks already run on the main thread, where runOnUiThread
                // executes the block at once.
                runOnUiThread(() -> {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("height", heightDp);
                    FlutterHelper.sendMessage("getKeyboardHeight", map);
                });
            }
        });
        util.observeSoftKeyboard(((Activity) context));
    }

    /**
     * Divides by densityDpi / 160, the pixels per dp: at 480 dpi the factor is 3, so 300 px gives
     * 100 dp; at 160 dpi the value is unchanged.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        parseIntent(intent);
        // Runs for every new intent, even one without extras, in which case "jumpPage" is still
        // sent with msgCmd 0.
        parseNotificationIntent(intent);
    }

    void parseNotificationIntent(Intent intent) {
        Log.d(TAG, "INTENT = " + intent);
        Bundle bundle = intent.getExtras();
        int value = 0;
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent or not an int, so 0 covers both
            // cases.
            value = bundle.getInt("msgCmd");
        }
        Log.d(TAG, "notifyType = " + value);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("msgCmd", value);
        FlutterHelper.sendMessage("jumpPage", hashMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("生命周期", "OnResume");
        // The flag is cleared before the check starts, so later resumes do not query the same
        // order again until something sets it anew.
        if (CommonValue.toPay) {
            CommonValue.toPay = false;
            checkPayState();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isFirst = true;

    /**
     * Each recognised request code answers FlutterHelper.myResult with one boolean; audio, storage
     * and camera look only at the first entry, the live code needs every entry granted, and
     * PERMISSION_REQUEST_CODE only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CommonUtil.PERMISSION_AUDIO_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                FlutterHelper.myResult.success(false);
            } else {
                FlutterHelper.myResult.success(true);
            }
        }
        if (requestCode == CommonUtil.PERMISSION_Live_CODE) {
            // An empty grantResults, a cancelled request, reports false.
            Boolean isExist = grantResults.length == 0;
            if (grantResults.length > 0) {
                // One denied entry is enough: [GRANTED, DENIED] stops at the second entry and
                // replies false.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                FlutterHelper.myResult.success(false);
            } else {
                FlutterHelper.myResult.success(true);
            }
        }
        if (requestCode == CommonUtil.PERMISSION_STORAGE_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                FlutterHelper.myResult.success(false);
            } else {
                FlutterHelper.myResult.success(true);
            }
        }
        if (requestCode == CommonUtil.PERMISSION_CAMERA_CODE) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                FlutterHelper.myResult.success(false);
            } else {
                FlutterHelper.myResult.success(true);
            }
        }
        if (requestCode == CommonUtil.PERMISSION_REQUEST_CODE) {
            if (isFirst) {
                isFirst = false;
            }
            // Same rule as the live code above, but the outcome is only logged.
            boolean isExist = grantResults.length == 0;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (isExist) {
                Log.e("测试权限", "有未授予的权限");
            } else {
                Log.e("测试权限", "获取到全部权限");
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-hides bars 500 ms after each focus gain, for example after a dialog closes; the
            // Handler is created on the main thread, so the task runs there too, and the tablet
            // check is made when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommonUtil.isPad(MainActivity.this)) {
                        HideBars.hideBars(MainActivity.this);
                    }
                }
            }, 500);
        }
    }

    /**
     * Shows the shared progress dialog, asks the server about CommonValue.ORDERID and replies
     * "IAPBuyReply" with true only when the body has code 0 and obj.status equals
     * CommonValue.PAYSTATE.PAYED; a network failure, another code or status, or an unparsable body
     * all reply false.
     */
    private void checkPayState() {
        ShowHide.show(MainActivity.this, true);
        // Shared by both callbacks and filled only inside the runOnUiThread blocks, where the
        // dialog is also dismissed, because OkHttp calls back on its own worker threads.
        HashMap<String, Object> map = new HashMap<>();
        OkHttpOperation.getInstance().checkPayState(CommonValue.ORDERID, new OkHttpOperation.UpdateResult() {
            @Override
            public void fail() {
                Log.e(TAG, "状态检查失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowHide.show(MainActivity.this, false);
                        map.put("result", false);
                        FlutterHelper.sendMessage("IAPBuyReply", map);
                    }
                });
            }

            @Override
            public void succeed(String content) {
                Log.e(TAG, "支付状态 " + content);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowHide.show(MainActivity.this, false);
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // optInt falls back to -1, so a body without "code" counts as failure.
                            int code = jsonObject.optInt("code", -1);
                            if (code == 0) {
                                // If "obj" is absent, getJSONObject throws and the catch below
                                // replies false.
                                JSONObject obj = jsonObject.getJSONObject("obj");
                                int status = obj.optInt("status", -1);
                                if (status == CommonValue.PAYSTATE.PAYED) {
                                    map.put("result", true);
                                } else map.put("result", false);
                            } else {
                                map.put("result", false);
                            }
                            FlutterHelper.sendMessage("IAPBuyReply", map);
                        } catch (Exception e) {
                            map.put("result", false);
                            FlutterHelper.sendMessage("IAPBuyReply", map);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);
    }

    @Override
    public RenderMode getRenderMode() {
        return RenderMode.texture;
    }
}
