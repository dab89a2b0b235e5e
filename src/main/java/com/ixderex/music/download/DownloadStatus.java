package com.ixderex.music.download;

/**
 * Integer codes for user actions, download states and notification states.
 */
public class DownloadStatus {
	public final static int USER_ACTION_NONE = -1;
	public final static int USER_ACTION_DOWNLOAD = 0;
	public final static int USER_ACTION_PAUSE = 1;
	public final static int USER_ACTION_RESUME = 2;
	public final static int USER_ACTION_RESTART = 3;
	public final static int USER_ACTION_STOP = 4;

	/**
	 * Codes 189 to 193 form the waiting and in-progress family.
	 */
	public static final int STATUS_BASE_1 = 100;
	/**
	 * This download is waiting to start
	 */
	public static final int STATUS_PENDING = STATUS_BASE_1 + 90; //190
	public static final int STATUS_UNDOWNLOADED = STATUS_BASE_1 + 89; //189
	public static final int STATUS_PENDING_NET = STATUS_BASE_1 + 91; //191
	/**
	 * This download has started
	 */
	public static final int STATUS_RUNNING = STATUS_BASE_1 + 92; //192
	/**
	 * This download is suspended (暂停)
	 */
	public static final int STATUS_RUNNING_PAUSED = STATUS_BASE_1 + 93; //193

	/**
	 * 暂停太快，需要hold到线程存在，才返回状态
	 */
    public static final int STATUS_INVALID_OPERATION_PAUSE = STATUS_BASE_1 + 110; //210

	/**
	 * 恢复太快，需要hold到线程启动完成，才返回状态
	 */
    public static final int STATUS_INVALID_OPERATION_RESUME = STATUS_BASE_1 + 111; //211
	/**
	 * This download has successfully completed.
	 */
	public static final int STATUS_SUCCESS = 200;

	/**
	 * This download was idempotent without data
	 */
	public static final int STATUS_ALREADY_EXIST = STATUS_SUCCESS + 1; //201
	/**
	 * Failure codes run from 490 to 502.
	 */
	public static final int STATUS_BASE_2 = 300;
	/**
	 * 拒绝请求服务
	 */
	public static final int STATUS_CANCELED = STATUS_BASE_2 + 190; //490
	/**
	 * This download can't be performed because of an unknown error.
	 */
	public static final int STATUS_UNKNOWN_ERROR = STATUS_BASE_2 + 191; //491
	/**
	 * This download can't be performed because of an underlying file system
	 * error.
	 */
	public static final int STATUS_FILE_ERROR = STATUS_BASE_2 + 192; //492
	/**
	 * This download can't be performed because of an HTTP redirect to
	 * an unprocessable status code.
	 */
	public static final int STATUS_UNHANDLED_REDIRECT = STATUS_BASE_2 + 193; //493
	/**
	 * This download can't be performed because of an unexpected
	 * status code.
	 */
	public static final int STATUS_UNHANDLED_HTTP_CODE = STATUS_BASE_2 + 194; //494
	/**
	 * This download can't be performed because of an HTTP response code in the
	 * 400s
	 */
	public static final int STATUS_HTTP_DATA_ERROR = STATUS_BASE_2 + 195; //495
	/**
	 * This download can't be performed because of an error
	 * while handling the HTTP responses.
	 */
	public static final int STATUS_HTTP_EXCEPTION = STATUS_BASE_2 + 196; //496
	/**
	 * This download can't be performed because there were too many redirects.
	 */
	public static final int STATUS_TOO_MANY_REDIRECTS = STATUS_BASE_2 + 197; //497
	/**
	 * This download can't be performed because there is insufficient space on
	 * the storage device and storage manager was unable to free up sufficient
	 * space.
	 */
	public static final int STATUS_INSUFFICIENT_SPACE_ERROR = STATUS_BASE_2 + 198; //498
	/**
	 * This download can't be performed because no external storage device was
	 * found.
	 */
	public static final int STATUS_DEVICE_NOT_FOUND_ERROR = STATUS_BASE_2 + 199; //499

	/**
	 * This download can't be performed because url not found
	 */
	public static final int STATUS_URL_NOT_FOUND = STATUS_BASE_2 + 200; //500
	/**
	 * This download can't be performed because the ip is foreign
	 */
	public static final int STATUS_FOREIGN_IP = STATUS_BASE_2 + 201; //501
	/**
	 * This download can't be performed because the connection time out
	 */
	public static final int STATUS_CONNECTION_TIME_OUT = STATUS_BASE_2 + 202; //502

	/**
	 * These share numbers with HTTP codes, but 402 here means the network is not available.
	 */
	public static final int STATUS_BAD_REQUEST = 400;
	public static final int STATUS_NOT_ACCEPTABLE = 406;
	public static final int STATUS_LENGTH_REQUIRED = 411;
	public static final int STATUS_PRECONDITION_FAILED = 412;
	public static final int STATUS_NETWORK_NOT_AVAILABLE = 402;

	/**
	 * Codes 600 to 602 are song-level errors.
	 */
	public static final int STATUS_SONG_ID_ERR = 300 + 300; //600
	public static final int STATUS_SONG_COPY_ERR = 300 + 301; //601
	public static final int STATUS_INVALIDATE_DOWNLOAD_LOSSLESS = 602;//不可无损下载

	//通知状态
	public static final int NOTIFIED_STATUS_NONE = 700;
	/**
	 * Notification codes are kept separately, in DownloadEntry.mNotifiedStatus.
	 */
	public static final int NOTIFIED_STATUS_DOWNLOAD = 701;
	public static final int NOTIFIED_STATUS_PAUSE = 702;
}
