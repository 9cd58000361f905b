// Stand-in for Flutter's platform views, served on the "flutter/platform_views" channel.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import android.view.ViewGroup
import platformchannel.CallChannel
import platformchannel.DefaultMessageCodec
import platformchannel.Messenger
import java.nio.ByteBuffer

interface PlatformView {
    fun getView(): View

    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: DefaultMessageCodec) {
    abstract fun create(context: Context, id: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    internal val factories = HashMap<String, PlatformViewFactory>()

    /**
     * A repeated view type replaces the earlier factory here and still returns false, while
     * Flutter's registry keeps the first factory.
     */
    fun registerViewFactory(viewType: String, factory: PlatformViewFactory) = factories.put(viewType, factory) == null
}

class PlatformViewsController(context: Context, container: ViewGroup, messenger: Messenger) {
    val registry = PlatformViewRegistry()
    private val views = HashMap<Int, PlatformView>()

    init {
        CallChannel(messenger, "flutter/platform_views").setCallHandler { call, result ->
            val id = call.argument<Int>("id")!!
            when (call.method) {
                "create" -> {
                    val viewType = call.argument<String>("viewType")
                    val factory = registry.factories[viewType]
                        ?: return@setCallHandler result.error("error", "Unknown view type $viewType", null)
                    val params = call.argument<ByteArray>("params")
                    val view = factory.create(context, id, params?.let { factory.createArgsCodec.decodeMessage(ByteBuffer.wrap(it)) })
                    views[id] = view
                    // The view goes straight into the activity's container, while Flutter
                    // composites it into the Flutter view's rendering.
                    container.addView(view.getView())
                    result.success(id)
                }
                "dispose" -> {
                    views.remove(id)?.let {
                        it.dispose()
                        container.removeView(it.getView())
                    }
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }
    }
}
