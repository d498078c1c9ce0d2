// Stand-in for the Flutter engine (io.flutter.embedding.engine.FlutterEngine): a plain object that
// lets the app's FlutterActivity subclass run on this host; no Dart code is run.
package io.flutter.embedding.engine;

import android.content.Context;

public class FlutterEngine {

    public FlutterEngine(Context context) {
    }
}
