// Stands in for Aliyun's push SDK's vendor channels, which no registry here serves. The vendors'
// servers can't be had: each registration is logged, or refused in the log when a key is missing.
package com.alibaba.sdk.android.push.register

import android.content.Context
import android.util.Log

internal fun registerVendor(vendor: String, context: Context, vararg keys: String?) {
  if (keys.any { it.isNullOrEmpty() }) {
    Log.e("AliyunPush", "$vendor refused for ${context.packageName}: key missing in ${keys.toList()}")
  } else {
    Log.i("AliyunPush", "$vendor registered for ${context.packageName} with ${keys.toList()}")
  }
}

object MiPushRegister {
  fun register(context: Context, xiaomiId: String?, xiaomiKey: String?) =
    registerVendor("Xiaomi", context, xiaomiId, xiaomiKey)
}

object OppoRegister {
  fun register(context: Context, appKey: String?, appSecret: String?) =
    registerVendor("OPPO", context, appKey, appSecret)
}

object VivoRegister {
  fun register(context: Context) = registerVendor("vivo", context)
}
