// Stands in for the eNMS host.
package com.brireria.eNetworkManagementSystem.utils;

/**
 * Marks the databases whose raw SQL a plug-in supports.
 */
public @interface RawSqlSupport {
	boolean MySQL();

	boolean Oracle();

	boolean MSSQL();
}
