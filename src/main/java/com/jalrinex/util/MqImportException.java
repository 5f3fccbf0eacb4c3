/*
 * Unchecked exception for MQ receive, import and export failures; its four constructors pass the
 * message and cause straight to RuntimeException, so callers need not declare it.
 */
package com.jalrinex.util;

/**
 * MQ接收 导入导出异常处理，使用未受控异常
 * 
 */
public class MqImportException extends RuntimeException {

	private static final long serialVersionUID = -6137776870466090193L;

	public MqImportException() {
		super();
	}

	public MqImportException(String message) {
		super(message);
	}

	public MqImportException(String message, Throwable cause) {
		super(message, cause);
	}

	public MqImportException(Throwable cause) {
		super(cause);
	}
}
