/*
 * Settings of one customer parameter provider: id, title, enabled flag, type and parameter list.
 * Setters return this, so findByProvider in the setting DAO builds it in one chain.
 */
package ru.seltevo.bgbilling.kernel.customer.common.provider;

import java.util.ArrayList;
import java.util.List;

public class CustomerParameterProviderData
{
    /**
     * Filled from the uuid column when read by the setting DAO.
     */
    private String id;
    private String title;
    private boolean enabled;
    private String type;
    /**
     * Starts as an empty list, so getParameters returns null only after setParameters is given
     * null.
     */
    private List<CustomerParameterProviderParameter> parameters = new ArrayList<>();

    public String getId()
    {
        return id;
    }

    public CustomerParameterProviderData setId(String id)
    {
        this.id = id;
        return this;
    }

    public String getTitle()
    {
        return title;
    }

    public CustomerParameterProviderData setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public CustomerParameterProviderData setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }

    public String getType()
    {
        return type;
    }

    public CustomerParameterProviderData setType(String type)
    {
        this.type = type;
        return this;
    }

    public List<CustomerParameterProviderParameter> getParameters()
    {
        return parameters;
    }

    public CustomerParameterProviderData setParameters(List<CustomerParameterProviderParameter> parameters)
    {
        this.parameters = parameters;
        return this;
    }
}
