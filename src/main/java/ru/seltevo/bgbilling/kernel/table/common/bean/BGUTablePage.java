/*
 * Page parameters plus a record count. Inherited setters return BGUTableParams, not this type.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

public class BGUTablePage extends BGUTableParams
{
    private int recordCount;

    public int getRecordCount()
    {
        return recordCount;
    }

    public BGUTablePage setRecordCount( int recordCount )
    {
        this.recordCount = recordCount;
        return this;
    }
}
