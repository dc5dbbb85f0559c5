// Stand-in for the maker's library (not served by any registry): one entry of the alarm catalogue.
package art.library.model.transactions.alarms;

public class AlarmInformation {
    public String clazz;
    public String alarmName;
    public String description;
    public String deviceIdentifier;

    public AlarmInformation() {
    }
}
