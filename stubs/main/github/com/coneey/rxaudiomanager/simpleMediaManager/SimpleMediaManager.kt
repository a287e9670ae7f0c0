/* Replacement for the rx audio manager library's SimpleMediaManager (no registry serves it), written
 * from its callers: one Android MediaPlayer playing one source, a file under the app's files dir or a
 * stream URL; `playing` tells whether playback is on (or wanted while the source prepares). */
package github.com.coneey.rxaudiomanager.simpleMediaManager

import android.content.Context
import android.media.MediaPlayer
import io.reactivex.subjects.BehaviorSubject
import java.io.File

class SimpleMediaManager(private val context: Context) {

    val playing: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private var player: MediaPlayer? = null
    private var prepared = false
    /** Whether the last pause() stopped playback, so that resume() takes it up again. */
    private var interrupted = false

    /** Loads a file given by its path relative to the app's files directory. */
    fun loadInternalFileMusic(path: String) = load(File(context.filesDir, path).path)

    fun loadStreamMusic(url: String) = load(url)

    /** Starts playback, or starts it as soon as the loaded source is prepared. */
    fun play() {
        playing.onNext(true)
        if (prepared) player?.start()
    }

    fun pause() {
        interrupted = playing.value == true
        playing.onNext(false)
        player?.takeIf { prepared && it.isPlaying }?.pause()
    }

    fun resume() {
        if (interrupted) play()
        interrupted = false
    }

    /** Releases the player; a later load starts afresh. */
    fun finish() {
        player?.release()
        player = null
        prepared = false
        interrupted = false
        playing.onNext(false)
    }

    private fun load(source: String) {
        finish()
        player = MediaPlayer().apply {
            setDataSource(source)
            setOnPreparedListener {
                prepared = true
                if (playing.value == true) it.start()
            }
            setOnCompletionListener { playing.onNext(false) }
            prepareAsync()
        }
    }
}
