/*
 * Base of the kernel's services.
 */
package ru.seltevo.bgbilling.kernel.container.service.server;

import java.sql.Connection;
import java.util.concurrent.Callable;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;

/**
 * Base for service implementations. ServerContext.getService sets userId and context right after
 * construction, so neither is usable inside a constructor.
 */
public abstract class AbstractService {
    protected int userId;
    protected ServerContext context;

    protected Connection getConnection() {
        return context.getConnection();
    }

    /**
     * A BGException passes through unlogged. Any other exception, runtime ones included, is logged
     * under the concrete class and becomes the cause of a new BGException.
     */
    protected <T> T tryReturn(Callable<T> body) throws BGException {
        try {
            return body.call();
        } catch (BGException e) {
            throw e;
        } catch (Exception e) {
            BGLogger.error(getClass(), e);
            throw new BGException(e);
        }
    }

    protected void tryCall(Body body) throws BGException {
        tryReturn(() -> {
            body.run();
            return null;
        });
    }

    /**
     * Like Runnable, but may throw checked exceptions, which tryCall then wraps.
     */
    public interface Body {
        void run() throws Exception;
    }
}
