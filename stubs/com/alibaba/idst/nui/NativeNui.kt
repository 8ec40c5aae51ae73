// Stands in for Alibaba's NUI speech SDK, which no registry here serves. It has no speech engine
// and no microphone: recognition hears nothing, and synthesis makes a short tone for each
// character. Calls answer 0, or a non-zero code when refused; events go to the listener given to
// initialize, each a map with its "event" name.
package com.alibaba.idst.nui

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

class NativeNui {
  companion object {
    const val ERROR_INVALID_PARAM = 1
    const val ERROR_NOT_READY = 2
    const val SAMPLE_RATE = 16000
  }

  private var listener: ((Map<String, Any?>) -> Unit)? = null
  private val params = HashMap<String, Any?>()
  private var inDialog = false

  fun initialize(listener: (Map<String, Any?>) -> Unit, vararg credentials: String?): Int {
    if (credentials.any { it.isNullOrEmpty() }) return ERROR_INVALID_PARAM
    this.listener = listener
    return 0
  }

  fun setParams(values: Map<*, *>): Int {
    values.forEach { (key, value) -> params["$key"] = value }
    return 0
  }

  fun release(): Int {
    listener = null
    inDialog = false
    return 0
  }

  fun startDialog(): Int = report("EVENT_ASR_STARTED").also { inDialog = it == 0 }

  fun stopDialog(): Int {
    if (!inDialog) return ERROR_NOT_READY
    inDialog = false
    return report("EVENT_ASR_RESULT", "text" to "", "params" to HashMap(params))
  }

  /** Hands audio 16-bit mono PCM at SAMPLE_RATE: a tenth of a second for each character. */
  fun startTts(text: String, audio: (ByteArray) -> Unit): Int {
    if (listener == null) return ERROR_NOT_READY
    if (text.isEmpty()) return ERROR_INVALID_PARAM
    report("EVENT_TTS_START", "params" to HashMap(params))
    val pcm = ByteBuffer.allocate(text.length * SAMPLE_RATE / 5).order(ByteOrder.LITTLE_ENDIAN)
    for (c in text) {
      val hz = 200 + c.code % 800
      repeat(SAMPLE_RATE / 10) { pcm.putShort((8000 * sin(2 * PI * hz * it / SAMPLE_RATE)).toInt().toShort()) }
    }
    audio(pcm.array())
    return report("EVENT_TTS_END", "bytes" to pcm.capacity())
  }

  fun pauseTts(): Int = report("EVENT_TTS_PAUSE")

  fun resumeTts(): Int = report("EVENT_TTS_RESUME")

  fun cancelTts(): Int = report("EVENT_TTS_CANCEL")

  private fun report(event: String, vararg data: Pair<String, Any?>): Int {
    val listener = listener ?: return ERROR_NOT_READY
    listener(mapOf("event" to event, *data))
    return 0
  }
}
