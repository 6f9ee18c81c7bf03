/*
 * A task result passed to listeners: a status, plus a single value, a list or a message.
 */
package tsou.lib.bean;

import java.util.List;

/**
 * 异步任务的结果：状态、单个对象或列表
 */
public class AsyncResult<T> {

	public enum ResultType {
		SUCCESS, FAILED, ERROR, EMPTY
	}

	/**
	 * Starts as SUCCESS until something sets it.
	 */
	public ResultType type = ResultType.SUCCESS;
	public T t;
	public List<T> list;
	public String msg;

	public T getT() {
		return t;
	}
}
