/*
 * The kernel's table of a contract's text and date parameters; linkId is the contract id.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTablePage;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRow;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfo;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Lists a contract's text and date parameters as rows of parameter id and value, then pages them
 * in memory. getRows also stores the page description in the inherited page field, so that field
 * reflects the most recent getRows call.
 */
public class TableContractParameter extends BGTableInfo
{
    @Override
    public String getTitle()
    {
        return "Параметры договора";
    }

    @Override
    public List<String> getColumns()
    {
        return List.of( "ID параметра", "Значение" );
    }

    @Override
    public List<BGUTableRow> getRows( BGUTableParams params, int linkId ) throws Exception
    {
        List<BGUTableRow> rows;
        // The pooled connection closes as soon as the query ends, before any paging.
        try( Connection con = Setup.getSetup().getDBConnectionFromPool() ) {
            // The ORDER BY after the UNION sorts the combined rows by parameter id. Dates come out
            // as day.month.year, so 2002-03-15 becomes 15.03.2002.
            rows = new QueryRunner().query( con, "SELECT pid, val FROM contract_parameter_text WHERE cid = ?"
                    + " UNION ALL SELECT pid, DATE_FORMAT(val, '%d.%m.%Y') FROM contract_parameter_date WHERE cid = ? ORDER BY pid", new ArrayListHandler(), linkId, linkId )
                    .stream().map( row -> new BGUTableRow().setValues( List.of( row[0].toString(), row[1].toString() ) ) ).toList();
        }

        // The record count is the total before paging.
        page = new BGUTablePage().setRecordCount( rows.size() );
        page.setPageIndex( params.getPageIndex() ).setPageSize( params.getPageSize() );
        int size = params.getPageSize();
        // Pages count from 1, and an index of 0 or below means the first page. A size of 0 or less
        // returns every row. Example: 3 rows, index 2 and size 2 skip 2 rows and keep 1. The long
        // cast keeps the offset from overflowing int.
        return size > 0 ? rows.stream().skip( (long)Math.max( params.getPageIndex() - 1, 0 ) * size ).limit( size ).toList() : rows;
    }
}
