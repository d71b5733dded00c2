/*
 * Table component entry that adds nothing; inherited setters return TableDto.
 */
package ru.seltevo.bgbilling.kernel.table.common.dto;

public class TableComponentDto extends TableDto
{
}
