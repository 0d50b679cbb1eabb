/*
 * Stand-in for the indoor-map SDK's map model (tw.perfect.map.Model), which no registry serves:
 * a marker is a view pinned to a map point.
 */
package tw.perfect.map;

import android.graphics.PointF;
import android.view.View;

public class Model {

    public static class Marker {
        final View view;
        final MarkerParams params;

        public Marker(View view, MarkerParams params) {
            this.view = view;
            this.params = params;
        }

        /** Where and how large: the offsets are fractions of the size, added to the scaled point. */
        public static class MarkerParams {
            final PointF point;
            final int width, height;
            final float offsetX, offsetY;

            public MarkerParams(PointF point, int width, int height, float offsetX, float offsetY) {
                this.point = point;
                this.width = width;
                this.height = height;
                this.offsetX = offsetX;
                this.offsetY = offsetY;
            }
        }
    }
}
