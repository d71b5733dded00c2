/*
 * Exposes a web service that looks up company data by INN or OGRN through pluggable provider
 * implementations and writes selected fields into contract parameters. Providers are collected
 * lazily into static maps: the built-in ones first, then dynamic classes implementing the provider
 * interface, all keyed by their GUI title. Per-provider settings (enabled flag, display title,
 * parameter values) live in the database through CustomerParameterProviderSettingDao, keyed by
 * provider key and a UUID. A search returns the provider's JSON plus a "bgMapping" object of
 * contract parameter ids. That whole JSON, when passed back to updateContractParameters, is
 * written to the contract field by field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.jws.WebService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.CustomerParameterProviderService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProvider;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProviderDaData;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProviderPB;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProviderParameterInfo;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.parameter.provider.CustomerParameterProviderUtils;
import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderData;
import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderParameter;
import ru.seltevo.bgbilling.kernel.customer.server.dao.CustomerParameterProviderSettingDao;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Implements CustomerParameterProviderService; every public method runs its body inside tryReturn
 * or tryCall from AbstractService.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.CustomerParameterProviderService")
public class CustomerParameterProviderServiceImpl
        extends AbstractService
        implements CustomerParameterProviderService
{
    /**
     * Shared by all instances and filled once, on the first call that finds it empty; keyed by
     * provider GUI title.
     */
    private final static Map<String, CustomerParameterProvider> CACHE = new HashMap<>();
    /**
     * Parallel to CACHE under the same keys; holds "system" for built-in providers and "custom"
     * for dynamic ones, shown as the provider type in the list.
     */
    private final static Map<String, String> CACHE_TYPES = new HashMap<>();

    /**
     * Picks the provider by searchImplementation, queries it and appends the parameter-id mapping
     * for that provider's GUI title; the result is the provider's JSON serialized as a string.
     */
    @Override
    public String searchParameters(String data, String searchImplementation)
            throws BGException
    {
        // Blank input is rejected before any provider is loaded or the database is touched.
        if (Utils.isBlankString(data)) {
            throw new RuntimeException("Не указаны ИНН или ОГРН для поиска! ");
        }
        return tryReturn(() -> {

            CustomerParameterProvider parameterProvider = defineParameterProvider(searchImplementation);
            // Only the length decides the lookup: 10 or 12 characters make an INN, others an OGRN.
            JSONObject companyData = data.length() == 10 || data.length() == 12 ? parameterProvider.searchDataByINN(data) :
                    parameterProvider.searchDataByOGRN(data);
            // The mapping travels with the search result, so the client can send the same JSON
            // back to updateContractParameters without a second lookup.
            companyData.put("bgMapping", parametersMapping(parameterProvider.getGuiTitle()));
            return companyData.toString();
        });
    }

    /**
     * Resolves a provider by GUI title, honouring the disabled set from the database; throws
     * BGException when the named provider is disabled or when a blank or unknown title leaves no
     * enabled provider.
     */
    private CustomerParameterProvider defineParameterProvider(String providerTitle)
            throws BGException
    {
        return tryReturn(() -> {
            initCache();

            // Read from the database on every call, so enabling or disabling a provider takes
            // effect without rebuilding the cache.
            Set<String> disabledProviders = getDisabledProviderKeys();

            // With no title or an unknown one, the DaData instance is preferred as the default, as
            // long as its GUI title is not disabled.
            if (Utils.isBlankString(providerTitle) || !CACHE.containsKey(providerTitle)) {
                String defaultTitle = CustomerParameterProviderDaData.getInstance().getGuiTitle();
                if (!disabledProviders.contains(defaultTitle)) {
                    return CustomerParameterProviderDaData.getInstance();
                }

                // CACHE is a HashMap, so the "first" enabled provider here depends on hash order,
                // not on insertion order.
                return CACHE.entrySet().stream()
                        .filter(entry -> !disabledProviders.contains(entry.getKey()))
                        .map(Map.Entry::getValue)
                        .findFirst()
                        .orElseThrow(() -> new BGException(
                                "Нет доступных провайдеров для заполнения параметров клиента"));
            }

            if (disabledProviders.contains(providerTitle)) {
                throw new BGException("Провайдер \"" + providerTitle
                        + "\" отключен в справочнике \"Клиенты: Провайдеры данных\"");
            }

            return CACHE.get(providerTitle);
        });
    }

    /**
     * Маппинг ключей параметров из CustomerParameterProviderUtils.DEFAULT_PARAMETERS на старые
     * конфигурационные ключи модуля, если для них не задано значение в параметрах провайдера.
     */
    private static final Map<String, String> LEGACY_SETUP_KEYS = Map.ofEntries(
            Map.entry("title", "pb.title"),
            Map.entry("fullTitle", "pb.fullTitle"),
            Map.entry("regDate", "pb.regDate"),
            Map.entry("ogrn", "pb.ogrn"),
            Map.entry("inn", "pb.inn"),
            Map.entry("kpp", "pb.kpp"),
            Map.entry("address", "pb.address"),
            Map.entry("postIndex", "pb.postIndex"),
            Map.entry("supervisor.name", "pb.supervisor"),
            Map.entry("supervisor.position", "pb.supervisorPosition")
    );

    /**
     * Возвращает JSON-объект со ссылками на параметры договора.
     *
     * Данные берутся в приоритете из параметров провайдера. Если значение не задано, используется старый
     * конфигурационный ключ модуля (значение по умолчанию "-1").
     */
    private JSONObject parametersMapping(String providerKey) throws SQLException {
        // For each default parameter, a positive id stored in the provider settings wins;
        // otherwise the legacy Setup key is read with a default of -1.
        Setup setup = Setup.getSetup();
        CustomerParameterProviderSettingDao settingDao = new CustomerParameterProviderSettingDao(getConnection());
        Optional<CustomerParameterProviderData> setting = settingDao.findByProvider(providerKey);
        // With no settings row for this provider, the map is empty and every entry falls back to
        // its legacy key.
        Map<String, String> parameterValues = setting.isPresent()
                ? settingDao.getProviderParameters(setting.get().getId())
                : new HashMap<>();

        JSONObject mapping = new JSONObject();
        for (CustomerParameterProviderParameterInfo parameter : CustomerParameterProviderUtils.DEFAULT_PARAMETERS) {
            String name = parameter.getName();
            // For example, a stored "15" yields 15, while a stored "abc" or a blank value yields
            // -1 and the legacy key is consulted.
            int paramId = parseIntegerDefault(parameterValues.get(name), -1);
            if (paramId <= 0) {
                paramId = setup.getInt(LEGACY_SETUP_KEYS.get(name), -1);
            }
            // A -1 left here makes the matching field be skipped later by updateParameterText and
            // updateParameterDate, which ignore ids that are not positive.
            mapping.put(name, paramId);
        }

        return mapping;
    }

    /**
     * Trims before parsing, so " 12 " gives 12; null, blank or non-numeric text gives defaultValue
     * instead of throwing.
     */
    private int parseIntegerDefault(String value, int defaultValue) {
        if (value == null || value.isBlank()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Registers the built-in providers first and then the dynamic ones, so a dynamic provider with
     * the same GUI title replaces the built-in entry and its type.
     */
    private void initCache()
            throws Exception
    {
        synchronized (CACHE) {
            if (!CACHE.isEmpty()) {
                return;
            }
            // базовая реализация
            Optional.ofNullable(CustomerParameterProviderDaData.getInstance())
                    .ifPresent(provider -> cacheProvider(provider, "system"));
            Optional.ofNullable(CustomerParameterProviderPB.getInstance())
                    .ifPresent(provider -> cacheProvider(provider, "system"));

            // ищем пользовательские реализации
            DynamicCodeService dynamicCodeService = context.getService(DynamicCodeService.class, 0);
            DynamicClassManager dynamicClassManager = DynamicClassManager.getInstance();
            dynamicCodeService.getDynamicClassesByInterface(CustomerParameterProvider.class.getName())
                    .forEach(clazz -> {
                        try {
                            CustomerParameterProvider provider = dynamicClassManager.newInstance(
                                    CustomerParameterProvider.class,
                                    clazz.getClassName());
                            cacheProvider(provider, "custom");
                        } catch (BGException e) {
                            BGLogger.error(CustomerParameterProviderServiceImpl.class, e);
                        }
                    });
        }
    }

    /**
     * Both maps take the same key, so a second provider with an equal GUI title overwrites the
     * first in both maps.
     */
    private void cacheProvider(CustomerParameterProvider provider,
                               String type) {
        CACHE.put(provider.getGuiTitle(), provider);
        CACHE_TYPES.put(provider.getGuiTitle(), type);
    }

    /**
     * Returns the GUI titles of cached providers that are not disabled, in the HashMap's iteration
     * order.
     */
    @Override
    public List<String> getParametersSearchImplementation()
            throws BGException
    {
        return tryReturn(() -> {
            initCache();
            Set<String> disabledProviders = getDisabledProviderKeys();
            return CACHE.keySet().stream()
                    .filter(providerKey -> !disabledProviders.contains(providerKey))
                    .toList();
        });
    }

    /**
     * Builds a new DAO on the current connection each time; the result reflects the database at
     * call time.
     */
    private Set<String> getDisabledProviderKeys()
            throws SQLException
    {
        return new CustomerParameterProviderSettingDao(getConnection()).findDisabledProviderKeys();
    }

    /**
     * Expects the JSON produced by searchParameters, with field values at top level and parameter
     * ids under "bgMapping"; each field is written only if its id is positive and its value is
     * non-blank.
     */
    @Override
    public void updateContractParameters(int contractId,
                                         String parameters)
            throws BGException
    {
        tryCall(() -> {
            JSONObject data = new JSONObject(parameters);
            JSONObject bgMapping = data.optJSONObject("bgMapping");

            ContractService contractService = context.getService(ContractService.class, 0);

            // title defaults its id to -1 and the other fields use optInt's default of 0; both
            // defaults are skipped by the pid <= 0 check.
            updateParameterText(contractService,
                    bgMapping.optInt("title", -1),
                    contractId,
                    data.optString("title"));

            updateParameterText(contractService,
                    bgMapping.optInt("fullTitle"),
                    contractId,
                    data.optString("fullTitle"));

            // regDate is the only date field; it must be in dd.MM.yyyy form to be written.
            updateParameterDate(contractService,
                    bgMapping.optInt("regDate"),
                    contractId,
                    data.optString("regDate"));

            updateParameterText(contractService,
                    bgMapping.optInt("ogrn"),
                    contractId,
                    data.optString("ogrn"));
            updateParameterText(contractService,
                    bgMapping.optInt("inn"),
                    contractId,
                    data.optString("inn"));
            updateParameterText(contractService,
                    bgMapping.optInt("kpp"),
                    contractId,
                    data.optString("kpp"));
            updateParameterText(contractService,
                    bgMapping.optInt("address"),
                    contractId,
                    data.optString("address"));
            updateParameterText(contractService,
                    bgMapping.optInt("postIndex"),
                    contractId,
                    data.optString("postIndex"));
            updateParameterText(contractService,
                    bgMapping.optInt("supervisor.name"),
                    contractId,
                    data.optString("supervisor.name"));
            updateParameterText(contractService,
                    bgMapping.optInt("supervisor.position"),
                    contractId,
                    data.optString("supervisor.position"));
        });
    }

    /**
     * Lists every cached provider with its stored settings, and also persists a default settings
     * row for any provider that has none yet.
     */
    @Override
    public List<CustomerParameterProviderData> customerParameterProviderList()
            throws BGException
    {
        return tryReturn(() -> {
            initCache();

            CustomerParameterProviderSettingDao settingDao = new CustomerParameterProviderSettingDao(getConnection());
            List<CustomerParameterProviderData> providers = new ArrayList<>();

            for (Map.Entry<String, CustomerParameterProvider> entry : CACHE.entrySet()) {
                String providerKey = entry.getKey();
                CustomerParameterProvider provider = entry.getValue();
                String type = CACHE_TYPES.getOrDefault(providerKey, "");

                Optional<CustomerParameterProviderData> setting = settingDao.findByProvider(providerKey);
                // A provider seen for the first time gets a random UUID and is saved as enabled
                // under its GUI title, so the UUID stays stable across later calls.
                if (setting.isEmpty()) {
                    setting = Optional.of(new CustomerParameterProviderData()
                            .setId(UUID.randomUUID().toString())
                            .setEnabled(true));

                    settingDao.saveProviderSetting(providerKey,
                            setting.get().getId(),
                            provider.getGuiTitle(),
                            true);
                }

                String uuid = setting.get().getId();

                Map<String, String> savedParameters = settingDao.getProviderParameters(uuid);
                // The parameter list comes from the provider itself; saved values fill it by name,
                // and names with no saved value get an empty string.
                List<CustomerParameterProviderParameter> parameters = provider.getParameters().stream()
                        .map(info -> new CustomerParameterProviderParameter()
                                .setName(info.getName())
                                .setDescription(info.getDescription())
                                .setValue(savedParameters.getOrDefault(info.getName(), "")))
                        .toList();

                // Если в множестве есть переопределенное название провайдера, то его отдаем в GUI,
                // иначе - исходное название провайдера
                String savedTitle = setting.get().getTitle();

                // The id sent to the GUI is the settings UUID, not the provider key, and
                // customerParameterProviderUpdate relies on that.
                providers.add(new CustomerParameterProviderData()
                        .setId(uuid)
                        .setTitle(Utils.isBlankString(savedTitle) ? provider.getGuiTitle() : savedTitle)
                        .setEnabled(setting.get().isEnabled())
                        .setType(type)
                        .setParameters(parameters));
            }

            return providers;
        });
    }

    /**
     * Saves title, enabled flag and parameters for a provider identified by the settings UUID
     * returned from customerParameterProviderList.
     */
    @Override
    public void customerParameterProviderUpdate(CustomerParameterProviderData provider)
            throws BGException
    {
        // Checked before tryCall, so a missing provider or id fails without opening a DAO.
        if (provider == null || Utils.isBlankString(provider.getId())) {
            throw new BGException("Не указан провайдер для сохранения");
        }
        tryCall(() -> {
            CustomerParameterProviderSettingDao settingDao = new CustomerParameterProviderSettingDao(getConnection());

            String uuid = provider.getId();

            // Only UUIDs already recorded in the database are accepted, which means the list call
            // must have created the row first.
            String providerKey = settingDao.findProviderKeyByUuid(uuid);
            if (Utils.isBlankString(providerKey)) {
                throw new BGException("Неизвестный провайдер: " + uuid);
            }

            // The settings row is written before the parameters, both under the same UUID.
            settingDao.saveProviderSetting(providerKey,
                    uuid,
                    provider.getTitle(),
                    provider.isEnabled());

            settingDao.saveProviderParameters(uuid, provider.getParameters());
        });
    }

    /**
     * Обновление значение текстового параметра договора
     *
     * @param contractService контекстный сервис server договоров
     * @param pid             id параметра
     * @param contractId      id договора, для которого запрашиваются данные
     * @param value           значение параметра
     * @throws Exception
     */
    private void updateParameterText(ContractService contractService, int pid, int contractId, String value)
            throws Exception
    {
        // Does nothing for an unmapped id, a non-positive contract id or a blank value, so empty
        // fields in the provider data never clear existing parameters.
        if (pid <= 0 || contractId <= 0 || Utils.isBlankString(value)) {
            return;
        }
        contractService.contractParameterTextUpdate(contractId, new EntityAttrText(contractId, pid, value));
    }

    /**
     * Обновление значения параметра типа "Дата" договора
     *
     * @param contractService контекстный сервис server договоров
     * @param pid             id параметра
     * @param contractId      id договора, для которого запрашиваются данные
     * @param value           значение параметра
     * @throws Exception
     */
    private void updateParameterDate(ContractService contractService, int pid, int contractId, String value)
            throws Exception
    {
        // A blank value or an id that is not positive leaves the parameter unchanged.
        if (pid <= 0 || Utils.isBlankString(value)) {
            return;
        }
        Date date = TimeUtils.parseDate(value, "dd.MM.yyyy");
        // When the text cannot be parsed into a date, nothing is written and no error is raised.
        if (date == null) {
            return;
        }
        contractService.contractParameterDateUpdate(contractId, new EntityAttrDate(contractId, pid, date));
    }
}
