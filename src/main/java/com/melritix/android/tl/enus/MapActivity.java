/*
 * Shows venue floor maps and lets the user find exhibitors on them. The device locale picks the
 * data and map language, and then either the floor holding a booth named in the launching intent
 * opens directly, or a list of buildings and their floors is shown. Choosing a floor reuses a
 * building's map manager from a shared cache or prepares a new one behind a progress dialog. It
 * then wires that manager's location manager to the beacon callback and sets up the map fragment.
 * When the map is ready, exhibitor search, facility overlays, tap hit-testing and an info dialog
 * linking to exhibitor details become active.
 */
package com.melritix.android.tl.enus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.perfect.map.Data.Beacon;
import tw.perfect.map.Data.Building;
import tw.perfect.map.Data.Exhibitor;
import tw.perfect.map.Data.Floor;
import tw.perfect.map.Data.Language;
import tw.perfect.map.Data.Position;
import tw.perfect.map.DataManager;
import tw.perfect.map.LocationManager;
import tw.perfect.map.MapFragment;
import tw.perfect.map.MapFragmentListenerAdapter;
import tw.perfect.map.MapManager;
import tw.perfect.map.Model.Marker;
import tw.perfect.map.PerfectMap;
import tw.perfect.map.Response;

/**
 * Receives beacon ranging and heading callbacks from the location manager. Only the ranging
 * callback acts on them, by moving the position dot.
 */
public class MapActivity extends ParentActivity implements LocationManager.OnRangingBeaconsUpdateListener, LocationManager.OnHeadingUpdateListener {

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private RelativeLayout coordinatorLayout;
    private MapFragment myMap;
    private LocationManager locationManager;
    /**
     * Both indexes start at 0 and become 1 only for a "zh" locale. They index the supported
     * data-language list and the map manager's supported map-language list.
     */
    private int dataLanguageIndex = 0;
    private int mapLanguageIndex = 0;
    /**
     * Set each time a floor map is opened, whether through the list, a booth target or a search
     * result.
     */
    private Floor selectFloor;
    private Building selectBuilding;

    ListView mapList;
    /**
     * Non-null only when the intent carried from_map=true and a non-empty boothNo.
     */
    private String targetBoothNo = null;
    /**
     * Kept so that a new tap dismisses the previous dialog before a new one is built.
     */
    MaterialDialog infoDialog;
    /**
     * Values for currentView. MapListAdapter's filter methods set it, and backAction reads it
     * while the list is visible to decide whether back returns to the list or closes.
     */
    final int VIEW_LIST_BUILDING = 0;
    final int VIEW_LIST_FLOOR = 1;
    int currentView;
    View progress;
    ListView searchListView;

    /**
     * Markers currently drawn for the selected exhibitor. They are removed before a new marker is
     * added.
     */
    ArrayList<Marker> markerList;
    View searchClose;
    EditText searchInput;
    /**
     * Held so each map setup can detach the previous watcher before attaching a new one, leaving
     * one watcher on the search bar.
     */
    TextWatcher searchWatcher;

