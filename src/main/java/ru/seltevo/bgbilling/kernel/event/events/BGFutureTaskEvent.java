/*
 * Event carrying one future task. EventProcessor logs it on publish through toString, which shows
 * the task's id and data.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;

public class BGFutureTaskEvent {
    private final BGFutureTask futureTask;

    public BGFutureTaskEvent(BGFutureTask futureTask) {
        this.futureTask = futureTask;
    }

    public BGFutureTask getFutureTask() {
        return futureTask;
    }

    @Override
    public String toString() {
        return "BGFutureTaskEvent " + futureTask.getId() + ": " + futureTask.getData();
    }
}
