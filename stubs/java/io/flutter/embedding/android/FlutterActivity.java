// Stand-in for Flutter's Android embedding (io.flutter.embedding.android.FlutterActivity): an
// Activity that creates a FlutterEngine when it starts and hands it to configureFlutterEngine,
// as the real embedding does; it renders nothing.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(new FlutterEngine(this));
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
