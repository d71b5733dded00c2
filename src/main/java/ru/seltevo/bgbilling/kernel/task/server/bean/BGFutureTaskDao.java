/*
 * Reads table future_task; it marks no task.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;

import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;

/**
 * Reads the tasks that are due from future_task, on a connection that the caller owns and closes.
 */
public class BGFutureTaskDao {
    private final Connection con;

    public BGFutureTaskDao(Connection con) {
        this.con = con;
    }

    public List<BGFutureTask> listForRun() throws SQLException {
        // Only status 0 rows whose run_time is at or before the database's current time are taken.
        // They come oldest first, with ties broken by id, and no due task gives an empty list.
        return new QueryRunner().query(con, "SELECT id, run_time, data FROM future_task WHERE status = 0 AND run_time <= NOW() ORDER BY run_time, id", rs -> {
            List<BGFutureTask> result = new ArrayList<>();
            while (rs.next()) {
                result.add(new BGFutureTask().setId(rs.getInt(1)).setRunTime(rs.getTimestamp(2)).setData(rs.getString(3)));
            }
            return result;
        });
    }
}
