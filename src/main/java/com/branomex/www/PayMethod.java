/*
 * Starts a payment: asks the server through OkHttpOperation.pay to create it and, when the JSON
 * reply has code 0, opens PayActivity with the reply's "rs" value as the "url" extra. Failures and
 * other codes are only logged.
 */
package com.branomex.www;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.branomex.www.orderdemo.PayActivity;

import org.json.JSONObject;

public class PayMethod {

    private static final String TAG = "支付";

    /*
    * type 1 微信 2 支付宝
    * */
    public static void pay(int type, String orderId, final Activity activity) {
        OkHttpOperation.getInstance().pay(type, orderId, new OkHttpOperation.UpdateResult() {
            @Override
            public void fail() {
                Log.e(TAG, "失败");
            }

            @Override
            public void succeed(String content) {
                Log.e(TAG, content);
                // Runs on an OkHttp worker thread; getString throws when "rs" or "reqId" is
                // missing, and that is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        openPayPage(jsonObject.getString("rs"), jsonObject.getString("reqId"), activity);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    /**
     * Only orderInfo reaches the intent, under the key "url".
     */
    private static void openPayPage(final String orderInfo, String reqId, final Activity mActivity){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, PayActivity.class);
                intent.putExtra("url", orderInfo);
                mActivity.startActivity(intent);
            }
        }).start();
    }
}
