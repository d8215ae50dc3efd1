/*
 * MainActivity is the passenger's map home screen for hailing a car. The AMap network location
 * provider and user drags of the map set the start point. Reverse geocoding plus a POI search
 * supply nearby place names, and the address picker (request 7) supplies the destination; both
 * points are stored in the RouteTask singleton, and a price estimate is requested once both exist.
 * The `status` field chooses the screen: setToZeroStep for idle, setToSecondStep for waiting,
 * setToThirdStep for a driver shown, setToForthStep for a trip with a 3-second poll, and
 * setToFifthStep for payment. Every HTTP reply arrives in success or fail and is told apart by
 * requestCode. CURRENT_ORDER re-derives `status` and rebuilds the screen; timers, push broadcasts
 * and returning screens all trigger it.
 */
package com.fendatia.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.navdrawer.SimpleSideDrawer;
import com.style.Mdialog;
import com.fendatia.user.connect.OrderConnect;
import com.fendatia.user.connect.PersonConnect;
import com.fendatia.user.entity.MapEntity;
import com.fendatia.user.evaluate.ComplainActivity;
import com.fendatia.user.login.LoginActivity;
import com.fendatia.user.person.ImfActivity;
import com.fendatia.user.person.MessageActivity;
import com.fendatia.user.person.MyTravelActivity;
import com.fendatia.user.person.MyWalletActivity;
import com.fendatia.user.person.RecommendActivity;
import com.fendatia.user.person.SettingActivity;
import com.fendatia.user.person.WebViewActivity;
import com.fendatia.user.pub.DensityUtils;
import com.fendatia.user.pub.MHttpUtils;
import com.fendatia.user.pub.MapTrackUtil;
import com.fendatia.user.pub.MyActivity;
import com.fendatia.user.pub.MyApplication;
import com.fendatia.user.pub.MyDialog;
import com.fendatia.user.pub.ResultUitl;
import com.fendatia.user.pub.StarManager;
import com.fendatia.user.pub.ToastUtil;
import com.fendatia.user.pub.UnitUtil;
import com.fendatia.user.pub.Utils;
import com.fendatia.user.pub.requestFee.CommReceiver;
import com.fendatia.user.pub.requestFee.PositionEntity;
import com.fendatia.user.pub.requestFee.RouteTask;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.circularimg.CircularImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for location, camera, geocode, POI, route and HTTP callbacks, so every
 * server reply for this screen is handled in success or fail below, keyed by the OrderConnect or
 * PersonConnect request code.
 */
public class MainActivity extends MyActivity implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener, MHttpUtils.HttpCallback, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener, RouteTask.OnRouteCalculateListener {

    /**
     * Set by activate and cleared by deactivate; onLocationChanged passes accepted location
     * updates to it so AMap can draw the location dot.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mLocationManagerProxy;
    private AMap aMap;
    private MapView mapView;
    private SimpleSideDrawer mNav;
    private GeocodeSearch geocoderSearch;
    /**
     * Shared query point: the chosen start (map centre or device position). It is the centre for
     * reverse geocoding, the 2000 m POI search bound and the nearby-driver request. It is created
     * once and then mutated in place.
     */
    private LatLonPoint currentPoint;
    private PoiSearch poiSearch;
    /**
     * Kept so onPoiSearched can drop replies to an earlier search by comparing the reply's query
     * against this one.
     */
    private PoiSearch.Query query;
    private String formFirstAddress;
    /**
     * Filled only by an accepted status-0 location update; jumpToAddressActivity refuses to open
     * the picker while it is null.
     */
    private String province;
    private boolean isFirstMove = true;
    /**
     * Becomes true only when a JPush alias call reports code 0; until then onResume starts
     * registration again on every resume.
     */
    private boolean registed = false;
    /**
     * When true, the next camera-finish event treats the new map centre as a start chosen by the
     * user. Code that moves the camera itself and must not change the start sets it false first.
     * onCameraChangeFinish sets it back to true after every event at status 0 or 3.
     */
    private boolean isSearch = true;
    /**
     * Nearby POIs from the latest search around the start point. onPoiSearched replaces the list,
     * and jumpToAddressActivity passes it to the picker.
     */
    private ArrayList<MapEntity> list = new ArrayList<>();
    private ImageView main_dot;
    private ImageView message_dot;
    private CommReceiver mOrderCompleteReceiver;
    private String currentDate;
    private RelativeLayout rlAddress;
    private RelativeLayout rl_start;
    private RelativeLayout rl_end;
    private boolean isLogin;
    private LinearLayout star_layout;
    private StarManager manager = new StarManager();
    private int cancelStatus;
    private ImageView ivLocal;
    private CircularImage headImg_little;
    private Button bntLocal;
    /**
     * While true, a status-0 location update overwrites the start point with the device position.
     * It is cleared after the first such update and when a destination is picked, and
     * setToZeroStep sets it back to true.
     */
    private boolean isMyLocal = true;
    /**
     * Mirrors onStart and onStop so that jumpToPayActivity only opens the pay screen while this
     * screen is visible.
     */
    private boolean isActivity = true;
    private TextView tvEndAddress;
    private TextView tvStartAddress;
    private CircularImage headImg;
    private int carType = 0;
    /**
     * Car markers drawn from the last NEAR_DRIVER reply; each one is removed from the map before
     * the next set is drawn.
     */
    private List<Marker> mDrivermMarkers = new ArrayList<Marker>();
    /**
     * Makes the camera follow the device: it is set by the locate button and by a status-3 order,
     * used by onLocationChanged at status 3 and by onCameraChangeFinish at status 0, and cleared
     * when the user drags the map.
     */
    private boolean isLocation = false;
    /**
     * Static, so its value is shared by every instance of this class. The order-track loop and
     * handler poll only while it is false. It is set true once an order reaches status 4, 5 or 9,
     * and onResume sets it back to false.
     */
    private static boolean isArrived = false;
    private LinearLayout llEvalutePrice;
    private TextView tvEvalutePrice;
    private TextView tvCoupon;
    private double endLat;
    private double endLng;
    /**
     * mLat and mLng hold the last accepted device position; they are the fallback query point for
     * nearby drivers and the camera target for locate and reset.
     */
    private double mLat;
    private double mLng;
    /**
     * Departure coordinates sent with callCar and doEvaluatePrice. They come from a location
     * update, the map centre after a drag, or the current order.
     */
    private double startLat;
    private double startLng;
    private String mEndAddress;
    private String mStartAddress;
    /**
     * second and minute are the elapsed waiting time shown by TimeHandler, which advances second
     * once per tick and carries it into minute at 60.
     */
    private int second;
    private int minute;
    /**
     * nearDriverTask and nearDriverTimer are created once by getPositionEveryMin and cancelled in
     * onDestroy.
     */
    private TimerTask nearDriverTask;
    private Timer nearDriverTimer;
    private Handler mNearDriverHandler;
    private List<LatLng> mNearDrverList;
    /**
     * Order amount from the server, passed to the pay screen in the bundle.
     */
    private double fee;
    private MyDialog comDialog = new MyDialog();

