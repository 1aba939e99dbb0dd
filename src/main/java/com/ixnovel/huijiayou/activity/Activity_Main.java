/*
 * Main map screen: it finds the user's position, queries the server for gas stations inside the
 * visible map area and draws them as markers that open an info panel with turn-by-turn navigation.
 * init defers mInit, which wires the location listener, map callbacks, brand icons, filter menus,
 * ads and the update check. The first finished map render and every finished pan compute the four
 * corner coordinates and call beginSearch. The filter state (youzhan, youpin, isCard),
 * centerLatLng, zoom and the corners are shared fields that beginSearch turns into request
 * parameters. Only the response to the most recent request redraws the markers.
 */
package com.ixnovel.huijiayou.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.BMapEntity;
import com.ixnovel.huijiayou.entity.GasolineType;
import com.ixnovel.huijiayou.entity.SiteEntity;
import com.ixnovel.huijiayou.utils.AdsUtils;
import com.ixnovel.huijiayou.utils.InstallUtils;
import com.ixnovel.huijiayou.utils.PopupUtils;
import com.ixnovel.huijiayou.utils.SettingUtils;
import com.ixnovel.huijiayou.utils.VersionUtils;
import com.ixnovel.maputils.BaiduMapNavigator;
import com.ixnovel.maputils.BaiduMapUtils;
import com.ixnovel.maputils.LocationUtils;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.DialogHelp;
import com.ixnovel.utils.ToastManager;
import com.ixnovel.utils.Utils;
import com.ixnovel.utils.base.BaseActivity;
import com.shizhefei.view.indicator.FixedIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses aq, getDialog, getNumDialog, dismissDialog and the callback field, which are not declared
 * here and so come from BaseActivity.
 */
