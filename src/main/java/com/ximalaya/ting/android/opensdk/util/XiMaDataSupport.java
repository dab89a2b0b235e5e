/*
 * Wraps the LitePal DataSupport save, update, query and delete calls so that each runs in the
 * background step of a MyAsyncTask, and hands its result to an IDbDataCallBack in the post-execute
 * step. Each public method builds and launches a fresh anonymous task. The synchronized modifier
 * only serialises creating and launching tasks; the database work itself runs later on the task's
 * own thread. A null callback is allowed and just drops the result.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.ContentValues;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * [类型]: DataSupport扩展类，在后台执行数据库操作并回调结果
 */
public class XiMaDataSupport extends DataSupport {
    /**
     * 将模型对象保存到数据表中
     *
     * @param callback 保存结果的回调
     */
    public synchronized void save(final IDbDataCallBack<Boolean> callback) {
        new MyAsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Calls the inherited instance save, so the row written holds this object's field
                // values at the moment the background step runs, not when save(callback) was
                // called.
                return XiMaDataSupport.this.save();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // A null callback is tolerated: the database work still happens, and only the
                // result is discarded.
                if (callback != null) {
                    callback.onResult(aBoolean);
                }
            }
        }.myexec();

    }

    /**
     * 更新指定数据表里的数据
     *
     * @param callback  更新数据的回调
     */
    public synchronized void updateAll(final IDbDataCallBack<Integer> callback, final Class<?> modelClass, final ContentValues values, final String... conditions) {
        new MyAsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                // Resolves to the inherited static updateAll(Class, ContentValues, String...)
                // overload because the argument types match it. It returns the number of rows
                // changed.
                return updateAll(modelClass,values,conditions);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (callback != null) {
                    callback.onResult(integer);
                }
            }
        }.execute();
    }

    /**
     * 查询指定数据表的所有数据
     *
     * @param callback  查询结果的回调
     * @param modelClass 表对应的模型
     */
    public synchronized <T> void findAll(final IDbDataCallBack<List<T>> callback,final Class<T> modelClass, final boolean isEager, final long... ids) {
        new MyAsyncTask<Void, Void, List<T>>() {

            @Override
            protected List<T> doInBackground(Void... voids) {
                // Resolves to the static findAll(Class, boolean, long...) overload, where isEager
                // decides whether associated models are loaded as well.
                return findAll(modelClass, isEager, ids);
            }

            @Override
            protected void onPostExecute(List<T> ts) {
                if (callback != null) {
                    callback.onResult(ts);
                }
            }
        }.execute();

    }

    /**
     * 删除指定数据表里的数据
     *
     * @param callback 删除数据的回调
     */
    public synchronized <T> void deleteAll(final IDbDataCallBack<Integer> callback,final Class<?> modelClass, final String... conditions) {
        new MyAsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                // This is the static deleteAll, whose conditions follow LitePal's where form (the
                // clause first, then its arguments) and whose result is the deleted row count.
                return XiMaDataSupport.deleteAll(modelClass, conditions);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (callback != null) {
                    callback.onResult(integer);
                }
            }
        }.execute();
    }
}
