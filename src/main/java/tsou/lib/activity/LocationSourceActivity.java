/*
 * Shows a map with the device position and markers for companies fetched from the server; tapping
 * a marker opens a popup whose button leads to that company's detail screen. onCreate sets up the
 * location layer and a location client that sends fixes to MyLocationListenner about once a
 * second, and only the first fix moves the camera. QueryCompanylist builds its request from
 * StaticConstant coordinates and AppShareData values in the background, then replaces mapList and
 * adds one marker per company. markers and mapList are filled in the same order, so a tapped
 * marker's index in markers selects its company in mapList.
 */
package tsou.lib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import luki.base.AppException;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouApplication;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.CompanyInfo;
import tsou.lib.bean.ImageListBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.Skip;
import tsou.lib.util.Utils;

public class LocationSourceActivity extends TsouProtocolActivity{
    // 定位相关
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in onCreate and receives every location fix.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private MyLocationConfiguration.LocationMode mCurrentMode;

    /**
     * Marker icon shared by all company markers; created on first use in addMarkersToMap and
     * recycled in onDestroy.
     */
    private BitmapDescriptor bd;

    private BitmapDescriptor mCurrentMarker;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private List<CompanyInfo> mapList = new ArrayList<CompanyInfo>();
    /**
     * Overwritten with the company of the most recently tapped marker; the popup button reads it
     * when clicked, not when the popup is built.
     */
    public CompanyInfo mCompanyInfo = CompanyInfo.getCompanyInfo();
    /**
     * Cleared by the first fix so that the camera is centred only once.
     */
    boolean isFirstLoc = true;// 是否首次定位

    private InfoWindow mInfoWindow;

    /**
     * Copied from StaticConstant in onCreate and sent with the company query; location fixes never
     * update them.
     */
    private double longitude;
    private double latitude;

