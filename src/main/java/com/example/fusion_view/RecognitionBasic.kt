/*
 * Wraps one process-wide NativeNui recognizer for a Flutter plugin: each call forwards to the SDK,
 * and answer turns the SDK's integer code into a reply on the method-channel Result. SDK events
 * reach Dart through whatever EventSink setEvents last stored, and are dropped while it is null.
 */
package com.example.fusion_view

import android.app.Activity
import android.app.Application
import com.alibaba.idst.nui.NativeNui
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/** RecognitionBasic 语音识别 */
class RecognitionBasic private constructor() {

  companion object {
    private val instance = RecognitionBasic()

    fun getInstance(): RecognitionBasic = instance
  }

  private val nui = NativeNui()
  private var events: EventSink? = null

  /**
   * 初始化识别器, SDK 的事件经 activity 回到主线程
   */
  fun init(app: Application, activity: Activity, appKey: String, akSecret: String, akId: String, result: Result) {
    // The lambda reads events when each event arrives, not at init, so a sink set after init still
    // receives them.
    answer(nui.initialize({ event -> activity.runOnUiThread { events?.success(event) } }, appKey, akId, akSecret), result)
  }

  fun startDialog(activity: Activity, result: Result) = answer(nui.startDialog(), result)

  fun stopDialog(activity: Activity, result: Result) = answer(nui.stopDialog(), result)

  fun releaseDialog(activity: Activity, result: Result) = answer(nui.release(), result)

  /**
   * 参数用于之后的识别
   */
  fun updateParams(activity: Activity, call: MethodCall, result: Result) =
    answer(nui.setParams(call.arguments as Map<*, *>), result)

  fun setEvents(events: EventSink?) {
    this.events = events
  }

  // 0 为成功, 其余为 SDK 的错误码
  private fun answer(code: Int, result: Result) {
    // E.g. code 0 replies success(true), while code 2 replies an error with code "2" and message
    // "NUI error 2".
    if (code == 0) result.success(true) else result.error("$code", "NUI error $code", null)
  }
}
