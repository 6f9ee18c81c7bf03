/*
 * Runnable carrying a fixed priority; compareTo orders higher priorities first, so a
 * priority-ordered queue takes TASK_PRIORITY_HIGH (2) before 1.
 */
package tsou.lib.task;

/**
 * 后台任务，按优先级由 TaskManager 执行
 */
public abstract class Task implements Runnable, Comparable<Task> {
	public static final int TASK_PRIORITY_HIGH = 2;

	private int mPriority;

	public Task(int priority) {
		mPriority = priority;
	}

	protected abstract void doTask();

	@Override
	public void run() {
		doTask();
	}

	@Override
	public int compareTo(Task another) {
		// Subtraction is reversed: this=2 and another=1 gives -1, so the higher priority sorts
		// first.
		return another.mPriority - mPriority;
	}
}
