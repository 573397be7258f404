/*
 * Provides the shared parts of a real-time audio/video engine that subclasses build on. It keeps a
 * weak cache of video views keyed by user id, which getVideoView fills through the abstract
 * createLocalView and createRemoteView. It also holds two PublishSubjects: subclasses feed them
 * with updateNetworkStats and updateVolumeStats, and UI code subscribes to them through the
 * handler returned by getEventHandler. initEngine only stores the config, and releaseEngine
 * empties the view cache.
 */
package cn.briretix.rtcs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import autodispose2.AutoDispose;
import autodispose2.ScopeProvider;

import cn.briretix.prtcw.EngineConfig;
import cn.briretix.prtcw.RtcEngine;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseEngine implements RtcEngine<IEngineEventHandler> {
    Logger logger = Logger.getLogger(BaseEngine.class);

    protected Context mContext;
    protected EngineConfig mConfig;

    protected String mSdkAppId;
    protected String mLocalUid;

    protected boolean mAudioEnabled;
    protected boolean mVideoEnabled;

    protected boolean audioMuted = true;
    protected boolean videoMuted = true;
    protected String mClassCode;
    private PublishSubject<List<String>> mNetworkStats;
    private PublishSubject<Map<String, Integer>> mVolumeStats;
    private Map<Consumer, Disposable> mNetworkStatsObservers;
    private Map<Consumer, Disposable> mVolumeStatsObservers;
    /**
     * Maps user id to a weak reference, so a cached view that nothing else holds can be garbage
     * collected; findVideoView removes the entries that have been emptied this way.
     */
    private HashMap<String, WeakReference<View>> mVideoViewCache;
    protected boolean mIsFrontCamera;

    public BaseEngine(String appId, Context ctx) {
        this.mContext = ctx;
        this.mSdkAppId = appId;
        this.mNetworkStats = PublishSubject.create();
        this.mVolumeStats = PublishSubject.create();
        this.mNetworkStatsObservers = new HashMap<>();
        this.mVolumeStatsObservers = new HashMap<>();
        this.mVideoViewCache = new HashMap<>();
        this.mIsFrontCamera = true;
    }

    abstract protected View createLocalView();

    abstract protected View createRemoteView(String uid);

    /**
     * Returns the live cached view for uid, or null when there is none or its referent was
     * collected, in which case the stale entry is removed from the map.
     */
    protected View findVideoView(String uid) {
        if (mVideoViewCache.get(uid) != null) {
            if (mVideoViewCache.get(uid).get() != null) {
                return mVideoViewCache.get(uid).get();
            } else {
                mVideoViewCache.remove(uid);
            }
        }

        return null;
    }

    protected View reuseVideoView(String uid) {
        View view = findVideoView(uid);
        if (view != null) {
            // A view can have only one parent, so it is detached from its old container before the
            // caller adds it somewhere else.
            if (view.getParent() != null) {
                ((ViewGroup) (view.getParent())).removeView(view);
            }
            logger.debug("reuseVideoView. uid:" + uid);
        }

        return view;
    }

    @Override
    public boolean initEngine(EngineConfig engineConfig) {
        this.mConfig = engineConfig;
        return true;
    }

    @Override
    public void releaseEngine() {
        mVideoViewCache.clear();
    }

    @Override
    public IEngineEventHandler getEventHandler() {
        return baseEventHandler;
    }

    @Override
    public View getVideoView(String uid) {
        logger.debug("getVideoView. uid:" + uid);
        // The alias "local" is turned into the real local uid, so both spellings share one cache
        // entry.
        if ("local".equals(uid)) {
            uid = mLocalUid;
        }
        // On a miss the subclass creates the view and it is cached: the local uid gets
        // createLocalView, and any other uid gets createRemoteView.
        View view = reuseVideoView(uid);
        if (view == null) {
            if (uid.equals(mLocalUid)) {
                view = createLocalView();
            } else {
                view = createRemoteView(uid);
            }
            mVideoViewCache.put(uid, new WeakReference<>(view));
        }
        return view;
    }

    @Override
    public void releaseVideoView(String uid) {
        logger.debug("releaseVideoView. uid:" + uid);
    }

    @Override
    public boolean isFrontCamera() {
        return this.mIsFrontCamera;
    }

    protected void updateNetworkStats(List<String> netInfo) {
        mNetworkStats.onNext(netInfo);
    }

    protected void updateVolumeStats(Map<String, Integer> volumeMap) {
        mVolumeStats.onNext(volumeMap);
    }

    /**
     * Field initialisers run before the constructor body, but these methods read the subjects and
     * maps only when called, after the constructor has set them.
     */
    private IEngineEventHandler baseEventHandler = new IEngineEventHandler2() {
        @Override
        public void subscribeNetworkStats(ScopeProvider scope, Consumer<List<String>> onNext) {
            // A PublishSubject replays nothing, so the subscriber sees only stats pushed after
            // this point. observeOn delivers them on the main thread whatever thread called
            // updateNetworkStats, and AutoDispose ends the subscription when scope ends.
            Disposable disposable = mNetworkStats
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(scope))
                    .subscribe(onNext);
            // Subscriptions are keyed by the consumer, so subscribing the same consumer again
            // disposes its earlier subscription and it never receives each value twice.
            Disposable dispose = mNetworkStatsObservers.get(onNext);
            if(dispose != null){
                dispose.dispose();
            }
            mNetworkStatsObservers.put(onNext, disposable);
        }

        @Override
        public void subscribeVolumeStats(ScopeProvider scope, Consumer<Map<String, Integer>> onNext) {
            // Works like subscribeNetworkStats, for the volume map fed by updateVolumeStats.
            Disposable disposable = mVolumeStats
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(scope))
                    .subscribe(onNext);
            Disposable dispose = mVolumeStatsObservers.get(onNext);
            if(dispose != null){
                dispose.dispose();
            }
            mVolumeStatsObservers.put(onNext, disposable);
        }

        @Override
        public void unsubscribeNetworkStats(Consumer<List<String>> observer) {
            // Removing and disposing does nothing for a consumer that was never subscribed or was
            // already removed.
            Disposable disposable = mNetworkStatsObservers.remove(observer);
            if(disposable != null){
                disposable.dispose();
                logger.debug(observer + " disposed");
            }
        }

        @Override
        public void unsubscribeVolumeStats(Consumer<Map<String, Integer>> observer) {
            Disposable disposable = mVolumeStatsObservers.remove(observer);
            if(disposable != null){
                disposable.dispose();
                logger.debug(observer + " disposed");
            }
        }
    };
}
