/*
 * Shares a title, description, link and image to WeChat chat or moments, or to QQ, depending on
 * the ShareInfo's shareType (1, 2 or 0). share() is the entry point: it creates the SDK handles,
 * sets the two static file paths, and writes the app icon to disk before choosing a branch. When
 * an image URL is given for WeChat, returnBitMap downloads it on a worker thread, puts it on a
 * white background with getBitmapByBg, and then builds and sends the message in the callback. The
 * QQ branch checks that a QQ client is installed, and can save Base64 image data to shareImagePath
 * for an image share.
 */
package com.branomex.www.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.branomex.www.CommonValue;
import com.branomex.www.R;
import com.branomex.www.orderdemo.ToastUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class ShareOperation {

    public static int type = -1;
    /**
     * Created and registered only on the first share() call and reused after that; every WeChat
     * branch sends through it.
     */
    static IWXAPI wxApi;
    /**
     * Replaced with a new instance on every share() call.
     */
    static Tencent mTencent;

    /**
     * Both paths are null until share() sets them, so the file helpers below only work after
     * share() has run at least once.
     */
    public static String shareImagePath;
    public static String appIconPath;

    /**
     * Picks the bundled logo, or shareInfo.iconRes when it is non-zero, and writes it as a
     * quality-100 JPEG over appIconPath. It returns the decoded bitmap, which share() uses as the
     * WeChat thumbnail when no image URL is given. Write errors propagate as IOException.
     */
    public static Bitmap getAndSaveImage(Activity activity, ShareInfo shareInfo) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.logo);
        if (shareInfo.iconRes != 0) {
            bitmap = BitmapFactory.decodeResource(activity.getResources(), shareInfo.iconRes);
        }
        // Needs appIconPath to be set already; share() assigns it just before calling this method.
        File file = new File(appIconPath);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.flush();
        out.close();
        return bitmap;
    }

    /**
     * Decodes the Base64 string, re-encodes it as a JPEG at shareImagePath, and reports whether
     * that worked. Bad Base64, or bytes that BitmapFactory cannot decode (a null bitmap), end in
     * the catch and give false, so callers only use the file when this returns true.
     */
    static boolean saveImageToLocal(String base64Code) {
        FileOutputStream out = null;
        try {
            byte[] bytes = Base64.decode(base64Code, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            File file = new File(shareImagePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // The stream is flushed and closed in finally after compress returns, on both the
            // success path and the failure path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles types 1 and 2 (WeChat chat and moments) and type 0 (QQ); any other type sends
     * nothing, though the icon file is still written. Problems are reported to the user as short
     * toasts wherever the code calls runOnUiThread.
     */
    public static void share(ShareInfo shareInfo, final Activity activity) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, CommonValue.WECHAT_APP_ID, true);
            wxApi.registerApp(CommonValue.WECHAT_APP_ID);
        }
        // tencent
        mTencent = Tencent.createInstance(CommonValue.QQ_ID, activity.getApplicationContext());
        // Every failure not caught in an inner block, including an IOException while writing the
        // icon, ends in the outer catch and is only printed, so the user sees nothing.
        try {
            int type = shareInfo.shareType;
            final String shareUrl = shareInfo.shareUrl;
            final String desc = shareInfo.shareDesc;
            final String shareTitle = shareInfo.shareTitle;
            String imageUrl = shareInfo.imageUrl;
            String imageData = shareInfo.imageData;
            // These must be set before getAndSaveImage, which opens appIconPath, and before
            // saveImageToLocal, which opens shareImagePath.
            shareImagePath = activity.getFilesDir().getPath() + "/share.jpg";
            appIconPath = activity.getFilesDir().getPath() + "/icon.jpg";
            Bitmap bitmap = getAndSaveImage(activity, shareInfo);

            // Type 1 targets a chat session and type 2 targets moments; the same test picks both
            // the channel tag on the link and req.scene.
            if (type == 1 || type == 2) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The download runs on a new thread, and share() returns before the message is
                    // sent. If the download fails, the callback never runs and nothing is shared.
                    returnBitMap(imageUrl, new BitmapURLInterface() {
                        @Override
                        public void completeImage(Bitmap bp) {
                            final WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = shareUrl + (type == 1 ? "&td_channelid=wechat_session" : "&td_channelid=wechat_moments");
                            final WXMediaMessage msg = new WXMediaMessage(webpage);
                            try {
                                // The limits are counted in UTF-8 bytes, not characters: a title
                                // of 200 Chinese characters takes 600 bytes and is rejected. A
                                // title or description that is too long stops the share after a
                                // toast.
                                if (shareTitle.getBytes("UTF-8").length > 512) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(activity, R.string.share_title_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.title = shareTitle;
                                if (desc.getBytes("UTF-8").length > 1024) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(activity, R.string.share_descrioption_too_long);
                                        }
                                    });
                                    return;
                                }
                                msg.description = desc;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The downloaded image becomes a 150x150 thumbnail, and the full-size
                            // bitmap is recycled because nothing uses it after this.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bp, 150, 150, true);
                            bp.recycle();
                            msg.setThumbImage(thumbBmp);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = "briretix share";
                            req.message = msg;
                            req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            // sendReq returning false is taken to mean the WeChat app cannot
                            // receive the share, so the user is asked to install it.
                            if (!wxApi.sendReq(req)) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showShort(activity, R.string.install_wechat_share);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    WXMediaMessage msg;
                    if (shareUrl != null) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareUrl;
                        msg = new WXMediaMessage(webpage);
                    } else {
                        msg = new WXMediaMessage();
                    }
                    // When Base64 imageData is present, a new message replaces the webpage one, so
                    // the image is shared instead of the link, with the title and description
                    // kept.
                    if (imageData != null) {
                        msg = new WXMediaMessage();
                        byte[] bytes = Base64.decode(imageData, Base64.DEFAULT);
                        WXImageObject object = new WXImageObject(bytes);
                        msg.mediaObject = object;
                    }
                    msg.title = shareTitle;
                    msg.description = desc;
                    // Without an image URL, the thumbnail comes from the icon that getAndSaveImage
                    // loaded. This branch ignores the result of sendReq.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                    bitmap.recycle();
                    msg.setThumbImage(thumbBmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "briretix share";
                    req.message = msg;
                    req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    wxApi.sendReq(req);
                }

            } else if (type == 0) {
                try {
                    // If no QQ client is found, the method shows a toast and returns before
                    // building any parameters.
                    if (!isQQClientAvailable(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(activity, R.string.install_qq_share);
                            }
                        });
                        return;
                    }
                    Bundle params = new Bundle();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
                        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                    } else {
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                        if (shareUrl != null) {
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
                        }
                        // Only a successful save switches the share to image type and points it at
                        // the local JPEG; if the save fails, the default link-style share is used.
                        if (imageData != null && saveImageToLocal(imageData)) {
                            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImagePath);
                        }
                    }
                    // The null listener means this code gets no callback for success or
                    // cancellation.
                    mTencent.shareToQQ(activity, params, null);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(activity, R.string.install_qq_share);
                        }
                    });
                }
            }
        } catch (Exception e1) {
            // Catches exceptions from anywhere in the try above, including the icon write at the
            // start, and only prints them.
            e1.printStackTrace();
        }
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Walks the installed package list looking for either of two QQ package names; the first
        // match returns true, and a null list returns false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq") ||
                        pn.equalsIgnoreCase("com.tencent.minihd.qq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches and decodes the image on its own thread, then calls the callback on that same worker
     * thread, so callers must switch to the UI thread for any view work. A malformed URL, an I/O
     * error, or data that cannot be decoded ends the thread without calling back.
     */
    public static void returnBitMap(final String url, final BitmapURLInterface bitmapURLInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    // decodeStream returns null for data that is not an image; in that case the
                    // callback is not called.
                    if (bitmap == null) {
                        return;
                    }
                    // Transparent parts of the downloaded image become white instead of staying
                    // transparent in the shared thumbnail.
                    bitmap = getBitmapByBg(bitmap, Color.WHITE);
                    bitmapURLInterface.completeImage(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Makes a new ARGB_4444 bitmap the same size as the input, fills it with bg, and draws the
     * original at (0,0), so the result has no transparent pixels. The input bitmap is left as it
     * is.
     */
    private static Bitmap getBitmapByBg(Bitmap bitmap, int bg) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(bg);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        return newBitmap;
    }

    /**
     * Callback for returnBitMap; it is called at most once per download, and only on the worker
     * thread.
     */
    interface BitmapURLInterface {
        public void completeImage(Bitmap bitmap);
    }

}
