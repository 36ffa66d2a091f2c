/* Stand-in for KJFrame's org.kymjs.kjframe.KJDB: stores entities in SQLite, one table per class (@Table), one text column per field, keyed by the @Id field. */
package org.kymjs.kjframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KJDB {
    private final SQLiteDatabase db;
    private final Set<Class<?>> created = new HashSet<>();

    private KJDB(SQLiteDatabase db) {
        this.db = db;
    }

    public static KJDB create(Context context) {
        return new KJDB(context.openOrCreateDatabase("kjframe.db", Context.MODE_PRIVATE, null));
    }

    public synchronized <T> List<T> findAll(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        List<Field> fields = fields(clazz);
        try (Cursor c = db.query(table(clazz), null, null, null, null, null, null)) {
            Constructor<T> ctor = clazz.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T t = ctor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) f.set(t, fromText(c.getString(i), f.getType()));
                }
                list.add(t);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** Deletes the rows matching where (an SQL condition; null deletes all). */
    public synchronized void deleteByWhere(Class<?> clazz, String where) {
        db.delete(table(clazz), where, null);
    }

    /** Saves one entity, or each element of a collection, replacing rows with the same @Id. */
    public synchronized void save(Object entity) {
        if (!(entity instanceof Collection)) {
            insert(entity);
            return;
        }
        db.beginTransaction();
        try {
            for (Object o : (Collection<?>) entity) insert(o);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insert(Object entity) {
        ContentValues v = new ContentValues();
        try {
            for (Field f : fields(entity.getClass())) {
                Object val = f.get(entity);
                v.put(f.getName(), val == null ? null : String.valueOf(val));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        db.insertWithOnConflict(table(entity.getClass()), null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The table name, creating the table on first use. */
    private String table(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        String name = t != null ? t.name() : clazz.getName().replace('.', '_').replace('$', '_');
        if (created.add(clazz)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            List<Field> fields = fields(clazz);
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" TEXT");
                if (f.isAnnotationPresent(Id.class)) sql.append(" PRIMARY KEY");
            }
            db.execSQL(sql.append(')').toString());
        }
        return name;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        return list;
    }

    private static Object fromText(String s, Class<?> type) {
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        if (type == float.class || type == Float.class) return Float.valueOf(s);
        return s;
    }
}
