/*
 * Stand-in for xUtils 2.x WhereBuilder (com.lidroid.xutils, not served by any registry): a WHERE
 * clause of "column op ?" terms joined by AND; the values stay SQL parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append(columnName);
		if (value == null) {
			// 与 null 比较时写成 IS [NOT] NULL
			sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			// IN and BETWEEN are not expanded here and their value is bound to a single ?, unlike
			// xUtils, which writes out each item of a collection or array.
			sql.append(' ').append(op).append(" ?");
			args.add(value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
		}
		return this;
	}

	/** 参数的值，依 toString() 中 ? 的次序 */
	public List<Object> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
