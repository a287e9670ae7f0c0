package pl.norririo.framework.core.base.postableFragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import pl.norririo.framework.core.extensions.taskExists
import pl.norririo.framework.core.killingDetecion.KillDetector
import pl.norririo.library.location_provider_library.location.CustomLocationProvider
import pl.norririo.library.state.ResponseState

/**
 * Base of the screen fragments. Others can post work to it for when its view is created
 * ([onViewCreatedTransmitter]) or first laid out ([onViewMeasuredTransmitter], after
 * [onViewMeasured]). Subscriptions in [compositeDisposable] end when the fragment is destroyed.
 */
abstract class AbstractPostFragment : Fragment(), CustomLocationProvider {

    val compositeDisposable = CompositeDisposable()

    val onViewCreatedTransmitter = FragmentMethodTransmitter(this)

    val onViewMeasuredTransmitter = FragmentMethodTransmitter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KillDetector.onScreenCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreatedTransmitter.execute()
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
                v.removeOnLayoutChangeListener(this)
                onViewMeasured(v, savedInstanceState)
                onViewMeasuredTransmitter.execute()
            }
        })
    }

    /** Called once the view has been laid out, so it has its size. */
    open fun onViewMeasured(view: View, savedInstanceState: Bundle?) {}

    /** Whether the fragment's arguments carry [task] (put with putTask). */
    fun taskExists(task: String): Boolean = arguments?.taskExists(task) == true

    /** Makes the hosting activity show [state], if it shows states (an [ActivityStateReceiver]). */
    fun forceActivityState(state: ResponseState) {
        (activity as? ActivityStateReceiver)?.onActivityStateForced(state)
    }

    override fun onDestroyView() {
        onViewCreatedTransmitter.reset()
        onViewMeasuredTransmitter.reset()
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
