// Stands in for Aliyun's push SDK's Huawei channel, which no registry here serves.
package com.alibaba.sdk.android.push.huawei

import android.app.Application
import com.alibaba.sdk.android.push.register.registerVendor

object HuaWeiRegister {
  fun register(application: Application) = registerVendor("Huawei", application)
}
