/*
 * Sends small JSON POST requests to three endpoints under CommonValue.HOST (version check, payment
 * creation and payment status) through one shared OkHttpClient, and hands the raw response text,
 * or a failure, to an UpdateResult. Every call is enqueued, so callbacks run on OkHttp's worker
 * threads and callers must switch threads before touching views. The methods are static but read
 * okHttpClient, which is assigned only when the eager instance field runs the private constructor
 * during class initialisation.
 */
package com.branomex.www;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

public class OkHttpOperation {
    private static OkHttpClient okHttpClient;// okHttp 实例对象
    /**
     * Built once at class initialisation, so a later change to CommonValue.HOST does not affect
     * these URLs.
     */
    private static String GET_VERSION = CommonValue.HOST + "app/nc/getVersion";
    private static String ALI_PAY = CommonValue.HOST + "pay/alipay";
    private static String WECHAT_PAY = CommonValue.HOST + "pay/wxpay";
    private static String CHECK_PAY_STATE = CommonValue.HOST + "pay/checkPay";
    public static OkHttpOperation instance = new OkHttpOperation();
    /**
     * Initialised after instance in textual order, so the constructor must not use it;
     * getRequsetBody reads it only after initialisation has finished.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpOperation getInstance() {
        return instance;
    }

    //初始化okhttpClient
    private OkHttpOperation() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At Level.NONE the interceptor logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient.Builder().readTimeout(600, TimeUnit.SECONDS)
                .writeTimeout(600, TimeUnit.SECONDS)
                .connectTimeout(600, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        // Allows 10 requests in flight in total; OkHttp's default of 5 per host still applies, and
        // extra calls wait in the dispatcher queue.
        okHttpClient.dispatcher().setMaxRequests(10);
    }

    private static Request getRequsetBody(String json, String url, String token) {
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder builder = new Request.Builder().url(url).post(body);
        // An empty or null token sends no header; update always passes "".
        if (!TextUtils.isEmpty(token))
            builder.addHeader("access-token", token);
        return builder.build();
    }

    /**
     * 升级
     */
    public static void update(final UpdateResult updateResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("app", "android");
        } catch (Exception e) {

        }
        Request request = getRequsetBody(object.toString(), GET_VERSION, "");
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updateResult.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse fires for any HTTP status, so succeed also receives error bodies;
                // body().string() reads the whole body into memory.
                updateResult.succeed(response.body().string());
            }
        });
    }

    /**
     * 充值
     */
    public static void pay(int type, String orderId, final UpdateResult updateResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
            // Only PAYTYPE.ALI goes to ALI_PAY. Any other type goes to WECHAT_PAY with
            // "type":"MWEB".
            if (type != CommonValue.PAYTYPE.ALI) {
                object.put("type", "MWEB");
            }
        } catch (Exception e) {

        }
        Request request = getRequsetBody(object.toString(), type == CommonValue.PAYTYPE.ALI ? ALI_PAY : WECHAT_PAY, CommonValue.TOKEN);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updateResult.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                updateResult.succeed(response.body().string());
            }
        });
    }

    public static void checkPayState(String orderId, final UpdateResult updateResult) {
        JSONObject object = new JSONObject();
        try {
            object.put("orderId", orderId);
        } catch (Exception e) {

        }
        Request request = getRequsetBody(object.toString(), CHECK_PAY_STATE, CommonValue.TOKEN);
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updateResult.fail();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                updateResult.succeed(response.body().string());
            }
        });
    }

    /**
     * fail covers transport errors only; callers parse the JSON passed to succeed to tell success
     * from a server-side error.
     */
    public interface UpdateResult {
        void fail();

        void succeed(String content);
    }
}