    /**
     * Looks up views before initListener because initListener attaches listeners to llEvalutePrice
     * and rlAddress, which would still be null otherwise. mapView.onCreate must receive the saved
     * state before the MapView can hand out its map.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        initView();
        initListener();
        mapView.onCreate(savedInstanceState);

        // A user id that is empty or the text "0" counts as logged out; any other value sets
        // isLogin.
        uid = Utils.getUserId(this);
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
            isLogin = true;
        }


        // JPush is initialised before the two receivers for its broadcasts are registered.
        JPushInterface.init(getApplicationContext());
        registerMessageReceiver();
        registerNotiReceiver();

        // Receives the nearby-driver timer ticks on the main thread. While an order is active
        // (isCallCar) each tick is ignored, so cars are only drawn on the idle screen.
        mNearDriverHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (!isCallCar) {
                    getNearDriverPosition();
                }
                super.handleMessage(msg);
            }

        };
    }

    /**
     * Uses currentPoint, the chosen start, when it exists and otherwise falls back to the raw
     * device position; the reply is handled in success as NEAR_DRIVER.
     */
    private void getNearDriverPosition() {
        if (currentPoint == null) {
            OrderConnect.doNearDriver(this, mLat, mLng, this);
        } else {
            OrderConnect.doNearDriver(this, currentPoint.getLatitude(), currentPoint.getLongitude(), this);
        }
    }

    private void initListener() {
        llEvalutePrice.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        // Listens for the order-complete broadcast. Only the no-argument callback acts: it returns
        // to the idle step, shows the locating hint and clears the route end point, so a new
        // destination must be picked before the next call.
        mOrderCompleteReceiver = new CommReceiver(this, "com.suiyuan.user.order_complete");
        mOrderCompleteReceiver.setOnReceiverListener(new CommReceiver.receiverListener() {
            @Override
            public void onReceiverListener(Map data) {

            }

            @Override
            public void onReceiverListener() {
                ViewTools.setVisible(MainActivity.this, R.id.tv_locationing);
                ViewTools.setGone(MainActivity.this, R.id.rl_start_address);
                RouteTask.getInstance(MainActivity.this).setEndPoint(null);
                isCallCar = false;

                // isCallCar was cleared just before, so setToZeroStep also starts nearby-driver
                // polling if it is not already running.
                setToZeroStep();
            }
        });

    }

    private void initView() {
        mapView = (MapView) findViewById(R.id.map);
        main_dot = (ImageView) findViewById(R.id.main_dot);
        headImg_little = (CircularImage) findViewById(R.id.main_back_img);
        tvStartAddress = (TextView) findViewById(R.id.start_text);
        tvEndAddress = (TextView) findViewById(R.id.end_text);
        llEvalutePrice = (LinearLayout) findViewById(R.id.ll_evalute_price);
        tvEvalutePrice = (TextView) findViewById(R.id.tv_evalute_price);
        tvCoupon = (TextView) findViewById(R.id.tv_coupon);
        star_layout = (LinearLayout) findViewById(R.id.star_layout_main);
        rl_start = (RelativeLayout) findViewById(R.id.rl_b);
        rl_end = (RelativeLayout) findViewById(R.id.rl_c);
        ivLocal = (ImageView) findViewById(R.id.local_img);
        rlAddress = (RelativeLayout) findViewById(R.id.address_select_layout);
        bntLocal = (Button) findViewById(R.id.local_btn);
    }

    //地址选择框的可否点击性
    public void setAddressEnable(boolean flag) {
        rlAddress.setEnabled(flag);

    }

    @Override
    public void onStart() {
        super.onStart();
        isActivity = true;
        // cancelStatus is set to 1 only by the ten-minute auto-cancel in TimeHandler. When the
        // screen comes back after that, the current order is fetched again so the screen matches
        // the server.
        if (cancelStatus == 1) {
            OrderConnect.getCurrentOrder(this, this);
        }
        // App indexing connect and start here are paired with end and disconnect in onStop.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
        Log.e("life", "onstart");
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
        Log.e("life", "stop");
    }

    /**
     * 极光推送通知接收
     */
    private NotifycationReceiver noti;

    /**
     * Registers with priority 1000 and accepts broadcasts only from senders holding the JPush
     * message permission. The receiver is unregistered on back press or in onDestroy; back press
     * nulls the field, so the receiver is not unregistered twice.
     */
    public void registerNotiReceiver() {
        noti = new NotifycationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("JPush.notify");
        registerReceiver(noti, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Built here in onCreate and used by onStart and onStop for app indexing.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds the completed view action that onStart and onStop report to App Indexing.
     */
    public com.google.android.gms.appindexing.Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new com.google.android.gms.appindexing.Action.Builder(com.google.android.gms.appindexing.Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(com.google.android.gms.appindexing.Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    MessageReceiver mMessageReceiver;

    /**
     * Same priority and permission rules as registerNotiReceiver, for the JPush message broadcast
     * handled by MessageReceiver.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction("jpush.message");
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * Unregisters both push receivers and nulls the fields before leaving, so the null checks in
     * onDestroy skip them.
     */
    @Override
    public void onBackPressed() {
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
            mMessageReceiver = null;
        }
        if (noti != null) {
            unregisterReceiver(noti);
            noti = null;
        }
        super.onBackPressed();
    }

    /**
     * Creates the map only once. Setting this activity as LocationSource and enabling the location
     * layer makes AMap call activate, which starts location updates.
     */
    @Override
    public void initModule() {
        setMyTitle("随缘出行");
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.setMyLocationEnabled(true);
            // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);


        }


        UiSettings settings = aMap.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        // Zoom level 18 matches the level goTo always uses, so recentring keeps the same scale.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));//设置地图默认显示比例尺
        setMyLocalIcon();
        ViewTools.setButtonListener(this, R.id.local_btn, this);
        ViewTools.setButtonListener(this, R.id.call_btn, this);
        ViewTools.setRelativeLayoutListener(this, R.id.address_select_layout, this);
        initNav();

    }

    /**
     * Builds the left drawer and requests the profile. The PERSON_INFO reply fills both avatars
     * and the nickname, then requests the current order.
     */
    private void initNav() {
        mNav = new SimpleSideDrawer(this);
        mNav.setLeftBehindContentView(R.layout.layout_nav);
        message_dot = (ImageView) findViewById(R.id.message_dot);
        ViewTools.setImageViewListener(mNav, R.id.setting_img, this);
        headImg = (CircularImage) findViewById(R.id.my_head_img);
        headImg.setOnClickListener(this);

        ViewTools.setButtonListener(mNav, R.id.wallet_text, this);
        ViewTools.setButtonListener(mNav, R.id.message_text, this);
        ViewTools.setButtonListener(mNav, R.id.bonus_text, this);
        ViewTools.setButtonListener(mNav, R.id.record_text, this);
        ViewTools.setButtonListener(mNav, R.id.btn_driver_add, this);
        // This request starts the profile, current-order, screen-step chain for the first load.
        PersonConnect.getPersonImf(MainActivity.this, this);

    }

    /**
     * Creates the wait timer, task and handler that the step methods cancel and replace, builds
     * both confirm dialogs, and shows the progress dialog. success dismisses that dialog when the
     * first reply arrives.
     */
    @Override
    public void initData() {
        currentDate = UsualTools.TimestampToDate(System.currentTimeMillis() + "", "yyyy-MM-dd");
        task = new TimeTask();
        timer = new Timer();
        handler = new TimeHandler();
        createCallCarDialog();
        createCancelDialog();
        dialog.show();
    }

    private MyDialog callCarDialog = new MyDialog();
    private String order_id;

    /**
     * The confirm button reads both addresses back from the start and end text views and posts the
     * order with the stored start and end coordinates, longitude before latitude; the reply is
     * handled as CALL_CAR.
     */
    private void createCallCarDialog() {

        callCarDialog.createBooleanDialog(this, "你确认要叫车吗？", "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setMessage("正在发起请求，请稍候...");
                dialog.show();
                mStartAddress = ViewTools.getStringFromTextView(MainActivity.this, R.id.start_text);
                mEndAddress = ViewTools.getStringFromTextView(MainActivity.this, R.id.end_text);
                OrderConnect.callCar(MainActivity.this, mStartAddress, startLng, startLat, mEndAddress, endLng, endLat, MainActivity.this);
            }
        });
    }


