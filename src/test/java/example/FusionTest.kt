/*
 * Robolectric tests drive the fusion_page and fusion_view plugins through Host, as Dart would over
 * method channels. They check the string answers, the events gathered on fusion_view_eventChannel
 * and the state of TtsBasic's AudioTrack. view idles the main looper after each call because
 * TtsBasic posts its events there; without that they would not yet be in host.events when
 * asserted.
 */
package example

import android.media.AudioTrack
import com.example.fusion_view.TtsBasic
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FusionTest {
  /**
   * Listening from construction means each test collects every event sent after the plugins
   * attach.
   */
  private val host = Host().apply { listen("fusion_view_eventChannel") }
  private val nui = mapOf("appKey" to "k", "accessKey" to "id", "accessSecret" to "s")
  private val tts = mapOf("appKey" to "k", "token" to "t")

  private fun view(method: String, arguments: Map<String, Any?>? = null) =
    host.call("fusion_view", method, arguments).also { host.idle() }

  /**
   * Takes one key from each event map and skips events without it; e.g. events("params") after a
   * synthesis gives the params map carried by EVENT_TTS_START.
   */
  private fun events(key: String = "event") = host.events.mapNotNull { (it as Map<*, *>)[key] }

  @Test
  fun pageAnswersPlatformVersionOnly() {
    assertEquals("success: Android 15", host.call("fusion_page", "getPlatformVersion"))
    assertEquals("not implemented", host.call("fusion_page", "nothing"))
  }

  @Test
  fun viewAnswersPlatformVersionOnly() {
    assertEquals("success: Android 15", view("getPlatformVersion"))
    assertEquals("not implemented", view("nothing"))
  }

  @Test
  fun recognitionSessionSendsStartAndResultWithParams() {
    assertEquals("success: true", view("initNui", nui))
    assertEquals("success: true", view("updateNuiParams", mapOf("sample_rate" to 16000)))
    listOf("startNuiRecognizer", "stopNuiRecognizer").forEach { assertEquals("success: true", view(it)) }
    // stopNuiRecognizer yields EVENT_ASR_RESULT only because the start before it left the dialog
    // open.
    assertEquals(listOf("EVENT_ASR_STARTED", "EVENT_ASR_RESULT"), events())
    // The result carries a copy of the params set before the dialog, so sample_rate appears in it.
    assertEquals(listOf(mapOf("sample_rate" to 16000)), events("params"))
  }

  @Test
  fun recognitionRefusesAnEmptyCredentialAndAStartAfterRelease() {
    // An empty accessSecret makes initialize return 1, which answer turns into error code 1 with
    // message "NUI error 1".
    assertEquals("error: 1 NUI error 1", view("initNui", nui + ("accessSecret" to "")))
    view("initNui", nui)
    assertEquals("success: true", view("releaseNuiRecognizer"))
    // After release the stub has no listener, so startDialog returns 2 and the reply is error 2.
    assertEquals("error: 2 NUI error 2", view("startNuiRecognizer"))
  }

  @Test
  fun ttsSynthesisesEachTextWithItsParamsAndPlaysIt() {
    view("initTTS", tts)
    view("updateTtsParams", mapOf("font_name" to "xiaoyun"))
    view("startTTS", mapOf("text" to "你好"))
    view("startTTS", mapOf("text" to "你好，世界"))
    assertEquals(listOf("EVENT_TTS_START", "EVENT_TTS_END", "EVENT_TTS_START", "EVENT_TTS_END"), events())
    // Index 1 is the second START's params, showing that parameters persist from one synthesis to
    // the next.
    assertEquals(mapOf("font_name" to "xiaoyun"), events("params")[1])
    val bytes = events("bytes").map { it as Int }
    // The stub makes SAMPLE_RATE / 5 bytes per character, so the 2-character text gives 6400 bytes
    // and the 5-character one gives 16000.
    assertTrue(bytes[0] in 1 until bytes[1])
    // The track is still playing because the second startTTS reuses the player built by the first.
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, TtsBasic.getInstance().player!!.playState)
  }

  @Test
  fun ttsControlsSendTheirEventsAndDriveThePlayer() {
    view("initTTS", tts)
    view("startTTS", mapOf("text" to "a"))
    val player = TtsBasic.getInstance().player!!
    view("pausePlay")
    // pausePlay goes straight to the player, so it sends no event.
    assertEquals(AudioTrack.PLAYSTATE_PAUSED, player.playState)
    view("resumePlay")
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, player.playState)
    listOf("pauseTTS", "resumeTTS", "stopTTS", "releaseTTS").forEach { view(it) }
    // drop(2) skips the first synthesis's START and END; releaseTTS adds no event because it
    // ignores release's code rather than reporting it.
    assertEquals(listOf("EVENT_TTS_PAUSE", "EVENT_TTS_RESUME", "EVENT_TTS_CANCEL"), events().drop(2))
    assertEquals(AudioTrack.STATE_UNINITIALIZED, player.state)
  }

  @Test
  fun ttsRefusesAnEmptyTokenAndSynthesisAfterRelease() {
    view("initTTS", tts + ("token" to ""))
    view("releaseTTS")
    view("startTTS", mapOf("text" to "a"))
    // The first error is init's code 1 for the empty token; the second is code 2 because
    // releaseTTS cleared the listener before startTTS.
    assertEquals(listOf("EVENT_TTS_ERROR", "EVENT_TTS_ERROR"), events())
  }

  @Test
  fun cancelledStreamReceivesNoEvents() {
    host.messenger.cancel("fusion_view_eventChannel")
    view("initNui", nui)
    view("startNuiRecognizer")
    view("initTTS", tts + ("token" to ""))
    // An initTTS with an empty token would otherwise send EVENT_TTS_ERROR, so this also checks
    // that error reports stop after cancel.
    assertEquals(emptyList<Any?>(), host.events)
  }
}
