// Stand-in for the maker's library (not served by any registry): alarms of a geographic area (timestamp of each alarm, 0 when off).
package art.library.model.devices.geographicarea;

public class GeographicAreaAlarms {

    public long alarm_simulated;
    public long alarm_invalid;

    public GeographicAreaAlarms() {
    }
}
