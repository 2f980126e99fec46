/*
 * Stand-in for xUtils 2.x Selector (com.lidroid.xutils, not served by any registry): the entity
 * class, a WHERE clause and an ORDER BY expression (e.g. "julianday(createtime)") of a query.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder whereBuilder;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.whereBuilder = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		return where(WhereBuilder.b(columnName, op, value));
	}

	/**
	 * xUtils also offers limit and offset on Selector, which this stub leaves out.
	 */
	public Selector orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
