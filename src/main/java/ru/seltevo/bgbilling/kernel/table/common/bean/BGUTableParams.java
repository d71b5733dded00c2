/*
 * Paging request made of a page index and a page size, both 0 until set. Setters return this for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

public class BGUTableParams
{
    private int pageIndex;
    private int pageSize;

    public int getPageIndex()
    {
        return pageIndex;
    }

    public BGUTableParams setPageIndex( int pageIndex )
    {
        this.pageIndex = pageIndex;
        return this;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public BGUTableParams setPageSize( int pageSize )
    {
        this.pageSize = pageSize;
        return this;
    }
}
