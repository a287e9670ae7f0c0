/*
 * Progress bar that fakes indeterminate progress by stepping its value by one and wrapping to zero
 * at max, driven by a runnable that reposts itself on a handler. The undefinedTaskRunning flag
 * makes repeated start or stop calls do nothing.
 */
package pl.norririo.framework.treespot_framework.view

import android.content.Context
import android.os.Handler
import android.util.AttributeSet

import com.daimajia.numberprogressbar.NumberProgressBar

class TreespotProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NumberProgressBar(context, attrs, defStyleAttr)
{
	private var undefinedTaskRunning = false
	private val animationHandler = Handler()

	var animationRunnable: Runnable? = null

	fun startAnimationForIndeterminateTask(delayIncrement: Long = 5)
	{
		if (undefinedTaskRunning) return
		undefinedTaskRunning = true

		progress = 0
		animationRunnable = Runnable {
			if (progress == max) progress = 0
			else incrementProgressBy(1)
			// Reposts itself every delayIncrement ms until stop removes it, so one sweep takes
			// roughly max × delayIncrement ms.
			animationHandler.postDelayed(animationRunnable, delayIncrement)
		}

		// The first step runs at once on the caller's thread; later steps arrive through the
		// handler.
		animationRunnable?.run()
	}

	fun stopAnimationForIndeterminateTask()
	{
		if (!undefinedTaskRunning) return
		undefinedTaskRunning = false
		progress = 0
		animationHandler.removeCallbacks(animationRunnable)
		animationRunnable = null
	}
}
