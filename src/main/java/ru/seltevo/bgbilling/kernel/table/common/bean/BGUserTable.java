/*
 * A user's stored entry for one table, identified by user id, component and table id, with its
 * content carried as one string in data. The userTable calls of TableService exchange it.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

public class BGUserTable
{
    private int userId;
    private String component;
    private String tableId;
    private String data;

    public int getUserId()
    {
        return userId;
    }

    public BGUserTable setUserId( int userId )
    {
        this.userId = userId;
        return this;
    }

    public String getComponent()
    {
        return component;
    }

    public BGUserTable setComponent( String component )
    {
        this.component = component;
        return this;
    }

    public String getTableId()
    {
        return tableId;
    }

    public BGUserTable setTableId( String tableId )
    {
        this.tableId = tableId;
        return this;
    }

    public String getData()
    {
        return data;
    }

    public BGUserTable setData( String data )
    {
        this.data = data;
        return this;
    }
}
