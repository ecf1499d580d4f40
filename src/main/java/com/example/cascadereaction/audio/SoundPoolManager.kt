/*
 * Builds five short game sound effects as 16-bit mono PCM at 22050 Hz, wraps each in a WAV header,
 * writes them to the cache directory on an IO coroutine and loads them into a SoundPool under a
 * string key. Call init before any play call; until the background work stores a key's id, playing
 * that sound does nothing. Muting only blocks new plays, and release drops the pool and all ids,
 * so init must run again before sounds can play.
 */
package com.example.cascadereaction.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.sin

object SoundPoolManager {
    /**
     * Null before init and after release, and every play call is then a no-op.
     */
    private var soundPool: SoundPool? = null
    // Filled by the IO coroutine in init while the main thread plays and releases.
    private val soundIds = ConcurrentHashMap<String, Int>()
    /**
     * Checked only when a sound starts, so a sound already playing keeps going after muting.
     */
    private var isMuted = false

    fun init(context: Context) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        soundPool = SoundPool.Builder()
            .setMaxStreams(5)
            .setAudioAttributes(audioAttributes)
            .build()

        // Run synthesis on IO thread
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val cacheDir = context.cacheDir
                
                val fileClick = File(cacheDir, "click.wav").apply { writeBytes(generateClickWav()) }
                val filePlace = File(cacheDir, "place.wav").apply { writeBytes(generatePlaceWav()) }
                val fileExplode = File(cacheDir, "explode.wav").apply { writeBytes(generateExplodeWav()) }
                val fileCascade = File(cacheDir, "cascade.wav").apply { writeBytes(generateCascadeWav()) }
                val fileWin = File(cacheDir, "win.wav").apply { writeBytes(generateWinWav()) }

                // Read when generation finishes, so if release ran in the meantime the pool is
                // null and no ids are stored, although the files were still written.
                soundPool?.let { pool ->
                    soundIds["click"] = pool.load(fileClick.absolutePath, 1)
                    soundIds["place"] = pool.load(filePlace.absolutePath, 1)
                    soundIds["explode"] = pool.load(fileExplode.absolutePath, 1)
                    soundIds["cascade"] = pool.load(fileCascade.absolutePath, 1)
                    soundIds["win"] = pool.load(fileWin.absolutePath, 1)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setMuted(muted: Boolean) {
        isMuted = muted
    }

    fun playClick() = playSound("click")
    fun playPlace() = playSound("place")
    fun playExplode() = playSound("explode")
    fun playCascade() = playSound("cascade")
    fun playWin() = playSound("win")

    private fun playSound(key: String) {
        if (isMuted) return
        // There is no id if loading has not reached this key yet, if generation failed, or after
        // release, and the call returns quietly.
        val id = soundIds[key] ?: return
        // Plays with left and right volume 1, priority 1, loop 0 (play once) and rate 1.
        soundPool?.play(id, 1f, 1f, 1, 0, 1f)
    }

    fun release() {
        soundPool?.release()
        soundPool = null
        soundIds.clear()
    }

    // --- Programmatic WAV Byte generation ---

    private fun generateClickWav(): ByteArray {
        val sampleRate = 22050
        val durationMs = 50
        // For example, 22050 × 0.05 = 1102.5, truncated to 1102 samples.
        val numSamples = (sampleRate * (durationMs / 1000.0)).toInt()
        val shorts = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate
            val freq = 800.0
            val env = 1.0 - (i.toDouble() / numSamples) // linear decay
            // Peak 30000 stays below Short.MAX_VALUE (32767), so toShort never wraps.
            shorts[i] = (30000.0 * sin(2 * Math.PI * freq * t) * env).toInt().toShort()
        }
        return createWavBytes(shorts, sampleRate)
    }

