/*
 * Runs an example engine under Robolectric. It asks the engine for the local and one remote video
 * view and checks whether a repeated lookup returns the same instance. It then subscribes to both
 * stats streams under one CompletableSubject scope. Each tick reports stats, idles the main looper
 * so queued deliveries run, and sleeps briefly. The loop stops once four values have arrived or 50
 * ticks have passed, and then the scope is completed and the engine released.
 */
package cn.briretix.rtcs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import io.reactivex.rxjava3.subjects.CompletableSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An engine written on BaseEngine: it makes plain Views for the local and remote uids and reports
 * stats as a real engine does, on a tick, while a subscriber with a scope prints what it receives.
 * Run: mvn -q test -Dtest=RtcExample
 */
@RunWith(RobolectricTestRunner.class)
public class RtcExample {

    static class ExampleEngine extends BaseEngine {
        ExampleEngine(Context context, String localUid) {
            super("example-app-id", context);
            // Stored on the base class field after super returns; BaseEngineTest relies on this
            // uid, expecting getVideoView("1001") to give the same view as "local".
            mLocalUid = localUid;
        }

        @Override
        protected View createLocalView() {
            // A new View on every call, so any instance that getVideoView hands back twice is kept
            // by the base class, not here.
            return new View(mContext);
        }

        @Override
        protected View createRemoteView(String uid) {
            return new View(mContext);
        }

        /** One tick of the engine's stats. */
        void report(int tick) {
            // The rtt grows with the tick, e.g. tick 3 reports "uid 1001 rtt 23ms".
            updateNetworkStats(List.of("uid 1001 rtt " + (20 + tick) + "ms", "uid 2002 loss 0%"));
            // Uid 1001's volume is 60 plus the tick (63 at tick 3), while 2002 stays at 30.
            updateVolumeStats(Map.of("1001", 60 + tick, "2002", 30));
        }
    }

    @Test
    public void run() throws Exception {
        ExampleEngine engine = new ExampleEngine(RuntimeEnvironment.getApplication(), "1001");
        View local = engine.getVideoView("local");
        View remote = engine.getVideoView("2002");
        System.out.println("local view " + local);
        // Prints whether a second lookup of "local" returned the very instance from the first.
        System.out.println("local view again " + engine.getVideoView("local") + " same: " + (local == engine.getVideoView("local")));
        System.out.println("remote view 2002 " + remote);

        // One scope shared by both subscriptions, so completing it at the end stops both streams.
        CompletableSubject scope = CompletableSubject.create();
        List<Object> received = new ArrayList<>();
        IEngineEventHandler events = engine.getEventHandler();
        events.subscribeNetworkStats(() -> scope, stats -> {
            received.add(stats);
            System.out.println("network stats " + stats);
        });
        events.subscribeVolumeStats(() -> scope, volumes -> {
            received.add(volumes);
            System.out.println("volume stats " + volumes);
        });
        // Each tick yields one network and one volume value, so four received values mean both
        // streams delivered twice; 50 ticks caps the run if deliveries never arrive.
        for (int tick = 0; tick < 50 && received.size() < 4; tick++) {
            System.out.println("engine reports tick " + tick);
            engine.report(tick);
            // Stats reach subscribers through the main looper, so nothing is printed until it is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives subscriptions made on the io scheduler time to take effect before the next
            // tick.
            Thread.sleep(20);
        }
        scope.onComplete();
        engine.releaseEngine();
    }
}