    /**
     * Kept parallel to mapList: index i in markers belongs to company i in mapList.
     */
    public List<Marker> markers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locationsource_activity);

        mMainTitleView.setText("地图");

        longitude = StaticConstant.longitude;
        latitude = StaticConstant.latitude;

        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        markers = new ArrayList<Marker>();
        // 地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 1000 ms makes the client deliver a fix about every second, so
        // onReceiveLocation runs repeatedly.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                View mPopView = getLayoutInflater().inflate(R.layout.baidu_map_popview, null);
                TextView text = (TextView) mPopView.findViewById(R.id.textName);
                Button btn_the_company=(Button)mPopView.findViewById(R.id.btn_the_company);
                // Markers are matched by reference; if none matches, mCompanyInfo keeps its
                // previous value and that company is shown.
                for (int i = 0; i < markers.size(); i++) {
                    if (marker == markers.get(i)) {
                        mCompanyInfo=mapList.get(i);
                        break;
                    }
                }
                text.setText(mCompanyInfo.getTitle());
                btn_the_company.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen takes an ImageListBean, so the fields of the selected
                        // company are copied over one by one.
                        ImageListBean bean=new ImageListBean();
                        bean.setChid(mCompanyInfo.getChid());
                        bean.setAddress(mCompanyInfo.getAddress());
                        bean.setChid1(mCompanyInfo.getChid1());
                        bean.setCid(mCompanyInfo.getCid());
                        bean.setClick(mCompanyInfo.getClick());
                        bean.setContent(mCompanyInfo.getContent());
                        bean.setDes(mCompanyInfo.getDes());
                        bean.setId(mCompanyInfo.getId());
                        bean.setLogo(mCompanyInfo.getLogo());
                        bean.setMaplat(mCompanyInfo.getMaplat());
                        bean.setMaplng(mCompanyInfo.getMaplng());
                        bean.setRegtime(mCompanyInfo.getRegtime());
                        bean.setScore(mCompanyInfo.getScore());
                        bean.setSort(mCompanyInfo.getSort());
                        bean.setTel(mCompanyInfo.getTel());
                        bean.setTitle(mCompanyInfo.getTitle());

                        Utils.onfinishDialog();
                        Skip skip=new Skip(mContext);
                        skip.skipToCompanyContentActivity(bean.getId(),"company","0","",bean,bean);
                    }
                });

                LatLng ll = marker.getPosition();

                mInfoWindow = new InfoWindow(mPopView, ll, -47);

                mBaiduMap.showInfoWindow(mInfoWindow);

                // Returning true marks the marker click as handled.
                return true;
            }

        });
        // Runs after the map is ready, because onPostExecute adds overlays to mBaiduMap.
        getCompanyList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        TsouApplication baseApplication = (TsouApplication) getApplication();
        // Detaches the application's location notifier when this screen is closed.
        baseApplication.setNotifyLocation(null);

        // Exceptions during cleanup are caught and ignored, so a failure in one step skips the
        // steps after it without any error.
        try {
            if (bd != null) {
                bd.recycle();
            }
            // 停止定位
            mLocClient.stop();
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            mMapView.onDestroy();
            // Setting mMapView to null makes MyLocationListenner ignore any fix that arrives after
            // destruction.
            mMapView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Opens the loading dialog that onPostExecute closes, shows the back button only when
     * ExtraHasBack is true (default false), then starts the query.
     */
    private void getCompanyList() {
        Utils.onCreateDialog(LocationSourceActivity.this);

        boolean hasBack = getIntent().getBooleanExtra("ExtraHasBack", false);

        if (hasBack) {
            mMainLeftView.setVisibility(View.VISIBLE);
        } else {
            mMainLeftView.setVisibility(View.GONE);
        }
        new QueryCompanylist().execute();
    }


    //根据公司坐标在地图上添加标记
    public void addMarkersToMap(CompanyInfo companyPoint) {
        // Latitude and longitude must be numeric strings, or Double.valueOf throws
        // NumberFormatException.
        Double latitude = Double.valueOf(companyPoint.getMaplat());
        Double longitude = Double.valueOf(companyPoint.getMaplng());
        LatLng latlng = new LatLng(latitude, longitude);

        // 构建Marker图标（各标记共用一个，销毁时回收）
        if (bd == null) {
            bd = BitmapDescriptorFactory.fromResource(R.drawable.mark2);
        }
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions ooA = new MarkerOptions().position(latlng).icon(bd)
                .zIndex(12).draggable(true);
        // 在地图上添加Marker，并显示
        Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
        // Markers are appended in the order onPostExecute walks mapList, which keeps the two lists
        // aligned by index.
        markers.add(mMarker);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is sent the activity's resume and pause events so it can resume and pause
        // its own rendering.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix animates the map to the device position; later fixes move just
            // the location dot.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public class QueryCompanylist extends AsyncTask<Void, Void, List<CompanyInfo>>{
        @Override
        protected List<CompanyInfo> doInBackground(Void... arg0) {
            List<CompanyInfo> list=null;
            try {
                String url="Company_MapCid?" +
                        "id="+ TsouConfig.APP_CID +
                        "&km="+AppShareData.km+"&lng="+longitude+"&lat="+latitude+
                        "&str="+AppShareData.str;
                String json=Protocol.getInstance(LocationSourceActivity.this.mContext).getJsonData(
                        url
                );
                // If fetching or parsing throws AppException, the error is printed and null is
                // returned.
                list=CompanyInfo.getCompanyInfo().shiftCompanylist(json);
            } catch (AppException e) {
                e.printStackTrace();
            }
            return list;
        }
        @Override
        protected void onPostExecute(List<CompanyInfo> result) {
            // A null result leaves mapList empty, so no markers are added; otherwise the parsed
            // list replaces it.
            mapList.clear();
            if(result!=null){
                mapList=result;
            }
            for(CompanyInfo companyInfo: mapList){
                LocationSourceActivity.this.addMarkersToMap(companyInfo);
            }
            // Closes the dialog opened in getCompanyList after all markers are added.
            Utils.onfinishDialog();
        }
    }
}
