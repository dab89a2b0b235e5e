package com.ixderex.music.cancel;

/**
 * <b>Description:</b> Cancel机制是否允许加载
 * <p>
 */
public interface Cancelable {
	/**
	 * True means the pending load should not proceed.
	 */
	boolean isCancel();
}
