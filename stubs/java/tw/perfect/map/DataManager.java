/*
 * Stand-in for the indoor-map SDK's venue database, which no registry serves: it answers every
 * query from the venue data file that ships in assets (venue.json), read with org.json.
 */
package tw.perfect.map;

import android.content.Context;
import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import tw.perfect.map.Data.Building;
import tw.perfect.map.Data.Exhibitor;
import tw.perfect.map.Data.Facility;
import tw.perfect.map.Data.Floor;
import tw.perfect.map.Data.Language;

public class DataManager {

    private static JSONObject venue;
    private static int languageIndex;

    private static JSONArray venue(Context context, String key) {
        if (venue == null) {
            try (InputStream in = context.getAssets().open("venue.json")) {
                venue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("venue.json", e);
            }
        }
        return venue.optJSONArray(key);
    }

    /** A name in the current data language: names are listed in the order of the languages. */
    private static String name(JSONObject item) {
        return item.optJSONArray("name").optString(languageIndex);
    }

    /** The floors' records of one building, or of all buildings for a null id. */
    private static List<JSONObject> floorRecords(Context context, String buildingId) {
        List<JSONObject> records = new ArrayList<>();
        JSONArray buildings = venue(context, "buildings");
        for (int i = 0; i < buildings.length(); i++) {
            JSONObject building = buildings.optJSONObject(i);
            if (buildingId != null && !buildingId.equals(building.optString("id"))) {
                continue;
            }
            JSONArray floors = building.optJSONArray("floors");
            for (int j = 0; j < floors.length(); j++) {
                records.add(floors.optJSONObject(j));
            }
        }
        return records;
    }

    public static List<Language> getSupportedDataLanguageList(Context context) {
        List<Language> languages = new ArrayList<>();
        JSONArray records = venue(context, "languages");
        for (int i = 0; i < records.length(); i++) {
            languages.add(new Language(i, records.optJSONObject(i).optString("code")));
        }
        return languages;
    }

    public static void setDataLanguage(Language language) {
        languageIndex = language.index;
    }

    public static List<Building> getBuildingList(Context context) {
        List<Building> buildings = new ArrayList<>();
        JSONArray records = venue(context, "buildings");
        for (int i = 0; i < records.length(); i++) {
            buildings.add(new Building(records.optJSONObject(i).optString("id"), name(records.optJSONObject(i))));
        }
        return buildings;
    }

    public static Building getBuilding(Context context, String buildingId) {
        for (Building building : getBuildingList(context)) {
            if (building.getBuildingId().equals(buildingId)) {
                return building;
            }
        }
        return null;
    }

    public static List<Floor> getFloorListByBuilding(Context context, String buildingId) {
        List<Floor> floors = new ArrayList<>();
        for (JSONObject record : floorRecords(context, buildingId)) {
            floors.add(new Floor(record.optString("id"), name(record)));
        }
        return floors;
    }

    public static Floor getFloor(Context context, String floorId) {
        for (Floor floor : getFloorListByBuilding(context, null)) {
            if (floor.getFloorId().equals(floorId)) {
                return floor;
            }
        }
        return null;
    }

    public static List<Facility> getFacilityListByFloor(Context context, String floorId) {
        List<Facility> facilities = new ArrayList<>();
        for (JSONObject record : floorRecords(context, null)) {
            if (record.optString("id").equals(floorId)) {
                JSONArray items = record.optJSONArray("facilities");
                for (int i = 0; i < items.length(); i++) {
                    facilities.add(new Facility(name(items.optJSONObject(i))));
                }
            }
        }
        return facilities;
    }

    public static List<Exhibitor> getExhibitorList(Context context) {
        List<Exhibitor> exhibitors = new ArrayList<>();
        JSONArray records = venue(context, "exhibitors");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            List<PointF> points = new ArrayList<>();
            JSONArray pointRecords = record.optJSONArray("points");
            for (int j = 0; j < pointRecords.length(); j++) {
                points.add(new PointF((float) pointRecords.optJSONArray(j).optDouble(0), (float) pointRecords.optJSONArray(j).optDouble(1)));
            }
            exhibitors.add(new Exhibitor(record.optString("boothNo"), record.optString("building"), record.optString("floor"), name(record), points));
        }
        return exhibitors;
    }

    public static List<Exhibitor> getExhibitorByBoothNo(Context context, String boothNo) {
        List<Exhibitor> exhibitors = new ArrayList<>();
        for (Exhibitor exhibitor : getExhibitorList(context)) {
            if (exhibitor.getBoothNo().equals(boothNo)) {
                exhibitors.add(exhibitor);
            }
        }
        return exhibitors;
    }
}
