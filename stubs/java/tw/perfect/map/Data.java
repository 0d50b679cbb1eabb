/*
 * Stand-in for the indoor-map SDK's data model (tw.perfect.map.Data), which no registry serves.
 * DataManager builds these from the venue data file, with names in the current data language.
 */
package tw.perfect.map;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

public class Data {

    public static class Language {
        final int index;
        public final String code;

        Language(int index, String code) {
            this.index = index;
            this.code = code;
        }
    }

    public static class Building {
        private final String buildingId, buildingName;

        Building(String buildingId, String buildingName) {
            this.buildingId = buildingId;
            this.buildingName = buildingName;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public String getBuildingName() {
            return buildingName;
        }
    }

    public static class Floor {
        private final String floorId, floorName;

        Floor(String floorId, String floorName) {
            this.floorId = floorId;
            this.floorName = floorName;
        }

        public String getFloorId() {
            return floorId;
        }

        public String getFloorName() {
            return floorName;
        }
    }

    public static class Facility {
        public final String name;

        Facility(String name) {
            this.name = name;
        }
    }

    public static class Exhibitor {
        private final String boothNo, buildingId, floorId, exhibitorName;
        private final List<PointF> pointList;

        Exhibitor(String boothNo, String buildingId, String floorId, String exhibitorName, List<PointF> pointList) {
            this.boothNo = boothNo;
            this.buildingId = buildingId;
            this.floorId = floorId;
            this.exhibitorName = exhibitorName;
            this.pointList = pointList;
        }

        public String getBoothNo() {
            return boothNo;
        }

        public String getBuildingId() {
            return buildingId;
        }

        public String getFloorId() {
            return floorId;
        }

        public String getExhibitorName() {
            return exhibitorName;
        }

        /** The points of the exhibitor's area in map coordinates; empty when it has none. */
        public List<PointF> getPointList(Context context) {
            return pointList;
        }

        /** The centre (mean) of the points, or null for none. */
        public static PointF getCentroid(List<PointF> points) {
            if (points == null || points.isEmpty()) {
                return null;
            }
            PointF centre = new PointF();
            for (PointF point : points) {
                centre.offset(point.x / points.size(), point.y / points.size());
            }
            return centre;
        }
    }

    /** A place on a floor in map coordinates. */
    public static class Position {
        public final String floorId;
        public final float x, y;

        public Position(String floorId, float x, float y) {
            this.floorId = floorId;
            this.x = x;
            this.y = y;
        }
    }

    /** One beacon heard in a ranging round: where it hangs and how strong its signal is (dBm). */
    public static class Beacon {
        public final String floorId;
        public final float x, y;
        public final int rssi;

        public Beacon(String floorId, float x, float y, int rssi) {
            this.floorId = floorId;
            this.x = x;
            this.y = y;
            this.rssi = rssi;
        }
    }
}
