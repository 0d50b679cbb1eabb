/*
 * Stand-in for the indoor-map SDK's prepared building (tw.perfect.map.MapManager), which no
 * registry serves: the building's LocationManager and its map languages.
 */
package tw.perfect.map;

import java.util.List;

import tw.perfect.map.Data.Language;

public class MapManager {

    private final LocationManager locationManager = new LocationManager();
    private final List<Language> mapLanguages;

    MapManager(List<Language> mapLanguages) {
        this.mapLanguages = mapLanguages;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public List<Language> getSupportedMapLanguageList() {
        return mapLanguages;
    }
}
