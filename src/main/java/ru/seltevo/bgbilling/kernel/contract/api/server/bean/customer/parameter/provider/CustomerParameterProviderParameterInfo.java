/*
 * Immutable name and description of one parameter a company lookup fills. DEFAULT_PARAMETERS
 * builds its entries by splitting each source string at its first space.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider;

public class CustomerParameterProviderParameterInfo
{
    private final String name;
    private final String description;

    public CustomerParameterProviderParameterInfo(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }
}
