/*
 * Hosts the Flutter UI in a window whose contents are kept out of screenshots, and registers this
 * activity with ActivityListeners before plugins are set up.
 */
package com.talvinex.photos.android.app

import android.view.WindowManager

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

import registry.ActivityListeners

import model.ActivityEvent

class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    // FLAG_SECURE stops the system capturing or mirroring this window to non-secure displays.
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    // The listener is registered but takes no action on events
    ActivityListeners.register(this) { _: ActivityEvent -> }
    // Calling super last sets up the engine's plugins only after the flag and listener are in
    // place.
    super.configureFlutterEngine(flutterEngine)
  }
}
