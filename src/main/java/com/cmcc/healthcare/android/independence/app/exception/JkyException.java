/*
 * Carries an int error code and a user-facing message alongside the normal exception message and
 * cause, plus a flag telling callers whether to report the error. Constructors given no message
 * fill the user-facing text from a generic string resource, read through AppContext.context, so
 * that context must be set before they run. Constructors without the report flag pass true.
 * Callers read the three parts with getCode, getVellaMessage and isToReport, and subclasses can
 * replace the text with setVellaMessage.
 */
package com.cmcc.healthcare.android.independence.app.exception;

import com.cmcc.healthcare.android.independence.app.AppContext;
import com.cmcc.healthcare.android.independence.app.utils.LogUtil;
import com.cmcc.healthcare.android.independences.R;

public class JkyException extends RuntimeException {

	// network error
	public final static int NETWORK_ERROR = 10000;
	public final static int UNKNOWN_NETWORK_ERROR = 10001;
	public final static int NETWORK_UNKNOWN_HOST_ERROR = 10002;
	public final static int SSL_CERT_ERROR = 10003;
	public final static int NETWORK_CONNECT_TIMEOUT_ERROR = 10004;
	public final static int NETWORK_NO_ROUTE_TO_HOST = 10005;
	public final static int NETWORK_UNREACHABLE = 10006;
	public final static int NETWORK_SOCKET_EXCEPTION = 10007;
	public final static int NETWORK_HOST_NOT_AVAILABLE = 10008;
	public final static int NETWORK_NOT_CONNECTED = 10009;
	/**
	 * Upper end of the network band; together with NETWORK_ERROR it brackets codes 10001 to 10009,
	 * so a range test on these two bounds classifies a code as a network error.
	 */
	public final static int NETWORK_ERROR_END = 19999;

	// Server-side content error
	public final static int CONTENT_ERROR = 20000;
	/**
	 * Content, mobile-binding, account, forum and note-limit codes all fall between 20000 and
	 * 20030.
	 */
	public final static int DB_ACCESS_ERROR = 20002;
	public final static int BAD_PROTOCOL_PARAM = 20004;
	public final static int NOTIFY_ERROR = 20005;

	// video error
	public final static int VIDEO_NOT_AVAILABLE = 20008;

	// mobile bind
	public final static int MOBILE_ERROR_MOBILE_INVALID = 20009;
	public final static int MOBILE_ERROR_MOBILE_BINDED = 20010;
	public final static int MOBILE_ERROR_MOBILE_REQUIRED = 20011;
	public final static int MOBILE_ERROR_VCODE_REQUIRED = 20012;
	public final static int MOBILE_ERROR_VCODE_INVALID = 20013;
	public final static int MOBILE_ERROR_VCODE_EXPIRED = 20014;

	// file error
	public final static int FILE_ERROR = 40000;
	public final static int ERROR_FILE_NOT_FOUND = 40001;
	public final static int ERROR_FILE_SIZE_EXCEEDED = 40002;

	/**
	 * UNKNOWN_ERROR is one of the two codes that make the cause-only constructor log a warning and
	 * print the cause's stack trace.
	 */
	public final static int UNKNOWN_ERROR = 30000;

	// out of memory error
	public final static int OUT_OF_MEMORY_ERROR = 70000;

	// json exception
	public final static int JSON_ERROR = 60000;

	// cancel exception
	public final static int STATUS_CANCELED = 50000;
	public final static int STATUS_OK = 0;

	// account
	public final static int ACCOUNT_ALREADY_SIGNED_IN = 20020;
	public final static int ACCOUNT_EMAIL_NOT_BOUND = 20021;
	public final static int ACCOUNT_MOBILE_NOT_BOUND = 20022;
	public final static int ACCOUNT_NUMBER_NOT_EXIST = 20023;
	public final static int ACCOUNT_LOGIN_NAME_AND_PASSWORD_NOT_MATCH = 20024;
	public final static int ACCOUNT_DELETED = 20025;
	public final static int ACCOUNT_INCORRECT_CLIENT = 20026;
	public final static int ACCOUNT_DISABLED_SCHOOL = 20027;
	
	public final static int FORUM_NAME_DUPLICATE = 20029;
	
	public static final int OPEN_KINDERGARTEM_INCOMPLETE_INFORMATION = 20030;
	
