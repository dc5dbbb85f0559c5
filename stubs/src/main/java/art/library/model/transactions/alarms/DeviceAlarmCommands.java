// Stand-in for the maker's library (not served by any registry): a command on one alarm of a device.
package art.library.model.transactions.alarms;

import java.util.ArrayList;
import java.util.List;

public class DeviceAlarmCommands {
    public int type = -1;
    public String alarm;
    public String deviceIdentifier;

    public DeviceAlarmCommands() {
    }

    /**
     * The readable operation of this command, first element of the list, e.g.
     * "alarm alarm_offline (type 1) on device 12". The language is not used by the stand-in.
     */
    public List<String> getOperation(String language) {
        StringBuilder sb = new StringBuilder("alarm ").append(alarm);
        if (type >= 0) {
            sb.append(" (type ").append(type).append(")");
        }
        if (deviceIdentifier != null) {
            sb.append(" on device ").append(deviceIdentifier);
        }
        List<String> result = new ArrayList<>();
        result.add(sb.toString());
        return result;
    }
}
