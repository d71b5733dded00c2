/*
 * Starts the worker and the web services. The Basic authentication against table user stands in
 * for the sign-in service.
 */
package ru.seltevo.bgbilling.server;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpPrincipal;
import com.sun.net.httpserver.HttpServer;

import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.spi.Invoker;
import jakarta.xml.ws.spi.Provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.container.service.server.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.server.service.CustomerParameterProviderServiceImpl;
import ru.seltevo.bgbilling.kernel.event.worker.BGFutureTaskWorker;
import ru.seltevo.bgbilling.kernel.table.server.service.TableServiceImpl;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Starts the future-task worker, then an HTTP server that publishes each listed implementation as
 * a SOAP endpoint under /kernel/ plus its interface's simple name. Every request must pass Basic
 * authentication checked by findUser. The invoker then looks up the user's id again and opens a
 * pooled connection. It calls the method on a service that a ServerContext, built for that user
 * and connection, hands out, and the connection lasts for that one call only.
 */
public class Server {
    public static void main(String[] args) throws Exception {
        Setup setup = Setup.getSetup();
        new BGFutureTaskWorker().start();

        HttpServer server = HttpServer.create(new InetSocketAddress(setup.get("server.host", "127.0.0.1"), setup.getInt("server.port", 8090)), 0);
        for (Class<?> implClass : List.of(TableServiceImpl.class, CustomerParameterProviderServiceImpl.class)) {
            // The first implemented interface gives both the context path and the type requested
            // from ServerContext, so each listed class must implement its service interface first.
            Class<?> type = implClass.getInterfaces()[0];
            HttpContext httpContext = server.createContext("/kernel/" + type.getSimpleName());
            httpContext.setAuthenticator(new BasicAuthenticator("kernel") {
                @Override
                public boolean checkCredentials(String login, String password) {
                    // An unknown login, a wrong password and a database error all reject the
                    // request.
                    return findUser(login, password) != null;
                }
            });
            Provider.provider().createEndpoint(null, implClass, new Invoker() {
                // The runtime sets this once through inject before any call; its principal is that
                // of the request being served.
                private WebServiceContext wsContext;

                @Override
                public void inject(WebServiceContext webServiceContext) {
                    wsContext = webServiceContext;
                }

                @Override
                public Object invoke(Method m, Object... args) throws IllegalAccessException, InvocationTargetException {
                    // The login has already passed Basic authentication, so a null password skips
                    // the password check here.
                    Integer userId = findUser(((HttpPrincipal) wsContext.getUserPrincipal()).getUsername(), null);
                    try (Connection con = setup.getDBConnectionFromPool()) {
                        return m.invoke(new ServerContext(userId, con).getService(type, 0), args);
                    } catch (SQLException | BGException e) {
                        // SQL and billing errors are wrapped like exceptions thrown by the method
                        // itself, so the runtime reports them to the client as a fault.
                        throw new InvocationTargetException(e);
                    }
                }
            }).publish(httpContext);
        }
        // The server starts only after every context is published, so no request reaches a
        // half-built server.
        server.start();
    }

    /** Null for none; a null password matches any. */
    private static Integer findUser(String login, String password) {
        // The password is bound twice because the statement both tests it for null and compares
        // it. ScalarHandler yields the first column of the first row, or null when no user
        // matches.
        try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
            return new QueryRunner().query(con, "SELECT id FROM user WHERE login = ? AND (? IS NULL OR pswd = ?)", new ScalarHandler<>(), login, password, password);
        } catch (SQLException e) {
            BGLogger.error(Server.class, e);
            return null;
        }
    }
}
