/*
 * Finds a company by INN or OGRN in the tax register's public business search.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

public class CustomerParameterProviderPB
        implements CustomerParameterProvider
{
    /**
     * Eagerly created singleton with no fields of its own; setup is read on each search.
     */
    private static final CustomerParameterProviderPB INSTANCE = new CustomerParameterProviderPB();

    public static CustomerParameterProviderPB getInstance()
    {
        return INSTANCE;
    }

    @Override
    public String getGuiTitle()
    {
        return "Прозрачный бизнес";
    }

    @Override
    public JSONObject searchDataByINN(String inn)
            throws BGException
    {
        // The key names the query parameter the search service filters on.
        return search("inn", inn);
    }

    @Override
    public JSONObject searchDataByOGRN(String ogrn)
            throws BGException
    {
        return search("ogrn", ogrn);
    }

    private JSONObject search(String key, String value)
            throws BGException
    {
        // The value is URL-encoded as UTF-8 and appended to pb.url as the only query parameter:
        // key ogrn with value "1 2" gives ?ogrn=1+2. So pb.url must not already contain a query
        // string.
        URI uri = URI.create(Setup.getSetup().get("pb.url", "") + "?" + key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        // A plain GET. The first element of items maps straight onto the default parameters, with
        // regDate kept as the service returns it.
        return CustomerParameterProviderUtils.companyData(CustomerParameterProviderUtils.findFirst(HttpRequest.newBuilder(uri).build(), "items"),
                "/namec", "/namep", "/dtreg", "/ogrn", "/inn", "/kpp", "/address", "/index", "/head/fio", "/head/position");
    }
}
