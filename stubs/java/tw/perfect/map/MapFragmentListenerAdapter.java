/*
 * Stand-in for the indoor-map SDK's map listener (tw.perfect.map.MapFragmentListenerAdapter), which
 * no registry serves: empty defaults to override.
 */
package tw.perfect.map;

import android.graphics.PointF;

public class MapFragmentListenerAdapter {

    public void setupMapCallBack(Response response) {
    }

    public void onMapClick(PointF mapCoordinates) {
    }

    public void onMapLongPress(PointF mapCoordinates) {
    }
}
