/*
 * Stand-in for the indoor-map SDK's map renderer (tw.perfect.map.MapFragment), which no registry
 * serves. Kept plain: it draws no floor plan, only the markers and the position dot on a FrameLayout,
 * at map coordinates times the scale, and turns taps into map coordinates.
 */
package tw.perfect.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tw.perfect.map.Data.Facility;
import tw.perfect.map.Data.Floor;
import tw.perfect.map.Data.Language;
import tw.perfect.map.Data.Position;
import tw.perfect.map.Model.Marker;

public class MapFragment extends Fragment {

    private static final float MAX_SCALE = 4f;
    private static final int POSITION_DOT_SIZE = 16;

    private FrameLayout mapView;
    private final List<Marker> markers = new ArrayList<>();
    private Marker positionMarker;
    private float scale = 1f;
    private MapFragmentListenerAdapter listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new FrameLayout(inflater.getContext());
        final GestureDetector detector = new GestureDetector(inflater.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null) {
                    listener.onMapClick(toMap(e));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onMapLongPress(toMap(e));
                }
            }
        });
        mapView.setOnTouchListener((view, event) -> detector.onTouchEvent(event));
        return mapView;
    }

    private PointF toMap(MotionEvent e) {
        return new PointF((e.getX() + mapView.getScrollX()) / scale, (e.getY() + mapView.getScrollY()) / scale);
    }

    public void setupMap(Context context, Floor floor, Language language, final MapFragmentListenerAdapter listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> listener.setupMapCallBack(new Response(Response.Status.Ready, 0)));
    }

    private void place(Marker marker) {
        marker.view.setX(marker.params.point.x * scale + marker.params.offsetX * marker.params.width);
        marker.view.setY(marker.params.point.y * scale + marker.params.offsetY * marker.params.height);
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
        mapView.addView(marker.view, new FrameLayout.LayoutParams(marker.params.width, marker.params.height));
        place(marker);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.removeView(marker.view);
    }

    public void setScale(float scale) {
        this.scale = scale;
        for (Marker marker : markers) {
            place(marker);
        }
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    /** Scrolls the map so that the point is in the middle of the view; the stand-in does not animate. */
    public void moveToCenter(PointF point, int duration) {
        mapView.scrollTo(Math.round(point.x * scale) - mapView.getWidth() / 2, Math.round(point.y * scale) - mapView.getHeight() / 2);
    }

    /** The stand-in neither rotates the map nor draws its facilities. */
    public void setRotateEnable(boolean rotateEnable) {
    }

    public void setFacility(List<Facility> facilities) {
    }

    /** Shows the position dot, tagged with its Position, at the position. */
    public void reloadPositionPoint(Position position) {
        if (positionMarker != null) {
            removeMarker(positionMarker);
        }
        View dot = new View(mapView.getContext());
        dot.setBackgroundColor(Color.BLUE);
        dot.setTag(position);
        positionMarker = new Marker(dot, new Marker.MarkerParams(new PointF(position.x, position.y), POSITION_DOT_SIZE,
                POSITION_DOT_SIZE, -0.5f, -0.5f));
        addMarker(positionMarker);
    }
}
