/*
 * Integer result codes kept as public static constants, to be compared against codes carried by
 * responses; the class has no behaviour of its own.
 */
package com.ixderex.music.model;

public class ErrorCode {

	/**
	 * Payment outcome codes; the constants below cover tokens, account and VIP status, downloads,
	 * lookups and unrecognised types.
	 */
	public static final int PAYMENT_SUCCESS = 1000;
	public static final int PAYMENT_FAILED = 1001;

	/***
	 * 无效的令牌
	 */
	public static final int INVALID_TOKEN = -100;

	public static final int ACCOUNT_INSUFFICIENT_PERMISSIONS = 1001;
	public static final int INVALIDE_FACTORY_FOR_LOSSLESS = 1002;
	public static final int NON_PAYMENT_ACCOUNT = 1100;
	public static final int USER_NOT_VIP = 1004; // 非VIP用户
	public static final int USER_VIP_EXPIRED = 1005; // VIP过期
	public static final int DOWNLOAD_MAX_COUNT = 1006; // 下载榜单数超过最大url；
	public static final int REQUEST_DOWNLOAD_ERROR = 1008;

	public static final int RESULT_NOT_FOUND = 101;

	public static final int UNKNOWN_TYPE = 1007; // 无法识别提交过来的type
}
