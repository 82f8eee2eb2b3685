/*
 * Builds SQL text by plain string joining; names and types go in unquoted, so they must already be
 * valid SQL.
 */
package com.veldelin.xiaohua.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Forms the CREATE and DROP statements of the tables from their names and column maps.
 */
public class SqlHelper {

	public static String formDeleteTableSqlString(String table) {
		return "DROP TABLE IF EXISTS " + table;
	}

	public static String formCreateTableSqlString(String table, HashMap<String, String> columnToType) {
		// Columns follow HashMap iteration order, not insertion order: {id: INTEGER, title: TEXT}
		// may give (id INTEGER, title TEXT) or (title TEXT, id INTEGER). The comma goes only
		// between entries, and an empty map leaves ().
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (");
		Iterator<Map.Entry<String, String>> iterator = columnToType.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> column = iterator.next();
			sql.append(column.getKey()).append(' ').append(column.getValue());
			if (iterator.hasNext()) {
				sql.append(", ");
			}
		}
		return sql.append(")").toString();
	}
}
