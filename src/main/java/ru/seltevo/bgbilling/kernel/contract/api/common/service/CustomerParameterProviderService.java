/*
 * Web service contract for company parameter lookup. It can search with a named search
 * implementation and list those implementations. It can update a contract's parameters from a
 * string, and list and update the stored provider settings.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderData;

@WebService
public interface CustomerParameterProviderService
{
    String searchParameters(String data, String searchImplementation)
            throws BGException;

    List<String> getParametersSearchImplementation()
            throws BGException;

    void updateContractParameters(int contractId, String parameters)
            throws BGException;

    List<CustomerParameterProviderData> customerParameterProviderList()
            throws BGException;

    void customerParameterProviderUpdate(CustomerParameterProviderData provider)
            throws BGException;
}
