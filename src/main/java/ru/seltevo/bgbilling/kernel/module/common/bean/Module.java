/*
 * Fluent bean for one module: its title and an installed-module part that holds only a name.
 * ModuleCache fills both from the title and name columns of each module row.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

public class Module
{
    private String title;
    private InstalledModule installedModule;

    public String getTitle()
    {
        return title;
    }

    public Module setTitle( String title )
    {
        this.title = title;
        return this;
    }

    public InstalledModule getInstalledModule()
    {
        return installedModule;
    }

    public Module setInstalledModule( InstalledModule installedModule )
    {
        this.installedModule = installedModule;
        return this;
    }

    public static class InstalledModule
    {
        private String name;

        public String getName()
        {
            return name;
        }

        public InstalledModule setName( String name )
        {
            this.name = name;
            return this;
        }
    }
}
