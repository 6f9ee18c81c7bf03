/*
 * Process-wide singleton wrapping a fixed two-thread pool whose waiting tasks are ordered by
 * priority.
 */
package tsou.lib.task;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务线程池：优先级高的先执行
 */
public class TaskManager {
	private static TaskManager mInstance;
	private ThreadPoolExecutor mExecutor;

	private TaskManager() {
		// Core and maximum size are both 2 and the queue is unbounded, so the pool never grows
		// past two threads and extra tasks wait in priority order. PriorityBlockingQueue with no
		// comparator needs Comparable elements and throws ClassCastException otherwise.
		mExecutor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
	}

	public static synchronized TaskManager getInstance() {
		if (mInstance == null) {
			mInstance = new TaskManager();
		}
		return mInstance;
	}

	public void submit(Task task) {
		mExecutor.execute(task);
	}
}
