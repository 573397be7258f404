// Stand-in for the Flutter embedding (no registry here serves it). No Dart runs: in its place the
// host's part (the start launcher, tests) calls methods on a channel with call(), once the
// entrypoint runs, and reads in order what the app invoked on its channels from received.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private boolean executingDart;
    /**
     * Every call that the app invoked on a channel, oldest first.
     */
    public final List<MethodCall> received = new ArrayList<>();

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        received.add(call);
    }

    /**
     * Calls method on channel as the Dart side does; the app answers through result.
     */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (!executingDart || handler == null) {
            throw new IllegalStateException("nothing listens on " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