    /**
     * Floor id of the last map whose setup reported Ready. Search compares against it to decide
     * whether a result needs a floor switch.
     */
    String floorId;
    SearchAdapter mSearchAdapter;
    /**
     * Loaded when a map becomes ready. getExhibitor falls back to DataManager while it is still
     * null.
     */
    List<Exhibitor> exhibitorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        logShowEvents(null, null, "Map Page");

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        mToolbarTitle.setText(R.string.drawer_map);
        progress = findViewById(R.id.progress);
        searchInput = findViewById(R.id.search_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        coordinatorLayout = findViewById(R.id.activity_main);
        myMap = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapList = findViewById(R.id.mapList);

        // Locales other than "zh" and "en" keep the default index 0.
        String locale = getLocale(this);
        switch (locale){
            case "zh":
                dataLanguageIndex = 1;
                mapLanguageIndex = 1;
                break;
            case "en":
                dataLanguageIndex = 0;
                mapLanguageIndex = 0;
                break;
        }

        // A booth number is honoured only when the caller also set from_map. showExhibitorInfo
        // launches its detail screen with both extras.
        if(getIntent()!=null){
            boolean fromMap = getIntent().getBooleanExtra("from_map", false);
            if(fromMap){
                String boothNo = getIntent().getStringExtra("boothNo");
                if(boothNo!=null && boothNo.length()>0) {
                    targetBoothNo = boothNo;
                }
            }
        }

        // The language is applied only if the list has the chosen index. For example, a "zh"
        // locale needs at least two supported languages, otherwise the data language is left
        // unchanged.
        List<Language> languageList = DataManager.getSupportedDataLanguageList(this);
        if (languageList != null && languageList.size()>dataLanguageIndex) {
            DataManager.setDataLanguage(languageList.get(dataLanguageIndex));
        }
        Floor targetFloor = null;
        Building targetBuilding = null;
        Exhibitor targetExhibitor = null;
        // Only the first exhibitor with the booth number is used. Its floor and building are
        // looked up by the ids it carries.
        if(targetBoothNo!=null) {
            List<Exhibitor> exhibitorList = new ArrayList<>(DataManager.getExhibitorByBoothNo(this, targetBoothNo));
            if(exhibitorList!=null && exhibitorList.size()>0) {
                targetExhibitor = exhibitorList.get(0);
                Floor floor = DataManager.getFloor(this, targetExhibitor.getFloorId());
                if(floor!=null) {
                    targetFloor = floor;
                }

                Building building = DataManager.getBuilding(this, targetExhibitor.getBuildingId());
                if(building!=null) {
                    targetBuilding = building;
                }
            }
        }
        // All three must resolve for the direct jump. If any lookup fails, the building and floor
        // list is shown instead.
        if(targetBuilding!=null && targetFloor!=null && targetExhibitor!=null){
            setupMapByFloor(targetBuilding, targetFloor, targetExhibitor);
        }else{
            showMapList();
        }

    }

    /**
     * Returns true without inflating any items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * backAction may already have called finish. The superclass navigation still runs afterwards.
     */
    @Override
    public boolean onSupportNavigateUp() {
        backAction();
        return super.onSupportNavigateUp();
    }

