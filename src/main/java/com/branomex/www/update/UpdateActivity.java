/*
 * Full-screen dialog that offers an app update, downloads the APK from the URL passed in the
 * intent, shows the progress, and then opens the system installer. Callers set the intent extras
 * FILE_URL, UPGRADE_TIPS and UPGRADE_LABEL; when UPGRADE_LABEL is true, there is no cancel button
 * and the back key is blocked. Tapping OK starts the download on a worker thread. Progress
 * percentages arrive at the handler as message codes, and code 100 starts the install. The shared
 * force flag also becomes true once a download starts, so the back key cannot leave the screen
 * mid-download.
 */
package com.branomex.www.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.branomex.www.CommonUtil;
import com.branomex.www.HideBars;
import com.branomex.www.R;
import com.branomex.www.orderdemo.Http;
import com.branomex.www.orderdemo.ToastUtil;

import java.io.File;

public class UpdateActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    TextView ok;
    TextView cancel;
    /**
     * Target file for the download: new.apk inside the directory from getLocalApkDir, set in
     * onCreate.
     */
    String filePath;
    String dirPath;
    private static final String DOWNLOAD_PATH = "http://files.example/release-app.apk";

    public static final String UPGRADE_LABEL = "upgrade_label";
    public static final String UPGRADE_TIPS = "upgrade_tips";

    public static final String FILE_URL = "file_url";

    /**
     * When true, the back key is consumed in onKeyDown; it starts from the intent and is set to
     * true once a download begins.
     */
    boolean force = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (CommonUtil.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);
        // The directory is resolved and created before any click, so filePath is ready when OK
        // starts the download.
        File f = getLocalApkDir();
        filePath = f.getAbsolutePath() + "/" + "new.apk";
        dirPath = f.toString();
        ok = this.findViewById(R.id.u_ok);
        cancel = this.findViewById(R.id.u_cancel);

        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        ok.setOnTouchListener(this);
        cancel.setOnTouchListener(this);


        // A forced update hides the cancel button and its divider, so installing is the only way
        // forward.
        force = this.getIntent().getBooleanExtra(UPGRADE_LABEL, false);
        if (force) {
            this.findViewById(R.id.u_cancel).setVisibility(View.GONE);
            this.findViewById(R.id.u_divider_c).setVisibility(View.GONE);
        }
        // fileUrl is read here, and the download thread reads it later; a missing extra leaves it
        // null.
        fileUrl = this.getIntent().getStringExtra(FILE_URL);
        String tip = this.getIntent().getStringExtra(UPGRADE_TIPS);
        TextView content = this.findViewById(R.id.u_content);
        content.setText(tip);
    }

    /**
     * 得到下载到本地的路径
     */
    private File getLocalApkDir() {
        // Prefers the app's external Downloads directory when external storage is mounted. If that
        // is not mounted or getExternalFilesDir returns null, it uses a Downloads folder under
        // internal files, and it creates the chosen directory if needed.
        File apkDir = null;
        //判断sd卡是否挂载
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            apkDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        //如果apkDir为空就用内部文件目录
        if (apkDir == null) {
            apkDir = new File(getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        return apkDir;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true on a back key press consumes it, so the activity stays open while force
        // is true; when force is false the press falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                return force;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.u_cancel)
            finish();
        else if (v.getId() == R.id.u_ok) {
            // Recreates the download directory in case it was removed after onCreate.
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs the blocking download on a worker thread. Each progress percentage goes
                    // to the handler as Message.what, and success sends 100.
                    Http.downloadWithProgress(fileUrl, filePath, new Http.DownloadProgress() {
                        @Override
                        public void progress(int p) {
                            handler.sendEmptyMessage(p);
                        }

                        @Override
                        public void error() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(UpdateActivity.this, "升级失败，请重试");
                                }
                            });

                            // On a download error, the activity shows a toast and closes, so the
                            // user has to start the update again.
                            finish();
                        }

                        @Override
                        public void success() {
                            handler.sendEmptyMessage(100);
                        }
                    });
                }
            }).start();
            ((TextView) this.findViewById(R.id.u_content)).setText("正在下载，请稍候...");
            // Once the download has started, the buttons are hidden and back is blocked, even for
            // an update that was optional.
            force = true;
            findViewById(R.id.ll_bt).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread because the handler is created on it in field initialization. It
     * shows msg.what as a percentage, and when the value is 100, whether it came from success() or
     * from a progress call, it starts the installer.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextView content = findViewById(R.id.u_content);
            content.setText("正在下载，请稍候..." + msg.what + "%");
            if (msg.what == 100) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File apkfile = new File(filePath);
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3 共享的文件
                    contentUri = FileProvider.getUriForFile(UpdateActivity.this, "com.branomex.www.fileprovider", apkfile);
                } else {
                    contentUri = Uri.fromFile(apkfile);
                }

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    };
    String fileUrl;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.u_ok) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                ok.setBackgroundColor(Color.parseColor("#02c8f2"));
                ok.setTextColor(Color.parseColor("#ffffff"));
            } else {
                ok.setBackgroundColor(Color.parseColor("#ffffff"));
                ok.setTextColor(Color.parseColor("#333333"));
            }
        } else if (v.getId() == R.id.u_cancel) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                cancel.setBackgroundColor(Color.parseColor("#02c8f2"));
                cancel.setTextColor(Color.parseColor("#ffffff"));
            } else {
                cancel.setBackgroundColor(Color.parseColor("#ffffff"));
                cancel.setTextColor(Color.parseColor("#333333"));
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HideBars.hideBars(UpdateActivity.this);
                }
            }, 500);
        }
    }
}
