// Stand-in for the Flutter embedding (no registry here serves it): the application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
