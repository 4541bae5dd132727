/*
 * Turns a scan outcome into a short system tone plus, except for neutral, a one-shot vibration.
 * Each cue pairs a tone of fixed length with a vibration length, and a zero vibration length plays
 * the tone alone.
 */
package ru.evmevex.evmevex.data

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import ru.evmevex.evmevex.ui.scan.ScanFeedbackKind

/** Sound and vibration cues of scans: tones and a short vibration, no sound files. */
class ScanFeedbackPlayer(context: Context) {
    private val vibrator = context.getSystemService(Vibrator::class.java)
    /**
     * The ToneGenerator constructor throws RuntimeException when the audio system cannot supply a
     * generator; the null that results mutes cues, but vibration still runs.
     */
    private val tones: ToneGenerator? =
        try { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80) } catch (e: RuntimeException) { null }

    fun play(kind: ScanFeedbackKind) {
        when (kind) {
            ScanFeedbackKind.Success -> cue(ToneGenerator.TONE_PROP_ACK, 150, 60)
            ScanFeedbackKind.Failure -> cue(ToneGenerator.TONE_PROP_NACK, 300, 250)
            ScanFeedbackKind.Neutral -> cue(ToneGenerator.TONE_PROP_BEEP, 100, 0)
        }
    }

    fun success() = play(ScanFeedbackKind.Success)
    fun failure() = play(ScanFeedbackKind.Failure)
    fun neutral() = play(ScanFeedbackKind.Neutral)
    fun photoCaptureConfirm() = cue(ToneGenerator.TONE_PROP_BEEP2, 80, 30)

    private fun cue(tone: Int, toneMs: Int, vibrateMs: Long) {
        tones?.startTone(tone, toneMs)
        // Neutral passes 0 and skips this, because createOneShot rejects a non-positive duration.
        if (vibrateMs > 0) vibrator?.vibrate(VibrationEffect.createOneShot(vibrateMs, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
