package com.ixderex.music.player;

/**
 * <B>说明 : </B> 缓存状态信息
 */
public class CacheStatus {
    // 缓存错误类型
    public static final int WHAT = -90001;

    /**
     * 缓存异常
     */
    public static final int IO_EXCEPTION = 10000;

    /**
     * 非vip用户
     */
    public static final int NOT_VIP_USER = 10001;
}
