/* Stand-in for LitePal's chained query (see org.litepal.LitePalApplication). */
package org.litepal.crud;

import java.util.List;

/**
 * A query built by DataSupport.where(...) / limit(...): conditions, order and limit, then find.
 */
public class ClusterQuery {
    String[] mConditions;
    String mOrder;
    String mLimit;

    public ClusterQuery where(String... conditions) {
        mConditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        mOrder = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        mLimit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return Store.get().query(modelClass, mConditions, mOrder, mLimit, isEager);
    }

    /** The first row the conditions pick (in the given order), or null. */
    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        List<T> list = Store.get().query(modelClass, mConditions, mOrder, "1", isEager);
        return list.isEmpty() ? null : list.get(0);
    }
}
