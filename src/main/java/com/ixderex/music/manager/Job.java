/*
 * Base class for background work run by a ThreadPool. The wrapped Runnable calls the subclass's
 * run, marks the job finished, posts message 1 carrying the job to the SDKEngine handler unless it
 * was canceled, and then removes the job from its pool. New jobs default to the JobManager pool,
 * which setThreadPool can replace before start puts the job in.
 */
package com.ixderex.music.manager;

import android.os.Handler;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.cancel.Cancelable;
import com.ixderex.utils.LogUtil;

public abstract class Job implements Cancelable {
	protected static final String TAG = "Job";
	private String mName;
	private ThreadPool mThreadPool;
	private boolean mFinished;
	private static int count = 0;
	private boolean mCanceled;
	/**
	 * Default timeout of 30,000 ms; a subclass may override getMaxTime instead, as ImageManager's
	 * job does.
	 */
	private int mMaxTime = 30 * 1000; // 半分钟后超时
	private Runnable mRunnable;

	public Job() {
		mRunnable = new Runnable() {

			@Override
			public void run() {
				Job.this.run();
				// Set even when the job was canceled, so isFinish only says that run has returned.
				mFinished = true;
				if (!isCancel()) {
					Handler mUIHandler = SDKEngine.getInstance().getHandler();
					if(mUIHandler != null){
						mUIHandler.obtainMessage(1, Job.this).sendToTarget();
					}
				}

				LogUtil.d(TAG, mName + " finished, bye!");

				// on run 方法执行完成后将自己从队列中删除。
				if (mThreadPool != null) {
					mThreadPool.remove(Job.this);
				}
			}
		};

		mName =  "Job-" + String.valueOf(count++);
		mThreadPool = JobManager.getInstance();
	}

	/**
	 * Unlike purge, this also takes the job out of its pool; both drop any pending message 1 for
	 * this job.
	 */
	public void cancel() {
		this.mCanceled = true;
		
		Handler mUIHandler = SDKEngine.getInstance().getHandler();
		
		if (mUIHandler != null) {
			mUIHandler.removeMessages(1, this);
		}
		
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (mThreadPool != null) {
			mThreadPool.remove(this);
		}
		super.finalize();
	}

	public int getMaxTime() {
		return mMaxTime;
	}

	public String getName() {
		return mName;
	}

	protected Runnable getRunnable() {
		return mRunnable;
	}

	@Override
	public boolean isCancel() {
		if (mCanceled) {
			LogUtil.i(TAG, Thread.currentThread().getName()+", "+getName() + " canceled");
		}
		return mCanceled;
	}

	public boolean isFinish() {
		return mFinished;
	}

	protected abstract void run();

	public void onPostRun(){
		
	}
	
	public void onTimeOut() {
	}

	public void purge() {
		Handler mUIHandler = SDKEngine.getInstance().getHandler();
		
		if (mUIHandler != null) {
			mUIHandler.removeMessages(1, this);
		}
		
		mCanceled = true;
	}

	public void setMaxTime(int mMaxTime) {
		this.mMaxTime = mMaxTime;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	protected final void setThreadPool(ThreadPool pool) {
		this.mThreadPool = pool;
	}

	public void start() {
		if (mThreadPool != null) {
			mThreadPool.put(this);
		}
	}
}
