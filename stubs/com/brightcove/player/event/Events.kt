// Stand-in for Brightcove's events: typed events sent to the listeners of their type.
package com.brightcove.player.event

class Event(val type: String, val properties: Map<String, Any>)

fun interface EventListener {
    fun processEvent(event: Event?)
}

class EventEmitter {
    private val listeners = ArrayList<Pair<String, EventListener>>()

    fun on(type: String, listener: EventListener) {
        listeners.add(type to listener)
    }

    // Listeners are read from a copy, so a listener may emit or subscribe.
    fun emit(type: String, properties: Map<String, Any> = emptyMap()) {
        val event = Event(type, properties)
        listeners.filter { it.first == type }.forEach { it.second.processEvent(event) }
    }

    fun off() = listeners.clear()
}
