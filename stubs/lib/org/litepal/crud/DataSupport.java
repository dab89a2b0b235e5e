/* Stand-in for LitePal's model base class (see org.litepal.LitePalApplication). */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.exceptions.DataSupportException;

import java.util.List;

/**
 * Base class of the mapped models: one table a class (its simple name), one column a field of a
 * plain type, and a one-to-many association for a List of another mapped class (a foreign key
 * column "owner_id" in the other table). Saving an owner saves its unsaved members and links them;
 * eager finds load the members back.
 */
public class DataSupport {
    /** The row id; 0 while the object is not saved. Transient so Gson leaves it out. */
    transient long baseObjId;

    public synchronized boolean save() {
        try {
            Store.get().save(this);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public synchronized void saveThrows() {
        try {
            Store.get().save(this);
        } catch (RuntimeException e) {
            throw new DataSupportException(e.getMessage(), e);
        }
    }

    /**
     * Updates the rows the conditions pick with this object's fields that hold other than their
     * default values (0, false, null), as LitePal does. Returns the number of rows changed.
     */
    public synchronized int updateAll(String... conditions) {
        return Store.get().updateAll(this, conditions);
    }

    /** Deletes this object's row (and the rows it owns); returns the number of its rows deleted. */
    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = Store.get().delete(getClass(), "id=?", String.valueOf(baseObjId));
        baseObjId = 0;
        return rows;
    }

    boolean isSaved() {
        return baseObjId > 0;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return findAll(modelClass, false, ids);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager, long... ids) {
        if (ids == null || ids.length == 0) {
            return Store.get().query(modelClass, null, "id", null, isEager);
        }
        StringBuilder where = new StringBuilder("id in (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return Store.get().query(modelClass, conditions, "id", null, isEager);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return find(modelClass, id, false);
    }

    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        return first(Store.get().query(modelClass, new String[]{"id=?", String.valueOf(id)}, null, "1", isEager));
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public static <T> T findFirst(Class<T> modelClass, boolean isEager) {
        return first(Store.get().query(modelClass, null, "id", "1", isEager));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Store.get().delete(modelClass, conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Store.get().update(modelClass, values, conditions);
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
