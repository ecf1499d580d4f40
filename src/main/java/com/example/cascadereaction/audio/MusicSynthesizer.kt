package com.example.cascadereaction.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.sin

object MusicSynthesizer {
    private const val SAMPLE_RATE = 22050
    private var job: Job? = null
    private var audioTrack: AudioTrack? = null
    
    private var volume = 0.5f

    // Looping 4-chord progression, frequencies in Hz
    private val CHORDS = listOf(
        listOf(220.00, 277.18, 329.63, 440.00), // A3, C#4, E4, A4
        listOf(196.00, 246.94, 293.66, 392.00), // G3, B3, D4, G4
        listOf(164.81, 207.65, 246.94, 329.63), // E3, G#3, B3, E4
        listOf(220.00, 261.63, 329.63, 440.00)  // A3, C4, E4, A4
    )

    fun start() {
        // Only one playback loop runs at a time. Once stop() clears job, or the loop ends because
        // the track would not play, start() can run again.
        if (job?.isActive == true) return
        job = CoroutineScope(Dispatchers.Default).launch {
            val minBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
            // The buffer is at least SAMPLE_RATE * 2 bytes, which is 22050 16-bit mono samples, or
            // one second.
            val track = AudioTrack(
                AudioManager.STREAM_MUSIC,
                SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                maxOf(minBufSize, SAMPLE_RATE * 2), // ~1s buffer
                AudioTrack.MODE_STREAM
            )
            synchronized(this@MusicSynthesizer) {
                // stop() may have run while the track was being built, and found none to release.
                if (!isActive) { track.release(); return@launch }
                audioTrack = track
            }
            try {
                track.play()
            } catch (e: Exception) {
                e.printStackTrace()
                track.release()
                return@launch
            }

            var chordIndex = 0
            val chordDuration = 1.0 // seconds per chord
            // 22050 samples per chunk, so each chunk holds exactly one chord.
            val chunkSize = (chordDuration * SAMPLE_RATE).toInt()
            val chunk = ShortArray(chunkSize)
            var phase = 0.0

            while (isActive) {
                val chord = CHORDS[chordIndex]
                chordIndex = (chordIndex + 1) % CHORDS.size

                // Render the chunk of PCM audio
                for (i in chunk.indices) {
                    // t restarts at 0 every chunk. The envelope is 0 at t=0, 1 at t=0.15 and near
                    // 0 at t≈1.0, so chords join near silence.
                    val t = i.toDouble() / SAMPLE_RATE
                    
                    var sampleVal = 0.0
                    for (freq in chord) {
                        sampleVal += sin(phase + 2 * Math.PI * freq * t)
                    }
                    // Average out chord oscillators and scale
                    sampleVal /= chord.size
                    
                    // Fade in over the first 0.15 s, then fade out linearly
                    val envelope = if (t < 0.15) t / 0.15 
                                   else 1.0 - (t - 0.15) / 0.85

                    // The averaged sum stays in [-1, 1] and the envelope in [0, 1], so this fits a
                    // Short.
                    val final = sampleVal * Short.MAX_VALUE * envelope
                    chunk[i] = (volume * final).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
                }

                // Blocks while the stream buffer is full
                track.write(chunk, 0, chunk.size)
                
                // This is 50 ms shorter than a chunk's playback, so the next chunk is written
                // before the buffered one runs out.
                delay((chordDuration * 950).toLong()) 
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
        try {
            audioTrack?.stop()
            audioTrack?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        audioTrack = null
    }

    fun setVolume(vol: Float) {
        // It also scales samples from the next rendered chunk on, so it takes effect even before
        // start().
        volume = vol.coerceIn(0f, 1f)
        try {
            audioTrack?.setVolume(volume)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
