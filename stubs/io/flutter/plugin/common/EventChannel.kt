// Stands in for the Flutter engine's EventChannel, which no registry here serves.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface StreamHandler {
    fun onListen(arguments: Any?, events: EventSink?)

    fun onCancel(arguments: Any?)
  }

  /**
   * Flutter's EventSink also has error and endOfStream; this one has only success.
   */
  interface EventSink {
    fun success(event: Any?)
  }

  fun setStreamHandler(handler: StreamHandler?) = messenger.setMessageHandler(name, handler)
}
