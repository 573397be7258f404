/*
 * Holds process-wide mutable settings shared by the native side: the API host, third-party app
 * ids, and the current token and order id, which FlutterHelper overwrites from Dart calls. It also
 * defines payment type and payment state codes and the share payloads.
 */
package com.branomex.www;

public class CommonValue {
    public static String HOST = "https://api.example/csvr/";
    public static String QQ_ID = "YOUR_QQ_APP_ID";
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static String theme = "light";
    public static String TOKEN = "YOUR_TOKEN";
    public static String ORDERID ="P-1865-21071000014217";
    public static boolean toPay;

    /**
     * Appends the path segment to the host without adding a separator, so setEnv("x/") gives
     * "x/csvr/" but setEnv("x") gives "xcsvr/".
     */
    public static void setEnv(String host) {
        HOST = host + "csvr/";
    }

    public interface MethodName{
        String buyReply = "IAPBuyReply";
    }
    /**
     * Compared with the payType that Flutter sends; CommonUtil.isInstalled treats only ALI
     * specially.
     */
    public interface PAYTYPE{
        //微信
        int WECHAT = 1;
        //支付宝
        int ALI = 2;

    }
    public interface PAYSTATE {
        //待付款
        int WAITING = 1;
        //已付款
        int PAYED = 2;
    }

    /**
     * Each is a JSON array holding one object with type, title, desc, url and imgUrl fields; type
     * is 2, 0 and 1 respectively.
     */
    public interface SHARE {
        String QQ = " [{\"type\":2,\"title\":\"星期五数学作业3\",\"desc\":\"asd\",\"url\":\"https://web.example/static/share/?sfId=60f156e51c151e4f883f4e13&oemName=1865&td_channelid=qq\",\"imgUrl\":\"https://img0.baidu.com/it/u=3042069245,1581481805&fm=26&fmt=auto&gp=0.jpg\"}]";
        String WECHAT = "[{\"type\":0,\"title\":\"星期五数学作业3\",\"desc\":\"asd\",\"url\":\"https://web.example/static/share/?sfId=60f156e51c151e4f883f4e13&oemName=1865&td_channelid=wechat_session\",\"imgUrl\":\"https://img0.baidu.com/it/u=3042069245,1581481805&fm=26&fmt=auto&gp=0.jpg\"}]";
        String FRIENDS = "[{\"type\":1,\"title\":\"星期五数学作业3\",\"desc\":\"asd\",\"url\":\"https://web.example/static/share/?sfId=60f156e51c151e4f883f4e13&oemName=1865&td_channelid=wechat_moments\",\"imgUrl\":\"https://img0.baidu.com/it/u=3042069245,1581481805&fm=26&fmt=auto&gp=0.jpg\"}]";
    }
}
