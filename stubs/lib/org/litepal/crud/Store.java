/* Stand-in for LitePal's database layer (see org.litepal.LitePalApplication). */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The SQLite store behind DataSupport, set up from assets/litepal.xml: creates the mapped
 * classes' tables and adds columns that later versions of a class bring.
 */
final class Store extends SQLiteOpenHelper {
    private static Store sStore;
    private final Context mContext;
    private final List<Class<?>> mMapped = new ArrayList<>();
    /** For each mapped class, the one-to-many fields that other mapped classes' rows hang on. */
    private final Map<Class<?>, List<Field>> mOwned = new HashMap<>();

    private Store(Context context, String name, int version, List<Class<?>> mapped) {
        super(context, name, null, version);
        mContext = context;
        mMapped.addAll(mapped);
        for (Class<?> c : mapped) {
            List<Field> owned = new ArrayList<>();
            for (Field f : fields(c)) {
                if (memberClass(f) != null) {
                    owned.add(f);
                }
            }
            mOwned.put(c, owned);
        }
    }

    /** The store of the current application context (a new application opens its own). */
    static synchronized Store get() {
        Context context = LitePalApplication.getContext();
        if (sStore == null || sStore.mContext != context) {
            String name = "litepal.db";
            int version = 1;
            List<Class<?>> mapped = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value") + ".db";
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        mapped.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml", e);
            }
            sStore = new Store(context, name, version, mapped);
        }
        return sStore;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every open brings the tables up to the mapped classes: new tables and new columns. */
    @Override
    public void onOpen(SQLiteDatabase db) {
        for (Class<?> c : mMapped) {
            String table = table(c);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            List<String> have = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) {
                    have.add(cursor.getString(1).toLowerCase(Locale.ROOT));
                }
            }
            Map<String, String> want = new HashMap<>();
            for (Field f : fields(c)) {
                String type = sqlType(f.getType());
                if (type != null && !isId(f)) {
                    want.put(f.getName(), type);
                }
            }
            for (Class<?> owner : mMapped) {
                for (Field f : fields(owner)) {
                    if (memberClass(f) == c) {
                        want.put(foreignKey(owner), "INTEGER");
                    }
                }
            }
            for (Map.Entry<String, String> column : want.entrySet()) {
                if (!have.contains(column.getKey().toLowerCase(Locale.ROOT))) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column.getKey() + " " + column.getValue());
                }
            }
        }
    }

    synchronized void save(DataSupport model) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            saveIn(db, model);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveIn(SQLiteDatabase db, DataSupport model) {
        Class<?> c = checked(model.getClass());
        ContentValues values = values(model, false);
        if (model.isSaved()) {
            db.update(table(c), values, "id=?", new String[]{String.valueOf(model.baseObjId)});
        } else {
            long id = db.insertOrThrow(table(c), null, values);
            setId(model, id);
        }
        for (Field f : mOwned.get(c)) {
            Collection<?> members = (Collection<?>) read(f, model);
            if (members == null) {
                continue;
            }
            for (Object member : members) {
                DataSupport m = (DataSupport) member;
                if (!m.isSaved()) {
                    saveIn(db, m);
                }
                ContentValues link = new ContentValues();
                link.put(foreignKey(c), model.baseObjId);
                db.update(table(m.getClass()), link, "id=?", new String[]{String.valueOf(m.baseObjId)});
            }
        }
    }

    synchronized int updateAll(DataSupport model, String... conditions) {
        ContentValues values = values(model, true);
        if (values.size() == 0) {
            return 0;
        }
        return update(model.getClass(), values, conditions);
    }

    synchronized int update(Class<?> c, ContentValues values, String... conditions) {
        return getWritableDatabase().update(table(checked(c)), values, where(conditions), args(conditions));
    }

    /** Deletes the rows the conditions pick and, with them, the rows they own. */
    synchronized int delete(Class<?> c, String... conditions) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Field f : mOwned.get(checked(c))) {
                db.delete(table(memberClass(f)), foreignKey(c) + " IN (SELECT id FROM " + table(c)
                        + (where(conditions) == null ? "" : " WHERE " + where(conditions)) + ")", args(conditions));
            }
            int rows = db.delete(table(c), where(conditions), args(conditions));
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    synchronized <T> List<T> query(Class<T> c, String[] conditions, String order, String limit, boolean isEager) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table(checked(c)), null, where(conditions),
                args(conditions), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                T model = newInstance(c);
                for (Field f : fields(c)) {
                    int index = cursor.getColumnIndex(isId(f) ? "id" : f.getName());
                    if (index >= 0 && sqlType(f.getType()) != null) {
                        write(f, model, value(cursor, index, f.getType()));
                    }
                }
                setId((DataSupport) model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                result.add(model);
            }
        }
        if (isEager) {
            for (T model : result) {
                for (Field f : mOwned.get(c)) {
                    List<?> members = query(memberClass(f), new String[]{foreignKey(c) + "=?",
                            String.valueOf(((DataSupport) model).baseObjId)}, "id", null, false);
                    write(f, model, new ArrayList<>(members));
                }
            }
        }
        return result;
    }

    private Class<?> checked(Class<?> c) {
        if (!mMapped.contains(c)) {
            throw new IllegalArgumentException(c.getName() + " is not mapped in assets/litepal.xml");
        }
        return c;
    }

    private static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String foreignKey(Class<?> owner) {
        return table(owner) + "_id";
    }

    private static boolean isId(Field f) {
        return f.getName().equalsIgnoreCase("id") && (f.getType() == int.class || f.getType() == long.class);
    }

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The persisted fields of a model class and its superclasses below DataSupport. */
    private static List<Field> fields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /** The element class of a List field whose elements are models, else null. */
    private static Class<?> memberClass(Field f) {
        if (!Collection.class.isAssignableFrom(f.getType())) {
            return null;
        }
        Type type = f.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class && DataSupport.class.isAssignableFrom((Class<?>) arg)) {
                return (Class<?>) arg;
            }
        }
        return null;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        return t == byte[].class ? "BLOB" : null;
    }

    /** Column values of a model; with onlyChanged, only fields that differ from their type's default. */
    private static ContentValues values(DataSupport model, boolean onlyChanged) {
        ContentValues values = new ContentValues();
        for (Field f : fields(model.getClass())) {
            if (isId(f) || sqlType(f.getType()) == null) {
                continue;
            }
            Object v = read(f, model);
            if (v instanceof Boolean) {
                v = (Boolean) v ? 1 : 0;
            } else if (v instanceof Date) {
                v = ((Date) v).getTime();
            } else if (v instanceof Character) {
                v = String.valueOf(v);
            }
            if (onlyChanged && (v == null || (v instanceof Number && ((Number) v).doubleValue() == 0)
                    || "\u0000".equals(v))) {
                continue;
            }
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof byte[]) {
                values.put(f.getName(), (byte[]) v);
            } else if (v instanceof Double || v instanceof Float) {
                values.put(f.getName(), ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static Object value(Cursor cursor, int index, Class<?> t) {
        if (cursor.isNull(index)) {
            return t.isPrimitive() ? (t == boolean.class ? false : t == char.class ? '\u0000' : 0) : null;
        }
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == byte.class || t == Byte.class) return (byte) cursor.getInt(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == Date.class) return new Date(cursor.getLong(index));
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        if (t == double.class || t == Double.class) return cursor.getDouble(index);
        if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? '\u0000' : s.charAt(0);
        }
        if (t == byte[].class) return cursor.getBlob(index);
        return cursor.getString(index);
    }

    private static void setId(DataSupport model, long id) {
        model.baseObjId = id;
        for (Field f : fields(model.getClass())) {
            if (isId(f)) {
                write(f, model, f.getType() == int.class ? (Object) (int) id : (Object) id);
            }
        }
    }

    private static <T> T newInstance(Class<T> c) {
        try {
            java.lang.reflect.Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(c.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object read(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object model, Object value) {
        try {
            f.set(model, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
