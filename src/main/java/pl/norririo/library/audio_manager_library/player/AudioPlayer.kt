/*
 * Taps do nothing until prepare has supplied a manager. The playing flag and the icon mirror the
 * manager's playing stream, and that subscription follows the view's attachment: it starts on
 * attach, or in prepare when already attached, and is disposed on detach.
 */
package pl.norririo.library.audio_manager_library.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton
import github.com.coneey.rxaudiomanager.simpleMediaManager.SimpleMediaManager
import io.reactivex.disposables.Disposable

/**
 * A play/pause button over a SimpleMediaManager. The source is loaded the first time play is
 * pressed, and the icon follows the manager's playing state.
 */
class AudioPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageButton(context, attrs) {

    private var loader: ((SimpleMediaManager) -> Unit)? = null
    private var mediaManager: SimpleMediaManager? = null
    /**
     * Set only from the playing stream; it decides whether a tap pauses or plays.
     */
    private var playing = false
    private var subscription: Disposable? = null

    init {
        setImageResource(android.R.drawable.ic_media_play)
        setOnClickListener {
            mediaManager?.let { manager ->
                if (playing) {
                    manager.pause()
                } else {
                    loader?.invoke(manager)
                    // Cleared after its first run, so later plays reuse the source already loaded.
                    loader = null
                    manager.play()
                }
            }
        }
    }

    /** The loader runs once, when play is first pressed. */
    fun loadOnStart(loader: (SimpleMediaManager) -> Unit) {
        this.loader = loader
    }

    fun prepare(mediaManager: SimpleMediaManager) {
        this.mediaManager = mediaManager
        // When not yet attached, onAttachedToWindow subscribes instead.
        if (isAttachedToWindow) observe()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observe()
    }

    override fun onDetachedFromWindow() {
        subscription?.dispose()
        super.onDetachedFromWindow()
    }

    private fun observe() {
        // Disposing the old subscription first keeps a second prepare or a reattach from leaving
        // two streams changing the icon.
        subscription?.dispose()
        // With no manager yet, the subscription stays null.
        subscription = mediaManager?.playing?.subscribe {
            playing = it
            setImageResource(if (it) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        }
    }
}
