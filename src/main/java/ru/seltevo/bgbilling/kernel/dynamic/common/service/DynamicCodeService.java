/*
 * Service contract listing the dynamic classes that implement the interface with the given fully
 * qualified name.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;

public interface DynamicCodeService
{
    List<DynamicClass> getDynamicClassesByInterface(String interfaceName)
            throws BGException;
}
