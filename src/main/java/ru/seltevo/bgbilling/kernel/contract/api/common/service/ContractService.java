/*
 * Service contract for writing contract parameters. Each call stores one text or date attribute
 * for a contract and reports failure as BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

public interface ContractService
{
    void contractParameterTextUpdate(int contractId, EntityAttrText attr)
            throws BGException;

    void contractParameterDateUpdate(int contractId, EntityAttrDate attr)
            throws BGException;
}
