/*
 * The table settings of each user; owner 0 holds the defaults.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUserTable;

/**
 * Saves, loads and deletes one user's settings for one table, keyed by user id, component and
 * table id. Each call runs one statement on the connection given to the constructor, and this
 * class never closes that connection.
 */
public class BGUserTableDao
{
    private static final QueryRunner RUNNER = new QueryRunner();

    private final Connection con;

    public BGUserTableDao( Connection con )
    {
        this.con = con;
    }

    public void update( BGUserTable table ) throws SQLException
    {
        // REPLACE overwrites any row that shares a primary or unique key with the new one. A
        // repeated save therefore replaces the old row instead of adding one, provided the table
        // keys on these columns.
        RUNNER.update( con, "REPLACE INTO user_table (user_id, component, table_id, data) VALUES (?, ?, ?, ?)",
                table.getUserId(), table.getComponent(), table.getTableId(), table.getData() );
    }

    public BGUserTable get( int userId, String component, String tableId ) throws SQLException
    {
        // Only the first matching row is read, and no match gives null. The returned bean carries
        // the lookup keys as passed in, not values read back from the row.
        return RUNNER.query( con, "SELECT data FROM user_table WHERE user_id = ? AND component = ? AND table_id = ?", rs -> rs.next()
                ? new BGUserTable().setUserId( userId ).setComponent( component ).setTableId( tableId ).setData( rs.getString( 1 ) ) : null,
                userId, component, tableId );
    }

    public boolean delete( int userId, String component, String tableId ) throws SQLException
    {
        // True when at least one row was removed, so a second delete of the same key gives false.
        return RUNNER.update( con, "DELETE FROM user_table WHERE user_id = ? AND component = ? AND table_id = ?", userId, component, tableId ) > 0;
    }
}
