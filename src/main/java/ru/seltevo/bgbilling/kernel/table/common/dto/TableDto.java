/*
 * Id and title of one table. toTableDto in BGTableInfo derives the id from its class name.
 */
package ru.seltevo.bgbilling.kernel.table.common.dto;

public class TableDto
{
    private String id;
    private String title;

    public String getId()
    {
        return id;
    }

    public TableDto setId( String id )
    {
        this.id = id;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public TableDto setTitle( String title )
    {
        this.title = title;
        return this;
    }
}