    /**
     * Decides what back does. If a map is showing (the list is hidden or absent), back returns to
     * the list, unless the venue has exactly one floor, in which case the activity closes. If the
     * list is visible, back returns to the list only when currentView is the floor view; otherwise
     * it closes. Clearing the search text fires the watcher, which hides the search results.
     */
    private void backAction() {
        hideSoftKeyboard();
        if (mapList == null || mapList.getVisibility() != View.VISIBLE) {
            if (!checkSingleMap()) {
                searchInput.setText(null);
                showMapList();
            } else {
                finish();
            }

        } else {
            if (currentView == VIEW_LIST_FLOOR) {
                if (!checkSingleMap()) {
                    searchInput.setText(null);
                    showMapList();
                } else
                    finish();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    /**
     * Only a Ready status moves the position dot on the map. Any other status shows the response
     * code in a snackbar.
     */
    @Override
    public void onRangingBeaconsUpdateListener(Position position, List<Beacon> rangedBeaconDataList, Response response) {

        if (response.status == Response.Status.Ready) {
            if (myMap != null) {
                myMap.reloadPositionPoint(position);
            }
        } else {
            //處理failure的判斷
            showResponseCode(response);
        }
    }

    /**
     * Heading updates are accepted but ignored.
     */
    @Override
    public void onHeadingUpdateListener(float heading, int accuracy, Response response) {
    }

    /**
     * Counts floors across every building and reports true only for exactly one. For example, two
     * buildings with one floor each give 2, so the result is false. A null building list gives 0,
     * which is also false.
     */
    private boolean checkSingleMap() {
        int mapAmount = 0;
        List<Building> buildingList = DataManager.getBuildingList(this);
        if (buildingList!=null) {
            for (Building building : buildingList) {
                List<Floor> floorList = DataManager.getFloorListByBuilding(this, building.getBuildingId());
                for (Floor floor : floorList) {
                    mapAmount++;
                }
            }
        }

        return mapAmount == 1;
    }

    /**
     * Builds a flat list in which each building header is followed by its floors. When exactly one
     * floor exists, it opens that floor directly and returns false. It also returns false when the
     * building list is null. Otherwise it installs the adapter, shows the list and returns true.
     */
    private boolean showMapList() {

        boolean result = false;
        List<Building> buildingList = DataManager.getBuildingList(this);

        if (buildingList != null) {
            mToolbarTitle.setText(R.string.map_change);

            final ArrayList<MapListCell> list = new ArrayList<>();
                int mapAmount = 0;

            // These end up holding the last building and floor seen. They are used only when the
            // total floor count is 1, where the last one is the only one.
            Building autoBuilding = null;
            Floor autoFloor = null;

            // Header rows carry a null floor, which is how MapListCell marks them.
            for (Building building : buildingList) {
                    list.add(new MapListCell(building, null));
                autoBuilding = building;
                List<Floor> floorList = DataManager.getFloorListByBuilding(this, building.getBuildingId());
                for (Floor floor : floorList) {
                        list.add(new MapListCell(building, floor));
                    autoFloor = floor;
                        mapAmount++;
                }
            }
                if (mapAmount == 1 && autoBuilding!=null && autoFloor!=null) {

                setupMapByFloor(autoBuilding, autoFloor, null);
                    return false;
                }


            MapListAdapter adapter = new MapListAdapter(this, list);
            mapList.setAdapter(adapter);
            // Positions index the same list object the adapter displays. Header rows are skipped
            // here and are also disabled by the adapter's isEnabled.
            mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MapListCell mapListCell = list.get(position);
                    Building building = mapListCell.building;
                    Floor floor = mapListCell.floor;
                    if (!mapListCell.isBuilding) {

                        // A building whose manager is already cached opens at once, without a
                        // progress dialog or download.
                        if (checkMapManagerCache(building, floor)) {
                            selectBuilding = building;
                            selectFloor = floor;
                            mToolbarTitle.setText(selectFloor.getFloorName());
                            MapManager mapManager = StaticVarRestore.mapManagerHashMap.get(building.getBuildingId());
                            if (mapManager != null) {
                                locationManager = mapManager.getLocationManager();
                                // The language for the map is picked from the manager's own list,
                                // using the locale-derived index.
                                setupMap(selectFloor, mapManager.getSupportedMapLanguageList().get(mapLanguageIndex), null);
                                mapList.setVisibility(View.GONE);
                            }
                        } else {
                            // The dialog is cancelable here. Cancelling aborts preparation for the
                            // building and rebuilds the list.
                            tw.perfect.utils.Utils.mProgressDialog.showWithProgress(MapActivity.this, "Loading...", null, true,new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {

                                    PerfectMap.getInstance(MapActivity.this).cancelPrepareForMapManager(building);
                                    showMapList();
                                }
                            });
                            PerfectMap.getInstance(MapActivity.this).startPrepareForMapManagerWithBuilding(building, new PerfectMap.PrepareForMapManagerCallback() {
                                @Override
                                public void callback(MapManager mapManager, Response response) {
                                    tw.perfect.utils.Utils.mProgressDialog.dismiss();
                                    if (response.status == Response.Status.Ready) {
                                        selectBuilding = building;
                                        selectFloor = floor;
                                        mToolbarTitle.setText(selectFloor.getFloorName());

                                        if (StaticVarRestore.mapManagerHashMap == null)
                                            StaticVarRestore.mapManagerHashMap = new HashMap<>();
                                        StaticVarRestore.mapManagerHashMap.put(building.getBuildingId(), mapManager);
                                        locationManager = mapManager.getLocationManager();
                                        setupMap(selectFloor, mapManager.getSupportedMapLanguageList().get(mapLanguageIndex), null);
                                        mapList.setVisibility(View.GONE);
                                    } else {
                                        showMapList();
                                        showResponseCode(response);
                                    }
                                }

                                @Override
                                public void downloadProgress(long downloaded, long total) {
                                    // Byte counts are narrowed to int for the progress dialog.
                                    tw.perfect.utils.Utils.mProgressDialog.setProgress((int)downloaded, (int)total);
                                }
                            });
                        }
                    }

                }
            });
                // The progress view stays visible until a map setup callback reports Ready and
                // hides it.
                mapList.setVisibility(View.VISIBLE);

            progress.setVisibility(View.VISIBLE);
                result = true;
            }

