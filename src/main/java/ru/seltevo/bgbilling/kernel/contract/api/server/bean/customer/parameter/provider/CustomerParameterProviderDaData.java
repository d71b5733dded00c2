/*
 * Finds a company by INN or OGRN in DaData's party register.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider;

import java.net.URI;
import java.net.http.HttpRequest;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

public class CustomerParameterProviderDaData
        implements CustomerParameterProvider
{
    /**
     * Eagerly created singleton with no fields of its own. Setup is fetched anew on each search
     * rather than kept here.
     */
    private static final CustomerParameterProviderDaData INSTANCE = new CustomerParameterProviderDaData();

    public static CustomerParameterProviderDaData getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String getGuiTitle()
    {
        return "DaData";
    }

    @Override
    public JSONObject searchDataByINN(String inn)
            throws BGException
    {
        // INN and OGRN lookups send the same request; only the value goes into the query.
        return search(inn);
    }

    @Override
    public JSONObject searchDataByOGRN(String ogrn)
            throws BGException
    {
        return search(ogrn);
    }

    private JSONObject search(String query)
            throws BGException
    {
        Setup setup = Setup.getSetup();
        // POSTs a JSON body whose single field is query, for example {"query":"<value>"},
        // authorised with the token read from setup.
        HttpRequest request = HttpRequest.newBuilder(URI.create(setup.get("dadata.url", "")))
                .header("Content-Type", "application/json")
                .header("Authorization", "Token " + setup.get("dadata.token", ""))
                .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("query", query).toString()))
                .build();
        // Company fields are read from the data object of the first suggestion.
        JSONObject data = CustomerParameterProviderUtils.findFirst(request, "suggestions").getJSONObject("data");
        JSONObject result = CustomerParameterProviderUtils.companyData(data, "/name/short_with_opf", "/name/full_with_opf",
                "/state/registration_date", "/ogrn", "/inn", "/kpp", "/address/value", "/address/data/postal_code", "/management/name", "/management/post");
        // companyData would copy a numeric date as a bare number string. Here it is reformatted as
        // dd.MM.yyyy in the JVM's default zone, so 86400000 gives 02.01.1970 under UTC. A missing
        // or non-numeric value keeps companyData's text.
        if (data.optQuery("/state/registration_date") instanceof Number regDate) {
            result.put("regDate", new SimpleDateFormat("dd.MM.yyyy").format(new Date(regDate.longValue())));
        }
        return result;
    }
}
