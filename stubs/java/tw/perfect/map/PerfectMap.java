/*
 * Stand-in for the indoor-map SDK's map download (tw.perfect.map.PerfectMap), which no registry
 * serves and whose server can't be had: preparing a building takes one step per floor, each reported
 * on the main looper, then hands over its MapManager.
 */
package tw.perfect.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import tw.perfect.map.Data.Building;

public class PerfectMap {

    public interface PrepareForMapManagerCallback {
        void callback(MapManager mapManager, Response response);

        void downloadProgress(long downloaded, long total);
    }

    /** How long the stand-in takes to fetch one floor's map. */
    private static final long FLOOR_MILLIS = 100;

    private static PerfectMap instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    public static PerfectMap getInstance(Context context) {
        if (instance == null) {
            instance = new PerfectMap();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void startPrepareForMapManagerWithBuilding(Building building, final PrepareForMapManagerCallback callback) {
        Object token = building.getBuildingId().intern();
        long start = SystemClock.uptimeMillis();
        final int floors = DataManager.getFloorListByBuilding(context, building.getBuildingId()).size();
        for (int i = 1; i <= floors; i++) {
            final int done = i;
            handler.postAtTime(() -> callback.downloadProgress(done, floors), token, start + i * FLOOR_MILLIS);
        }
        final MapManager mapManager = new MapManager(DataManager.getSupportedDataLanguageList(context));
        handler.postAtTime(() -> callback.callback(mapManager, new Response(Response.Status.Ready, 0)), token,
                start + floors * FLOOR_MILLIS);
    }

    /** Drops what is still pending of the building's preparation, so no callback comes. */
    public void cancelPrepareForMapManager(Building building) {
        handler.removeCallbacksAndMessages(building.getBuildingId().intern());
    }
}
