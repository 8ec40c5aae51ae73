// Stands in for Aliyun's push SDK, which no registry here serves.
package com.alibaba.sdk.android.push

interface CommonCallback {
  fun onSuccess(response: String?)

  fun onFailed(errorCode: String?, errorMessage: String?)
}
