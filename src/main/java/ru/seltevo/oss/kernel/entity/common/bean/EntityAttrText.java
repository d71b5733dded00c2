/*
 * Holds one text value of an entity attribute, fixed at construction together with the entity and
 * attribute ids.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

public class EntityAttrText
{
    private final int entityId;
    private final int entityAttrId;
    private final String value;

    public EntityAttrText(int entityId, int entityAttrId, String value)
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

    public String getValue()
    {
        return value;
    }
}
