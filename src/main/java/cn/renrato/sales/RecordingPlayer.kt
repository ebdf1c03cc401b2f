/*
 * Plays at most one recording at a time inside list rows. install wires a row's labels, play
 * button and seek bar. The first tap on a row closes any current player and prepares a new
 * MediaPlayer asynchronously; later taps on the same row toggle pause and play. Callbacks share
 * the media, active, prepared and playWhenReady state. A main-looper handler refreshes position
 * every 250 ms while audio plays. close releases the player and resets the row.
 */
package cn.renrato.sales

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.widget.SeekBar
import cn.renrato.sales.databinding.RowRecordingBinding

class RecordingPlayer(private val context: Context) {
    private var media: MediaPlayer? = null
    private var active: RowRecordingBinding? = null
    private var activeRecording: Recording? = null
    /**
     * Set on the first tap so that preparation ends in playback. pause clears it, so pausing
     * during loading leaves the track stopped at the start.
     */
    private var playWhenReady = false
    /**
     * Guards every position and seek call, because those are only valid after preparation.
     */
    private var prepared = false
    private val updates = Handler(Looper.getMainLooper())
    /**
     * Stops re-posting itself once the player is not playing, so the loop ends by itself after a
     * pause or completion.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (!prepared) return
            val player = media ?: return
            renderPosition(player)
            if (player.isPlaying) updates.postDelayed(this, 250)
        }
    }

    fun install(row: RowRecordingBinding, recording: Recording) {
        row.recordingTitle.text = if (recording.demo) "演示音频" else "通话 · ${displayTime(recording.timestamp)}"
        row.time.text = "0:00 / ${durationText(recording.seconds)}"
        row.play.setOnClickListener { toggle(row, recording) }
        row.seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser && prepared && active == row) {
                    // Progress is in milliseconds because max is set to the duration, so dividing
                    // by 1000 gives seconds. While dragging, only the label changes.
                    row.time.text = "${durationText(progress / 1000L)} / ${durationText(row.seek.max / 1000L)}"
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The actual seek happens once, on release, not on every move.
                if (prepared && active == row) media?.seekTo(seekBar.progress)
            }
        })
    }

    private fun toggle(row: RowRecordingBinding, recording: Recording) {
        if (active == row) {
            // Taps on the same row are ignored while it is still loading.
            if (!prepared) return
            val player = media ?: return
            if (player.isPlaying) pause() else play(player)
            return
        }
        // Closing first resets the previous row and releases its player before the state points at
        // the new row.
        close()
        active = row
        activeRecording = recording
        val player = MediaPlayer()
        media = player
        playWhenReady = true
        row.play.text = "正在加载"
        row.play.isEnabled = false
        try {
            player.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            player.setDataSource(context, recording.uri, recording.headers)
            player.setOnPreparedListener { prepared ->
                if (media != prepared) return@setOnPreparedListener
                this@RecordingPlayer.prepared = true
                row.seek.max = prepared.duration
                row.seek.isEnabled = true
                row.play.isEnabled = true
                row.play.text = "播放"
                if (playWhenReady) play(prepared) else renderPosition(prepared)
            }
            player.setOnCompletionListener {
                // No tick follows because playback has stopped. play's near-end check rewinds the
                // track for the replay.
                row.play.text = "重播"
                renderPosition(it)
            }
            // Returning true marks the error as handled, so the completion listener is not also
            // invoked.
            player.setOnErrorListener { _, _, _ ->
                failed(row)
                true
            }
            player.prepareAsync()
        } catch (error: Exception) { failed(row) }
    }

    private fun play(player: MediaPlayer) {
        // For example, a duration of 60000 with a position of 59950 leaves 50 ms, so playback
        // restarts from 0 instead of ending at once.
        if (player.duration - player.currentPosition < 100) player.seekTo(0)
        player.start()
        active?.play?.text = "暂停"
        // Removing the callback before posting keeps only one tick loop running.
        updates.removeCallbacks(tick)
        updates.post(tick)
    }

    fun pause() {
        playWhenReady = false
        if (prepared && media?.isPlaying == true) {
            media?.pause()
            active?.play?.text = "继续播放"
        }
        updates.removeCallbacks(tick)
    }

    private fun renderPosition(player: MediaPlayer) {
        val row = active ?: return
        row.seek.progress = player.currentPosition
        row.time.text = "${durationText(player.currentPosition / 1000L)} / ${durationText(player.duration / 1000L)}"
    }

    private fun failed(row: RowRecordingBinding) {
        // close resets the label to the full duration first, so the error text must be written
        // after it.
        close()
        row.time.text = "录音暂时无法播放"
    }

    fun close() {
        updates.removeCallbacks(tick)
        media?.release()
        media = null
        active?.run {
            play.isEnabled = true
            play.text = "播放"
            seek.isEnabled = false
            seek.progress = 0
            // The stored length in seconds restores the label a row shows before it is ever
            // played.
            time.text = "0:00 / ${durationText(activeRecording?.seconds ?: 0L)}"
        }
        active = null
        activeRecording = null
        playWhenReady = false
        prepared = false
    }
}
