/*
 * Stand-in for xUtils 2.x DbUtils (com.lidroid.xutils, not served by any registry): a small ORM on
 * android.database.sqlite with only the members the app calls. An entity's table is made on first
 * use: @Table(name) or the class name with '.' as '_'; the first @Id field found from the class up
 * through its superclasses as key; every other non-static field of a simple type (String, numbers,
 * boolean), the superclasses' too, as a column named by @Column or the field. An int/long key
 * without @NoAutoIncrement is numbered by the database. Values are always SQL parameters; lists
 * come back as ArrayList.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	/** 本对象已建（或确认存在）的表 */
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 打开库；已存的版本低于 dbVersion 时先调 listener.onUpgrade，再记下新版本 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// Every call opens a new DbUtils on its own connection, whereas xUtils hands back one
		// shared instance per database name.
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		// When the stored version differs, xUtils calls the listener on an upgrade or a downgrade,
		// and drops every table if there is no listener; this stub calls the listener only on an
		// upgrade and otherwise just records the new version, keeping all tables.
		if (oldVersion != dbVersion) {
			if (oldVersion != 0 && oldVersion < dbVersion && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/** 按键插入或替换；自增键为 0/null 时插入新行并把编号写回对象 */
	public void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		boolean newRow = false;
		for (Field field : table.columns) {
			Object value = get(field, entity);
			if (field == table.id && table.autoIncrement && (value == null || ((Number) value).longValue() == 0)) {
				newRow = true;
				continue;
			}
			names.append(names.length() > 0 ? ",\"" : "\"").append(columnName(field)).append('"');
			marks.append(marks.length() > 0 ? ",?" : "?");
			args.add(value);
		}
		SQLiteStatement statement = null;
		try {
			statement = database.compileStatement("INSERT OR REPLACE INTO \"" + table.name + "\" (" + names + ") VALUES (" + marks + ")");
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
			}
			long rowId = statement.executeInsert();
			if (newRow) {
				table.id.set(entity, table.id.getType() == int.class || table.id.getType() == Integer.class ? (Object) (int) rowId : rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Table table = table(entityType);
		StringBuilder sql = new StringBuilder("DELETE FROM \"").append(table.name).append('"');
		List<Object> args = where(sql, whereBuilder);
		try {
			database.execSQL(sql.toString(), args.toArray());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (allowTransaction) {
			database.beginTransaction();
		}
		try {
			for (Object entity : entities) {
				Table table = table(entity.getClass());
				deleteById(entity.getClass(), get(table.id, entity));
			}
			if (allowTransaction) {
				database.setTransactionSuccessful();
			}
		} finally {
			if (allowTransaction) {
				database.endTransaction();
			}
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		delete(entityType, WhereBuilder.b(columnName(table(entityType).id), "=", idValue));
	}

	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		return findFirst(entityType, WhereBuilder.b(columnName(table(entityType).id), "=", idValue));
	}

	public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
		return query(entityType, whereBuilder, null, false);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector.getEntityType(), selector.getWhereBuilder(), selector.getOrderBy(), false);
	}

	public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
		List<T> list = query(entityType, whereBuilder, null, true);
		return list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> list = query(selector.getEntityType(), selector.getWhereBuilder(), selector.getOrderBy(), true);
		return list.isEmpty() ? null : (T) list.get(0);
	}

	/** 删除库中所有的表 */
	public synchronized void dropDb() throws DbException {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence' AND name<>'android_metadata'", null);
			List<String> names = new ArrayList<String>();
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
			for (String name : names) {
				database.execSQL("DROP TABLE \"" + name + "\"");
			}
			tables.clear();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private <T> List<T> query(Class<T> entityType, WhereBuilder whereBuilder, String orderBy, boolean first) throws DbException {
		Table table = table(entityType);
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
		List<Object> args = where(sql, whereBuilder);
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		String[] strings = new String[args.size()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(args.get(i));
		}
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql.toString(), strings);
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : table.columns) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static List<Object> where(StringBuilder sql, WhereBuilder whereBuilder) {
		if (whereBuilder == null) {
			return new ArrayList<Object>();
		}
		sql.append(" WHERE ").append(whereBuilder.toString());
		return whereBuilder.getArgs();
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		} else if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column != null ? column.column() : field.getName();
	}

	private static Object get(Field field, Object entity) throws DbException {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** 实体类对应的表，首次用到时建表 */
	private synchronized Table table(Class<?> entityType) throws DbException {
		Table table = tables.get(entityType);
		if (table != null) {
			return table;
		}
		table = new Table();
		com.lidroid.xutils.db.annotation.Table annotation = entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
		table.name = annotation != null ? annotation.name() : entityType.getName().replace('.', '_');
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				// Fields of other types, such as char, byte, Date or byte[], are silently not
				// stored here, while xUtils converts and stores those as well.
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || sqlType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				table.columns.add(field);
				if (table.id == null && field.isAnnotationPresent(Id.class)) {
					table.id = field;
				}
			}
		}
		// Without an @Id this stub always fails, whereas xUtils falls back to a field named id or
		// _id as the key.
		if (table.id == null) {
			throw new DbException("no id in " + entityType.getName());
		}
		Class<?> idType = table.id.getType();
		table.autoIncrement = !table.id.isAnnotationPresent(NoAutoIncrement.class)
				&& (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
		for (Field field : table.columns) {
			sql.append(field == table.columns.get(0) ? "\"" : ", \"").append(columnName(field)).append("\" ");
			if (field == table.id) {
				sql.append(table.autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(idType) + " PRIMARY KEY");
			} else {
				sql.append(sqlType(field.getType()));
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
		tables.put(entityType, table);
		return table;
	}

	private static class Table {
		String name;
		Field id;
		boolean autoIncrement;
		List<Field> columns = new ArrayList<Field>();
	}
}
