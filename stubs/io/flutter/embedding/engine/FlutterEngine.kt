// Stand-in for the Flutter embedding's FlutterEngine: the messenger pair and the platform views.
package io.flutter.embedding.engine

import android.content.Context
import android.view.ViewGroup
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context, container: ViewGroup) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController(context, container, dartExecutor.binaryMessenger)
}
