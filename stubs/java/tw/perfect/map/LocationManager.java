/*
 * Stand-in for the indoor-map SDK's beacon positioning (tw.perfect.map.LocationManager), which no
 * registry serves. There is no beacon radio here: rangeBeacons is the device side, one ranging round.
 */
package tw.perfect.map;

import java.util.List;

import tw.perfect.map.Data.Beacon;
import tw.perfect.map.Data.Position;

public class LocationManager {

    /** The response code of a round that heard no beacon. */
    public static final int NO_BEACON = 1;

    public interface OnRangingBeaconsUpdateListener {
        void onRangingBeaconsUpdateListener(Position position, List<Beacon> rangedBeaconDataList, Response response);
    }

    public interface OnHeadingUpdateListener {
        void onHeadingUpdateListener(float heading, int accuracy, Response response);
    }

    private OnRangingBeaconsUpdateListener rangingListener;

    public void setOnRangingBeaconsUpdateListener(OnRangingBeaconsUpdateListener listener) {
        rangingListener = listener;
    }

    /** Reports the place of the strongest beacon of the round, or NO_BEACON for an empty round. */
    public void rangeBeacons(List<Beacon> beacons) {
        Beacon strongest = null;
        for (Beacon beacon : beacons) {
            if (strongest == null || beacon.rssi > strongest.rssi) {
                strongest = beacon;
            }
        }
        if (rangingListener == null) {
            return;
        }
        if (strongest == null) {
            rangingListener.onRangingBeaconsUpdateListener(null, beacons, new Response(Response.Status.Failure, NO_BEACON));
        } else {
            rangingListener.onRangingBeaconsUpdateListener(new Position(strongest.floorId, strongest.x, strongest.y), beacons,
                    new Response(Response.Status.Ready, 0));
        }
    }
}
