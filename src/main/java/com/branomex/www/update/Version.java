/*
 * Checks the server for a newer app version and opens UpdateActivity when one is found.
 * getVersion(Activity, boolean) asks OkHttpOperation for update data; the JSON response gives the
 * latest version, the minimum version, the notes and a download URL. If the installed versionName
 * is older than the latest, the update is forced when the caller asked for it or when the app is
 * below the minimum, and is optional otherwise. When the app is current, it shows a toast only on
 * a forced check.
 */
package com.branomex.www.update;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.branomex.www.FlutterHelper;
import com.branomex.www.OkHttpOperation;
import com.branomex.www.orderdemo.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Version {

    public static final String TAG = Version.class.getSimpleName();

    /**
     * 比较两个版本号 返回大于0，说明version比版本gt要新
     */
    public static int versionCompare(String version, String gt) {
        // Null versions count as "1.0.0". Segments must be numeric where the two versions first
        // differ, or Integer.valueOf throws NumberFormatException.
        if (gt == null) gt = "1.0.0";
        if (version == null) version = "1.0.0";
        String[] versionArr = version.split("\\.");
        String[] gtArr = gt.split("\\.");
        int idx = 0;
        //跳过相同的段
        while (idx < versionArr.length && idx < gtArr.length
                && versionArr[idx].equals(gtArr[idx])) {
            ++idx;
        }
        //有不同的段则按数值比较，否则再比较位数，有子版本的为大；
        if (idx < versionArr.length && idx < gtArr.length) {
            // For example, "1.2.10" vs "1.2.9": the first two segments match, idx is 2, and 10
            // compared with 9 gives 1.
            return Integer.signum(Integer.valueOf(versionArr[idx]).compareTo(Integer.valueOf(gtArr[idx])));
        }
        // With every shared segment equal, the longer version is newer: "1.2.0" vs "1.2" gives
        // signum(3 - 2) = 1, and equal versions give 0.
        return Integer.signum(versionArr.length - gtArr.length);
    }

    /**
     * Joins the dot-separated segments with no separator, so "1.2.10" becomes "1210". The results
     * are only written to the log; the update decision uses versionCompare.
     */
    public static String getVersion(String version) {
        String[] minVerArr = version.split("\\.");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < minVerArr.length; i++) {
            builder.append(minVerArr[i]);
        }
        try {
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    public static void getVersion(final Activity activity, final boolean force) {
        final OkHttpOperation manager = OkHttpOperation.getInstance();
        manager.update(new OkHttpOperation.UpdateResult() {
            @Override
            public void fail() {
                Log.e("升级", "失败");
            }

            @Override
            public void succeed(String data) {
                FlutterHelper.flutterLog(TAG + ": 升级 " + data);
                // An empty response, or a code other than 0, ends the check without showing any
                // message.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                final JSONObject obj;
                try {
                    obj = new JSONObject(data);
                    if (obj.optInt("code", -1) != 0) {
                        return;
                    }
                    final JSONObject info = obj.getJSONObject("obj");
                    String minVer = info.getString("minVer");
                    String ver = info.getString("ver");
                    String content = info.getString("content");
                    JSONArray urls = info.getJSONArray("urls");
                    // Only the first entry of urls is used. An empty array or a missing field
                    // throws, which the catch below logs.
                    JSONObject url = (JSONObject) urls.get(0);
                    String fileUrl = url.getString("url");

                    String nowVer = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    String minVerValue = getVersion(minVer);
                    String nowVerValue = getVersion(nowVer);
                    String onlineVerValue = getVersion(ver);

                    FlutterHelper.flutterLog(TAG + "minVersionValue = " + minVerValue + "myVersionValue = " + nowVerValue + "onlineVersionValue = " + onlineVerValue);
                    // Example with force false, installed 1.0.0, latest 1.2.0 and minimum 1.1.0:
                    // the app is older than both, so a forced update opens. With a minimum of
                    // 1.0.0 instead, the update is optional.
                    if (versionCompare(nowVer, ver) < 0) {
                        if (force) {
                            update(activity, true, content, fileUrl);
                        } else {
                            if (versionCompare(nowVer, minVer) < 0) {//强制
                                update(activity, true, content, fileUrl);
                            } else {
                                update(activity, false, content, fileUrl);
                            }
                        }
                    } else {
                        // Force marks a check the user started, so the "already latest" toast
                        // appears only then; an automatic check stays silent.
                        if (force) {
                            Log.d(TAG, "已是最新版本");
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showShort(activity, "已是最新版本");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FlutterHelper.flutterLog(e.getMessage());
                }
            }
        });
    }

    /**
     * @param upgrade  是否强制执行
     */
    private static void update(Activity activity, boolean upgrade, String tips, String fileUrl) {
        // Passes the force flag, the notes and the download URL as the extras that UpdateActivity
        // reads in onCreate.
        Intent i = new Intent(activity, UpdateActivity.class);
        i.putExtra(UpdateActivity.UPGRADE_LABEL, upgrade);
        i.putExtra(UpdateActivity.UPGRADE_TIPS, tips);
        i.putExtra(UpdateActivity.FILE_URL, fileUrl);
        activity.startActivity(i);
    }
}