public class Activity_Main extends BaseActivity {
    /**
     * Request code passed when launching the settings screen for a result.
     */
    private static final int REQUEST_CODE = 101;
    PopupWindow popupWindow;
    /**
     * Replaced on every marker tap; the previous panel is dismissed first, so at most one info
     * panel stays open.
     */
    PopupWindow popupWindow_MarkerInfo;
    /**
     * Holds whichever filter dropdown was built last; its content view tag records the menu button
     * it belongs to, which menuOnclick compares against.
     */
    PopupWindow popupMenu;
    MapView mapView;
    BaiduMap baiduMap;
    AdsUtils adsUtils;
    private BaiduMapNavigator baiduMapNavigator;
    LocationUtils locationUtils = new LocationUtils();
    /**
     * Latest accepted fix from mLocationListener; null until the first GPS, network or offline fix
     * arrives.
     */
    LatLng latLng_MyLocation;
    /**
     * Set when a pan finishes or the my-location button is pressed, and preferred over
     * latLng_MyLocation as the search center.
     */
    LatLng centerLatLng = null;
    /**
     * Starts at 12, is refreshed when each pan finishes, and is sent as the ZOOM parameter and
     * passed to zoomToSpan.
     */
    float zoom = 12;
    /**
     * Scratch point reused by getCornerLatLngs for each screen-to-map projection.
     */
    Point pt;
    /**
     * Fuel-type filter; null or empty means no fuel filter, which also turns off prices on the
     * map.
     */
    String youpin;
    List<ImageView> yzlist = new ArrayList<ImageView>();
    ArrayList<Marker> markers = new ArrayList<Marker>();
    /**
     * Last successful search result, kept so the menu3 toggle can redraw markers without a new
     * request.
     */
    ArrayList<BMapEntity> list = null;
    /**
     * Filled by BaiduMapUtils.updateOverlays and cleared before every redraw.
     */
    ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
    boolean showPriceOnMap = false;
    /**
     * Corners of the visible map area; all four stay null until the first render finishes, so any
     * earlier search carries no bounds.
     */
    LatLng leftTop = null;
    LatLng rightBottom = null;
    LatLng leftBottom = null;
    LatLng rightTop = null;
    /**
     * Makes the render callback trigger the initial corner computation and search only once.
     */
    boolean isFirst = true;
    /**
     * Accepts only GPS, network and offline fix types; it recenters the map and shows the
     * own-position marker, and any other type only shows a toast.
     */
    BDLocationListener mLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            int locType = bdLocation.getLocType();
            if (locType == BDLocation.TypeGpsLocation ||
                    locType == BDLocation.TypeNetWorkLocation ||
                    locType == BDLocation.TypeOffLineLocation) {
                double lat = bdLocation.getLatitude();
                double lon = bdLocation.getLongitude();
                latLng_MyLocation = new LatLng(lat, lon);
                // 设置中心点为当前位置
                baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng_MyLocation).build()));
                // 开启定位图层
                baiduMap.setMyLocationEnabled(true);
                // 构造定位数据并显示
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(0)
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(0)
                        .latitude(lat)
                        .longitude(lon)
                        .build();
                baiduMap.setMyLocationData(locData);
                // 构造 MyLocationConfiguration 用于地图显示定位
                BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_mine);
                // The icon_mine drawable is given as the custom marker for the location layer.
                MyLocationConfiguration config = new MyLocationConfiguration(null, true, mCurrentMarker);
                baiduMap.setMyLocationConfigeration(config);
            } else {
                ToastManager.showText("定位失败，请检查权限是否开启");
            }
        }
    };
    /**
     * Brand filter; the default "全部" is non-empty, so it is still sent as SITE_NAME.
     */
    String youzhan = "全部";
    /**
     * Selected indexes in the brand, fuel and payment dropdowns; -1 means nothing chosen yet, and
     * they are passed to PopupUtils to mark the current entry.
     */
    int position_youzhan = -1;
    int position_youpin = -1;
    int position_isCard = -1;
    /**
     * Three states: null means payment not chosen, true means card, false means the other label.
     * beginSearch turns null into false once a fuel type is set, and the search callback maps it
     * to the two marker flags isCard and !isCard.
     */
    Boolean isCard = null;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_main;
    }

    @Override
    protected void beforeOnCreate() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.blue2));
        }
    }

    @Override
    protected void init() {
        // mInit runs 20 ms later through Utils.postDelayed rather than inside init itself.
        Utils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInit();
            }
        }, 20);
    }

    private void mInit() {
        initMenu();
        checkUpdate();
        // mapView must be looked up before baiduMap can be taken from it; the listener is
        // registered before startOne so the requested fix reaches it.
        mapView = (MapView) findViewById(R.id.mapView);
        locationUtils.registerListener(mLocationListener);
        locationUtils.startOne();//发起异步定位
        baiduMap = mapView.getMap();
        baiduMapNavigator = new BaiduMapNavigator(this);
        //marker被单击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Markers without extra info or without an entity get no panel, but the tap is
                // still consumed by returning true.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    final BMapEntity entity = (BMapEntity) bundle.getSerializable(BMapEntity.KEY_ENTITY);
                    if (entity != null) {
                        PopupUtils.dismiss(popupWindow_MarkerInfo);
                        popupWindow_MarkerInfo = BaiduMapUtils.getPopupWindow(Activity_Main.this, entity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //去导航
                                MyLocationData locationData = baiduMap.getLocationData();
                                // The route starts from the location data shown on the map, not
                                // from latLng_MyLocation; it is null until a fix has been
                                // displayed.
                                if (locationData == null) {
                                    ToastManager.showText("定位失败，请检查权限是否开启");
                                    return;
                                }
                                // The destination comes from the entity's string coordinates
                                // through Double.parseDouble, in BD09LL coordinates.
                                baiduMapNavigator.routeplanToNavi(BNRoutePlanNode.CoordinateType.BD09LL,
                                        new LatLng(locationData.latitude, locationData.longitude),
                                        new LatLng(Double.parseDouble(entity.getLat()), Double.parseDouble(entity.getLon())));
                            }
                        });
                        popupWindow_MarkerInfo.showAtLocation(mapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                return true;
            }
        });
        //地图状态 改变监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Only the finish callback reacts, so one drag produces a single corner update and
                // search when it ends.
                centerLatLng = mapStatus.target;
                zoom = baiduMap.getMapStatus().zoom;
                getCornerLatLngs();
                beginSearch();
            }
        });
        //我的位置
        aq.find(R.id.img_mylocation).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startOne is asynchronous, so the search uses the previous fix; before any fix
                // both centerLatLng and latLng_MyLocation are null and the request carries no LAT
                // or LON.
                locationUtils.startOne();//发起异步定位
                centerLatLng = latLng_MyLocation;
                beginSearch();
            }
        });
        //设置
        aq.find(R.id.img_others).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Activity_Main.this, Activity_Settings.class), REQUEST_CODE);
            }
        });
        aq.find(R.id.img_share).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Main.this, Activity_Share.class);
                startActivity(intent);
            }
        });
        //我的
        aq.find(R.id.img_myself).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Main.this, Activity_Myself.class));
            }
        });
        //点击了油站
        View.OnClickListener siteClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getNameById returns "" for an id it does not know, and beginSearch then leaves
                // SITE_NAME out.
                youzhan = getNameById(v.getId());
                changeColor(v.getId());
                beginSearch();
            }

            private String getNameById(int id) {
                String name = "";
                switch (id) {
                    case R.id.icon_zhy:
                        name = "中海油";
                        break;
                    case R.id.icon_zsh:
                        name = "中石化";
                        break;
                    case R.id.icon_zsy:
                        name = "中石油";
                        break;
                    case R.id.icon_qp:
                        name = "壳牌";
                        break;
                }
                return name;
            }
        };
        ImageView zsh = (ImageView) findViewById(R.id.icon_zsh);
        ImageView zhy = (ImageView) findViewById(R.id.icon_zhy);
        ImageView zsy = (ImageView) findViewById(R.id.icon_zsy);
        ImageView qp = (ImageView) findViewById(R.id.icon_qp);
        zsh.setOnClickListener(siteClick);
        zsy.setOnClickListener(siteClick);
        qp.setOnClickListener(siteClick);
        zhy.setOnClickListener(siteClick);
        // The four icons are kept together so changeColor can highlight one and clear the rest.
        yzlist.add(zsh);
        yzlist.add(zsy);
        yzlist.add(qp);
        yzlist.add(zhy);
        initAD();
        // The first finished render computes the corners and runs the initial search; on any later
        // render the callback removes itself.
        baiduMap.setOnMapRenderCallbadk(new BaiduMap.OnMapRenderCallback() {
            @Override
            public void onMapRenderFinished() {
                if (isFirst) {
                    isFirst = false;
                    getCornerLatLngs();
                    beginSearch();
                } else {
                    baiduMap.setOnMapRenderCallbadk(null);
                }
            }
        });
    }

    /**
     * Projects the four screen corners of mapView to map coordinates. The y values add the top of
     * the R.id.map container, and x and y are changed one at a time so each projection reuses the
     * previous value. Example: left 0, top 0, right 1080, bottom 1500 and container top 200 give
     * (0,200), (0,1700), (1080,1700) and (1080,200) for leftTop, leftBottom, rightBottom and
     * rightTop.
     */
    private void getCornerLatLngs() {
        if (pt == null) {
            pt = new Point();
        }
        int top = findViewById(R.id.map).getTop();

        pt.x=mapView.getLeft();
        pt.y=mapView.getTop()+top;
        leftTop = baiduMap.getProjection().fromScreenLocation(pt);

        pt.y=mapView.getBottom()+top;
        leftBottom = baiduMap.getProjection().fromScreenLocation(pt);

        pt.x=mapView.getRight();
        rightBottom = baiduMap.getProjection().fromScreenLocation(pt);

        pt.y=mapView.getTop()+top;
        rightTop = baiduMap.getProjection().fromScreenLocation(pt);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        VersionUtils.checkUpdate(this, aq, getDialog(), new VersionUtils.OnCheckVersionListener() {
            @Override
            public void hasNewVersion(final String oldVersionName, final String newVersionName, final String downloadUrl) {
                // VersionUtils answers asynchronously, so the activity may already be closing; no
                // dialog is shown then.
                if (isFinishing())return;
                DialogHelp
                        .getConfirmDialog(Activity_Main.this, "检测到最新版" + newVersionName + ",是否更新?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //去下载
                                String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + newVersionName + System.currentTimeMillis() + ".apk";
                                aq.progress(getNumDialog()).download(downloadUrl, new File(savePath), callback = new AjaxCallback<File>() {
                                    @Override
                                    public void callback(String url, File object, AjaxStatus status) {
                                        super.callback(url, object, status);
                                        // The progress dialog is closed before any checks; a null
                                        // or missing file then ends the flow with no message.
                                        dismissDialog();
                                        if (object == null || !object.exists()) {
                                            return;
                                        }
                                        //跳转安装界面
                                        InstallUtils.installAPK(Activity_Main.this, object, getPackageName() + ".fileProvider", new InstallUtils.InstallCallBack() {

                                            @Override
                                            public void onSuccess() {
                                                // On a successful hand-off the ISFIRSTSHOW cache
                                                // entry is reset to "".
                                                ACache.get().put(AppConfig.KEY.ISFIRSTSHOW, "");
                                                ToastManager.showText("正在跳转到安装界面");
                                            }

                                            @Override
                                            public void onFail(Exception e) {
                                                ToastManager.showText("更新失败");
                                            }
                                        });
                                    }
                                });
                            }
                        }).show();
            }

            @Override
            public void isNewVersion(String versionName) {

            }
        });
    }


    /**
     * 改变油站背景
     *
     * @param id
     */
    private void changeColor(int id) {
        // Highlights only the icon whose id matches with R.color.cheng and clears the rest.
        // Passing 0, as for "全部" or an unknown name through getIvId, clears all four because no
        // icon has id 0.
        for (ImageView iv : yzlist) {
            if (iv.getId() != id) {
                iv.setBackgroundResource(0);
            } else {
                iv.setBackgroundResource(R.color.cheng);
            }
        }
    }

    /**
     * 获取油站的ivid
     *
     * @param name
     * @return
     */
    private int getIvId(String name) {
        // Reverse of the brand lookup in siteClick; any other name, including "全部", gives 0.
        int rid = 0;
        switch (name) {
            case "中海油":
                rid = R.id.icon_zhy;
                break;
            case "中石化":
                rid = R.id.icon_zsh;
                break;
            case "中石油":
                rid = R.id.icon_zsy;
                break;
            case "壳牌":
                rid = R.id.icon_qp;
                break;
        }
        return rid;
    }

    private void initMenu() {
        // Dismiss errors are ignored. A null tag changes no filter, but a search still runs.
        // Position 0 is the "全部" entry added by toNameArray, which resets the filter it belongs
        // to.
        final PopupUtils.OnPopupItemClickListener mOnPopupItemClickListener = new PopupUtils.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(PopupWindow popupWindow, int position, String item, Object tag) {
                try {
                    popupWindow.dismiss();
                } catch (Exception e) {
                }
                if (tag == null) {

                } else {
                    if (tag instanceof Integer) {
                        int id = (int) tag;
                        switch (id) {
                            case R.id.layout_menu1:
                                position_youzhan = position;
                                if (position == 0) {
                                    youzhan = "全部";
                                    changeColor(0);
                                } else {
                                    youzhan = item;
                                    changeColor(getIvId(youzhan));
                                }
                                break;
                            case R.id.layout_menu2:
                                position_youpin = position;
                                if (position == 0) {
                                    // An empty fuel filter makes beginSearch drop GASOLINE_NAME
                                    // and hide prices on the map.
                                    youpin = "";
                                } else {
                                    youpin = item;
                                }
                                break;
                            case R.id.layout_menu3:
                                position_isCard = position;
                                // In this menu, position 0 selects card.
                                isCard = position == 0;
                                break;
                        }
                    }
                }
                beginSearch();
            }

        };

        final PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Records when a dropdown closed, so menuOnclick can tell a tap that only closed
                // the menu.
                dismissTime = System.currentTimeMillis();
            }
        };
        final View.OnClickListener menuOnclick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final int width = v.getWidth();
                final int height = v.getHeight();
                switch (v.getId()) {
                    case R.id.layout_menu1:
                        // A new dropdown is opened unless the same menu closed less than 200 ms
                        // ago, which is the case when the tap on its own button closed it.
                        // Example: closed at t and tapped at t+120 ms with the same tag gives no
                        // reopen; at t+250 ms it reopens.
                        if (popupMenu == null || System.currentTimeMillis() - dismissTime >= 200 || popupMenu.getContentView() == null ||
                                popupMenu.getContentView().getTag() == null ||
                                !popupMenu.getContentView().getTag().equals(R.id.layout_menu1)) { //为了在按钮点击时 不再显示 而做
                            // The brand list is fetched anew on every open; the popup is built in
                            // the callback with the button's width and the current position and
                            // brand as the marked entry.
                            SettingUtils.getSiteArray(aq, new SettingUtils.OnSiteArrayCallback() {
                                @Override
                                public void onSiteArrayCallback(int code, ArrayList<SiteEntity> data, String msg) {
                                    popupMenu = PopupUtils.getPopupWindowWithPic(Activity_Main.this, SiteEntity.toNameArray(data, "全部"), mOnPopupItemClickListener, mOnDismissListener, width, position_youzhan, youzhan, R.id.layout_menu1);
                                    popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
                                }
                            });
                        } else {
                            PopupUtils.dismiss(popupWindow);
                        }
                        break;
                    case R.id.layout_menu2:
                        if (popupMenu == null || System.currentTimeMillis() - dismissTime >= 200 || popupMenu.getContentView() == null ||
                                popupMenu.getContentView().getTag() == null ||
                                !popupMenu.getContentView().getTag().equals(R.id.layout_menu2)) { //为了在按钮点击时 不再显示 而做
                            SettingUtils.getGasolineArray(aq, new SettingUtils.OnGasolineArrayCallback() {
                                @Override
                                public void onGasolineArrayCallback(int code, ArrayList<GasolineType> data, String msg) {
                                    popupMenu = PopupUtils.getPopupWindow(Activity_Main.this, GasolineType.toNameArray(data, "全部"), mOnPopupItemClickListener, mOnDismissListener, width, position_youpin, R.id.layout_menu2);
                                    // Same pattern as the brand menu, but shown with an x offset
                                    // of minus the button width.
                                    popupMenu.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, -width, height);
                                }
                            });
                        } else {
                            PopupUtils.dismiss(popupWindow);
                        }
                        break;
                    case R.id.layout_menu3: {
                        TextView textView = (TextView) findViewById(R.id.txt_menu3);
                        // Toggles the label and isCard locally with no new request; markers are
                        // redrawn from the cached list only while prices are shown.
                        if (textView.getText().equals("持卡")) {
                            isCard = false;
                            textView.setText("现金");
                        } else {
                            isCard = true;
                            textView.setText("持卡");
                        }
                        if (list != null && showPriceOnMap) {
                            BaiduMapUtils.clearMarkers(markers);
                            latLngs.clear();
                            // Passes isCard and !isCard as the two display flags, matching the
                            // search callback.
                            markers = BaiduMapUtils.updateOverlays(baiduMap, list, latLngs, showPriceOnMap, isCard, !isCard);
                        }
                        break;
                    }
                }
            }
        };
        aq.find(R.id.layout_menu1).clicked(menuOnclick);
        aq.find(R.id.layout_menu2).clicked(menuOnclick);
        aq.find(R.id.layout_menu3).clicked(menuOnclick);
    }

    /**
     * Starts at 0, so the first menu tap always passes the 200 ms check.
     */
    long dismissTime;

    private void initAD() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        FixedIndicatorView indicatorView = (FixedIndicatorView) findViewById(R.id.indicatorView);
        // The guard ensures the ad carousel is created and started only once.
        if (adsUtils == null) {
            adsUtils = new AdsUtils(this, viewPager, indicatorView);
            adsUtils.start();
        }
    }

    private AjaxCallback<String> searchCallback;// 最近一次发起的搜索

    /**
     * 进行搜索
     */
    private void beginSearch() {
        // Recomputed on every search, so clearing the fuel filter also hides prices.
        showPriceOnMap = !Utils.isNullOrEmpty(youpin);
        HashMap<String, String> params = new HashMap<String, String>();
        if (!Utils.isNullOrEmpty(youzhan)) {
            params.put(AppConfig.KEY.SITE_NAME, youzhan);
        }
        if (!Utils.isNullOrEmpty(youpin)) {
            params.put(AppConfig.KEY.GASOLINE_NAME, youpin);
            // Choosing a fuel type forces a null payment state to false, so the markers get a
            // definite pair of flags.
            if (isCard == null) {
                isCard = false;
            }
        }
        // The map center is preferred; the last fix is the fallback, and with neither the request
        // has no position.
        if (centerLatLng != null) {
            params.put(AppConfig.KEY.LAT, Double.toString(centerLatLng.latitude));
            params.put(AppConfig.KEY.LON, Double.toString(centerLatLng.longitude));
        } else if (latLng_MyLocation != null) {
            params.put(AppConfig.KEY.LAT, Double.toString(latLng_MyLocation.latitude));
            params.put(AppConfig.KEY.LON, Double.toString(latLng_MyLocation.longitude));
        }
        // Each corner is sent only once it has been computed; before the first render none are
        // sent.
        if (leftTop!=null) {
            params.put(AppConfig.KEY.LEFTTOPLAT, leftTop.latitude + "");
            params.put(AppConfig.KEY.LEFTTOPLON, leftTop.longitude + "");
        }
        if (rightBottom!=null) {
            params.put(AppConfig.KEY.RIGHTBOTTOMLAT,rightBottom.latitude+"");
            params.put(AppConfig.KEY.RIGHTBOTTOMLON,rightBottom.longitude+"");
        }
        if (leftBottom!=null) {
            params.put(AppConfig.KEY.LEFTBOTTOMLAT,leftBottom.latitude+"");
            params.put(AppConfig.KEY.LEFTBOTTOMLON,leftBottom.longitude+"");
        }
        if (rightTop!=null) {
            params.put(AppConfig.KEY.RIGHTTOPLAT,rightTop.latitude+"");
            params.put(AppConfig.KEY.RIGHTTOPLON,rightTop.longitude+"");
        }
        // Zoom is always sent, using the default 12 until a pan has finished.
        params.put(AppConfig.KEY.ZOOM,zoom+"");
        // Each request replaces searchCallback, and it is also stored in the inherited callback
        // field.
        aq.ajax(AppConfig.URLS.SEARCH, params, String.class, callback = searchCallback = new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                // Example: two quick pans send two requests; if the first answer arrives after the
                // second request went out, it is discarded here.
                if (this != searchCallback) {
                    return;// 已有更新的搜索，丢弃旧结果
                }
                try {
                    // A null or non-JSON body throws and ends in the catch with a failure toast.
                    JSONObject jsonObject = new JSONObject(object);
                    int code = jsonObject.getInt(AppConfig.KEY.CODE);
                    if (code == AppConfig.CODE.SUCCESS) {
                        JSONArray jsonArray = jsonObject.getJSONArray(AppConfig.KEY.DATA);
                        list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<BMapEntity>>() {
                        }.getType());
                        // Old markers, the BMapEntity site map and the point list are cleared
                        // before the new result is drawn, so nothing from the previous area
                        // remains.
                        BaiduMapUtils.clearMarkers(markers);
                        BMapEntity.clearSiteMap();
                        latLngs.clear();
                        boolean isCard1 = false;
                        boolean showGas = false;
                        // With no payment choice, both flags stay false.
                        if (isCard!=null) {
                            isCard1 = isCard;
                            showGas = !isCard;
                        }
                        markers = BaiduMapUtils.updateOverlays(baiduMap, list, latLngs, showPriceOnMap,isCard1,showGas);
                        BaiduMapUtils.zoomToSpan(baiduMap, centerLatLng, zoom);
                    } else if (code == AppConfig.CODE.ERROR) {
                        new AlertDialog.Builder(Activity_Main.this).setTitle("提示").setMessage(jsonObject.getString(AppConfig.KEY.MSG)).setPositiveButton("确认", null).show();
                    }
                } catch (Exception e) {
                    ToastManager.showText("请求失败");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsUtils.stop();
        // The field is cleared after stopping the ads.
        adsUtils = null;
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // The listener is attached on resume and removed on pause, so fixes only update the map
        // while the screen is in front.
        locationUtils.registerListener(mLocationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
        locationUtils.unregisterListener(mLocationListener);
    }

    private long clickTime = 0; // 记录第一次点击的时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Each press closes one popup, checked in the order general, filter menu, marker
                // info, and the press is consumed.
                if (PopupUtils.dismiss(popupWindow) || PopupUtils.dismiss(popupMenu) || PopupUtils.dismiss(popupWindow_MarkerInfo)) {
                    return true;
                } else if (System.currentTimeMillis() - clickTime > 2000) {
                    ToastManager.showText("再按一次退出");
                    clickTime = System.currentTimeMillis();
                    return true;
                }
                // After finish, the key still goes to super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String[] getPermissions() {
        // Location permissions feed the position fixes, storage permissions cover the update
        // download to external storage, and phone state is requested as well.
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
    }
}
