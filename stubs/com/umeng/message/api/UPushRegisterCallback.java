// Stand-in for the Umeng push SDK (the served push 6.0.1 lacks this API): the answer to
// PushAgent.register.
package com.umeng.message.api;

public interface UPushRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String desc);
}
