/*
 * A table that TableService serves.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTablePage;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRow;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;

/**
 * Subclasses supply columns, title, and rows for given paging and link id. page starts null, and
 * getPage returns whatever a subclass has set.
 */
public abstract class BGTableInfo
{
    protected int userId;
    protected BGUTablePage page;
    /**
     * Final and initially empty; subclasses add entries through getAttributes.
     */
    private final Map<String, String> attributes = new HashMap<>();

    public void setUserId( int userId )
    {
        this.userId = userId;
    }

    public abstract List<String> getColumns();

    public abstract List<BGUTableRow> getRows( BGUTableParams params, int linkId ) throws Exception;

    public abstract String getTitle();

    public BGUTablePage getPage()
    {
        return page;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    /**
     * Defaults to kernel; a subclass overrides it to belong to another component.
     */
    public String getComponent()
    {
        return "kernel";
    }

    public TableDto toTableDto()
    {
        // The id is the simple class name with a leading Table removed: TableFoo gives Foo, while
        // FooTable stays FooTable.
        return new TableDto().setId( getClass().getSimpleName().replaceFirst( "^Table", "" ) ).setTitle( getTitle() );
    }
}
