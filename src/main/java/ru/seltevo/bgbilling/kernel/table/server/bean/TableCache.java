/*
 * The tables that META-INF/services files list, by component.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.TreeMap;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.Module;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;

/**
 * Loads every registered table provider once, when the class is initialised, and groups the
 * providers by component in a sorted map. Components are therefore listed alphabetically, and each
 * table object is shared by all callers. Component titles are worked out anew on each call from
 * the module list.
 */
public class TableCache
{
    private static final Map<String, List<BGTableInfo>> TABLES = ServiceLoader.load( BGTableInfo.class ).stream()
            .map( ServiceLoader.Provider::get )
            .collect( Collectors.groupingBy( BGTableInfo::getComponent, TreeMap::new, Collectors.toList() ) );

    public static List<BGTableInfo> getTableList( String component )
    {
        // An unknown component gives null, not an empty list.
        return TABLES.get( component );
    }

    public static List<TableComponentDto> getTableComponentList() throws BGException
    {
        List<TableComponentDto> result = new ArrayList<>();
        for( String component : TABLES.keySet() ) {
            TableComponentDto dto = new TableComponentDto();
            // The kernel gets a fixed title. Any other component takes the title of the first
            // module whose installed name equals it, or its own id when none does. For example,
            // "testmodule" with an installed module of that name shows that module's title.
            dto.setId( component ).setTitle( "kernel".equals( component ) ? "Ядро" : ModuleCache.getInstance().getModuleList().stream()
                    .filter( module -> component.equals( module.getInstalledModule().getName() ) )
                    .map( Module::getTitle ).findFirst().orElse( component ) );
            result.add( dto );
        }
        return result;
    }
}
