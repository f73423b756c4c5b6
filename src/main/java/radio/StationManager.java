/*
 * Builds one Station per row of StationData.stations when the class loads and keeps them in table
 * order. All lookups share those objects, so a title set through setDefaultMode is what
 * MusicLibrary reads. getMyStationKeys chooses which table's names are listed, by the current
 * default language.
 */
package radio;

import com.tormedex.ccmplayer.StationData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import player.Station;

/**
 * The stations of the media session, keyed by media id (the station's name). The keys follow the
 * StationData table that MainActivity uses for the device language, in its order, so that a saved
 * "songNum" means the same station on both sides.
 */
public class StationManager {
    private static final Map<String, Station> stations = new LinkedHashMap<>();

    static {
        // Every row of plsStations is also a row of stations, so a queue made under one language
        // still finds its stations after the language changes.
        for (String[] row : StationData.stations) {
            // Columns 0, 1 and 3 are name, stream URL and image URL; a later row with the same
            // name replaces the earlier Station.
            stations.put(row[0], new Station(row[0], row[1], row[3]));
        }
    }

    public static List<String> getMyStationKeys() {
        List<String> keys = new ArrayList<>();
        // Read on every call, so a language change shows the next time the list is built: "ko"
        // lists stations, any other language plsStations.
        for (String[] row : Locale.getDefault().getLanguage().equals("ko") ? StationData.stations : StationData.plsStations) {
            keys.add(row[0]);
        }
        return keys;
    }

    public static Station getStation(String key) {
        // Null for a key that is not in the map.
        return stations.get(key);
    }

    /**
     * The station under this key shows its own name again, as when its live source is off. The
     * flag "febc-joy4u" of app-status covers the FEBC station and JOY4YOU.
     */
    public static void setDefaultMode(String key) {
        // The combined flag expands to two station ids, and every other key stands for itself; ids
        // without a station are skipped.
        for (String id : key.equals("febc-joy4u") ? new String[]{"극동방송", "JOY4YOU"} : new String[]{key}) {
            Station station = getStation(id);
            if (station != null) {
                station.setDefaultMode(station.getName());
            }
        }
    }
}
