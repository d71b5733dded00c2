/*
 * What tableDataSourceGet returns for one table: column names, rows, page state and extra string
 * attributes, matching the getters of BGTableInfo. Setters return this, so a response can be built
 * in one chain. Every field is null until set.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import java.util.List;
import java.util.Map;

public class BGUTableDataSource
{
    private List<String> columns;
    private List<BGUTableRow> rows;
    private BGUTablePage page;
    private Map<String, String> attributes;

    public List<String> getColumns()
    {
        return columns;
    }

    public BGUTableDataSource setColumns( List<String> columns )
    {
        this.columns = columns;
        return this;
    }

    public List<BGUTableRow> getRows()
    {
        return rows;
    }

    public BGUTableDataSource setRows( List<BGUTableRow> rows )
    {
        this.rows = rows;
        return this;
    }

    public BGUTablePage getPage()
    {
        return page;
    }

    public BGUTableDataSource setPage( BGUTablePage page )
    {
        this.page = page;
        return this;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public BGUTableDataSource setAttributes( Map<String, String> attributes )
    {
        this.attributes = attributes;
        return this;
    }
}
