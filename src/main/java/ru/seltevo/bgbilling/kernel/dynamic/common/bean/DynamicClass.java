/*
 * Fluent bean naming one dynamically loaded class by its fully qualified name.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.bean;

public class DynamicClass
{
    private String className;

    public String getClassName()
    {
        return className;
    }

    public DynamicClass setClassName(String className)
    {
        this.className = className;
        return this;
    }
}
