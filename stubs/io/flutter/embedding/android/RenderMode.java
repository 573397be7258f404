// Stand-in for the Flutter embedding (no registry here serves it): how a FlutterActivity would
// draw. Nothing is drawn here.
package io.flutter.embedding.android;

public enum RenderMode {
    surface,
    texture
}
