package pl.norririo.library.android_utils_library

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AsyncContext<T>(val receiver: T)

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs the task on a background thread. */
fun <T> T.doAsync(task: AsyncContext<T>.() -> Unit): Future<Unit> =
    backgroundExecutor.submit<Unit> { AsyncContext(this).task() }

/** Posts the block to the main thread from inside doAsync. */
fun <T> AsyncContext<T>.uiThread(block: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { block(receiver) }
}
