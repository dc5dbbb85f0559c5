// Stand-in for the maker's library (not served by any registry): a scheduled task kept in a folder.
package art.library.model.transactions.scheduler;

public class ScheduledTask {
    public String folder;
    public String name;
    public ScheduledTaskProcedure scheduledTask;

    public ScheduledTask() {
    }
}
