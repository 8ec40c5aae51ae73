/*
 * Bridges a Flutter app to the Aliyun cloud push service and the vendor push channels on Android.
 * The host app must call AliyunPushPlugin.init with its Application before any method call
 * arrives, because register and every vendor registration read the companion's application field.
 * Calls from Flutter arrive on the method channel, and onMethodCall routes them to register, to a
 * single vendor registration or to initNotificationChannel. The method channel, event channel and
 * event sink are top-level lateinit properties, so every plugin instance shares one copy of each.
 */
package com.dorrara.flutter.aliyun_push

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * Flutter 调用原生的 MethodChannel
 */
lateinit var mChannel: MethodChannel;  // 通信 Flutter to Android

/**
 * 原生回调到客户端 EventChannel
 */
lateinit var eSink: EventChannel.EventSink;  // 通信 Android to Flutter

/**
 * 原生回调到客户端 EventChannel
 */
lateinit var eChannel: EventChannel // 通信 Android to Flutter

/** AliyunPushPlugin */
class AliyunPushPlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {

  private val TAG: String = "AliyunPushPlugin"

  /**
   * init stores the Application and starts the push SDK with its application context; reading
   * application before init has run throws UninitializedPropertyAccessException, which the
   * IllegalStateException catch in onMethodCall does not handle.
   */
  companion object {

    // 初始化的application
    lateinit var application: Application

    /**
     * @param app Application 主项目上下文
     */
    fun init(app: Application) {
      // 获取到 application
      application = app
      // 初始化 aliyun push
      PushServiceFactory.init(application.applicationContext)
    }
  }

  /// The MethodChannel that will the communication between Flutter and native Android
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // MethodChannel 用于 Flutter方法调用原生方法
    mChannel = MethodChannel(binding.binaryMessenger, "aliyun_push_method_channel")
    // Attaching again overwrites the shared mChannel and eChannel, so detach only unbinds the
    // channels from the most recent attach.
    mChannel.setMethodCallHandler(this)

