// Stands in for the Flutter engine's BinaryMessenger, which no registry here serves: it keeps the
// handler set on each channel and hands it the calls and stream requests, as the engine does.
package io.flutter.plugin.common

class BinaryMessenger {
  private val handlers = HashMap<String, Any>()

  fun setMessageHandler(channel: String, handler: Any?) {
    if (handler == null) handlers.remove(channel) else handlers[channel] = handler
  }

  /** A channel with no handler answers not implemented; a handler that throws answers an error. */
  fun invokeMethod(channel: String, call: MethodCall, result: MethodChannel.Result) {
    val handler = handlers[channel] as? MethodChannel.MethodCallHandler ?: return result.notImplemented()
    try {
      handler.onMethodCall(call, result)
    } catch (e: RuntimeException) {
      // Flutter's MethodChannel replies with the exception's message and stack trace; this stub
      // sends toString() and no details.
      result.error("error", e.toString(), null)
    }
  }

  fun listen(channel: String, events: EventChannel.EventSink) =
    (handlers[channel] as? EventChannel.StreamHandler)?.onListen(null, events)

  fun cancel(channel: String) = (handlers[channel] as? EventChannel.StreamHandler)?.onCancel(null)
}
