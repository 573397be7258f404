/*
 * Tests BaseEngine through the example engine. JUnit builds a fresh instance per test, so each
 * test gets its own engine, scope and received list. Setup swaps the io scheduler for trampoline
 * so subscriptions are in place when subscribe returns, and teardown restores it. Stats are
 * expected to arrive only once the main looper is idled, in order and on its thread.
 */
package cn.briretix.rtcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import autodispose2.ScopeProvider;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseEngineTest {

    /**
     * Built per test instance, so no view cache or subscription carries over between tests.
     */
    private final RtcExample.ExampleEngine engine =
            new RtcExample.ExampleEngine(RuntimeEnvironment.getApplication(), "1001");
    /**
     * The cast is needed because the unsubscribe methods used below live on IEngineEventHandler2.
     */
    private final IEngineEventHandler2 events = (IEngineEventHandler2) engine.getEventHandler();
    private final CompletableSubject scope = CompletableSubject.create();
    private final List<Object> received = new ArrayList<>();
    /**
     * Kept as a single instance so that the duplicate and unsubscribe tests pass the very same
     * reference twice.
     */
    private final Consumer<List<String>> onNetwork = received::add;

    @Before
    public void subscribeAtOnce() {
        // Subscriptions are made on the io scheduler; here they are made before subscribe returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // Undoes the io scheduler hook so that tests outside this class use the real scheduler.
        RxJavaPlugins.reset();
    }

    private void idle() {
        // Runs the deliveries queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewsPerUidAndStatsReachSubscribersOnTheMainThread() {
        View local = engine.getVideoView("local");
        // "1001" is the local uid given to the constructor, so it must map to the same view as
        // "local".
        assertSame(local, engine.getVideoView("1001"));
        assertNotSame(local, engine.getVideoView("2002"));

        List<Thread> threads = new ArrayList<>();
        events.subscribeNetworkStats(() -> scope, stats -> {
            received.add(stats);
            threads.add(Thread.currentThread());
        });
        events.subscribeVolumeStats(() -> scope, received::add);
        engine.updateNetworkStats(List.of("rtt 20ms"));
        engine.updateVolumeStats(Map.of("1001", 80));
        // Nothing yet, because delivery is only queued on the main looper.
        assertTrue(received.isEmpty());
        idle();
        assertEquals(List.of(List.of("rtt 20ms"), Map.of("1001", 80)), received);
        // A single network delivery, and it ran on the main looper's thread.
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void cachedViewComesBackDetachedFromItsParent() {
        View view = engine.getVideoView("2002");
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        // Attaching the view gives it a parent; the next lookup must detach it so the caller can
        // add it to a new container.
        container.addView(view);
        assertSame(view, engine.getVideoView("2002"));
        assertNull(view.getParent());
    }

    @Test
    public void releaseEngineEmptiesTheCache() {
        View view = engine.getVideoView("2002");
        engine.releaseEngine();
        // After release the old view is gone and a new one is created.
        assertNotSame(view, engine.getVideoView("2002"));
    }

    @Test
    public void sameConsumerSubscribedTwiceIsCalledOncePerValue() {
        events.subscribeNetworkStats(() -> scope, onNetwork);
        // The second subscription with the same consumer must not lead to a second call per value.
        events.subscribeNetworkStats(() -> scope, onNetwork);
        engine.updateNetworkStats(List.of("rtt 20ms"));
        idle();
        assertEquals(1, received.size());
    }

    @Test
    public void unsubscribeOrTheScopeEndingStopsDelivery() {
        events.subscribeNetworkStats(() -> scope, onNetwork);
        // Covers one path: the network consumer is removed explicitly, while the volume consumer
        // below is ended by the scope instead.
        events.unsubscribeNetworkStats(onNetwork);
        Consumer<Map<String, Integer>> onVolume = received::add;
        events.subscribeVolumeStats(() -> scope, onVolume);
        scope.onComplete();
        engine.updateNetworkStats(List.of("rtt 20ms"));
        engine.updateVolumeStats(Map.of("1001", 80));
        idle();
        assertTrue(received.isEmpty());
    }
}
