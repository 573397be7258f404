package cn.briretix.prtcw;

import android.view.View;

/**
 * An RTC engine as its callers see it; T is the type of its event handler.
 */
public interface RtcEngine<T> {

    boolean initEngine(EngineConfig engineConfig);

    void releaseEngine();

    T getEventHandler();

    View getVideoView(String uid);

    void releaseVideoView(String uid);

    boolean isFrontCamera();
}