    private fun generatePlaceWav(): ByteArray {
        val sampleRate = 22050
        val durationMs = 120
        // 22050 × 0.12 gives 2646 samples, over which freq falls from 600 toward 300 Hz.
        val numSamples = (sampleRate * (durationMs / 1000.0)).toInt()
        val shorts = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate
            val progress = i.toDouble() / numSamples
            val freq = 600.0 - 300.0 * progress // slide down
            val env = 1.0 - progress // fade out
            shorts[i] = (30000.0 * sin(2 * Math.PI * freq * t) * env).toInt().toShort()
        }
        return createWavBytes(shorts, sampleRate)
    }

    private fun generateExplodeWav(): ByteArray {
        val sampleRate = 22050
        val durationMs = 250
        val numSamples = (sampleRate * (durationMs / 1000.0)).toInt()
        val shorts = ShortArray(numSamples)
        var lastVal = 0.0
        for (i in 0 until numSamples) {
            // noise
            val noise = Math.random() * 2.0 - 1.0
            // low pass filter
            lastVal = lastVal * 0.88 + noise * 0.12
            val env = 1.0 - (i.toDouble() / numSamples)
            shorts[i] = (30000.0 * lastVal * env).toInt().toShort()
        }
        return createWavBytes(shorts, sampleRate)
    }

    private fun generateCascadeWav(): ByteArray {
        val sampleRate = 22050
        val durationMs = 150
        // 22050 × 0.15 = 3307.5, truncated to 3307 samples.
        val numSamples = (sampleRate * (durationMs / 1000.0)).toInt()
        val shorts = ShortArray(numSamples)
        for (i in 0 until numSamples) {
            val t = i.toDouble() / sampleRate
            val progress = i.toDouble() / numSamples
            val freq = 350.0 + 450.0 * progress // slide up
            val env = 1.0 - progress // fade out
            shorts[i] = (30000.0 * sin(2 * Math.PI * freq * t) * env).toInt().toShort()
        }
        return createWavBytes(shorts, sampleRate)
    }

    private fun generateWinWav(): ByteArray {
        val sampleRate = 22050
        // Jingle sequence: C4, E4, G4, C5
        val freqs = listOf(261.63, 329.63, 392.0, 523.25)
        val timings = listOf(0.12, 0.12, 0.12, 0.40) // seconds for each beat
        
        val totalSamples = timings.map { (it * sampleRate).toInt() }.sum()
        val shorts = ShortArray(totalSamples)
        
        var cursor = 0
        for (idx in freqs.indices) {
            val freq = freqs[idx]
            val dur = timings[idx]
            val samples = (dur * sampleRate).toInt()
            for (i in 0 until samples) {
                val t = i.toDouble() / sampleRate
                val progress = i.toDouble() / samples
                val env = 1.0 - progress
                // Triangle wave
                val phase = (2 * Math.PI * freq * t) % (2 * Math.PI)
                // phase / 2π lies in [0, 1). Scaling by 2 and subtracting 1 gives [-1, 1), abs
                // folds that to [0, 1], and the last step maps it back to [-1, 1]. Phase 0 gives
                // 1, and phase π gives -1.
                val triangle = abs(phase / (2 * Math.PI) * 2.0 - 1.0) * 2.0 - 1.0
                // The envelope restarts at 1 for each note, so every note of the jingle starts at
                // full level and then fades out.
                shorts[cursor + i] = (triangle * 22000.0 * env).toInt().toShort()
            }
            cursor += samples
        }
        return createWavBytes(shorts, sampleRate)
    }

    private fun createWavBytes(pcm: ShortArray, sampleRate: Int): ByteArray {
        val channels = 1
        val byteRate = sampleRate * channels * 2
        val totalAudioLen = pcm.size * 2
        // The RIFF size excludes the 8-byte "RIFF" and size fields, so it is 44 − 8 = 36 plus the
        // data bytes.
        val totalDataLen = totalAudioLen + 36

        // The 44 header bytes are 12 for RIFF/WAVE, 24 for the fmt chunk and 8 for the data chunk
        // header.
        val buffer = ByteBuffer.allocate(44 + totalAudioLen)
        // WAV stores its integers and its samples little-endian.
        buffer.order(ByteOrder.LITTLE_ENDIAN)

        // RIFF Header
        buffer.put("RIFF".toByteArray())
        buffer.putInt(totalDataLen)
        buffer.put("WAVE".toByteArray())

        // fmt chunk
        buffer.put("fmt ".toByteArray())
        buffer.putInt(16) // sub-chunk size
        buffer.putShort(1) // PCM
        buffer.putShort(channels.toShort())
        buffer.putInt(sampleRate)
        buffer.putInt(byteRate)
        // 2 bytes per frame, one 16-bit sample on one channel.
        buffer.putShort((channels * 2).toShort()) // block align
        buffer.putShort(16) // bits per sample

        // data chunk
        buffer.put("data".toByteArray())
        buffer.putInt(totalAudioLen)
        for (v in pcm) {
            buffer.putShort(v)
        }
        // Every byte of the buffer has been written, so the whole backing array is the finished
        // file.
        return buffer.array()
    }
}
