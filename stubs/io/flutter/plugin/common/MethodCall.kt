// Stands in for the Flutter engine's MethodCall, which no registry here serves.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
  /**
   * Flutter's argument also reads JSONObject arguments and throws on other types, where this stub
   * gives null.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

  fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) == true
}
