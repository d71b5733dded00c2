/*
 * Name, description and value of one provider parameter, with setters that return this for
 * chaining. The setting DAO stores only name and value, under the provider's uuid.
 */
package ru.seltevo.bgbilling.kernel.customer.common.provider;

public class CustomerParameterProviderParameter
{
    private String name;
    private String description;
    private String value;

    public String getName()
    {
        return name;
    }

    public CustomerParameterProviderParameter setName(String name)
    {
        this.name = name;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public CustomerParameterProviderParameter setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public String getValue()
    {
        return value;
    }

    public CustomerParameterProviderParameter setValue(String value)
    {
        this.value = value;
        return this;
    }
}
