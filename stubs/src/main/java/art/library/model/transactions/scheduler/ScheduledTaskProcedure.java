// Stand-in for the maker's library (not served by any registry): when a scheduled task runs.
package art.library.model.transactions.scheduler;

import java.util.List;

public class ScheduledTaskProcedure {
    public long specificTimestamp;
    public List<ScheduledTaskProcedureInterval> weekly;
    public ScheduledTaskProcedureInterval interval;
    public ScheduledTaskProcedureInterval monthly;

    public ScheduledTaskProcedure() {
    }
}
