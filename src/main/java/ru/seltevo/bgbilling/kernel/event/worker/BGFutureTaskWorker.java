/*
 * Polls the database for future tasks that are due and publishes one event per task, on a
 * background daemon thread. The loop wakes every five seconds but queries only once the configured
 * check period has passed since the last successful pass. setRun(false) ends the loop at its next
 * check, after the current sleep.
 */
package ru.seltevo.bgbilling.kernel.event.worker;

import java.sql.Connection;
import java.time.LocalDateTime;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.BGFutureTaskEvent;
import ru.seltevo.bgbilling.kernel.server.bean.enums.KernelSetupKeys;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.util.Setup;

public class BGFutureTaskWorker extends Thread {
    private volatile boolean run = true;
    /**
     * Read once at construction and treated as seconds, so a changed setting takes effect only in
     * a new worker.
     */
    private int checkPeriod = Setup.getSetup().getInt(KernelSetupKeys.FUTURE_TASK_CHECK_PERIOD);

    /**
     * Starting ten days back makes the first wake run a check at once, for any period under ten
     * days.
     */
    private LocalDateTime lastRun = LocalDateTime.now().minusDays(10);

    public BGFutureTaskWorker() {
        setDaemon(true);
        Setup.getSetup().putObject("bg-future-task-worker", this);
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    @Override
    public void run() {
        while (this.run) {
            LocalDateTime checkTime = LocalDateTime.now();
            if(lastRun.isBefore(checkTime.minusSeconds(checkPeriod))){
                try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
                    BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(con);
                    EventProcessor eventProcessor = EventProcessor.getInstance();
                    for (BGFutureTask futureTask : futureTaskDao.listForRun()) {
                        eventProcessor.publish(new BGFutureTaskEvent(futureTask));
                    }
                    // Set only after every task is published, so a failure keeps the old time and
                    // the next wake retries.
                    lastRun = checkTime;
                } catch (Exception ex) {
                    BGLogger.error(BGFutureTaskWorker.class, ex);
                }
            }
            try { sleep(5000); } catch (InterruptedException ex) { BGLogger.error(BGFutureTaskWorker.class, ex); }
        }
    }
}
