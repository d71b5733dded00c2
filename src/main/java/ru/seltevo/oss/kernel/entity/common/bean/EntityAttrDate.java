/*
 * Holds one date value of an entity attribute, set at construction and only read afterwards. The
 * Date object is kept and returned as given, not copied.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import java.util.Date;

public class EntityAttrDate
{
    private final int entityId;
    private final int entityAttrId;
    private final Date value;

    public EntityAttrDate(int entityId, int entityAttrId, Date value)
    {
        this.entityId = entityId;
        this.entityAttrId = entityAttrId;
        this.value = value;
    }

    public int getEntityId()
    {
        return entityId;
    }

    public int getEntityAttrId()
    {
        return entityAttrId;
    }

    public Date getValue()
    {
        return value;
    }
}
