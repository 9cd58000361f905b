// Stand-in for Flutter's FlutterActivity (the host of the Dart side).
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        flutterEngine = FlutterEngine(this, container)
        configureFlutterEngine(flutterEngine)
    }

    /**
     * The body is empty here, while Flutter's FlutterActivity registers the app's generated
     * plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