        return result;
    }

    /**
     * Creates the shared cache on first use. Reports whether a manager is already stored under the
     * building's id.
     */
    private boolean checkMapManagerCache(Building building, Floor floor) {
        if (StaticVarRestore.mapManagerHashMap == null)
            StaticVarRestore.mapManagerHashMap = new HashMap<>();
        if (StaticVarRestore.mapManagerHashMap.containsKey(building.getBuildingId())) {
            return true;
        }
        return false;
    }

    /**
     * Opens a given floor for onCreate's booth target, the single-floor shortcut and cross-floor
     * search results. It proceeds only when the building has a non-null floor list. A cached
     * manager is used directly; otherwise the manager is prepared first. The exhibitor, if given,
     * is centred once the map is ready.
     */
    private void setupMapByFloor(final Building building, final Floor floor, final Exhibitor targetExhibitor){
        selectBuilding = building;
        List<Floor> floorList = DataManager.getFloorListByBuilding(this, selectBuilding.getBuildingId());
        if (floorList != null) {
            if (checkMapManagerCache(building, floor)) {
                selectBuilding = building;
                selectFloor = floor;
                mToolbarTitle.setText(selectFloor.getFloorName());
                MapManager mapManager = StaticVarRestore.mapManagerHashMap.get(building.getBuildingId());
                if (mapManager != null) {
                    locationManager = mapManager.getLocationManager();
                    setupMap(selectFloor, mapManager.getSupportedMapLanguageList().get(mapLanguageIndex), targetExhibitor);
                }
            } else {
                // This dialog is not cancelable, and its cancel listener does nothing, so it
                // closes only when the preparation callback dismisses it.
                tw.perfect.utils.Utils.mProgressDialog.showWithProgress(MapActivity.this, "Loading...", null, false,new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                });
                PerfectMap.getInstance(this).startPrepareForMapManagerWithBuilding(selectBuilding, new PerfectMap.PrepareForMapManagerCallback() {
                    @Override
                    public void callback(MapManager mapManager, Response response) {
                        tw.perfect.utils.Utils.mProgressDialog.dismiss();
                        // Same handling as in the list path: cache the manager by building id and
                        // open the map. On failure, show the list and the response code.
                        if (response.status == Response.Status.Ready) {
                            selectFloor = floor;
                            mToolbarTitle.setText(selectFloor.getFloorName());
                            if (StaticVarRestore.mapManagerHashMap == null)
                                StaticVarRestore.mapManagerHashMap = new HashMap<>();
                            StaticVarRestore.mapManagerHashMap.put(building.getBuildingId(), mapManager);
                            locationManager = mapManager.getLocationManager();
                            setupMap(selectFloor, mapManager.getSupportedMapLanguageList().get(mapLanguageIndex), targetExhibitor);
                        } else {
                            showMapList();
                            showResponseCode(response);
                        }
                    }

                    @Override
                    public void downloadProgress(long downloaded, long total) {
                        tw.perfect.utils.Utils.mProgressDialog.setProgress((int)downloaded, (int)total);
                    }
                });
            }

        }
    }

    /**
     * Callers must assign locationManager before calling this, because it registers the activity
     * for ranging right away. The map fragment reports back through the adapter's callbacks.
     */
    private void setupMap(final Floor floor, Language language, final Exhibitor targetExhibitor) {
        locationManager.setOnRangingBeaconsUpdateListener(this);

        if (myMap != null) {
            myMap.setupMap(this, floor, language, new MapFragmentListenerAdapter() {

                @Override
                public void setupMapCallBack(Response response) {
                    super.setupMapCallBack(response);

                    // On Ready: record the floor, hide the progress view, fix rotation, reload
                    // exhibitors, rebuild search and add this floor's facilities.
                    if (response.status == Response.Status.Ready) {
                        floorId = floor.getFloorId();
                        progress.setVisibility(View.GONE);
                        myMap.setRotateEnable(false);
                        exhibitorList = DataManager.getExhibitorList(MapActivity.this);
                        initialExhibitorSearch();
                        myMap.setFacility(DataManager.getFacilityListByFloor(MapActivity.this, floor.getFloorId()));
                        // A target exhibitor gets a marker and maximum zoom. Its centroid is
                        // centred from a task posted 500 ms later on the handler.
                        if (targetExhibitor != null) {
                            showExhibitorMarker(targetExhibitor);
                            List<PointF> mapCoordinates = targetExhibitor.getPointList(MapActivity.this);
                            myMap.setScale(myMap.getMaxScale());
                            final PointF markerPoint = Exhibitor.getCentroid(mapCoordinates);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    myMap.moveToCenter(markerPoint, 500);
                                }
                            }, 500);
                        }
                    } else {
                        //處理failure的判斷
                        showResponseCode(response);
                    }
                }

                @Override
                public void onMapClick(PointF mapCoordinates) {
                    super.onMapClick(mapCoordinates);
                    Exhibitor mExhibitor = getExhibitor(MapActivity.this, floor.getFloorId(), mapCoordinates);
                    if (mExhibitor != null) {
                        showExhibitorMarker(mExhibitor);
                        showExhibitorInfo(mExhibitor);
                    }
                }

                @Override
                public void onMapLongPress(PointF mapCoordinates) {
                    super.onMapLongPress(mapCoordinates);
                }
            });
        }
    }

    /**
     * Created with the activity, on the thread that constructs it. Used only to post the delayed
     * centring tasks.
     */
    Handler handler = new Handler();

    /**
     * Runs again every time a map reports Ready. The adapter gets its own copy of exhibitorList,
     * so filtering never changes the activity's list.
     */
    private void initialExhibitorSearch(){
        searchClose = findViewById(R.id.search_close_btn);
        searchListView = findViewById(R.id.searchListView);

        mSearchAdapter = new SearchAdapter(this, new ArrayList<>(exhibitorList));
        searchListView.setAdapter(mSearchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftKeyboard();
                // The position refers to the filtered list currently displayed, not to the full
                // list.
                Exhibitor mExhibitor =  mSearchAdapter.getItem(position);
                // Setting the text fires the watcher, which shows the result list again. That is
                // why the list is hidden on the next line, after the text is set.
                searchInput.setText(mExhibitor.getExhibitorName());
                searchListView.setVisibility(View.GONE);
                if (mExhibitor != null) {
                    // A result on another floor reloads the map for its building and floor. That
                    // setup places the marker and centres the exhibitor itself.
                    if(!mExhibitor.getFloorId().equals(floorId)) {
                        setupMapByFloor(DataManager.getBuilding(MapActivity.this, mExhibitor.getBuildingId()),DataManager.getFloor(MapActivity.this, mExhibitor.getFloorId()), mExhibitor);
                        return;
                    }
                    showExhibitorMarker(mExhibitor);
                    List<PointF> mapCoordinates = mExhibitor.getPointList(MapActivity.this);
                    PointF markerPoint = Exhibitor.getCentroid(mapCoordinates);
                    myMap.setScale(myMap.getMaxScale());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myMap.moveToCenter(markerPoint, 500);
                        }
                    }, 500);
                }
            }
        });

        searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text lets the watcher hide the results and reset the filter.
                searchInput.setText("");
            }
        });
        // Removes the watcher from any previous setup before adding the new one.
        searchInput.removeTextChangedListener(searchWatcher);
        searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text shows the results and empty text hides them. In both cases the
                // adapter is filtered, and an empty string restores the full list.
                if(editable!=null ) {
                    String newText = editable.toString();
                    if (newText != null && newText.length() > 0) {
                        searchListView.setVisibility(View.VISIBLE);
                    } else {
                        searchListView.setVisibility(View.GONE);
                    }
                    if (mSearchAdapter != null)
                        mSearchAdapter.filter(newText);
                }else{
                    searchListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * displayList is the list handed in and is mutated in place. originalList is a snapshot taken
     * at construction that every filter pass starts from.
     */
    class SearchAdapter extends BaseAdapter {
        Context mContext;

        LayoutInflater inflater;
        private List<Exhibitor> displayList;
        private ArrayList<Exhibitor> originalList;

        SearchAdapter(Context context, List<Exhibitor> itemList) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
            displayList = itemList;
            originalList = new ArrayList<Exhibitor>();
            originalList.addAll(itemList);
        }

        public class ViewHolder {
            TextView itemTitle;
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public Exhibitor getItem(int i) {
            return displayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view tag, so the title view is
         * found only once per inflated row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (view == null) {
                mHolder = new ViewHolder();
                view = inflater.inflate(R.layout.view_search_filter_list, null);
                mHolder.itemTitle = view.findViewById(R.id.name);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.itemTitle.setText(displayList.get(i).getExhibitorName());
            view.setBackgroundColor(ContextCompat.getColor(mContext, (R.color.home_bg)));
            return view;
        }

        /**
         * A null or empty query restores every exhibitor. Otherwise an exhibitor is kept if its
         * name or booth number contains the query, ignoring case. Because of the else-if, each
         * exhibitor is added at most once. For example, "a1" matches booth "A12".
         */
        public void filter(String s) {
            if (s == null) {
                displayList.clear();
                displayList.addAll(originalList);
                notifyDataSetChanged();
                return;
            }
            s = s.toLowerCase(Locale.getDefault());
            displayList.clear();
            if (s.length() == 0) {
                displayList.addAll(originalList);
            } else {
                for (Exhibitor item : originalList) {
                    if (item.getExhibitorName()!=null && item.getExhibitorName().toLowerCase(Locale.getDefault()).contains(s))
                        displayList.add(item);
                    else if(item.getBoothNo()!=null && item.getBoothNo().toLowerCase(Locale.getDefault()).contains(s))
                        displayList.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * displayList is the very list showMapList's click listener reads. Filtering it in place
     * therefore keeps click positions and rows in step. originalList keeps every cell.
     */
    class MapListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflator;
        List<MapListCell> displayList;
        ArrayList<MapListCell> originalList;

        class MainListHolder {
            private TextView name;
            private TextView titleName;
            private View frame;
            private View titleFrame;
        }


        MapListAdapter(Context context, List<MapListCell> list) {
            mContext = context;
            inflator = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
            displayList = list;
            originalList = new ArrayList<MapListCell>();
            originalList.addAll(list);
        }

        @Override
        public int getCount() {
            return displayList.size();
        }

        @Override
        public MapListCell getItem(int i) {
            return displayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Building header rows cannot be clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            if (displayList.get(position).isBuilding)
                return false;
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MainListHolder mHolder;
            if (view == null) {
                mHolder = new MainListHolder();
                view = inflator.inflate(R.layout.view_map_list, null);
                mHolder.name = view.findViewById(R.id.name);
                mHolder.titleName = view.findViewById(R.id.titleName);
                mHolder.frame = view.findViewById(R.id.frame);
                mHolder.titleFrame = view.findViewById(R.id.titleFrame);
                view.setTag(mHolder);
            } else {
                mHolder = (MainListHolder) view.getTag();
            }
            // Both frames are hidden first because a recycled view may last have shown the other
            // kind of row.
            mHolder.frame.setVisibility(View.GONE);
            mHolder.titleFrame.setVisibility(View.GONE);
            if (displayList.get(i).isBuilding) {
                mHolder.titleName.setText(displayList.get(i).getName());
                mHolder.titleFrame.setVisibility(View.VISIBLE);
            } else {
                mHolder.name.setText(displayList.get(i).getName());
                mHolder.frame.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Keeps only building headers and records the building view, which backAction then treats
         * as the top level.
         */
        public void filterBuildingList() {
            displayList.clear();
            for (MapListCell item : originalList) {
                if (item.isBuilding)
                    displayList.add(item);
            }

            notifyDataSetChanged();

            currentView = VIEW_LIST_BUILDING;
        }

        /**
         * Keeps only the floors whose building id equals the given id, and records the floor view.
         */
        public void filterFloorList(String buildingId) {
            displayList.clear();
            for (MapListCell item : originalList) {
                if (!item.isBuilding && item.building.getBuildingId().equals(buildingId))
                    displayList.add(item);
            }

            notifyDataSetChanged();

            currentView = VIEW_LIST_FLOOR;
        }
    }

    /**
     * One list row. A null floor marks it as a building header, and getName then returns the
     * building name instead of the floor name.
     */
    class MapListCell {
        boolean isBuilding = false;
        Building building;
        Floor floor;

        public MapListCell(Building building, Floor floor) {
            this.building = building;
            this.floor = floor;
            if (floor == null)
                isBuilding = true;
        }

        public String getName() {
            String name;
            if (isBuilding)
                name = building.getBuildingName();
            else
                name = floor.getFloorName();
            return name;
        }
    }

    /**
     * Returns the first exhibitor on the given floor whose shape contains the point, or null if
     * none does. It uses the activity's cached list, or loads one if that is not yet set.
     * Exhibitors with no points are skipped.
     */
    private Exhibitor getExhibitor(Context context, String floorID, PointF mapCoordinates){
        Exhibitor targetExhibitor = null;
        List<Exhibitor> exhibitorList = this.exhibitorList;
        if(exhibitorList==null){
            exhibitorList = DataManager.getExhibitorList(context);
        }
        if(exhibitorList==null)
            return targetExhibitor;

        for (int i = 0; i < exhibitorList.size(); i++ ) {
            Exhibitor mExhibitor = exhibitorList.get(i);
            if ( mExhibitor.getFloorId().equals(floorID)) {
                List<PointF> pointFList = mExhibitor.getPointList(context);
                if(pointFList==null || pointFList.size()<=0)
                    continue;

                // Example: the corners (10,40) and (30,20) give an x range of 10..30 and a y range
                // of 20..40. A tap at (15,25) hits, but (10,25) misses because the comparisons are
                // strict.
                if(pointFList.size()==2){
                    // Two points are the opposite corners of a rectangle
                    PointF a = pointFList.get(0);
                    PointF b = pointFList.get(1);
                    float maxX = a.x > b.x ?  a.x:b.x;
                    float minX = a.x<b.x ?  a.x:b.x;

                    float maxY = a.y>b.y ? a.y:b.y;
                    float minY = a.y<b.y ? a.y:b.y;

                    if( mapCoordinates.x>minX && mapCoordinates.x<maxX && mapCoordinates.y>minY && mapCoordinates.y<maxY ){
                        targetExhibitor = mExhibitor;
                        break;
                    }

                }else{
                    // Three or more points are treated as a polygon. A single point can pass only
                    // positionMatch's box test at that exact spot and never toggles, so it never
                    // matches.
                    if( positionMatch(mapCoordinates, pointFList) ){
                        targetExhibitor = mExhibitor;
                        break;
                    }
                }

            }
        }
        return targetExhibitor;
    }

    /**
     * Returns false for a null point or polygon. The polygon must have at least one point, since
     * the first vertex seeds the bounding box.
     */
    private boolean positionMatch(PointF p, List<PointF> poly){
        boolean isWithin = false;

        if(p==null || poly==null){
            return isWithin;
        }

        float minX = poly.get(0).x;
        float maxX = poly.get(0).x;
        float minY = poly.get(0).y;
        float maxY = poly.get(0).y;
        for (int i = 1; i < poly.size(); i++) {
            PointF q = poly.get(i);
            minX = Math.min(q.x, minX);
            maxX = Math.max(q.x, maxX);
            minY = Math.min(q.y, minY);
            maxY = Math.max(q.y, maxY);
        }

        // The bounding-box test is inclusive and cheaply rejects points far from the shape before
        // the per-edge loop.
        if (p.x < minX || p.x > maxX || p.y < minY || p.y > maxY) {
            return false;
        }

        // Ray casting: toggle for every edge crossed to the right of the point
        for(int i = 0, j = poly.size() -1 ; i < poly.size(); j = i++){
            if ( (poly.get(i).y > p.y) != (poly.get(j).y > p.y) &&
                    (p.x < (poly.get(j).x - poly.get(i).x) * (p.y - poly.get(i).y) / (poly.get(j).y - poly.get(i).y) + poly.get(i).x)) {
                isWithin = !isWithin;
            }
        }
        return isWithin;
    }

    /**
     * Clears earlier markers so that only one exhibitor marker is shown. The list is reset even
     * when no new marker can be placed.
     */
    private void showExhibitorMarker(final Exhibitor mExhibitor) {
        if (markerList != null) {
            for(Marker mMarker: markerList){
                myMap.removeMarker(mMarker);
            }
        }
        markerList = new ArrayList<>();
        // The marker is 20 dp by 30 dp, converted to pixels for the current screen.
        int width = (int)BitmapUtils.convertDpToPixel(this, 20);
        int height = (int)BitmapUtils.convertDpToPixel(this, 30);
        List<PointF> mapCoordinates = mExhibitor.getPointList(this);
        if(mapCoordinates!=null) {
            ImageView marker = new ImageView(this);
            marker.setAlpha(.8f);
            marker.setImageBitmap(GetRecyclableBitmap.img_catch(this, R.drawable.image_spot_off));
            marker.setScaleType(ImageView.ScaleType.FIT_XY);


            final PointF markerPoint = Exhibitor.getCentroid(mapCoordinates);
            // A marker is added only when a centroid can be computed from the exhibitor's points.
            if (markerPoint != null) {
                Marker myMarker = new Marker(marker, new Marker.MarkerParams(markerPoint, width, height,
                        -0.5f, -1.0f));
                myMap.addMarker(myMarker);
                markerList.add(myMarker);
            }
        }
    }

    /**
     * Shows the exhibitor as "Name(Booth)". The detail button opens ExhibitorActivity with the
     * same from_map and boothNo extras that onCreate reads. The close button cancels the dialog.
     */
    private void showExhibitorInfo(final Exhibitor mExhibitor) {
        if (infoDialog != null)
            infoDialog.dismiss();
        infoDialog = new MaterialDialog.Builder(this)
                .cancelable(true)
                .title(R.string.exhibitor_info)
                .content(mExhibitor.getExhibitorName()+"("+ mExhibitor.getBoothNo() +")")
                .positiveText(R.string.exhibitor_detail)
                .positiveColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent content = new Intent(MapActivity.this, ExhibitorActivity.class);
                        content.putExtra("from_map",true);
                        content.putExtra("boothNo",mExhibitor.getBoothNo());
                        startActivity(content);
                    }
                })
                .negativeText(R.string.close)
                .negativeColor(ContextCompat.getColor(this, R.color.gray12))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .build();
        infoDialog.show();
    }

    /**
     * Shows a long snackbar on the root layout carrying the library's numeric response code.
     */
    private void showResponseCode(Response response) {
        Snackbar.make(coordinatorLayout, "Response code: " + response.responseCode, Snackbar.LENGTH_LONG).show();
    }


}
