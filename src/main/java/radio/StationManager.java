package radio;

import com.tormedex.ccmplayer.StationData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import player.Station;

/**
 * The stations of the media session, keyed by media id (the station's name). They come from the
 * StationData table that MainActivity uses for the device language, in its order, so that a saved
 * "songNum" means the same station on both sides.
 */
public class StationManager {
    private static String[][] table;
    private static final Map<String, Station> stations = new LinkedHashMap<>();

    private static synchronized Map<String, Station> stations() {
        String[][] current = Locale.getDefault().getLanguage().equals("ko") ? StationData.stations : StationData.plsStations;
        if (current != table) {
            table = current;
            stations.clear();
            for (String[] row : current) {
                stations.put(row[0], new Station(row[0], row[1], row[3]));
            }
        }
        return stations;
    }

    public static List<String> getMyStationKeys() {
        return new ArrayList<>(stations().keySet());
    }

    public static Station getStation(String key) {
        return stations().get(key);
    }

    /** The station under this key shows its own name again, as when its live source is off. */
    public static void setDefaultMode(String key) {
        Station station = getStation(key);
        if (station != null) {
            station.setDefaultMode(station.getName());
        }
    }
}
