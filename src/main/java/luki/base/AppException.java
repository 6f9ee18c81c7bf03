/*
 * A checked exception that carries either a message or a wrapped cause.
 */
package luki.base;

/**
 * 网络请求或数据解析失败时抛出的异常
 */
public class AppException extends Exception {

	public AppException(String message) {
		super(message);
	}

	public AppException(Throwable cause) {
		super(cause);
	}
}
