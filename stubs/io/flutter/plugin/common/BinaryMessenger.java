// Stand-in for the Flutter embedding (no registry here serves it): what a MethodChannel talks
// through. Calls pass as MethodCall objects; no codec is needed without Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