    private PositionEntity mStartPointEntity;

    /**
     * Reuses one PositionEntity and hands it to the RouteTask singleton. A non-null start point
     * there is what isRead and the call button treat as a known start.
     */
    private void setStartPosition() {
        if (mStartPointEntity == null) {
            mStartPointEntity = new PositionEntity();
        }
        mStartPointEntity.latitue = startLat;
        mStartPointEntity.longitude = startLng;
        mStartPointEntity.address = mStartAddress;
        RouteTask.getInstance(this).setStartPoint(mStartPointEntity);
    }

    private PositionEntity mEndPointEntity;

    /**
     * Same pattern for the destination; setting the end point to null elsewhere is how the screen
     * forgets the destination.
     */
    private void setEndPosition() {
        if (mEndPointEntity == null) {
            mEndPointEntity = new PositionEntity();
        }
        mEndPointEntity.latitue = endLat;
        mEndPointEntity.longitude = endLng;
        mEndPointEntity.address = mEndAddress;
        RouteTask.getInstance(this).setEndPoint(mEndPointEntity);
    }

    private MyDialog cancelDialog = new MyDialog();


    /**
     * One dialog serves status 1 and status 2 cancels, with the message swapped before it is
     * shown. The reply is CANCEL_ORDER, which returns to idle on success; on a failed request fail
     * fetches the current order again.
     */
    private void createCancelDialog() {
        cancelDialog.createBooleanDialog(this, getResources().getString(R.string.cancel_word1), "确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.setMessage("正在取消订单，请稍候...");
                dialog.show();
                OrderConnect.cancelOrder(MainActivity.this, order_id, MainActivity.this);
            }
        });
    }

    private void setMyLocalIcon() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.local2));
        myLocationStyle.strokeColor(16777215);
        myLocationStyle.radiusFillColor(1123071);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Order step, either from the server in CURRENT_ORDER or set locally: 0 after a reset and 1
     * after a successful call. Clicks, location handling and camera handling all branch on it: 0
     * idle, 1 waiting, 2 driver shown, 3 trip view, and 4, 5 or 9 payment.
     */
    private int status;

    /**
     * Returns every view to the idle layout and recentres on the device. The wait timer is
     * cancelled and replaced along with its task, because a cancelled java.util.Timer cannot
     * schedule again and a TimerTask cannot be scheduled twice.
     */
    private void setToZeroStep() {
        isMyLocal = true;
        isFirstMove = true;
        status = 0;
        timer.cancel();
        timer = new Timer();
        task = new TimeTask();
        second = 0;
        minute = 0;
        // Resets the notified-driver counter that TimeHandler increments.
        currentNumber = 0;
        bntLocal.setEnabled(true);
        ViewTools.setVisible(this, R.id.rl_c);
        ViewTools.setGone(this, R.id.driver_layout);
        ViewTools.setGone(this, R.id.time_layout);
        ViewTools.setGone(this, R.id.title_right_btn);
        ViewTools.setGone(this, R.id.ll_evalute_price);
        ViewTools.setGone(this, R.id.ll_fee_detail);
        ViewTools.setGone(this, R.id.progress_hint_word_text);
        setMyTitle("随缘出行");
        ViewTools.setVisible(this, R.id.local_img);
        ViewTools.setVisible(this, R.id.address_select_layout);
        ViewTools.setStringToButton(this, R.id.call_btn, getResources().getString(R.string.call_car));
        setSTT(R.id.text_a, "从");
        setSTT(R.id.text_c, "出发");
        setSTT(R.id.text_b, "到");


        // Idle width of the address box; setToForthStep narrows it to 208 dp to show distances.
        rlAddress.getLayoutParams().width = DensityUtils.dp2px(this, 288);
        ViewTools.setGone(this, R.id.text_f);
        setAddressEnable(true);
        // Clearing the destination label prompts the user to pick a destination again.
        setSTT(R.id.end_text, "点击选择目的地");
        goTo(mLat, mLng);

        // Polling only starts with no active order; getPositionEveryMin creates its timer only
        // once, so repeated resets do not stack timers.
        if (!isCallCar) {
            getPositionEveryMin();
        }
    }

    /**
     * Ticks every 10000 ms, starting after 1 ms. The task only posts to mNearDriverHandler, so the
     * request and the marker drawing run on the main thread.
     */
    private void getPositionEveryMin() {
        if (nearDriverTimer == null) {
            nearDriverTimer = new Timer();
            nearDriverTask = new TimerTask() {

                @Override
                public void run() {
                    mNearDriverHandler.sendEmptyMessage(1);
                }
            };
            //每隔10秒钟调用一次获取司机位置的方法
            nearDriverTimer.schedule(nearDriverTask, 1, 10000);
        }

    }

    /**
     * Waiting screen: starts a fresh one-second TimeTask that drives the clock and driver counter
     * in TimeHandler. minute and second are not reset here, so CURRENT_ORDER can preload the time
     * already waited before calling this.
     */
    private void setToSecondStep() {

        setMyTitle("等待接单");
        ViewTools.setStringToButton(this, R.id.call_btn, "取消叫车");
        ViewTools.setGone(this, R.id.address_select_layout);
        ViewTools.setVisible(this, R.id.time_layout);
        ViewTools.setGone(this, R.id.title_right_btn);
        ViewTools.setGone(this, R.id.ll_evalute_price);
        timer.cancel();
        timer = new Timer();
        task = new TimeTask();
        timer.schedule(task, 0, 1000);
        // Closes the confirm dialog left open by the call request.
        callCarDialog.dismiss();
    }

    /**
     * Driver-assigned screen. It stops the wait timer and zeroes the clock, then shows the
     * driver's name, the order's `number` field, the star rating and the avatar, with the bundled
     * driver image as placeholder and error image. setToFifthStep also calls it, with isShowDialog
     * false.
     */
    private void setToThirdStep(String driverName, String describe, String uri, int star, boolean isShowDialog) {
        cancelDialog.dismiss();
        if (isShowDialog) {
            MyDialog.showNoticeDialog(this, "已派出司机，请耐心等待，如有特殊情况请及时联系司机。");
        }
        timer.cancel();
        second = 0;
        minute = 0;
        setMyTitle("行程开始");

        ViewTools.setStringToButton(this, R.id.call_btn, getResources().getString(R.string.cancel_call_car));
        ViewTools.setGone(this, R.id.address_select_layout);
        ViewTools.setGone(this, R.id.time_layout);
        ViewTools.setGone(this, R.id.ll_evalute_price);
        ivLocal.setVisibility(View.INVISIBLE);
        ViewTools.setVisible(this, R.id.driver_layout);
        ViewTools.setVisible(this, R.id.progress_hint_word_text);
        ViewTools.setStringToTextView(this, R.id.driver_name_text, driverName);
        ViewTools.setStringToTextView(this, R.id.describe_text, describe);
        // Redraws the rating as `star` stars in star_layout.
        manager.addStar(this, star_layout, star, new ArrayList<>(), null, false);

        Bitmap defaultDriverBitmap = PictureUtil.readBitMap(this, R.drawable.driver);
        fb.display(findViewById(R.id.head_img), uri, defaultDriverBitmap, defaultDriverBitmap);
        ViewTools.setImageViewListener(this, R.id.phone_img, this);

    }

    /**
     * Trip screen. It reuses the address box, narrowed to 208 dp and made unclickable, to show
     * travelled and remaining distance, with both starting at 0.00 until the order-track poll
     * fills them. It then starts that poll.
     */
    private void setToForthStep(String driverName, String describe, String uri, int star) {
        ViewTools.setVisible(this, R.id.driver_layout);
        ViewTools.setStringToTextView(this, R.id.driver_name_text, driverName);
        ViewTools.setStringToTextView(this, R.id.describe_text, describe);
        manager.addStar(this, star_layout, star, new ArrayList<>(), null, false);

        Bitmap defaultDriverBitmap = PictureUtil.readBitMap(this, R.drawable.driver);
        fb.display(findViewById(R.id.head_img), uri, defaultDriverBitmap, defaultDriverBitmap);
        ViewTools.setImageViewListener(this, R.id.phone_img, this);
        //				不应该有紧急呼叫窗口
        setRightButton("");
        ViewTools.setGone(this, R.id.time_layout);
        ViewTools.setGone(this, R.id.progress_hint_word_text);
        ViewTools.setVisible(this, R.id.ll_cur_fee);
        ViewTools.setGone(this, R.id.ll_call);
        ViewTools.setVisible(this, R.id.address_select_layout);
        ViewTools.setGone(this, R.id.tv_locationing);
        ViewTools.setVisible(this, R.id.rl_start_address);

        rlAddress.getLayoutParams().width = DensityUtils.dp2px(this, 208);

        setSTT(R.id.text_a, "当前里程");
        setSTT(R.id.start_text, "0.00");
        setSTT(R.id.end_text, "0.00");
        setSTT(R.id.text_c, "公里");
        setSTT(R.id.text_b, "剩余里程");

        //地址选择框不可点击
        setAddressEnable(false);
        //小气泡显示
        ViewTools.setVisible(this, R.id.text_f);
        addOrderTrack();
        bntLocal.setEnabled(true);
    }

    /**
     * Payment screen, built on setToThirdStep and then switched to the fee breakdown and a pay
     * button. For status 9 it opens the pay screen at once; for 4 and 5 it waits until onStepClick
     * handles a tap on the button.
     */
    private void setToFifthStep(String driverName, String describe, String uri, int star) {
        setToThirdStep(driverName, describe, uri, star, false);
        setRightButton("");
        setMyTitle("支付车费");
        ViewTools.setGone(this, R.id.progress_hint_word_text);
        ViewTools.setGone(this, R.id.ll_cur_fee);
        ViewTools.setVisible(this, R.id.ll_fee_detail);
        ViewTools.setVisible(this, R.id.driver_layout);
        ViewTools.setGone(this, R.id.time_layout);
        ViewTools.setGone(this, R.id.address_select_layout);
        ViewTools.setVisible(this, R.id.ll_call);
        ViewTools.setStringToButton(this, R.id.call_btn, "支付车费");
        // Disables the locate button on the payment screen; setToZeroStep and setToForthStep
        // enable it again.
        bntLocal.setEnabled(false);
        if (9 == status) {
            jumpToPayActivity();
        }
    }

    /**
     * True while the server reports a non-zero order status; it suppresses nearby-driver polling.
     */
    private boolean isCallCar;
    private Thread orderTrack;

    /**
     * Starts at most one background loop and returns if the previous thread is still alive. The
     * thread only sleeps 3 s and posts an empty message; all network work runs in orderTrackHander
     * on the main thread. The loop ends when isArrived turns true, or when onDestroy interrupts
     * the sleep and the InterruptedException is caught below.
     */
    public void addOrderTrack() {
        if (orderTrack != null && orderTrack.isAlive()) {
            return;
        }
        orderTrack = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //当前状态不属于到达目的地
                    while (!isArrived) {
                        Thread.sleep(3000);
                        Message msg = new Message();
                        orderTrackHander.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        orderTrack.start();
    }

    /**
     * Each tick sends two separate requests. The current-order request detects statuses 4, 5 and 9
     * and moves to the payment screen. The order-track request returns total_amount,
     * total_distance and un_distance for the running fee and the two distance fields.
     */
    private Handler orderTrackHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //当前状态不属于到达目的地
            if (!isArrived) {
                OrderConnect.getCurrentOrder(MainActivity.this, new MHttpUtils.HttpCallback() {

                    @Override
                    public void success(int requestCode, String result) {
                        // Cleared first and set again only for the payment statuses, so the loop
                        // keeps running for any other status.
                        isArrived = false;
                        Map<String, String> data = getContent(result);
                        status = UnitUtil.toInt(getData(data, "status"));
                        if (status == 5 || status == 9 || status == 4) {
                            isArrived = true;
                            String driverName = data.get("realname");
                            String describe = data.get("number");
                            String uri = data.get("avatar");
                            driver_id = data.get("driver_id");
                            fee = Double.parseDouble(data.get("order_amount"));
                            tel = data.get("tel");
                            int star = (int) Math.round(Double.parseDouble(data.get("level_star")));
                            setToFifthStep(driverName, describe, uri, star);
                            // A missing fee object leaves feeDetailJson null after the caught
                            // exception, and setPriceDetial then does nothing.
                            JSONObject feeDetailJson = null;
                            try {
                                feeDetailJson = new JSONObject(result).getJSONObject("data").getJSONObject("fee");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setPriceDetial(feeDetailJson);

                        }
                    }

                    @Override
                    public void fail(int requestCode, int statusCode, Throwable error, String resultString) {

                    }
                });

                OrderConnect.doOrderTrack(MainActivity.this, order_id, new MHttpUtils.HttpCallback() {

                    @Override
                    public void success(int requestCode, String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            // The labels change only when the reply's code is true; a reply that
                            // is not JSON shows the data-error toast.
                            boolean code = object.getBoolean("code");
                            if (code) {
                                Map<String, String> data = getContent(result);
                                String total_amount = data.get("total_amount");
                                String total_distance = data.get("total_distance");
                                String un_distance = data.get("un_distance");

                                setSTT(R.id.tv_cur_fee, total_amount);
                                setSTT(R.id.start_text, total_distance);
                                setSTT(R.id.end_text, un_distance);

                            }
                        } catch (JSONException e) {
                            UsualTools.showDataErrorToast(getApplicationContext());
                        }
                    }

                    @Override
                    public void fail(int requestCode, int statusCode, Throwable error, String resultString) {
                    }
                });
            }

        }
    };

    /**
     * Acts on a call-button tap by status. 0 asks to confirm a call, or opens login with request 3
     * when logged out. 1 and 2 ask to confirm a cancel, and 4, 5 and 9 open payment. Any other
     * value, such as 3 during a trip, shows a wait-for-the-trip-to-end toast.
     */
    private void onStepClick() {

        switch (status) {
            case 0:
                if (isLogin) {
                    callCarDialog.show();
                } else {
                    UsualTools.jumpActivityForResult(this, LoginActivity.class, 3);
                }
                break;
            case 1:
                cancelDialog.setMessage(getResources().getString(R.string.cancel_word1));
                cancelDialog.show();
                break;
            case 2:
                cancelDialog.setMessage(getResources().getString(R.string.cancel_word1));
                cancelDialog.show();
                break;
            case 4:
                jumpToPayActivity();
                break;
            case 5:
                jumpToPayActivity();
                break;
            case 9:
                jumpToPayActivity();
                break;
            default:
                UsualTools.showShortToast(this, "请等待行程完成");
                break;
        }
    }

    /**
     * Passes fee, order id and status; request 8 returning OK resets to idle in onActivityResult.
     * Nothing opens while the screen is stopped.
     */
    private void jumpToPayActivity() {
        if (isActivity) {
            Bundle bundle = new Bundle();
            bundle.putDouble("fee", fee);
            bundle.putString("order_id", order_id);
            bundle.putInt("status", status);
            UsualTools.jumpActivityForResult(MainActivity.this, PayActivity.class, bundle, 8);
        }

    }

    /**
     * Attaches the camera, geocode and route listeners that the location and search flow depends
     * on; the geocoder must exist before getAddress is called.
     */
    @Override
    public void setSpecialListener() {
        aMap.setOnCameraChangeListener(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        RouteTask.getInstance(getApplicationContext()).addRouteCalculateListener(this);
    }

    /**
     * Opens the drawer only for a logged-in user; otherwise it opens login with request 3, whose
     * OK result fetches the profile and current order.
     */
    public void toggle(View view) {
        if (isLogin) {
            mNav.toggleLeftDrawer();
        } else {
            UsualTools.jumpActivityForResult(this, LoginActivity.class, 3);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // At status 2 the title button cancels, with the second cancel message. From status 3
            // onward it opens the complaint screen for the stored driver_id.
            case R.id.title_right_btn:
                if (status == 2) {
                    cancelDialog.setMessage(getResources().getString(R.string.cancel_word2));
                    cancelDialog.show();
                } else if (status == 3 || status == 4 || status == 5 || status == 9) {
                    Bundle b = new Bundle();
                    b.putString("driver_id", driver_id);
                    UsualTools.jumpActivity(MainActivity.this, ComplainActivity.class, b);
                }
                break;
            // Recentres on the device. isSearch false keeps the camera event from counting as a
            // user drag, and isLocation true makes onCameraChangeFinish copy the device position
            // and located POI name into the start. At status 3 the distance box stays visible
            // instead of the locating hint.
            case R.id.local_btn:
                if (3 != status) {
                    ViewTools.setVisible(this, R.id.tv_locationing);
                    ViewTools.setGone(this, R.id.rl_start_address);
                }
                isSearch = false;
                isLocation = true;
                goTo(mLat, mLng);
                break;
            case R.id.address_select_layout:
                jumpToAddressActivity(false);
                break;
            case R.id.phone_img:
                Mdialog.showPhoneDialog(this, tel);
                break;
            // Requires login, then a start point in RouteTask, then a destination; without a
            // destination it opens the picker. Only with both points does onStepClick act on the
            // status.
            case R.id.call_btn:
                if (isLogin) {
                    if (RouteTask.getInstance(this).getStartPoint() == null) {
                        Toast.makeText(this, "请先确认目的地之后再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (RouteTask.getInstance(this).getEndPoint() == null) {
                        jumpToAddressActivity(false);
                        return;
                    } else {
                        onStepClick();
                    }
                } else {
                    UsualTools.showShortToast(this, "请先登录");
                    UsualTools.jumpActivityForResult(this, LoginActivity.class, 3);
                }
                break;

            // Same web screen as the driver-join button, told apart by fromType 2 here and 1
            // there.
            case R.id.ll_evalute_price:

                Bundle b = new Bundle();
                b.putInt("fromType", 2);
                UsualTools.jumpActivity(this, WebViewActivity.class, b);

                break;
            case R.id.message_text:
                UsualTools.jumpActivity(this, MessageActivity.class);
                break;
            case R.id.my_head_img:
                UsualTools.jumpActivityForResult(this, ImfActivity.class, 12);
                break;
            case R.id.record_text:
                UsualTools.jumpActivityForResult(this, MyTravelActivity.class, 11);
                break;
            case R.id.wallet_text:
                UsualTools.jumpActivity(this, MyWalletActivity.class);
                break;
            case R.id.bonus_text:
                UsualTools.jumpActivity(this, RecommendActivity.class);
                break;
            case R.id.btn_driver_add:
                Bundle b1 = new Bundle();
                b1.putInt("fromType", 1);
                UsualTools.jumpActivity(this, WebViewActivity.class, b1);
                break;
            case R.id.setting_img:
                UsualTools.jumpActivityForResult(this, SettingActivity.class, 1);
                break;
            default:
                break;
        }
        // Every click is also passed to the base class handler after the switch.
        super.onClick(v);
    }

    /**
     * Needs province from an accepted location update. It sends the POI list, province and device
     * position, and request 7 returns the chosen MapEntity.
     */
    private void jumpToAddressActivity(boolean isFirstMove) {
        if (province == null) {
            UsualTools.showShortToast(this, "系统尚未定位成功，请稍候");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", list);
            bundle.putString("province", province);
            bundle.putDouble("mLat", mLat);
            bundle.putDouble("mLng", mLng);
            bundle.putBoolean("isFirstMove", isFirstMove);
            UsualTools.jumpActivityForResult(this, AddressSelectActivity.class, bundle, 7);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView keeps its own state and must receive the same save callback as the activity.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Cleared so that a screen that comes back can start a new order-track loop.
        isArrived = false;
        if (MyApplication.isLogout) {
            headImg_little.setImageResource(R.drawable.persion);
        }
        // The push alias is MyApplication.userId, or the stored account id, or "0" when neither is
        // present.
        String id = "";
        if (TextUtils.isEmpty(MyApplication.userId)) {
            id = Utils.getMyAccountImf(this).getString("user_id", "0");
        } else {
            id = MyApplication.userId;
        }
        if (!registed) {
            registerPush(id);
        }
        super.onResume();
        JPushInterface.onResume(this);
        mapView.onResume();

        // Login is rechecked on every resume because login and settings screens can change the
        // stored id; this can only set isLogin, and clearing it happens in onActivityResult.
        String uid = Utils.getUserId(this);
        if (!TextUtils.isEmpty(uid) && !uid.equals("0")) {
            isLogin = true;
        }
        // The unread dots follow the app-wide flag that NotifycationReceiver sets.
        if (MyApplication.havaNewMassage) {
            main_dot.setVisibility(View.VISIBLE);
            message_dot.setVisibility(View.VISIBLE);
        } else {
            main_dot.setVisibility(View.INVISIBLE);
            message_dot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Calls itself again at once on any non-zero result code, until a call returns 0 and sets
     * registed.
     */
    private void registerPush(final String id) {
        JPushInterface.setAlias(this, id, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if (code == 0) {
                    registed = true;
                } else {
                    registerPush(id);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
        mapView.onPause();
        Log.e("life", "onpause");
    }

    /**
     * Releases the map, receivers, polling timer and track thread. It also clears the RouteTask
     * end point, because that singleton lives on after this screen.
     */
    @Override
    protected void onDestroy() {
        isFirstMove = true;
        super.onDestroy();
        mapView.onDestroy();
        if (mOrderCompleteReceiver != null) {
            unregisterReceiver(mOrderCompleteReceiver);
        }
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        if (noti != null) {
            unregisterReceiver(noti);
        }
        if (nearDriverTimer != null) {
            nearDriverTimer.cancel();
        }
        if (orderTrack != null) {
            orderTrack.interrupt();
        }
        RouteTask.getInstance(this).setEndPoint(null);
        Log.e("life", "ondestryo");
    }

    /**
     * Called by AMap once the location layer is enabled; it stores the listener and starts
     * updates.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        init();
    }


    /**
     * Moves the camera at once to zoom 18 with no tilt or bearing. The move raises
     * onCameraChangeFinish just as a drag does, so callers that must not pick a new start set
     * isSearch false first.
     */
    private void goTo(double lat, double lng) {
        Log.e("locations", "lat:" + lat + " lng:" + lng);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 18, 0, 0)));
    }


    /**
     * Network-only location, reported every 2000 ms or after 15 m of movement; GPS is switched
     * off.
     */
    private void init() {

        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // 纯网络定位，间隔2000毫秒、15米触发一次位置更新
        mLocationManagerProxy.requestLocationData(
                LocationProviderProxy.AMapNetwork, 2000, 15, this);
        mLocationManagerProxy.setGpsEnable(false);
    }


    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }

    /**
     * The next four callbacks are part of the listener interface and do nothing; only the
     * AMapLocation overload below is used.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Two modes. At status 3 it passes the update to the map and, when isLocation is set, keeps
     * the camera on the device. At status 0 it turns the update into the start point, but only
     * while isMyLocal is set or the start label is empty. At any other status the update is
     * ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.e("locations", status + " aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        if (status == 3) {
            if (mListener != null && amapLocation != null) {
                // Only updates whose AMap error code is 0 are used; others change nothing.
                if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                    mListener.onLocationChanged(amapLocation);
                    mLat = amapLocation.getLatitude();
                    mLng = amapLocation.getLongitude();
                    if (isLocation) {
                        isSearch = false;
                        goTo(mLat, mLng);
                    }
                }
            }
            //status==0的时候，此时才能开始调用马上叫车
        } else if (status == 0) {
            // At status 0, only updates whose AMap error code is 0 are accepted.
            if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {

                if (isMyLocal
                        || "".equals(ViewTools
                        .getStringFromTextView(MainActivity.this, R.id.start_text))) {
                    mListener.onLocationChanged(amapLocation);
                    mLat = amapLocation.getLatitude();
                    mLng = amapLocation.getLongitude();


                    startLat = mLat;
                    startLng = mLng;
                    if (currentPoint == null) {
                        currentPoint = new LatLonPoint(startLat, startLng);
                    } else {
                        currentPoint.setLatitude(startLat);
                        currentPoint.setLongitude(startLng);
                    }
                    mListener.onLocationChanged(amapLocation);
                    // The first accepted update here is the only place province is set, which
                    // unlocks the address picker.
                    province = amapLocation.getProvince();
                    ViewTools.setVisible(MainActivity.this, R.id.rl_start_address);
                    ViewTools.setGone(this, R.id.tv_locationing);
                    mLocateAddress = amapLocation.getPoiName();
                    setSTT(R.id.start_text, amapLocation.getPoiName());
                    mStartAddress = amapLocation.getPoiName();
                    // The device's POI name becomes the start label, the start address and the
                    // RouteTask start point.
                    setStartPosition();
                    // Logged-out users are reset to idle here, which starts nearby-driver polling.
                    // Logged-in users reach setToZeroStep through the CURRENT_ORDER reply instead.
                    if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
                        setToZeroStep();
                    }
                    // Later updates no longer overwrite a start that the user may since have
                    // moved.
                    isMyLocal = false;//表示选择了定位起点地址的
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    private String mLocateAddress;

    /**
     * At status 3 it only updates the flags: a user drag (isSearch true) stops following, and
     * isSearch is set again. At status 0 a user drag makes the map centre the start and starts a
     * new place-name search. A locate instead restores the located address and device coordinates.
     * Other statuses ignore camera moves.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        if (status == 3) {
            if (isSearch) {
                isLocation = false;
            }
            isSearch = true;
            return;
        }
        //status==0的时候，此时才能开始调用马上叫车
        else if (status == 0) {
            if (isSearch) {
                LatLng target = position.target;
                startLat = target.latitude;
                startLng = target.longitude;
                // The button text reflects whether a destination is already stored.
                if (RouteTask.getInstance(this).getEndPoint() == null) {
                    ViewTools.setStringToButton(this, R.id.call_btn, "马上叫车");
                } else {
                    ViewTools.setStringToButton(this, R.id.call_btn, "确认叫车");
                }
                RouteTask.getInstance(this).search();
                if (currentPoint == null) {
                    currentPoint = new LatLonPoint(startLat, startLng);
                } else {
                    currentPoint.setLatitude(startLat);
                    currentPoint.setLongitude(startLng);
                }
                getAddress(currentPoint);
                // list still holds the previous search's POIs at this point. The new ones arrive
                // later in onPoiSearched, which sets the start label again.
                if (list.size() != 0) {
                    setSTT(R.id.start_text, list.get(0).getName());
                    if (isRead()) {
                        // Date.getTime() is in milliseconds; dividing by 1000 sends whole Unix
                        // seconds, for example 1500000000999 becomes 1500000000.
                        OrderConnect.doEvaluatePrice(this, new Date().getTime() / 1000, startLng, startLat, endLng, endLat, MainActivity.this);
                    }
                }
                isLocation = false;
            } else if (isLocation) {
                // A locate arrives here with isSearch false and isLocation true; the device
                // position replaces the start coordinates.
                ViewTools.setGone(this, R.id.tv_locationing);
                ViewTools.setVisible(this, R.id.rl_start_address);
                setSTT(R.id.start_text, mLocateAddress);
                startLng = mLng;
                startLat = mLat;
                if (isRead()) {
                    OrderConnect.doEvaluatePrice(this, new Date().getTime() / 1000, startLng, startLat, endLng, endLat, MainActivity.this);
                }
            } else {
                isLocation = false;
            }
            isSearch = true;
            return;
        }
    }


    /**
     * Asynchronous reverse geocoding within 200 m, in AMap's own coordinate system; the result
     * arrives in onRegeocodeSearched, which starts the POI search.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 设置控件中的文字
     */
    private void setSTT(int id, CharSequence word) {
        ViewTools.setStringToTextView(this, id, word);
    }

    /**
     * 是否订单类型的参数都设置完了
     */
    private boolean isRead() {
        return RouteTask.getInstance(this).getStartPoint() != null && RouteTask.getInstance(this).getEndPoint() != null;
    }

    /**
     * Only OK results are handled. 1 is settings and logs out; 3 is login; 7 is the destination
     * picker; 8 is payment; 11 is trip history; 12 is the profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Settings returning OK is treated as a logout: the drawer closes and the
                    // screen returns to idle.
                    isLogin = false;
                    mNav.closeLeftSide();
                    status = 0;
                    setToZeroStep();
                    break;
                case 3:
                    isLogin = true;
                    PersonConnect.getPersonImf(MainActivity.this, this);
                    OrderConnect.getCurrentOrder(MainActivity.this, this);
                    break;
                case 7:
                    // isMyLocal false stops location updates from replacing the start, and
                    // isSearch false keeps the next camera event from moving it.
                    isMyLocal = false;
                    isSearch = false;
                    ViewTools.setStringToButton(this, R.id.call_btn, "确认叫车");
                    // The picker's intent must carry the chosen place under "entity".
                    MapEntity entity = (MapEntity) data.getSerializableExtra("entity");
                    if (requestCode == 3) {
                        OrderConnect.getCurrentOrder(MainActivity.this, this);
                    }
                    isFirstMove = false;
                    setSTT(R.id.end_text, entity.getName());
                    endLat = entity.getLat();
                    endLng = entity.getLng();
                    mEndAddress = entity.getName();
                    // With the end point stored, a price estimate is requested when a start is
                    // also known.
                    setEndPosition();
                    if (isRead()) {
                        OrderConnect.doEvaluatePrice(this, new Date().getTime() / 1000, startLng, startLat, endLng, endLat, MainActivity.this);
                    }
                    break;
                case 8:
                    // After payment the screen returns to idle for the next order.
                    isFirstMove = true;
                    setToZeroStep();
                    break;
                case 11:
                    mNav.toggleLeftDrawer();
                    OrderConnect.getCurrentOrder(MainActivity.this, this);
                    break;
                case 12:
                    PersonConnect.getPersonImf(MainActivity.this, this);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dismisses the progress dialog first, then handles the reply by request code.
     */
    @Override
    public void success(int requestCode, String result) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        switch (requestCode) {
            case PersonConnect.PERSON_INFO:
                try {
                    JSONObject object = new JSONObject(result);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        // On a true code this shows the avatar on both images and the nickname,
                        // then shows the progress dialog again while it requests the current
                        // order.
                        Map<String, String> data = getContent(result);
                        String avatar = data.get("avatar");
                        String nickname = data.get("nickname");
                        Bitmap myDefaultBitmap = PictureUtil.readBitMap(MainActivity.this, R.drawable.persion);
                        sPM("avatar=" + avatar);
                        fb.display(headImg_little, avatar, myDefaultBitmap, myDefaultBitmap);
                        fb.display(headImg, avatar, myDefaultBitmap, myDefaultBitmap);
                        ViewTools.setStringToTextView(mNav, R.id.name_text, nickname);
                        dialog.show();
                        OrderConnect.getCurrentOrder(MainActivity.this, this);
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(getApplicationContext());
                }
                break;
            // Restores order id, status and both coordinate pairs from the reply, then rebuilds
            // the matching screen step. A reply whose code is false resets the screen to idle.
            case OrderConnect.CURRENT_ORDER:
                sPM(result);
                try {
                    JSONObject object = new JSONObject(result);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        Map<String, String> data = getContent(result);
                        order_id = data.get("id");
                        status = Integer.parseInt(data.get("status"));
                        startLng = UnitUtil.toDouble(ResultUitl.getData(data, "dep_longitude"));
                        startLat = UnitUtil.toDouble(ResultUitl.getData(data, "dep_latitude"));
                        endLng = UnitUtil.toDouble(ResultUitl.getData(data, "des_longitude"));
                        endLat = UnitUtil.toDouble(ResultUitl.getData(data, "des_latitude"));
                        goTo(startLat, startLng);
                        // Any non-zero status marks an order as active and copies its addresses
                        // into RouteTask.
                        if (status != 0) {
                            isCallCar = true;
                            mStartAddress = data.get("departure");
                            mEndAddress = data.get("destination");
                            setStartPosition();
                            setEndPosition();
                        } else {
                            isCallCar = false;
                        }
                        // Restores the waiting clock. A 13-digit timestamp is taken as
                        // milliseconds and divided by 1000. The gap drops whole hours while it is
                        // above 3600 and is then split: 3725 s becomes 125 s, giving minute 2 and
                        // second 5.
                        if (status == 1) {
                            // notice is the cap for the driver counter; the counter starts at that
                            // cap after a reload.
                            carNumber = UnitUtil.toInt(getData(data, "notice"));
                            currentNumber = carNumber;
                            long order_time = Long.parseLong(data.get("order_time"));
                            long currentTime = Long.parseLong(data.get("time"));
                            if (("" + order_time).length() == 13) {
                                order_time = order_time / 1000;
                            }
                            if (("" + currentTime).length() == 13) {
                                currentTime = currentTime / 1000;
                            }

                            long goTime = currentTime - order_time;
                            while (goTime > 3600) {
                                goTime -= 3600;
                            }
                            sPM("goTime=" + goTime);
                            minute = (int) (goTime / 60);
                            second = (int) (goTime - minute * 60);
                            sPM("minute=" + minute);
                            sPM("second=" + second);
                            setToSecondStep();
                        } else if (status == 2) {
                            String driverName = data.get("realname");
                            String describe = data.get("number");
                            String uri = data.get("avatar");
                            tel = data.get("tel");
                            int star = (int) Math.round(UnitUtil.toDouble(data.get("level_star")));
                            setToThirdStep(driverName, describe, uri, star, false);
                        } else if (status == 3) {
                            String driverName = data.get("realname");
                            String describe = data.get("number");
                            String uri = data.get("avatar");
                            driver_id = data.get("driver_id");
                            tel = data.get("tel");
                            int star = (int) Math.round(UnitUtil.toDouble(data.get("level_star")));
                            setToForthStep(driverName, describe, uri, star);
                            // At status 3 these flags make location updates and camera events
                            // follow the device.
                            isLocation = true;
                            isSearch = false;
                        } else if (status == 5 || status == 9 || status == 4) {
                            isArrived = true;
                            String driverName = data.get("realname");
                            String describe = data.get("number");
                            String uri = data.get("avatar");
                            driver_id = data.get("driver_id");
                            fee = UnitUtil.toDouble(data.get("order_amount"));
                            tel = data.get("tel");
                            int star = (int) Math.round(UnitUtil.toDouble(data.get("level_star")));
                            setToFifthStep(driverName, describe, uri, star);
                            // A missing fee object here raises JSONException and shows the
                            // data-error toast; the payment screen has already been built above.
                            JSONObject feeDetailJson = object.getJSONObject("data").getJSONObject("fee");
                            setPriceDetial(feeDetailJson);
                        }
                    } else {
                        setToZeroStep();
                    }
                    break;
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(getApplicationContext());
                }
                break;
            // On success the waiting screen starts, with notice as the cap for the driver counter,
            // and status becomes 1 so the next tap offers a cancel.
            case OrderConnect.CALL_CAR:
                try {
                    JSONObject object = new JSONObject(result);
                    showMsg(object);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        Map<String, String> data = getContent(result);
                        order_id = data.get("order_id");
                        carNumber = UnitUtil.toInt(getData(data, "notice"));
                        setToSecondStep();
                        status = 1;
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(getApplicationContext());
                }
                break;
            // On success this returns to idle and clears the destination. The server's message is
            // shown whatever the code.
            case OrderConnect.CANCEL_ORDER:
                try {
                    cancelDialog.dismiss();
                    JSONObject object = new JSONObject(result);
                    showMsg(object);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        setToZeroStep();
                        RouteTask.getInstance(this).setEndPoint(null);
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(getApplicationContext());
                }
                break;
            // Shows the estimated total_cost; on failure it shows the server's msg instead.
            case OrderConnect.EVALUTE_PRICE:
                if (isSuccess(result)) {
                    llEvalutePrice.setVisibility(View.VISIBLE);
                    Map<String, Object> data = getContent(result);
                    tvEvalutePrice.setText(getData(data, "total_cost"));
                } else {
                    ToastUtil.show(this, ResultUitl.getTargetStr(result, "msg"));
                }
                break;
            // Each driver entry carries a "line" of points. The old markers are removed first.
            // Each driver then gets a flat, centre-anchored car marker at its first point, rotated
            // by MapTrackUtil's angle for index 0 and moved along the line by MapTrackUtil.
            // Entries with fewer than two points get no marker.
            case OrderConnect.NEAR_DRIVER:
                if (isSuccess(result)) {
                    //在地图上画出附近司机的位置
                    try {
                        JSONObject object = new JSONObject(result);
                        Log.e("newrDriver", "============" + object.toString());
                        JSONArray driverJsonArr = object.getJSONArray("data");
                        if (mDrivermMarkers != null && mDrivermMarkers.size() > 0) {
                            for (Marker marker : mDrivermMarkers) {
                                marker.remove();
                            }
                        }
                        mDrivermMarkers.clear();
                        if (driverJsonArr != null && driverJsonArr.length() > 0) {
                            List<LatLng> latlngList;
                            for (int i = 0; i < driverJsonArr.length(); i++) {
                                latlngList = new ArrayList<LatLng>();
                                JSONObject driverJson = driverJsonArr.getJSONObject(i);
                                JSONArray driverTrackJsonArr = driverJson.getJSONArray("line");

                                driverJson.getString("driver_id");

                                for (int j = 0; j < driverTrackJsonArr.length(); j++) {
                                    JSONObject LatLngJson = driverTrackJsonArr.getJSONObject(j);
                                    latlngList.add(new LatLng(LatLngJson.getDouble("latitude"), LatLngJson.getDouble("longitude")));
                                }

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.setFlat(true);
                                markerOptions.anchor(0.5f, 0.5f);
                                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.c2));

                                if (latlngList.size() > 1) {
                                    Marker markerCar = aMap.addMarker(markerOptions);
                                    markerCar.setPosition(latlngList.get(0));
                                    markerCar.setRotateAngle((float) MapTrackUtil.getAngle(0, latlngList));
                                    mDrivermMarkers.add(markerCar);
                                    MapTrackUtil.moveLooper(markerCar, latlngList);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(this, ResultUitl.getTargetStr(result, "msg"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 在车辆图标上绘制文字，返回新的位图
     */

    protected Bitmap getMyBitmap(String text) {

        Bitmap bitmap;
        bitmap = BitmapDescriptorFactory.fromResource(R.drawable.c2).getBitmap();
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Canvas cv = new Canvas(bitmap);
        // bitmap word
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(22);
        textPaint.setColor(Color.RED);
        cv.drawText(text, 17, 35, textPaint);
        return bitmap;
    }


    /**
     * 设置费用明细
     */
    private void setPriceDetial(JSONObject feeDetailJson) {
        if (feeDetailJson != null) {
            try {
                double amountFee = feeDetailJson.getDouble("total_amount");
                double baseFee = feeDetailJson.getDouble("starting_fee");
                double tiemFee = feeDetailJson.getDouble("timer_fee");
                double distanceFee = feeDetailJson.getDouble("mileage_fee");
                feeDetailJson.getDouble("other_fee");
                setSTT(R.id.tv_total_fee, amountFee + "");
                setSTT(R.id.tv_base_fee, "起步费—" + baseFee + "元");
                setSTT(R.id.tv_time_fee, "时长费—" + tiemFee + "元");
                setSTT(R.id.tv_distance_fee, "里程费—" + distanceFee + "元");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed cancel fetches the current order so the screen matches the server, and any other
     * failure shows the network toast. The progress dialog is dismissed in both cases.
     */
    @Override
    public void fail(int requestCode, int statusCode, Throwable error, String resultString) {
        switch (requestCode) {
            case OrderConnect.CANCEL_ORDER:
                cancelDialog.dismiss();
                OrderConnect.getCurrentOrder(MainActivity.this, MainActivity.this);
                break;
            default:
                UsualTools.showNetErrorToast(getApplicationContext());
                break;
        }
        dialog.dismiss();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * Result code 0 starts a POI search with empty keyword and type in the geocoded city, 10 per
     * page, bounded to 2000 m around currentPoint. Result code 27 shows the network-error toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
                String city = result.getRegeocodeAddress().getCity();
                query = new PoiSearch.Query("", "", city);// 第一个参数表示查询关键字，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
                query.setPageSize(10);// 设置每页最多返回多少条poiitem
                poiSearch = new PoiSearch(this, query);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.setBound(new PoiSearch.SearchBound(currentPoint, 2000, true));// 设置搜索区域为以currentPoint为圆心，其周围2000米范围
                poiSearch.searchPOIAsyn();// 异步搜索
            }
        } else if (rCode == 27) {
            UsualTools.showNetErrorToast(this);
        }
    }

    /**
     * POI详情搜索回调
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

    }


    /**
     * Replies whose query differs from the latest one are dropped. list is replaced before the
     * empty check, so a search with no POIs leaves it empty. At status 0 the first POI name
     * becomes the start label.
     */
    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    list = new ArrayList<MapEntity>();
                    ArrayList<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始

                    if (poiItems != null && poiItems.size() > 0) {
                        int size = poiItems.size();
                        for (int i = 0; i < size; i++) {
                            PoiItem item = poiItems.get(i);
                            String name = item.getTitle();
                            String address = item.getSnippet();
                            double lat = item.getLatLonPoint().getLatitude();
                            double lng = item.getLatLonPoint().getLongitude();
                            MapEntity entity = new MapEntity();
                            entity.setName(name);
                            entity.setAddress(address);
                            entity.setLat(lat);
                            entity.setLng(lng);
                            list.add(entity);
                        }
                        if (status == 0) {
                            setSTT(R.id.start_text, list.get(0).getName());
                        }
                    }
                }
            }
        } else if (rCode == 27) {
            UsualTools.showNetErrorToast(this);
        } else {
            sPM("rCode=" + rCode);
        }
    }

    /**
     * Route results are only logged; the price shown comes from EVALUTE_PRICE instead.
     */
    @Override
    public void onRouteCalculate(float cost, float distance, int duration, float otherFee) {
        sPM("distance=" + distance + "km");
        sPM("duration=" + duration + "min");
    }

    /**
     * Back ends the activity directly, and the key is still passed on to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * carNumber caps the counter, currentNumber is the number shown, and timer, task and handler
     * are the one-second waiting clock.
     */
    private int carNumber;
    private Timer timer;
    private TimeHandler handler;
    private TimeTask task;
    private int currentNumber;
    private String uid;
    private String tel;
    private String driver_id;

    /**
     * Runs once per TimeTask tick. It shows the clock padded to two digits (minute 3, second 7
     * gives "  03:07") and adds a random amount from getRandomNumber(0, 6) to the counter, capped
     * at carNumber. It then advances the clock.
     */
    private class TimeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            String sec = second + "";
            String min = minute + "";
            if (sec.length() == 1) {
                sec = "0" + sec;
            }
            if (min.length() == 1) {
                min = "0" + min;
            }
            int random = UsualTools.getRandomNumber(0, 6);
            currentNumber = currentNumber + random;
            if (currentNumber >= carNumber) {
                currentNumber = carNumber;
            }
            setSTT(R.id.number_text, currentNumber + "");
            setSTT(R.id.time_text, "  " + min + ":" + sec);
            // Second 59 becomes 60 and is carried at once: minute goes up by one and second
            // becomes 0.
            if (second < 60) {
                second++;
            }
            if (second == 60 && minute < 60) {
                minute++;
                second = 0;
            }
            // The shown time is taken before the increment, so the last time shown is 09:59. That
            // same tick reaches minute 10, stops the timer and cancels the order, and sets
            // cancelStatus so onStart fetches the order again.
            if (minute >= 10) {
                cancelStatus = 1;
                timer.cancel();
                OrderConnect.cancelOrder(MainActivity.this, order_id, MainActivity.this);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Timer runs on a background thread, so the task only posts to TimeHandler, which updates
     * views on the main thread.
     */
    private class TimeTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reads the push payload's code. 97 resets an active order with a toast, 96 resets with the
     * server message as a toast, and 95 resets with it in a dialog. Each reset also clears the
     * destination. Every message, even one that fails to parse, then triggers a current-order
     * fetch.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jpush.message".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                try {
                    JSONObject object = new JSONObject(messge);
                    int code = object.getInt("code");
                    if (97 == code) {
                        if (status != 0) {
                            setToZeroStep();
                            RouteTask.getInstance(MainActivity.this).setEndPoint(null);
                            ToastUtil.show(MainActivity.this, "司机已代付");
                        }
                    } else if (96 == code) {
                        setToZeroStep();
                        RouteTask.getInstance(MainActivity.this).setEndPoint(null);
                        ToastUtil.show(MainActivity.this, ResultUitl.getTargetStr(messge, "msg"));
                    }else if (95 == code) {
                        setToZeroStep();
                        RouteTask.getInstance(MainActivity.this).setEndPoint(null);
                        MyDialog.showNoticeDialog(MainActivity.this,ResultUitl.getTargetStr(messge, "msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sPM(messge);

                OrderConnect.getCurrentOrder(MainActivity.this, MainActivity.this);
            }
        }
    }

    /**
     * Shows both unread dots and sets the app-wide flag, so onResume keeps the dots after the user
     * leaves and returns.
     */
    public class NotifycationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("JPush.notify".equals(intent.getAction())) {
                main_dot.setVisibility(View.VISIBLE);
                message_dot.setVisibility(View.VISIBLE);
                MyApplication.havaNewMassage = true;
                isFirstMove = true;
            }
        }
    }
}
