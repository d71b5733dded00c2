/*
 * One table row as a list of string values.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import java.util.List;

public class BGUTableRow
{
    private List<String> values;

    public List<String> getValues()
    {
        return values;
    }

    public BGUTableRow setValues( List<String> values )
    {
        this.values = values;
        return this;
    }
}
