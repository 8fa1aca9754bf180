/*
 * addTask collects tasks, start runs them on a pool of two to four threads, and each task counts
 * down a shared latch when it finishes, whether it failed or not. The companion's context must be
 * set by init before any task reads it.
 */
package com.bralevex.library.baselibrary.init

import android.content.Context
import android.os.SystemClock
import com.bralevex.library.baselibrary.init.utils.DispatcherLog
import com.bralevex.library.log.LogUtil
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Runs the start-up tasks side by side; [await] returns when every added task has run.
 */
class TaskDispatcher private constructor() {
    private val tasks = mutableListOf<Task>()
    private var latch = CountDownLatch(0)

    fun addTask(task: Task): TaskDispatcher {
        tasks.add(task)
        return this
    }

    fun start() {
        // The latch is sized when start runs, so tasks added later are not awaited. await before
        // start returns at once, because the first latch counts zero.
        latch = CountDownLatch(tasks.size)
        // For example, a single-core device gets 2 threads and an 8-core device gets 4.
        val executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors().coerceIn(2, 4))
        tasks.forEach { task ->
            executor.execute {
                val begin = SystemClock.uptimeMillis()
                try {
                    task.run()
                } catch (e: Throwable) {
                    LogUtil.e(e)
                } finally {
                    DispatcherLog.i("${task.javaClass.simpleName} took ${SystemClock.uptimeMillis() - begin} ms")
                    // Counting down in finally lets await return even when a task throws.
                    latch.countDown()
                }
            }
        }
        // Queued tasks still run after shutdown, and the threads end once the last task is done.
        executor.shutdown()
    }

    fun await() {
        latch.await()
    }

    companion object {
        lateinit var context: Context
            private set

        @JvmStatic
        fun init(context: Context) {
            // The application context is kept so long-lived tasks hold no activity; the given
            // context is used only when it has none.
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun createInstance() = TaskDispatcher()
    }
}
