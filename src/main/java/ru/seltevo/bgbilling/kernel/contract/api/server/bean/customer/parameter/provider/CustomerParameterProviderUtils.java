/*
 * What the built-in providers share.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;

public class CustomerParameterProviderUtils
{
    /**
     * Each string splits at its first space into a name and a description; for example, the ninth
     * gives name supervisor.name. This order is the order companyData maps pointers in. toList
     * makes the list unmodifiable.
     */
    public static final List<CustomerParameterProviderParameterInfo> DEFAULT_PARAMETERS = Stream.of("title Название",
                    "fullTitle Полное название", "regDate Дата регистрации", "ogrn ОГРН", "inn ИНН", "kpp КПП", "address Адрес",
                    "postIndex Индекс", "supervisor.name Руководитель", "supervisor.position Должность руководителя")
            .map(parameter -> parameter.split(" ", 2))
            .map(parameter -> new CustomerParameterProviderParameterInfo(parameter[0], parameter[1]))
            .toList();

    /**
     * One client is reused for every provider's requests.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    /** The first element of the answer's array under listKey. */
    static JSONObject findFirst(HttpRequest request, String listKey)
            throws BGException
    {
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status but 200 fails with the request URI and status, for example "<uri>: HTTP
            // 403".
            if (response.statusCode() != 200) {
                throw new BGException(request.uri() + ": HTTP " + response.statusCode());
            }
            // A body that is not a JSON object raises org.json's unchecked JSONException, which is
            // not wrapped here.
            JSONArray list = new JSONObject(response.body()).optJSONArray(listKey);
            // A missing key, a value that is not an array, or an empty array all mean no company
            // was found.
            if (list == null || list.isEmpty()) {
                throw new BGException("Организация не найдена");
            }
            return list.getJSONObject(0);
        } catch (IOException | InterruptedException e) {
            // Network failure or interruption is wrapped as BGException.
            throw new BGException(e);
        }
    }

    /** The values at the JSON pointers, in the order of DEFAULT_PARAMETERS. */
    static JSONObject companyData(JSONObject source, String... pointers)
    {
        JSONObject result = new JSONObject();
        for (int i = 0; i < pointers.length; i++) {
            // optQuery evaluates a JSON pointer and yields null when any step is missing.
            Object value = source.optQuery(pointers[i]);
            // Missing values and JSON null both become an empty string, because JSONObject.NULL
            // equals null; other values are stored through toString. Pointer i fills entry i of
            // DEFAULT_PARAMETERS, so at most ten pointers may be passed.
            result.put(DEFAULT_PARAMETERS.get(i).getName(), JSONObject.NULL.equals(value) ? "" : value.toString());
        }
        return result;
    }
}
