/*
 * Writes a contract's text and date parameters.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import org.apache.commons.dbutils.QueryRunner;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Each write runs one REPLACE INTO on the context's connection inside tryCall, so SQL errors are
 * logged and rethrown as BGException.
 */
public class ContractServiceImpl
        extends AbstractService
        implements ContractService
{
    @Override
    public void contractParameterTextUpdate(int contractId, EntityAttrText attr)
            throws BGException
    {
        // REPLACE INTO replaces any existing row with the same unique key, so writing one
        // parameter again overwrites it instead of failing.
        tryCall(() -> new QueryRunner().update(getConnection(), "REPLACE INTO contract_parameter_text (cid, pid, val) VALUES (?, ?, ?)",
                contractId, attr.getEntityAttrId(), attr.getValue()));
    }

    @Override
    public void contractParameterDateUpdate(int contractId, EntityAttrDate attr)
            throws BGException
    {
        // The value's millisecond time becomes a java.sql.Date. A null value raises
        // NullPointerException inside the body, and tryCall logs and wraps that too.
        tryCall(() -> new QueryRunner().update(getConnection(), "REPLACE INTO contract_parameter_date (cid, pid, val) VALUES (?, ?, ?)",
                contractId, attr.getEntityAttrId(), new java.sql.Date(attr.getValue().getTime())));
    }
}