    // EventChannel 用于 原生方法调用回调
    eChannel = EventChannel(binding.binaryMessenger, "aliyun_push_event_channel")
    eChannel.setStreamHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // 解除绑定
    mChannel.setMethodCallHandler(null)
    eChannel.setStreamHandler(null)
  }

  /**
   * Null sinks are ignored, so eSink keeps the last non-null sink; onCancel leaves it unchanged.
   */
  override fun onListen(arguments: Any?, events: EventSink?) {
    // 如果不为空 赋值全局
    if (events != null) {
      eSink = events
    }
  }

  override fun onCancel(arguments: Any?) {
  }

  /**
   * register_push answers the device id or an error, the other branches answer null, and unknown
   * methods are logged and answer notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {

    // 根据方法名调用指定方法
    when (call.method) {
      // 注册推送功能
      "register_push" -> {
        // Only an IllegalStateException thrown by register becomes a Flutter error; any other
        // exception escapes to the channel.
        try {
          register(call, result)
        } catch (e: IllegalStateException) {
          result.error("IllegalStateException", e.message, null)
        }
      }

      // vivo 注册
      "register_vivo" -> {
        // The vendor branches answer success as soon as the SDK call returns; no outcome of the
        // registration reaches Flutter.
        registerVIVO()
        result.success(null)
      }

      // oppo 注册
      "register_oppo" -> {
        registerOPPO(call)
        result.success(null)
      }

      // 华为注册
      "register_hw" -> {
        registerHW()
        result.success(null)
      }

      // 小米注册
      "register_mi" -> {
        registerMI(call)
        result.success(null)
      }

      // 初始化推送通道
      "init_notification_channel" -> {
        // If channel_id is absent, null is passed, and initNotificationChannel then falls back to
        // app_name.
        initNotificationChannel(call.argument<String>("channel_id"))
        result.success(null)
      }

      // 找不到方法时
      else -> {
        Log.e(TAG, "onMethodCall: 没有方法: ${call.method} 的实现")
        result.notImplemented()
      }
    }
  }

  /**
   * 注册推送功能
   */
  private fun register(call: MethodCall, result: Result) {
    Log.e(TAG, "注册推送")
    val pushService: CloudPushService = PushServiceFactory.getCloudPushService()

    // 回调只响应一次
    var isReady = true

    // Flutter's result is answered from this callback rather than when register returns, and the
    // vendor registrations below run right after this call.
    pushService.register(application, object : CommonCallback {
      override fun onSuccess(response: String?) {
        Log.e(TAG, "onSuccess: 推送注册成功")
        // 获取设备ID
        val deviceId: String = PushServiceFactory.getCloudPushService().deviceId
        Log.e(TAG, "设备ID: $deviceId")
        // A Flutter Result may be answered only once, so whichever of onSuccess or onFailed comes
        // first answers it, and later callbacks only log.
        if (isReady) {
          isReady = false
          // 往客户端发送设备ID
          result.success(deviceId)
        }
      }

      override fun onFailed(eCode: String?, eMsg: String?) {
        Log.e(TAG, "onFailed: 推送注册失败: $eCode - $eMsg")
        if (isReady) {
          isReady = false
          // The code is interpolated, so a null eCode is sent as the string "null" instead of a
          // null code.
          result.error("$eCode", eMsg, null)
        }
      }
    })

    // 判断是否具有 vivo
    if (call.hasArgument("VIVO_KEY")) {
      // Only the presence of VIVO_KEY is checked; its value is never read, because VivoRegister
      // takes only the application.
      registerVIVO()
    }

    // 注册OPPO
    if (call.hasArgument("OPPO_KEY") && call.hasArgument("OPPO_SECRET")) {
      // hasArgument is true even for a key sent with a null value, so such a value is passed on
      // here as null.
      OppoRegister.register(
        application,
        call.argument<String>("OPPO_KEY"),
        call.argument<String>("OPPO_SECRET")
      )
    }

    // 注册小米
    if (call.hasArgument("XIAOMI_ID") && call.hasArgument("XIAOMI_KEY")) {
      MiPushRegister.register(
        application,
        call.argument<String>("XIAOMI_ID"),
        call.argument<String>("XIAOMI_KEY")
      )
    }

    // 华为注册
    registerHW()
  }

  /**
   * 初始化通知频道
   * 用于在 安卓8.0以上应用
   */
  private fun initNotificationChannel(channelId: String?) {

    // 如果未指定推送名则使用 app_name, 通知渠道id 可随意定义。
    val channel = channelId ?: application.getString(R.string.app_name)
    Log.e("渠道",channel)
    // Notification channels exist only from Android 8.0 (API 26); on older versions this method
    // only logs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val notificationManager =
        application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // 通知渠道名称
      val channelName = channel
      // 通知渠道描述
      val channelDescription = application.getString(R.string.app_name)

      // 通知的重要程度
      val importance: Int = NotificationManager.IMPORTANCE_HIGH
      // The id doubles as the visible name: channel_id "orders" gives a channel whose id and name
      // are both "orders". Creating an id that already exists updates its name and description
      // instead of adding a second channel.
      val notificationChannel =
        NotificationChannel(channel, channelName, importance)
      notificationChannel.run {
        description = channelDescription //渠道描述
        enableLights(true) //灯光
        lightColor = Color.RED //灯光颜色
        enableVibration(true) //震动
        // Entries alternate off and on durations in milliseconds, starting with off: wait 100 ms,
        // vibrate 200 ms, wait 300 ms, and so on.
        vibrationPattern =
          longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400) //震动模式：静止、震动、静止、震动
      }
      //创建通知频道
      notificationManager.createNotificationChannel(notificationChannel)
    }
  }

  /**
   * vivo 注册
   */
  private fun registerVIVO() {
    VivoRegister.register(application)
  }

  /**
   * OPPO 注册
   */
  private fun registerOPPO(call: MethodCall) {
    // Reads app_key and app_secret, while register reads OPPO_KEY and OPPO_SECRET for the same
    // call.
    OppoRegister.register(
      application,
      call.argument<String>("app_key"),
      call.argument<String>("app_secret")
    )
  }

  /**
   * 华为注册
   */
  private fun registerHW() {
    HuaWeiRegister.register(application)
  }

  /**
   * 小米注册
   */
  private fun registerMI(call: MethodCall) {
    // Reads xiao_mi_id and xiao_mi_key, while register reads XIAOMI_ID and XIAOMI_KEY.
    MiPushRegister.register(
      application,
      call.argument<String>("xiao_mi_id"),
      call.argument<String>("xiao_mi_key")
    )
  }
}
