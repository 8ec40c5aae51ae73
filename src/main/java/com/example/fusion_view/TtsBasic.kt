/*
 * Drives one process-wide NativeNui synthesizer for Flutter: setUpContent stores the text, and
 * startTTS synthesises it and writes the PCM the SDK hands back to an AudioTrack built on first
 * use. The other calls forward to the SDK or straight to the player. No call returns its code;
 * report turns a non-zero one into an error event, and both those and the SDK's own events reach
 * Dart through send, posted to the main looper.
 */
package com.example.fusion_view

import android.content.Context
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import com.alibaba.idst.nui.NativeNui
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall

/** TtsBasic 语音合成, 音频由 AudioTrack 播放 */
class TtsBasic private constructor() {

  companion object {
    private val instance = TtsBasic()

    fun getInstance(): TtsBasic = instance
  }

  private val nui = NativeNui()
  private var events: EventSink? = null
  private var content: String? = null
  internal var player: AudioTrack? = null
    private set

  fun init(context: Context, appKey: String?, token: String?) = report(nui.initialize(::send, appKey, token))

  fun setUpContent(text: String?) {
    content = text
  }

  /**
   * 合成 content, SDK 交回的 PCM 写入 AudioTrack 播放
   */
  fun startTTS() = report(nui.startTts(content.orEmpty()) { pcm ->
    val track = player ?: AudioTrack.Builder().setAudioFormat(
      AudioFormat.Builder().setSampleRate(NativeNui.SAMPLE_RATE).setEncoding(AudioFormat.ENCODING_PCM_16BIT)
        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build()
    ).build().also { player = it }
    // Calling play before each write also restarts a track that pausePlay left paused.
    track.play()
    track.write(pcm, 0, pcm.size)
  })

  fun stop() {
    report(nui.cancelTts())
    player?.stop()
  }

  fun pauseTTS() = report(nui.pauseTts())

  fun resumeTTS() = report(nui.resumeTts())

  fun releaseTTS() {
    nui.release()
    player?.release()
    // Clearing the field makes the next startTTS build a fresh track.
    player = null
  }

  /**
   * 每个参数 (font_name 等) 交给 SDK, 用于之后的合成
   */
  fun updateTtsParams(call: MethodCall) = report(nui.setParams(call.arguments as Map<*, *>))

  fun pausePlay() = player?.pause()

  fun resumePlay() = player?.play()

  fun setEvents(events: EventSink?) {
    this.events = events
  }

  // 非 0 的错误码作为错误事件发送
  private fun report(code: Int) {
    // E.g. code 2 sends {event=EVENT_TTS_ERROR, code=2}, and code 0 sends nothing.
    if (code != 0) send(mapOf("event" to "EVENT_TTS_ERROR", "code" to code))
  }

  // 事件在主线程发送
  private fun send(event: Map<String, Any?>) {
    Handler(Looper.getMainLooper()).post { events?.success(event) }
  }
}
