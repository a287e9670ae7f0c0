/*
 * Bottom-anchored panel that hosts an item-list fragment in a frame container under a close
 * button, and slides in and out with animations. The opened flag guards every open and close, so
 * repeated calls do nothing. The public variants also report the new state to stateChangeListener;
 * the internal ones do not. Assigning fullScreenEmitter calls observeFullScreen, and
 * onFullscreenChanged closes the pager when full screen is left. createDefault builds a pager,
 * pads it, adds it to a parent and then wires the emitter and listener.
 */
package pl.norririo.framework.treespot_framework.view.closable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

import pl.norririo.framework.treespot_framework.R
import pl.norririo.framework.treespot_framework.defaultScreenImplementation.list.AbstractItemListFragment
import pl.norririo.framework.treespot_framework.view.FullScreenAwareView
import pl.norririo.library.view_utils_library.dip
import pl.norririo.library.view_utils_library.onClick

class ManageableListPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: RelativeLayout(context, attrs, defStyleAttr), ManageableView, FullScreenAwareView
{
	lateinit var root: ViewGroup
	lateinit var fragmentContainer: FrameLayout
	lateinit var closeButton: ImageButton
	var fragment: AbstractItemListFragment<*>? = null
	override var stateChangeListener: ((Boolean) -> Unit)? = null
	var visibleOnStart = false
	// Starts true so that the close in init is not skipped by the guard in internalClose.
	var opened = true

	val defaultLayoutParams = createDefaultParams()
	override val compositeDisposable = CompositeDisposable()

	override var fullScreenEmitter: Observable<Boolean> = Observable.just(false)
		set(value)
		{
			field = value
			this.observeFullScreen()
		}

	init
	{
		inflate(context, R.layout.managable_item_pager_view_layout, this)
		root = findViewById(R.id.root_view)
		fragmentContainer = findViewById(R.id.fragment_container)
		closeButton = findViewById(R.id.top_label_close_button)
		// Full width, 280dp tall and pinned to the parent's bottom; createDefault may replace
		// these params.
		layoutParams = defaultLayoutParams
		findViewById<ImageButton>(R.id.top_label_close_button).onClick { publicClose() }
		// visibleOnStart is declared false above and nothing can set it before init runs, so each
		// new pager starts hidden with opened false.
		if(!visibleOnStart) internalClose()
	}

	fun setDefaultPadding()
	{
		setPadding(dip(8), 0, dip(8), dip(8))
	}

	override fun onFullscreenChanged(fullscreen: Boolean)
	{
		// Only leaving full screen closes the pager; entering full screen does not reopen it.
		if(!fullscreen) internalClose()
	}

	override fun internalClose()
	{
		if(!opened) return
		// The animation is started, but visibility turns GONE in the same call rather than when
		// the animation ends.
		startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_down))
		visibility = View.GONE
		opened = false
	}

	override fun publicClose()
	{
		if(!opened) return
		// The listener hears false before the pager starts closing.
		stateChangeListener?.invoke(false)
		internalClose()
		opened = false
	}

	override fun internalOpen()
	{
		if(opened) return
		startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_up))
		visibility = View.VISIBLE
		opened = true
	}

	override fun publicOpen()
	{
		if(opened) return
		internalOpen()
		// The listener hears true only after the pager is already visible and marked opened.
		stateChangeListener?.invoke(true)
		opened = true
	}

	override fun onAttachedToWindow()
	{
		super.onAttachedToWindow()
		onAttach(this)
	}

	override fun onDetachedFromWindow()
	{
		super.onDetachedFromWindow()
		onDetach(this)
	}

	fun setFragment(fragment: AbstractItemListFragment<*>, fragmentManager: FragmentManager)
	{
		fragment.onViewCreatedTransmitter.transmit<AbstractItemListFragment<*>>
		{
		}
		this.fragment = fragment
		// Replaces any fragment already in the container; commit is scheduled, so the fragment's
		// view does not exist yet when this returns.
		fragmentManager.beginTransaction()
			.replace(fragmentContainer.id, fragment)
			.commit()
	}

	override fun isOpen(): Boolean
	{
		return opened
	}

	private fun createDefaultParams(): ConstraintLayout.LayoutParams
	{
		return ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, dip(280)).apply {
			bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
			startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
		}
	}

	companion object
	{
		fun createDefault(context: Context, viewGroup: ViewGroup, params: ViewGroup.LayoutParams?, fullScreenEmitter: Observable<Boolean> = Observable.just(false), stateChangeListener: ((Boolean) -> Unit)? = null): ManageableListPager
		{
			return ManageableListPager(context).also {
				it.setDefaultPadding()
				// With null params, the pager keeps the ConstraintLayout params set in init.
				if(params != null) it.layoutParams = params
				viewGroup.addView(it)
				// Assigned after addView, so observeFullScreen runs once the pager already has a
				// parent.
				it.fullScreenEmitter = fullScreenEmitter
				it.stateChangeListener = stateChangeListener
			}
		}
	}
}
