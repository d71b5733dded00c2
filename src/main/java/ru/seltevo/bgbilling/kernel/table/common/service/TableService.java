/*
 * Web service contract for tables. It fetches one page of a table's data for a component and link
 * id, and lists tables and table components. It also saves, loads and resets a user's stored table
 * entry, each with a useDefaults flag.
 */
package ru.seltevo.bgbilling.kernel.table.common.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUserTable;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;

@WebService
public interface TableService
{
    BGUTableDataSource tableDataSourceGet( String component, int linkId, String table, BGUTableParams p ) throws BGException;

    List<TableDto> tableList( String component ) throws BGException;

    List<TableComponentDto> tableComponentList() throws BGException;

    void userTableSet( boolean useDefaults, BGUserTable table ) throws BGException;

    BGUserTable userTableGet( boolean useDefaults, String component, String tableId ) throws BGException;

    boolean userTableReset( boolean useDefaults, String component, String tableId ) throws BGException;
}
