// Stands in for Aliyun's push SDK, which no registry here serves.
package com.alibaba.sdk.android.push.noonesdk

import android.content.Context
import com.alibaba.sdk.android.push.CloudPushService

object PushServiceFactory {
  private var service: CloudPushService? = null

  fun init(context: Context) {
    service = CloudPushService(context)
  }

  fun getCloudPushService(): CloudPushService =
    service ?: throw IllegalStateException("PushServiceFactory.init was not called")
}
