package com.lidroid.xutils.db.sqlite;

/**
 * Stand-in for the xUtils 2 query builder (library not served): entity type, where clause and
 * order, read by DbUtils.
 */
public class Selector {
    final Class<?> entityType;
    WhereBuilder where;
    String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        this.where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The where clause, or null for all rows. */
    public WhereBuilder getWhere() {
        return where;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
