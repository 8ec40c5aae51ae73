@file:JvmName("AliyunPushPluginKt")

package com.dorrara.flutter.aliyun_push

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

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