	// about http status
	public final static int HTTP_STATUS_400 = 400;
	/**
	 * Each of these equals the HTTP status number itself, so an int from a response can be
	 * compared with them directly.
	 */
	public final static int HTTP_STATUS_401 = 401;
	public final static int HTTP_STATUS_403 = 403;
	public final static int HTTP_STATUS_404 = 404;
	public final static int HTTP_STATUS_409 = 409;
	public final static int HTTP_STATUS_413 = 413;
	public final static int HTTP_STATUS_500 = 500;
	public final static int HTTP_STATUS_502 = 502;
	public final static int HTTP_STATUS_503 = 503;
	
	public final static int IMAGE_DECODE_EXCEPTION = 100000;
	public final static int IO_EXCEPTION = 90000;
	
	/**
	 * Evaluates to 90001, right after IO_EXCEPTION.
	 */
	public static final int IO_SAVE_FILE_EXCEPTION = IO_EXCEPTION + 1;
	
	// first code of the activity-specific errors
	public final static int ACTIVITY_SPECIFIC_ERROR_CODE_START = 120000;

	/**
	 * 便签置顶数量超出上限
	 * */
	public static final int NOTE_ON_TOP_EXCEED = 20028;
	/**
	 * 便签不存在
	 */
	public final static int NOTE_NOT_EXIST = 80000;
	
	/**
	 * Fixed for the exception's life; only the user-facing message can change afterwards.
	 */
	private final int code;
	/**
	 * Kept apart from getMessage(); the two agree only when a constructor receives msg and
	 * setVellaMessage has not been called.
	 */
	private String message;
	/**
	 * Each constructor overwrites this default, and the shorter constructors pass true.
	 */
	private boolean mIsReport = true;

	public JkyException(int code, String msg, Throwable cause, boolean isReport) {
		super(msg, cause);
		this.code = code;
		mIsReport = isReport;
		message = msg;
	}

	public JkyException(int code, String msg, boolean isReport) {
		super(msg);
		this.code = code;
		mIsReport = isReport;
		message = msg;
	}

	/**
	 * super(cause) makes getMessage() the cause's toString() (null for a null cause), while
	 * getVellaMessage returns the generic resource text. getString throws NullPointerException if
	 * AppContext.context is null.
	 */
	public JkyException(int code, Throwable cause, boolean isReport) {
		super(cause);
		this.code = code;
		mIsReport = isReport;
		message = AppContext.context.getString(R.string.err_generic_message);

		// Only the two unknown codes get this extra log. For a null cause just the log line is
		// written.
		if (code == UNKNOWN_ERROR || code == UNKNOWN_NETWORK_ERROR) {
			LogUtil.e(JkyException.class.getSimpleName(),
					"Unhandled exception, check following log");
			if (cause != null) {
				cause.printStackTrace();
			}
		}
	}

	/**
	 * Neither message nor cause is set on the superclass, so getMessage() returns null while
	 * getVellaMessage returns the generic text.
	 */
	public JkyException(int code, boolean isReport) {
		super();
		this.code = code;
		mIsReport = isReport;
		message = AppContext.context.getString(R.string.err_generic_message);
	}

	public int getCode() {
		return code;
	}

	public String getVellaMessage() {
		return message;
	}

	/**
	 * The convenience constructors delegate with isReport set to true.
	 */
	public JkyException(int code) {
		this(code, true);
	}

	public JkyException(int code, String msg) {
		this(code, msg, true);
	}

	public JkyException(int code, Throwable cause) {
		this(code, cause, true);
	}

	public JkyException(int code, String msg, Throwable cause) {
		this(code, msg, cause, true);
	}

	/**
	 * Example: code 10004 with msg "x" gives "Error Code: 10004 - " followed by the class name and
	 * ": x", as built by Throwable.toString.
	 */
	@Override
	public String toString() {
		return "Error Code: " + code + " - " + super.toString();
	}

	/**
	 * Changes only the user-facing text; getMessage() keeps the value given at construction.
	 */
	protected void setVellaMessage(String msg) {
		message = msg;
	}

	/**
	 * Writes a debug log line on every call before returning the flag.
	 */
	public boolean isToReport() {
		LogUtil.d("REPORT", "isToReport, " + mIsReport);
		return mIsReport;
	}
}
