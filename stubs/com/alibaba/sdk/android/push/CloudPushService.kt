// Stands in for Aliyun's push SDK, which no registry here serves. The push server can't be had:
// register makes this app's device id on this device once and keeps it in SharedPreferences.
package com.alibaba.sdk.android.push

import android.content.Context
import java.util.UUID

class CloudPushService(context: Context) {
  private val prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE)

  val deviceId: String
    get() = prefs.getString("device_id", "")!!

  fun register(context: Context, callback: CommonCallback) {
    if (deviceId.isEmpty()) {
      prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply()
    }
    callback.onSuccess("registered ${context.packageName}")
  }
}
