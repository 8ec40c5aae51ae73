/*
 * Robolectric tests call the Aliyun push plugin on aliyun_push_method_channel through Host. They
 * check its replies, the vendor registrations logged under the AliyunPush tag, the notification
 * channels it creates and the shared event sink eSink. With the stub SDK, a device id is a
 * dashless UUID kept in SharedPreferences, and each vendor logs whether it was registered or
 * refused.
 */
package example

import android.app.NotificationManager
import android.net.ConnectivityManager
import com.dorrara.flutter.aliyun_push.eSink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
  private val host = Host()

  private fun push(method: String, arguments: Map<String, Any?>? = null) =
    host.call("aliyun_push_method_channel", method, arguments)

  /**
   * Cuts each message at " for" to keep the vendor and verdict; e.g. "OPPO registered for
   * <package> with [k, s]" gives "OPPO registered".
   */
  private fun vendors() = ShadowLog.getLogsForTag("AliyunPush").map { it.msg.substringBefore(" for") }

  @Test
  fun registerPushAnswersOneDeviceIdAndRegistersHuawei() {
    val deviceId = push("register_push")!!
    // \w{32} fits a UUID with its dashes removed; the second call must reply the same id because
    // the stub only makes one when none is stored.
    assertTrue(deviceId.matches(Regex("success: \\w{32}")))
    assertEquals(deviceId, push("register_push"))
    // Huawei is logged on every register_push, and HuaWeiRegister passes no keys, so it is never
    // refused.
    assertEquals(listOf("Huawei registered", "Huawei registered"), vendors())
  }

  @Test
  fun registerPushAnswersAnErrorWithNoNetwork() {
    // With no active network CloudPushService fails with NETWORK_ERROR before any id is made.
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    assertEquals("error: NETWORK_ERROR no active network", push("register_push"))
  }

  @Test
  fun registerPushRegistersEachVendorWithKeys() {
    push("register_push", mapOf("VIVO_KEY" to "v", "OPPO_KEY" to "k", "OPPO_SECRET" to "s", "XIAOMI_ID" to "i", "XIAOMI_KEY" to "k"))
    assertEquals(listOf("vivo registered", "OPPO registered", "Xiaomi registered", "Huawei registered"), vendors())
  }

  @Test
  fun vendorChannelsRegisterAndRefuseAnEmptyKey() {
    // register_oppo replies success with a null value.
    assertEquals("success: null", push("register_oppo", mapOf("app_key" to "k", "app_secret" to "s")))
    // The empty xiao_mi_key makes registerVendor log "Xiaomi refused".
    push("register_mi", mapOf("xiao_mi_id" to "i", "xiao_mi_key" to ""))
    push("register_vivo")
    push("register_hw")
    assertEquals(listOf("OPPO registered", "Xiaomi refused", "vivo registered", "Huawei registered"), vendors())
  }

  @Test
  fun notificationChannelTakesTheGivenIdOrAppName() {
    push("init_notification_channel", mapOf("channel_id" to "orders"))
    push("init_notification_channel")
    val channels = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!.notificationChannels
    // The list is sorted so the assertion does not rely on the order in which channels are
    // returned.
    assertEquals(listOf("aliyun_push", "orders"), channels.map { it.id }.sorted())
    assertTrue(channels.all { it.importance == NotificationManager.IMPORTANCE_HIGH && it.shouldVibrate() })
  }

  @Test
  fun eventSinkIsKeptAndUnknownMethodIsNotImplemented() {
    host.listen("aliyun_push_event_channel")
    // eSink is the sink the plugin kept from onListen, so a call on it lands in host.events.
    eSink.success("sent")
    assertEquals(listOf("sent"), host.events)
    assertEquals("not implemented", push("nothing"))
    assertEquals(1, ShadowLog.getLogsForTag("AliyunPushPlugin").size)
  }
}
