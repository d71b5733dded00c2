/*
 * One call's user id and connection.
 */
package ru.seltevo.bgbilling.kernel.container.service.server;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Holds one caller's user id and connection, and hands both to each service it creates.
 */
public class ServerContext {
    private final int userId;
    private final Connection connection;

    public ServerContext(int userId, Connection con) {
        this.userId = userId;
        this.connection = con;
    }

    public Connection getConnection() {
        return connection;
    }

    /** A new instance of the implementation: ...common.service.X gives ...server.service.XImpl. */
    public <T> T getService(Class<T> type, int moduleId) throws BGException {
        try {
            // Every .common. in the name becomes .server., so ContractService resolves to
            // ContractServiceImpl in the server.service package. The class needs a public
            // no-argument constructor and must extend AbstractService.
            AbstractService service = (AbstractService) Class.forName(type.getName().replace(".common.", ".server.") + "Impl")
                    .getConstructor().newInstance();
            service.userId = userId;
            service.context = this;
            // Each call gives a new instance, and all of them share this context's connection.
            return type.cast(service);
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor, or a constructor that throws, surfaces as
            // BGException.
            throw new BGException(e);
        }
    }
}
