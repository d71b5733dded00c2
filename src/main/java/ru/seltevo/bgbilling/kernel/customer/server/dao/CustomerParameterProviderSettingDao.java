/*
 * Each provider's settings under its key (its GUI title) and a uuid.
 */
package ru.seltevo.bgbilling.kernel.customer.server.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.apache.commons.dbutils.handlers.ScalarHandler;

import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderData;
import ru.seltevo.bgbilling.kernel.customer.common.provider.CustomerParameterProviderParameter;

/**
 * Reads and writes provider settings over a connection the caller owns. One shared QueryRunner
 * runs every statement, and since each call passes the connection in, the runner leaves it open.
 */
public class CustomerParameterProviderSettingDao
{
    private static final QueryRunner RUNNER = new QueryRunner();

    private final Connection connection;

    public CustomerParameterProviderSettingDao(Connection connection)
    {
        this.connection = connection;
    }

    /**
     * Takes the first row found for the key, if any. Type and parameters stay unset, so
     * getParameters still returns the empty default list.
     */
    public Optional<CustomerParameterProviderData> findByProvider(String providerKey)
            throws SQLException
    {
        return RUNNER.query(connection, "SELECT uuid, title, enabled FROM customer_parameter_provider WHERE provider_key = ?", rs -> rs.next()
                ? Optional.of(new CustomerParameterProviderData().setId(rs.getString(1)).setTitle(rs.getString(2)).setEnabled(rs.getBoolean(3)))
                : Optional.empty(), providerKey);
    }

    /**
     * A later row with the same name overwrites an earlier one; no rows gives an empty map.
     */
    public Map<String, String> getProviderParameters(String uuid)
            throws SQLException
    {
        return RUNNER.query(connection, "SELECT name, value FROM customer_parameter_provider_parameter WHERE uuid = ?", rs -> {
            Map<String, String> result = new HashMap<>();
            while (rs.next()) {
                result.put(rs.getString(1), rs.getString(2));
            }
            return result;
        }, uuid);
    }

    /**
     * Only rows stored with enabled 0 count, so a provider with no row at all is not in the set.
     */
    public Set<String> findDisabledProviderKeys()
            throws SQLException
    {
        return new HashSet<>(RUNNER.query(connection, "SELECT provider_key FROM customer_parameter_provider WHERE enabled = 0", new ColumnListHandler<String>()));
    }

    public void saveProviderSetting(String providerKey, String uuid, String title, boolean enabled)
            throws SQLException
    {
        // REPLACE INTO overwrites any row with the same unique key. The uuid is chosen by the
        // caller.
        RUNNER.update(connection, "REPLACE INTO customer_parameter_provider (provider_key, uuid, title, enabled) VALUES (?, ?, ?, ?)",
                providerKey, uuid, title, enabled);
    }

    public String findProviderKeyByUuid(String uuid)
            throws SQLException
    {
        // ScalarHandler returns the first column of the first row, or null when no row matches.
        return RUNNER.query(connection, "SELECT provider_key FROM customer_parameter_provider WHERE uuid = ?", new ScalarHandler<String>(), uuid);
    }

    /**
     * Replaces the whole parameter set: deletes the uuid's rows first, then inserts one row per
     * entry, so an empty list leaves none. Descriptions are not stored. The statements run one by
     * one, so whether they commit together depends on the connection's transaction mode.
     */
    public void saveProviderParameters(String uuid, List<CustomerParameterProviderParameter> parameters)
            throws SQLException
    {
        RUNNER.update(connection, "DELETE FROM customer_parameter_provider_parameter WHERE uuid = ?", uuid);
        for (CustomerParameterProviderParameter parameter : parameters) {
            RUNNER.update(connection, "INSERT INTO customer_parameter_provider_parameter (uuid, name, value) VALUES (?, ?, ?)",
                    uuid, parameter.getName(), parameter.getValue());
        }
    }
}
