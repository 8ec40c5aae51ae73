// Stands in for the Flutter engine's MethodChannel, which no registry here serves.
package io.flutter.plugin.common

/**
 * Unlike Flutter's MethodChannel, this has no codec and no invokeMethod toward Dart.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
  interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: Result)
  }

  interface Result {
    fun success(result: Any?)

    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

    fun notImplemented()
  }

  fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(name, handler)
}
