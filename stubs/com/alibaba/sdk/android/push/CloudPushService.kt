// Stands in for Aliyun's push SDK, which no registry here serves. The push server can't be had:
// register fails with no active network, else makes this app's device id on this device once and
// keeps it in SharedPreferences.
package com.alibaba.sdk.android.push

import android.content.Context
import android.net.ConnectivityManager
import java.util.UUID

class CloudPushService(context: Context) {
  private val prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE)

  val deviceId: String
    get() = prefs.getString("device_id", "")!!

  fun register(context: Context, callback: CommonCallback) {
    val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
    if (network?.isConnected != true) return callback.onFailed("NETWORK_ERROR", "no active network")
    if (deviceId.isEmpty()) {
      prefs.edit().putString("device_id", UUID.randomUUID().toString().replace("-", "")).apply()
    }
    callback.onSuccess("registered ${context.packageName}")
  }
}
