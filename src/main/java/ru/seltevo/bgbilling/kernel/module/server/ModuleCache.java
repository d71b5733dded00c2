/*
 * The modules of table module, read once on first use.
 */
package ru.seltevo.bgbilling.kernel.module.server;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.Module;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Singleton map from module id to Module, filled by one query when getInstance first succeeds and
 * never reloaded.
 */
public class ModuleCache
{
    private static ModuleCache instance;

    /**
     * Written only while the cache is built, before it is published to instance, and only read
     * after that.
     */
    private final Map<Integer, Module> modules = new HashMap<>();

    public static synchronized ModuleCache getInstance() throws BGException
    {
        if( instance == null ) {
            // Built in a local and assigned last, so a failed query throws BGException and leaves
            // instance null for a retry on the next call.
            ModuleCache cache = new ModuleCache();
            try( Connection con = Setup.getSetup().getDBConnectionFromPool() ) {
                for( Object[] row : new QueryRunner().query( con, "SELECT id, title, name FROM module", new ArrayListHandler() ) ) {
                    // The id column must come back as Integer for the cast; if an id repeats, the
                    // last row read wins.
                    cache.modules.put( (Integer)row[0], new Module().setTitle( (String)row[1] ).setInstalledModule( new Module.InstalledModule().setName( (String)row[2] ) ) );
                }
            }
            catch( SQLException e ) {
                throw new BGException( e );
            }
            instance = cache;
        }
        return instance;
    }

    public Module getModule( int id )
    {
        // An unknown id gives null.
        return modules.get( id );
    }

    public Collection<Module> getModuleList()
    {
        // A live view of the map, in no set order.
        return modules.values();
    }
}
