/*
 * Carries one scheduled task: its id, the time it is due and its data text.
 */
package ru.seltevo.bgbilling.kernel.task.common.bean;

import java.util.Date;

public class BGFutureTask {
    private int id;
    private Date runTime;
    private String data;

    public int getId() {
        return id;
    }

    /**
     * Each setter returns this, so a task can be built in one chained expression, as the DAO does.
     */
    public BGFutureTask setId(int id) {
        this.id = id;
        return this;
    }

    public Date getRunTime() {
        return runTime;
    }

    public BGFutureTask setRunTime(Date runTime) {
        this.runTime = runTime;
        return this;
    }

    public String getData() {
        return data;
    }

    public BGFutureTask setData(String data) {
        this.data = data;
        return this;
    }
}
