/*
 * Plays the Flutter engine's part under Robolectric: one BinaryMessenger with the Aliyun push
 * plugin and both fusion plugins attached, on which callers invoke methods and listen to event
 * channels synchronously. Tests use call, listen, events and idle directly, while main runs the
 * run test, which reads standard input until it ends and then detaches the plugins. Replies become
 * strings such as "success: true", "error: 1 NUI error 1" or "not implemented", which the tests
 * compare.
 */
package example

import android.os.Looper
import com.dorrara.flutter.aliyun_push.AliyunPushPlugin
import com.example.fusion_page.FusionPagePlugin
import com.example.fusion_view.FusionViewPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlin.system.exitProcess

/**
 * The start: a host example that does the Flutter engine's part, under Robolectric. It reads
 * `<channel> <method> [JSON object of arguments]`, `listen <event channel>` or
 * `cancel <event channel>` lines from standard input and prints answers, events and Android's log.
 */
@RunWith(RobolectricTestRunner::class)
class Host {
  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      // This Robolectric system property turns off its preinstrumented android-all jars.
      System.setProperty("robolectric.usePreinstrumentedJars", "false")
      // Running the class through JUnit gives run its Robolectric sandbox, and the exit code is 1
      // when any failure occurred.
      val run = JUnitCore.runClasses(Host::class.java)
      run.failures.forEach { println(it.trace) }
      exitProcess(if (run.wasSuccessful()) 0 else 1)
    }
  }

  private val app = RuntimeEnvironment.getApplication()
  val messenger = BinaryMessenger()
  private val binding = FlutterPlugin.FlutterPluginBinding(app, messenger)
  private val plugins = listOf(AliyunPushPlugin(), FusionPagePlugin(), FusionViewPlugin())
  val events = ArrayList<Any?>()

  init {
    AliyunPushPlugin.init(app)
    plugins.forEach { (it as FlutterPlugin).onAttachedToEngine(binding) }
  }

  /** The answer to a call, or null when none came. */
  fun call(channel: String, method: String, arguments: Map<String, Any?>? = null): String? {
    // Only a reply given before invokeMethod returns is caught; a reply given later leaves the
    // answer null.
    var answer: String? = null
    messenger.invokeMethod(channel, MethodCall(method, arguments), object : MethodChannel.Result {
      override fun success(result: Any?) { answer = "success: $result" }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error: $errorCode $errorMessage" }
      override fun notImplemented() { answer = "not implemented" }
    })
    return answer
  }

  /**
   * Events are kept in arrival order for tests to read after idle.
   */
  fun listen(channel: String) = messenger.listen(channel, object : EventChannel.EventSink {
    override fun success(event: Any?) {
      events.add(event)
      println("event $channel: $event")
    }
  })

  /**
   * Runs every task posted to the main looper, such as TtsBasic's event posts, so they arrive
   * before the next line or assertion.
   */
  fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun run() {
    ShadowLog.stream = System.out
    System.`in`.bufferedReader().forEachLine { line ->
      val words = line.trim().split(Regex("\\s+"), 3)
      // Values are taken with opt, so a JSON null arrives as JSONObject.NULL, not Kotlin null.
      val json = words.getOrNull(2)?.let { JSONObject(it) }
      when {
        // A line of fewer than two words, such as a blank one, splits to a single word and is
        // skipped.
        words.size < 2 -> {}
        words[0] == "listen" -> listen(words[1])
        words[0] == "cancel" -> messenger.cancel(words[1])
        else -> println("$line -> ${call(words[0], words[1], json?.keys()?.asSequence()?.associateWith(json::opt)) ?: "no answer"}")
      }
      // Idling after every line prints the posted events before the next line is read.
      idle()
    }
    plugins.forEach { (it as FlutterPlugin).onDetachedFromEngine(binding) }
  }
}
