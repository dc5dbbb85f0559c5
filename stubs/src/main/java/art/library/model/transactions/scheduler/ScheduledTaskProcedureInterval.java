// Stand-in for the maker's library (not served by any registry): a time interval of a schedule.
package art.library.model.transactions.scheduler;

public class ScheduledTaskProcedureInterval {
    public long from;
    public long to;

    public ScheduledTaskProcedureInterval() {
    }
}
