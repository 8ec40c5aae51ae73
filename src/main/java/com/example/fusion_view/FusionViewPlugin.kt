/*
 * Forwards recognizer and TTS commands from Flutter's method channel to RecognitionBasic and
 * TtsBasic, and hands them an event sink so they can push events back. Recognition calls pass this
 * object and the Result on, and RecognitionBasic answers the Result. TTS calls answer true as soon
 * as the TtsBasic method returns. onAttachedToEngine must run first, because it creates the
 * channels and stores the context that initNui and initTTS use.
 */
package com.example.fusion_view

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** FusionViewPlugin */
class FusionViewPlugin: FlutterActivity(), FlutterPlugin, MethodCallHandler,EventChannel.StreamHandler{
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity

  private lateinit var channel : MethodChannel
  private lateinit var eChannel : EventChannel
  private lateinit var mContext: Context
  /**
   * Non-null only between onListen and onCancel; both engines get the same value each time it
   * changes.
   */
  var events: EventSink? = null

  /**
   * Fetched once when this object is created, so every recognition call here goes to that one
   * instance.
   */
  private var recognition: RecognitionBasic = RecognitionBasic.getInstance()

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fusion_view")
    eChannel = EventChannel(flutterPluginBinding.binaryMessenger,"fusion_view_eventChannel")
    channel.setMethodCallHandler(this)
    eChannel.setStreamHandler(this)
    // initNui casts this context to Application and throws ClassCastException if it is not one.
    mContext = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when(call.method){
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      "initNui" -> {
        // Arguments must be a map holding String values for appKey, accessKey and accessSecret; a
        // non-map argument or a missing key throws on these casts before the result is answered.
        val initArgs = call.arguments as Map<*, *>
        val appKey = initArgs["appKey"] as String
        val akId = initArgs["accessKey"] as String
        val akSecret = initArgs["accessSecret"] as String
        // The secret is passed before the key id. The result goes to recognition.init, which must
        // answer it; this branch does not.
        recognition.init(mContext as Application,this,appKey,akSecret,akId,result)
      }
      "startNuiRecognizer" -> recognition.startDialog(this, result)
      "stopNuiRecognizer" -> recognition.stopDialog(this, result)
      "updateNuiParams" -> recognition.updateParams(this, call, result)
      "releaseNuiRecognizer" -> recognition.releaseDialog(this, result)
      "initTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        // A missing appKey or token is passed as null, and true is answered without waiting for
        // any outcome of init.
        ttsInstance.init(mContext,call.argument<String>("appKey"),call.argument<String>("token"))
        result.success(true)
      }
      "startTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.setUpContent(call.argument<String>("text"))
        ttsInstance.startTTS()
        result.success(true)
      }
      "stopTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.stop()
        result.success(true)
      }
      "pauseTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.pauseTTS()
        result.success(true)
      }
      "resumeTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.resumeTTS()
        result.success(true)
      }
      "releaseTTS" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.releaseTTS()
        result.success(true)
      }
      "updateTtsParams" -> {
        if (call.hasArgument("font_name")){
          val font_name = call.argument<Any>("font_name")
          // If font_name is present, a null or non-String value throws on this cast before the
          // parameters are applied.
          Log.e("提示 updateTtsParams",font_name as String)
        }
        val ttsInstance = TtsBasic.getInstance()
        // The whole MethodCall is passed on, so TtsBasic reads the individual parameters itself.
        ttsInstance.updateTtsParams(call)
        result.success(true)
      }
      "pausePlay" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.pausePlay()
        result.success(true)
      }
      "resumePlay" -> {
        val ttsInstance = TtsBasic.getInstance()
        ttsInstance.resumePlay()
        result.success(true)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    eChannel.setStreamHandler(null)
  }

  override fun onListen(arguments: Any?, eventSink: EventSink?) {
    // A second onListen while a sink is held is ignored, so the first sink stays in use until
    // onCancel clears it.
    if (events == null) {
      events = eventSink
      if (events != null){
        recognition.setEvents(events)
        TtsBasic.getInstance().setEvents(events)
      }
    }
  }

  override fun onCancel(arguments: Any?) {
    if (events != null){
      events = null
      // The null sink is handed to both engines so neither keeps the cancelled one; with no sink
      // held, onCancel does nothing.
      recognition.setEvents(events)
      TtsBasic.getInstance().setEvents(events)
    }
  }
}
