/*
 * Robolectric tests of MapActivity covering the building and floor list, preparing a building
 * behind a progress dialog, opening floors, back and up navigation, tapping and searching
 * exhibitors, and ranging updates. Each test starts the activity through start. The helpers read
 * rendered list rows, dispatch taps to the map fragment's view and collect marker ImageViews. idle
 * advances the main looper's clock, because the activity's delayed steps only run as that clock
 * moves. StaticVarRestore.mapManagerHashMap is static, so it is reset before every test and each
 * test prepares its buildings anew.
 */
package com.melritix.android.tl.enus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tw.perfect.map.Data.Beacon;
import tw.perfect.map.Data.Position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private MapActivity activity;

    @Before
    public void clearPreparedBuildings() {
        // Without this reset, a building prepared by an earlier test would stay in the static map.
        // Tests that expect a dialog or the absence of HB would then depend on run order.
        StaticVarRestore.mapManagerHashMap = null;
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume, so onCreate has already read the intent (null for
        // the plain list) before any view is checked.
        activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    private void idle(long millis) {
        // Runs every task posted or delayed up to millis from now on the paused main looper.
        // Preparation progress and centring only happen through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String title() {
        return this.<TextView>view(R.id.toolbar_title).getText().toString();
    }

    /**
     * Renders each adapter row and reads its text. A row whose titleFrame is visible is a header
     * and yields titleName; any other row yields name. For the map list, each building is a header
     * followed by its floors.
     */
    private List<String> rows(int listId) {
        ListView list = view(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View header = row.findViewById(R.id.titleFrame);
            boolean isHeader = header != null && header.getVisibility() == View.VISIBLE;
            rows.add(((TextView) row.findViewById(isHeader ? R.id.titleName : R.id.name)).getText().toString());
        }
        return rows;
    }

    private void click(int listId, int position) {
        // With a null view, this calls the list's item click listener with the position as both
        // position and id.
        this.<ListView>view(listId).performItemClick(null, position, position);
    }

    /** Starts on the list and opens the floor of the given row, preparing its building. */
    private void openFloor(int row) {
        // In the list, row 1 is Hall A 1F and row 4 is Hall B 1F. A second of idling lets
        // preparation and map setup finish.
        start(null);
        click(R.id.mapList, row);
        idle(1000);
    }

    private ViewGroup mapView() {
        // The fragment's root view holds the markers as children, and its scroll offset is what
        // centring changes.
        return (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same view point form a single tap for the fragment's
        // touch handling.
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private List<ImageView> markers() {
        List<ImageView> markers = new ArrayList<>();
        for (int i = 0; i < mapView().getChildCount(); i++) {
            // Only ImageView children count as markers, so a position dot drawn as a plain View is
            // skipped.
            if (mapView().getChildAt(i) instanceof ImageView) {
                markers.add((ImageView) mapView().getChildAt(i));
            }
        }
        return markers;
    }

    /** One marker, 20 x 30 dp, its bottom centre at the map point (x, y) times the maximum scale. */
    private void assertMarkedAndCentredAt(float x, float y) {
        ImageView marker = markers().get(0);
        assertEquals(1, markers().size());
        // At the default density of 1, 20 x 30 dp is 20 x 30 px. So for the point (160, 76) at
        // scale 4, the left is 640 - 10 = 630 and the top 304 - 30 = 274.
        assertEquals(x * 4 - 10, marker.getX(), 0.01);
        assertEquals(y * 4 - 30, marker.getY(), 0.01);
        // The scroll is still 0 right after marking, so centring is delayed and only the 500 ms
        // idle lets it run.
        assertEquals(0, mapView().getScrollX());
        idle(500);
        // Centring puts the scaled point mid-view. For example, x 160 scaled to 640 in a view 320
        // wide gives a scroll of 640 - 160 = 480.
        assertEquals(Math.round(x * 4) - mapView().getWidth() / 2, mapView().getScrollX());
        assertEquals(Math.round(y * 4) - mapView().getHeight() / 2, mapView().getScrollY());
    }

    @Test
    public void startsOnTheListOfBuildingsAndTheirFloors() {
        start(null);
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
        // Buildings come as headers, each followed by its floors. While the list is up, the
        // toolbar shows the map_change title.
        assertEquals(Arrays.asList("Hall A", "Hall A 1F", "Hall A 2F", "Hall B", "Hall B 1F"), rows(R.id.mapList));
        assertEquals(activity.getString(R.string.map_change), title());
    }

    @Test
    @Config(qualifiers = "zh")
    public void listReadsChineseNamesUnderAZhLocale() {
        // The zh qualifier switches the locale, so the rows read the Chinese names of the same
        // buildings and floors.
        start(null);
        assertEquals(Arrays.asList("A館", "A館 1樓", "A館 2樓", "B館", "B館 1樓"), rows(R.id.mapList));
    }

    @Test
    public void tappingAFloorRowPreparesItsBuildingAndOpensTheMap() {
        start(null);
        click(R.id.mapList, 0);
        // Row 0 is a building header, so tapping it prepares nothing and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        click(R.id.mapList, 1);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // After 100 ms, one of the two preparation steps is done; by 1000 ms the dialog has closed
        // and the floor's map is shown.
        idle(100);
        assertEquals(1, loading.getProgress());
        assertEquals(2, loading.getMax());
        idle(900);
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, view(R.id.mapList).getVisibility());
        assertEquals("Hall A 1F", title());
        // The prepared building is kept in the static map under its id HA.
        assertTrue(StaticVarRestore.mapManagerHashMap.containsKey("HA"));

        activity.onBackPressed();
        // Hall A 2F belongs to the already prepared HA, so it opens at once with no new dialog:
        // the latest dialog is still the first one.
        click(R.id.mapList, 2);
        assertEquals("Hall A 2F", title());
        assertEquals(View.GONE, view(R.id.mapList).getVisibility());
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingThePreparationShowsTheListAndOpensNoMap() {
        start(null);
        // Row 4 is Hall B 1F. Cancelling its dialog keeps the list and its title, and the static
        // map exists but holds no HB.
        click(R.id.mapList, 4);
        ShadowDialog.getLatestDialog().cancel();
        idle(1000);
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
        assertEquals(activity.getString(R.string.map_change), title());
        assertFalse(StaticVarRestore.mapManagerHashMap.containsKey("HB"));
    }

    @Test
    public void opensAtABoothMarkedZoomedAndCentred() {
        // With from_map true and a known booth, the list is hidden at once. After 200 ms the
        // booth's floor is open with one marker at (160, 76), which is then centred.
        start(new Intent().putExtra("from_map", true).putExtra("boothNo", "A002"));
        assertEquals(View.GONE, view(R.id.mapList).getVisibility());
        idle(200);
        assertEquals("Hall A 1F", title());
        assertMarkedAndCentredAt(160, 76);
    }

    @Test
    public void boothExtrasNeedFromMapAndAKnownBooth() {
        // An unknown booth, or from_map false even with a known booth, leaves a freshly started
        // activity on the list.
        start(new Intent().putExtra("from_map", true).putExtra("boothNo", "Z999"));
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
        start(new Intent().putExtra("from_map", false).putExtra("boothNo", "A001"));
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
    }

    @Test
    public void backAndUpOnAMapReturnToTheListAndBackOnTheListFinishes() {
        openFloor(1);
        EditText search = view(R.id.search_bar);
        search.setText("tea");
        // Back on a map returns to the list, clears the search text and hides the results.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, view(R.id.searchListView).getVisibility());

        click(R.id.mapList, 2);
        // The toolbar's home item also returns to the list without finishing; only back on the
        // list finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        start(null);
        // HA is still in the static map from earlier in this test, so a new activity opens Hall A
        // 2F straight away, and back again returns to the list.
        click(R.id.mapList, 2);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.mapList).getVisibility());
    }

    @Test
    public void tappingAnExhibitorOpensItsInfoAndItsDetailScreen() {
        openFloor(4);
        // Two exhibitors share booth B001 at different spots. A tap inside one shows its
        // "name(booth)" info dialog and puts down one marker.
        tap(60, 50);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cloud Games(B001)", info.getContentView().getText().toString());
        assertEquals(1, markers().size());
        // The negative button only closes the dialog.
        info.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(info.isShowing());

        // Tapping the other exhibitor leaves the marker count at one.
        tap(130, 50);
        info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Star Toys(B001)", info.getContentView().getText().toString());
        assertEquals(1, markers().size());
        // The positive button starts the detail screen with from_map set. Feeding that intent to
        // ExhibitorActivity lists both exhibitors, because it looks them up by booth number.
        info.getActionButton(DialogAction.POSITIVE).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertTrue(detail.getBooleanExtra("from_map", false));
        TextView exhibitors = Robolectric.buildActivity(ExhibitorActivity.class, detail).setup().get().findViewById(R.id.exhibitors);
        assertEquals("Cloud Games (B001)\nStar Toys (B001)", exhibitors.getText().toString());
    }

    @Test
    public void tapsHitRectanglesInsideTheirBorderAndPolygonsInsideTheirEdges() {
        openFloor(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Each of these taps misses every exhibitor's area, so the latest dialog stays the loading
        // one and no marker appears.
        tap(20, 40);
        tap(60, 60);
        tap(125, 135);
        tap(250, 250);
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(markers().isEmpty());

        // (160, 130) falls inside Harbor Books' area at booth A002.
        tap(160, 130);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Harbor Books(A002)", info.getContentView().getText().toString());
    }

    @Test
    public void searchShowsMatchesAndMarksThePickedExhibitor() {
        openFloor(1);
        EditText search = view(R.id.search_bar);
        // Matching ignores case, so TEA finds Sunrise Tea.
        search.setText("TEA");
        assertEquals(View.VISIBLE, view(R.id.searchListView).getVisibility());
        assertEquals(Collections.singletonList("Sunrise Tea"), rows(R.id.searchListView));
        // The close button clears the text and hides the results, after which the adapter holds 6
        // rows.
        view(R.id.search_close_btn).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, view(R.id.searchListView).getVisibility());
        assertEquals(6, rows(R.id.searchListView).size());

        search.setText("sunrise");
        // Picking a result writes its name into the bar, hides the list, then marks and centres
        // the exhibitor at (60, 40).
        click(R.id.searchListView, 0);
        assertEquals("Sunrise Tea", search.getText().toString());
        assertEquals(View.GONE, view(R.id.searchListView).getVisibility());
        assertMarkedAndCentredAt(60, 40);
    }

    @Test
    public void searchMatchesBoothNumbersAndOpensAnotherFloorOfAResult() {
        openFloor(1);
        // Search also matches booth numbers: b00 finds both B001 exhibitors, though they are in
        // Hall B while Hall A 1F is open.
        this.<EditText>view(R.id.search_bar).setText("b00");
        assertEquals(Arrays.asList("Cloud Games", "Star Toys"), rows(R.id.searchListView));
        // Picking one on another floor switches to Hall B 1F and marks it there once the floor has
        // loaded.
        click(R.id.searchListView, 1);
        idle(200);
        assertEquals("Hall B 1F", title());
        assertMarkedAndCentredAt(130, 60);
    }

    @Test
    public void rangingMovesThePositionDotAndAnEmptyRoundShowsItsResponseCode() {
        openFloor(1);
        // The strongest beacon of this round, at -60 dBm, hangs at (50, 70), which is where the
        // dot's Position is expected.
        StaticVarRestore.mapManagerHashMap.get("HA").getLocationManager().rangeBeacons(Arrays.asList(
                new Beacon("HA1", 10, 20, -80), new Beacon("HA1", 50, 70, -60), new Beacon("HA1", 90, 20, -75)));
        View dot = mapView().getChildAt(0);
        Position position = (Position) dot.getTag();
        assertEquals(50, position.x, 0);
        assertEquals(70, position.y, 0);
        // 50 minus half the dot's width is a dot centred on x 50 with no scaling applied.
        assertEquals(50 - dot.getLayoutParams().width / 2f, dot.getX(), 0.01);

        StaticVarRestore.mapManagerHashMap.get("HA").getLocationManager().rangeBeacons(Collections.<Beacon>emptyList());
        // An empty round reports a failure. After 100 ms the activity shows its response code, 1,
        // in a snackbar.
        idle(100);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Response code: 1", snackbar.getText().toString());
    }
}
