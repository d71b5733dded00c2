/*
 * Serves table contents, table lists and per-user table settings over a web service.
 * tableDataSourceGet builds a data source from a BGTableInfo instance: kernel tables are created
 * by reflection on each call, while other components reuse instances held in TableCache. User
 * table settings are read, written and deleted through BGUserTableDao on the service connection,
 * with owner 0 used when defaults are requested. Inside the lambdas, checked exceptions are
 * rethrown unchanged through sneakyThrow.
 */
package ru.seltevo.bgbilling.kernel.table.server.service;

import jakarta.jws.WebService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUserTable;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfo;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGUserTableDao;
import ru.seltevo.bgbilling.kernel.table.server.bean.TableCache;
import ru.seltevo.common.Utils;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.table.common.service.TableService")
public class TableServiceImpl extends AbstractService implements TableService
{
    @Override
    public BGUTableDataSource tableDataSourceGet( String component, int linkId, String table, BGUTableParams p ) throws BGException
    {
        return tryReturn( () -> {
            try
            {
                Objects.requireNonNull( component, "component must be not null" );
                if( "kernel".equals( component ) ) {
                    // The class name is the fixed prefix plus the table argument, so table "Foo"
                    // loads ...table.TableFoo. An unknown name throws ClassNotFoundException,
                    // which the catch below rethrows. Each call gets a new instance, so no state
                    // is kept between requests.
                    BGTableInfo tableInfo = Class.forName( "ru.seltevo.bgbilling.kernel.table.server.table.Table" + table )
                            .asSubclass( BGTableInfo.class ).getConstructor().newInstance();
                    // The caller's userId is set before getRows runs, so row building on this
                    // instance can depend on it.
                    tableInfo.setUserId( userId );
                    // getPage and getAttributes are called after getRows on the same instance.
                    return new BGUTableDataSource().setColumns( tableInfo.getColumns() ).setRows( tableInfo.getRows( p, linkId ) )
                            .setPage( tableInfo.getPage() ).setAttributes( tableInfo.getAttributes() );
                }
                else {
                    // When the cache has no list for the component, the loop runs over an empty
                    // list and the method returns an empty data source.
                    List<? extends BGTableInfo> list = Optional.ofNullable( TableCache.getTableList( component ) ).orElse( Collections.emptyList() );

                    for( BGTableInfo t : list ) {
                        // Only the simple class name is compared, and the first match wins.
                        if( t.getClass().getSimpleName().equals( "Table" + table ) ) {
                            // Cached instances are reused across calls, so attributes left by an
                            // earlier request are cleared before this one fills them.
                            synchronized( t ) {
                                t.getAttributes().clear();
                                t.setUserId( userId );
                                return new BGUTableDataSource().setColumns( t.getColumns() ).setRows( t.getRows( p, linkId ) )
                                        .setPage( t.getPage() ).setAttributes( new HashMap<>( t.getAttributes() ) );
                            }
                        }
                    }
                }

                // An unmatched table yields an empty data source, not an error.
                return new BGUTableDataSource();
            }
            catch( Throwable e )
            {
                throw sneakyThrow( e );
            }
        } );
    }

    @Override
    public List<TableDto> tableList( String component ) throws BGException
    {
        String moduleName = component;
        // a numeric component is a module id, resolved to the installed module name
        if( component.matches( "^\\d+$" ) ) {
            // For example, component "3" looks up module 3, and that module's installed name
            // becomes the cache key.
            moduleName = ModuleCache.getInstance().getModule( Utils.parseInt( component ) ).getInstalledModule().getName();
        }
        // A module with no cached tables gives an empty list instead of null.
        return Optional.ofNullable( TableCache.getTableList( moduleName ) )
                .orElse( Collections.emptyList() )
                .stream()
                .map( BGTableInfo::toTableDto )
                .toList();
    }

    @Override
    public List<TableComponentDto> tableComponentList() throws BGException
    {
        return TableCache.getTableComponentList();
    }

    @Override
    public void userTableSet( boolean useDefaults, BGUserTable table ) throws BGException
    {
        tryCall( () -> {
            // Owner 0 holds the default settings, and any other value is the calling user's own
            // copy.
            table.setUserId( useDefaults ? 0 : userId );
            new BGUserTableDao( getConnection() ).update( table );
        } );
    }

    @Override
    public BGUserTable userTableGet( boolean useDefaults, String component, String tableId ) throws BGException
    {
        return tryReturn( () -> {
            try
            {
                return new BGUserTableDao( getConnection() ).get( useDefaults ? 0 : userId, component, tableId );
            }
            catch( Throwable e )
            {
                throw sneakyThrow( e );
            }
        } );
    }

    @Override
    public boolean userTableReset( boolean useDefaults, String component, String tableId ) throws BGException
    {
        return tryReturn( () -> {
            try
            {
                // The DAO's boolean result is passed through unchanged to the caller.
                return new BGUserTableDao( getConnection() ).delete( useDefaults ? 0 : userId, component, tableId );
            }
            catch( Throwable e )
            {
                throw sneakyThrow( e );
            }
        } );
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable e ) throws T
    {
        // T is erased, so this cast never fails at runtime. The original throwable propagates, and
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T)e;
    }
}
