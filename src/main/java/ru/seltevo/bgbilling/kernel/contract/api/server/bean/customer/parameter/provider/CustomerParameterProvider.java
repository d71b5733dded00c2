package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;

/** Finds a company; the answer is keyed by the names of DEFAULT_PARAMETERS. */
public interface CustomerParameterProvider
{
    String getGuiTitle();

    JSONObject searchDataByINN(String inn)
            throws BGException;

    JSONObject searchDataByOGRN(String ogrn)
            throws BGException;

    default List<CustomerParameterProviderParameterInfo> getParameters()
    {
        return CustomerParameterProviderUtils.DEFAULT_PARAMETERS;
    }
}
