/*
 * Drives the home screen: a map that follows the device location and shows nearby workers as
 * markers, a left sliding menu with account entries and unread-count badges, and a list of work
 * categories. Most entries open bundled HTML pages in H5Activity. onResume starts the network
 * requests. Each response callback stores its result in a field and sends a numbered message to
 * mHandler, whose switch updates the views. Location runs as a chain: the map calls activate, the
 * first successful fix after each resume sends 3000, which fetches workers, and that reply sends
 * 2000 to draw the markers. Tapping a marker fills the detail panel and rechecks invite status
 * through the LJSP instance.
 */
package com.briroza.linjiang;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.MainApp;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.briroza.linjiang.activity.H5Activity;
import com.briroza.linjiang.activity.H5WithTitleActivity;
import com.briroza.linjiang.activity.LoginActivity;
import com.briroza.linjiang.activity.UploadLocationService;
import com.briroza.linjiang.adapter.WorkItemAdapter;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.AppVersionBody;
import com.briroza.linjiang.modle.Code;
import com.briroza.linjiang.modle.Global;
import com.briroza.linjiang.modle.LatLon;
import com.briroza.linjiang.modle.MemberId;
import com.briroza.linjiang.modle.MemberInfo;
import com.briroza.linjiang.modle.MessageNum;
import com.briroza.linjiang.modle.MessageNumBean;
import com.briroza.linjiang.modle.Model;
import com.briroza.linjiang.modle.WorkBranch;
import com.briroza.linjiang.modle.WorkBranchBean;
import com.briroza.linjiang.modle.WorkClasses;
import com.briroza.linjiang.modle.WorkItem;
import com.briroza.linjiang.modle.Worker;
import com.briroza.linjiang.modle.Workers;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.CommonAdapter;
import com.briroza.linjiang.utils.GlideUtils;
import com.briroza.linjiang.utils.GlobalUtil;
import com.briroza.linjiang.utils.GsonTools;
import com.briroza.linjiang.utils.LJDialog;
import com.briroza.linjiang.utils.ProcessingDialog;
import com.briroza.linjiang.utils.RoundHeader;
import com.briroza.linjiang.utils.ViewHolder;
import com.briroza.linjiang.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills four listener roles itself: marker clicks, view clicks for the menu and buttons,
 * LocationSource so the map asks it to start and stop location, and AMapLocationListener so the
 * location client delivers fixes back here.
 */
public class MainActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        View.OnClickListener, LocationSource, AMapLocationListener {

    private Context context;

    /**
     * Fetched once in onCreate. Login status, member id, invite status and the address parts of
     * each fix are read and written through it.
     */
    private LJSP sp;

    private TextView workName, workAge, workScore, workSkill, find_work, workInvite, release_needs;
    private ImageView workGender;

    /**
     * Filled by showMemberInfo's reply and read only by handler case 1000. It stays null until the
     * first reply arrives.
     */
    private MemberInfo memberInfo;

    private SlidingMenu menu;
    private TextView name, service, need, news, setting, feedback, aboutus, loginout, version;
    private TextView workNum, requireNum, messageNum;
    /**
     * Assigned just before message 5000 is sent. Case 5000 reads it with no null check, so that
     * ordering in getMessageNum must be kept.
     */
    private MessageNum messageNumInfo;
    private RoundHeader header;
    private FrameLayout mDataview;
    private String memberAuditStatus = "1";// 1代表未提交资料 2代表审核中 3代表审核通过 4代表审核未通过

    // 获取周边免费技工
    private List<Worker> ws;
    // 当前选中的技工
    private Worker selectedWorker;
    // 视图
    private MapView mapView;
    private AMap aMap;
    /**
     * Handed in by the map through activate and cleared by deactivate. onLocationChanged drops
     * every fix while it is null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created once in activate, restarted in onResume when present, and stopped, destroyed and set
     * to null in deactivate.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * Starting coordinates. getFree, their only reader here, runs only from message 3000, which
     * follows a successful fix that has already overwritten both.
     */
    private double locationLatitude = 36.999999999, locationLongitude = 119.999999999;
    /**
     * Address parts of the latest successful fix, each also passed to the matching LJSP setter.
     */
    private String locationStreet, locationProvince, locationCity, locationDistrict, locationStreetNum, locationCountry;

    /**
     * Markers added by setUpLocation, kept so that the next redraw can remove them from the map
     * first.
     */
    private List<Marker> mList = new ArrayList<Marker>();

    /**
     * Set back to true in each onResume. The first successful fix afterwards clears it and sends
     * 3000, so the worker fetch and upload service run once per resume rather than on every fix.
     */
    private boolean isFirst = true;

    /**
     * Created on the activity's thread, so every case runs there even when the message is sent
     * from a network callback. Cases: 1000 member info, 2000 markers, 3000 first fix, 5000 menu
     * badges, 6000 work categories.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (memberInfo != null) {
                        // A null or empty name falls back to the mobile number in the menu header.
                        if (memberInfo.getName() != null && !memberInfo.getName().equals("")) {
                            name.setText(memberInfo.getName());
                        } else {
                            name.setText(memberInfo.getMobile());
                        }
                        // An empty avatar URL falls back to the bundled header drawable, so a
                        // previous user's avatar is replaced either way.
                        if (!TextUtils.isEmpty(memberInfo.getAvatar())) {
                            GlideUtils.loadHeader(MainActivity.this, memberInfo.getAvatar(), header);
                        } else {
                            GlideUtils.loadHeader(MainActivity.this, R.drawable.home_header, header);
                        }

                        // Read later by the invite dialog and the t2 menu entry. Until a reply
                        // arrives it keeps its default of "1".
                        memberAuditStatus = memberInfo.getMemberAuditStatus();
                    }
                    break;
                case 2000:// 标记点
                    setUpLocation();
                    break;
                // Sent only from onLocationChanged after a successful fix, so getFree sends real
                // coordinates.
                case 3000:
                    getFree();

                    // 上传当前位置
                    startService(new Intent(MainActivity.this, UploadLocationService.class));
                    break;
                case 5000:
                    // Each badge is hidden at zero, shows the number when it has up to three
                    // digits, and shows "..." beyond that. For example, 999 prints as 999 and 1000
                    // prints as "...".
                    if (messageNumInfo.getWorkNum() == 0) {
                        workNum.setVisibility(View.GONE);
                    } else {
                        workNum.setVisibility(View.VISIBLE);
                        if (String.valueOf(messageNumInfo.getWorkNum()).trim().length() > 3) {
                            workNum.setText("...");
                        } else {
                            workNum.setText(String.valueOf(messageNumInfo.getWorkNum()));
                        }
                    }
                    if (messageNumInfo.getRequireNum() == 0) {
                        requireNum.setVisibility(View.GONE);
                    } else {
                        requireNum.setVisibility(View.VISIBLE);
                        if (String.valueOf(messageNumInfo.getRequireNum()).trim().length() > 3) {
                            requireNum.setText("...");
                        } else {
                            requireNum.setText(String.valueOf(messageNumInfo.getRequireNum()));
                        }
                    }
                    if (messageNumInfo.getMessageNum() == 0) {
                        messageNum.setVisibility(View.GONE);
                    } else {
                        messageNum.setVisibility(View.VISIBLE);
                        if (String.valueOf(messageNumInfo.getMessageNum()).trim().length() > 3) {
                            messageNum.setText("...");
                        } else {
                            messageNum.setText(String.valueOf(messageNumInfo.getMessageNum()));
                        }
                    }
                    break;
                case 6000:
                    // Makes the category list visible as soon as a reply is handled, before
                    // checking whether it holds any branches.
                    if (mListLayout.getVisibility() == View.GONE) {
                        mListLayout.setVisibility(View.VISIBLE);
                    }
                    if (workBean.getObjValue() != null && workBean.getObjValue().size() > 0) {
                        List<WorkBranch> workList = new ArrayList<WorkBranch>();
                        // Keeps at most the first four branches. With six branches, indexes 0 to 3
                        // are copied and 4 and 5 are dropped.
                        if (workBean.getObjValue().size() >= 4) {
                            for (int i = 0; i < workBean.getObjValue().size(); i++) {
                                if (i < 4) {
                                    workList.add(workBean.getObjValue().get(i));
                                }
                            }
                        } else {
                            for (int i = 0; i < workBean.getObjValue().size(); i++) {
                                workList.add(workBean.getObjValue().get(i));
                            }
                        }
                        // A new adapter is built on every reply, so the list shows the latest data
                        // without notifying an old adapter.
                        worksAdapter = new CommonAdapter<WorkBranch>(context, workList,
                                R.layout.item_work_branch) {
                            @Override
                            public void convert(ViewHolder helper, final WorkBranch item, int position) {
                                helper.setText(R.id.work_name_tv, item.getName());
                                helper.getView(R.id.work_name_layout).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Tapping the branch header sets the branch id and
                                                // clears both child fields, so values from an
                                                // earlier class tap do not carry over in Global.
                                                Global.workItemId = item.getId();
                                                Global.child_workItemId = "";
                                                Global.child_workItem = "";
                                                Intent go = new Intent(MainActivity.this, H5Activity.class);
                                                go.putExtra("fileUrl",
                                                        "file:///android_asset/pages/New_Type_Of_Work.html");
                                                startActivity(go);
                                            }
                                        });
                                // An empty logo still gets a displayImage call with an empty URI,
                                // so each row's image view receives a load call for its own
                                // branch.
                                if (!GlobalUtil.isEmpty(item.getLogo())) {
                                    MainApp.imageLoader
                                            .displayImage(item.getLogo(), (ImageView) helper.getView(R.id.work_iv),
                                                    MainApp.options);
                                } else {
                                    MainApp.imageLoader.displayImage("", (ImageView) helper.getView(R.id.work_iv),
                                            MainApp.options);
                                }

                                List<WorkClasses> typeInfoList;
                                // Shows at most three classes per branch. The trimmed list keeps
                                // indexes 0, 1 and 2 in order, so a tapped position still matches
                                // the same index in getBmWorkClasses.
                                if (item.getBmWorkClasses().size() > 3) {
                                    typeInfoList = new ArrayList<WorkClasses>();
                                    typeInfoList.add(item.getBmWorkClasses().get(0));
                                    typeInfoList.add(item.getBmWorkClasses().get(1));
                                    typeInfoList.add(item.getBmWorkClasses().get(2));
                                } else {
                                    typeInfoList = item.getBmWorkClasses();
                                }
                                WorkItemAdapter adapter = new WorkItemAdapter(context, typeInfoList,
                                        width);
                                ((HorizontalListView) helper.getView(R.id.type_listview)).setAdapter(adapter);
                                ((HorizontalListView) helper.getView(R.id.type_listview)).setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                    long id) {
                                                Global.workItemId = item.getId();
                                                // position indexes the shown classes, which are the
                                                // first entries of getBmWorkClasses. Tapping the
                                                // second class stores that class's id and the string
                                                // "1" as child_workItem.
                                                Global.child_workItemId = item.getBmWorkClasses().get(position)
                                                        .getId();
                                                Global.child_workItem = String.valueOf(position);
                                                Intent go = new Intent(MainActivity.this, H5Activity.class);
                                                go.putExtra("fileUrl",
                                                        "file:///android_asset/pages/New_Type_Of_Work.html");
                                                startActivity(go);
                                            }
                                        });
                            }
                        };
                        mListview.setAdapter(worksAdapter);
                    }
                    break;
            }
        }
    };
    /**
     * One field shared by the map loading dialog, getNeedsState and logOut. The getNeedsState and
     * postUrlHeader callbacks dismiss whatever it refers to at that moment.
     */
    private ProcessingDialog pd;
    /**
     * Base address stored by postUrlHeader. The about-us entry appends "aboutus.html" and does
     * nothing while this is still empty.
     */
    private String urlHeader;

    /**
     * Time of the last back press that showed the exit hint. Because it starts at 0, the first
     * press always shows the hint.
     */
    private long exitTime = 0;

    /**
     * cancelNeedDemo is the worker detail panel that onMarkerClick shows and a map tap hides.
     * mWorkNeeds and mListLayout are hidden while it shows.
     */
    private LinearLayout needsDemo, cancelNeedDemo, mWorkNeeds;
    private LinearLayout mListLayout;
    private ListView mListview;
    private CommonAdapter<WorkBranch> worksAdapter;
    /**
     * Set by getHomeWork's reply before message 6000, which reads it to build the category list.
     */
    private WorkBranchBean workBean;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        sp = LJSP.getInstance(MainActivity.this);

        workName = (TextView) findViewById(R.id.work_name);
        workGender = (ImageView) findViewById(R.id.home_gender);
        workAge = (TextView) findViewById(R.id.work_age);
        workScore = (TextView) findViewById(R.id.work_score);
        workSkill = (TextView) findViewById(R.id.work_skill);

        workInvite = (TextView) findViewById(R.id.invite);
        find_work = (TextView) findViewById(R.id.find_work);
        release_needs = (TextView) findViewById(R.id.release_needs);
        mWorkNeeds = (LinearLayout) findViewById(R.id.work_needs);
        /*
         * 高德地图
		 */
        mapView = (MapView) findViewById(R.id.map);
        // The MapView lifecycle calls in onResume, onPause, onSaveInstanceState and onDestroy
        // follow this one and have to stay paired with the activity's own.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        // aMap is null on every new instance, so this block runs once per onCreate. The loading
        // dialog shown here is dismissed in activate once the location client starts.
        if (aMap == null) {
            pd = new ProcessingDialog(this, "正在加载", true, null);
            pd.show();
            aMap = mapView.getMap();
            // Markers carry their Worker through setObject in setUpLocation, and onMarkerClick
            // reads it back.
            aMap.setOnMarkerClickListener(this);
            // 点击地图清除点击技工的视图
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // Hiding the detail panel and restoring the category list and needs bar
                    // reverses what onMarkerClick hides.
                    cancelNeedDemo.setVisibility(View.GONE);
                    if (cancelNeedDemo.getVisibility() == View.GONE) {
                        mListLayout.setVisibility(View.VISIBLE);
                    }
                    if (mWorkNeeds.getVisibility() == View.GONE) {
                        mWorkNeeds.setVisibility(View.VISIBLE);
                    }
                }
            });
            MyLocationStyle myLocationStyle = new MyLocationStyle();// 设置定位蓝点的Style
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.home_location2));// 设置定位图标
            myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置定位蓝点精度圆圈的填充颜色的方法。
            aMap.setMyLocationStyle(myLocationStyle);
            // Registering this activity as the location source and then enabling the location
            // layer leads the map to call activate, which creates and starts the location client.
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));// 设置缩放级别，放大或缩小
        }

        // 左上角菜单栏
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.backdrop);
        menu.setBehindOffsetRes(R.dimen.silde_menu_offset);
        menu.setFadeDegree(0.35f);
        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Scales the menu behind the content from 75% when closed to full size when open,
                // pivoting on the canvas centre. percentOpen 0 gives 0.75, 0.5 gives 0.875 and 1
                // gives 1.0.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.leftmenu);

        // These views are looked up on the menu, after setMenu, because they live in
        // R.layout.leftmenu rather than activity_main.
        name = (TextView) menu.findViewById(R.id.t0);
        service = (TextView) menu.findViewById(R.id.t1);
        need = (TextView) menu.findViewById(R.id.t2);
        news = (TextView) menu.findViewById(R.id.t3);
        setting = (TextView) menu.findViewById(R.id.t4);
        feedback = (TextView) menu.findViewById(R.id.t5);
        aboutus = (TextView) menu.findViewById(R.id.t6);
        loginout = (TextView) menu.findViewById(R.id.t7);

        workNum = (TextView) menu.findViewById(R.id.work_number);
        requireNum = (TextView) menu.findViewById(R.id.require_number);
        messageNum = (TextView) menu.findViewById(R.id.message_number);

        header = (RoundHeader) menu.findViewById(R.id.header);

        version = (TextView) menu.findViewById(R.id.version);
        // Shows the installed version name, the same value that checkVersion sends to the server.
        version.setText("版本号:V" + GlobalUtil.getVersionNameInfo(context));

        name.setOnClickListener(this);
        service.setOnClickListener(this);
        need.setOnClickListener(this);
        news.setOnClickListener(this);
        setting.setOnClickListener(this);
        feedback.setOnClickListener(this);
        aboutus.setOnClickListener(this);
        loginout.setOnClickListener(this);
        find_work.setOnClickListener(this);
        release_needs.setOnClickListener(this);

        // The header image and the name row lead to one shared branch in onClick.
        header.setOnClickListener(this);
        ImageButton titleIcon = (ImageButton) findViewById(R.id.title_icon);
        titleIcon.setOnClickListener(this);

        needsDemo = (LinearLayout) findViewById(R.id.needs);
        needsDemo.setOnClickListener(this);

        // Bound to the same R.id.needs view as needsDemo, so both fields refer to one layout. Its
        // clicks reach onClick's default branch.
        cancelNeedDemo = (LinearLayout) findViewById(R.id.needs);
        cancelNeedDemo.setOnClickListener(this);
        mListLayout = (LinearLayout) findViewById(R.id.list_layout);
        mListview = (ListView) findViewById(R.id.listview);
    }

    /**
     * 查询用户信息
     */
    private void showMemberInfo() {
        // Asks for the logged-in member's profile. On a "true" result, objValue is parsed into
        // MemberInfo and message 1000 updates the menu header. A parse or request error leaves the
        // last shown info in place.
        String url = Constant.Url + Constant.MEMBERINFO;

        // Every request here follows one pattern: build the body object, sign it with
        // DigestMD5.signHash, wrap both in HttpRequestBody, serialize with Gson and post.
        // Callbacks act only when result is the string "true".
        Model model = new Model();
        final HttpRequestBody<Model> bean = new HttpRequestBody<Model>();
        bean.setRequestBody(model);
        bean.setSign(DigestMD5.signHash(model));
        String json = new Gson().toJson(bean);

        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if ("true".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString returns objValue as JSON text, so Gson can map it onto
                        // MemberInfo in a second step.
                        String data = obj.getString("objValue");
                        memberInfo = new Gson().fromJson(data, MemberInfo.class);
                        mHandler.sendEmptyMessage(1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
            }
        });
    }

    /**
     * 找到周围所有的技工
     */
    private void getFree() {
        // Sends the current coordinates as strings. A returned list replaces ws, and message 2000
        // redraws the markers. A response without objValue leaves the old list in place.
        String url = Constant.Url + Constant.GETACTIVEWORKERSLOCATION;
        LatLon ll = new LatLon();
        // Coordinates go out as decimal strings built by concatenation; for example, a latitude of
        // 31.2 is sent as "31.2".
        ll.setLatitude(locationLatitude + "");
        ll.setLongitude(locationLongitude + "");
        final HttpRequestBody<LatLon> bean = new HttpRequestBody<LatLon>();
        bean.setRequestBody(ll);
        bean.setSign(DigestMD5.signHash(ll));
        String json = new Gson().toJson(bean);

        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if ("true".equals(result)) {
                    Workers workers = new Gson().fromJson(response, Workers.class);
                    if (workers.getObjValue() != null) {
                        ws = workers.getObjValue();
                        mHandler.sendEmptyMessage(2000);
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
            }
        });
    }

    /**
     * Fetches work, requirement and message counts for the menu badges. It is called from onResume
     * only when logged in.
     */
    private void getMessageNum() {
        String url = Constant.Url + Constant.MESSAGE_NUM;

        Model model = new Model();
        final HttpRequestBody<Model> bean = new HttpRequestBody<Model>();
        bean.setRequestBody(model);
        bean.setSign(DigestMD5.signHash(model));
        String json = new Gson().toJson(bean);

        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if ("true".equals(result)) {

                    // A reply without objValue sends no message, so the badges keep their previous
                    // state.
                    MessageNumBean bean = new Gson().fromJson(response, MessageNumBean.class);
                    if (bean.getObjValue() != null) {
                        messageNumInfo = bean.getObjValue();
                        mHandler.sendEmptyMessage(5000);
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
            }
        });
    }

    /**
     * Rebuilds the worker markers from ws. It first removes the markers in mList, then for each
     * worker inflates R.layout.location with the work type text, renders it to a bitmap and places
     * it at the worker's coordinates. onMarkerClick calls it again after moving the tapped worker
     * to index 0.
     */
    public void setUpLocation() {
        for (Marker m : mList) {
            m.remove();
        }
        if (ws != null) {
            for (int i = 0; i < ws.size(); i++) {
                View view = View.inflate(MainActivity.this,
                        R.layout.location, null);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(ws.get(i).getWorkTypeDesc());
                Bitmap bitmap = convertViewToBitmap(view);
                // Latitude and longitude are parsed from strings. A worker with a missing or
                // non-numeric value gets no marker; the remaining workers are still drawn.
                try {
                    Marker m = drawMarkerOnMap(
                            new LatLng(Double.parseDouble(ws.get(i)
                                    .getLatitude()), Double.parseDouble(ws.get(i).getLongitude())),
                            bitmap, "i");
                    // The Worker attached here is what onMarkerClick casts back from getObject.
                    m.setObject(ws.get(i));
                    mList.add(m);
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Measures the detached view with UNSPECIFIED specs so it takes its natural wrap-content size,
     * lays it out at that size from (0,0), and returns its drawing cache as the marker image.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * 根据点和图片在地图上添加marker
     */
    public Marker drawMarkerOnMap(LatLng point, Bitmap markerIcon, String id) {
        Marker marker = null;
        if (aMap != null && point != null) {
            // addMarker
            MarkerOptions markerOpt = new MarkerOptions();
            // Anchor (0.5, 1.0) puts the bottom centre of the icon on the point, so the label sits
            // above the worker's position.
            markerOpt.anchor(0.5f, 1.0f);
            markerOpt.position(point);
            markerOpt.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
            markerOpt.draggable(true);
            marker = aMap.addMarker(markerOpt);
            marker.showInfoWindow();
        }
        return marker;
    }

    /**
     * Runs on every return to the screen. It resets isFirst so the next fix refreshes nearby
     * workers, restarts location if the client exists, and fires the member, invite-state, badge,
     * version, category and URL-header requests. The version check is wrapped so that an exception
     * while building it does not stop getHomeWork and postUrlHeader.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isFirst = true;
        mapView.onResume();
        if (mlocationClient != null)
            mlocationClient.startLocation();
        showMemberInfo();
        getNeedsState();
        // Logged-out users get no count request, and all three badges are hidden instead.
        if (sp.getLoginStatus()) {
            getMessageNum();
        } else {
            workNum.setVisibility(View.GONE);
            requireNum.setVisibility(View.GONE);
            messageNum.setVisibility(View.GONE);
        }
        try {
            checkVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getHomeWork();
        postUrlHeader();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // deactivate stops and destroys the location client and sets the field to null, after the
        // map view itself is destroyed.
        deactivate();
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * Fills the detail panel from the Worker attached to the marker. It stores that worker's
     * member id in LJSP and calls getNeedsState to refresh invite status, then wires the invite
     * button and hides the category list and needs bar. Finally it moves the worker to the front
     * of ws and redraws the markers.
     */
    @Override
    public boolean onMarkerClick(Marker mark) {
        Worker worker = (Worker) mark.getObject();
        selectedWorker = worker;

        // An empty name gives just the label, a name with a mobile number adds the number in
        // brackets, and otherwise the name is shown alone.
        if (TextUtils.isEmpty(worker.getMemberName())) {
            workName.setText("技工：");
        } else if (!TextUtils.isEmpty(worker.getMemberMobile())) {
            workName.setText("技工：" + worker.getMemberName() + "(" + worker.getMemberMobile() + ")");
        } else {
            workName.setText("技工：" + worker.getMemberName());
        }
        if (!TextUtils.isEmpty(worker.getMemberSex())) {
            workGender.setVisibility(View.VISIBLE);
            // Only "男" and "女" pick an icon. Any other non-empty value shows the icon view with
            // whatever image it already had.
            if (worker.getMemberSex().equals("男")) {
                workGender.setImageResource(R.drawable.home_boy);
            } else if (worker.getMemberSex().equals("女")) {
                workGender.setImageResource(R.drawable.home_girl);
            }
        } else {
            workGender.setVisibility(View.GONE);
        }

        String memberAge = worker.getMemberAge();
        // A missing age is shown as 0.
        if (TextUtils.isEmpty(memberAge)) {
            memberAge = "0";
        }
        workAge.setText("年龄：" + memberAge);
        workScore.setText("评分：" + GlobalUtil.convert2dot(worker.getWorkerAppriseScore()));
        if (TextUtils.isEmpty(worker.getWorkTypeDesc())) {
            workSkill.setText("技能：");
        } else {
            workSkill.setText("技能：" + worker.getWorkTypeDesc());
        }
        // The tapped worker's id is stored, and getNeedsState asks at once whether this worker
        // can be invited.
        sp.setMemberId(worker.getMemberId());
        getNeedsState();
        // The listener is replaced on each marker tap. It reads the invite status only when
        // tapped, so it sees the getNeedsState reply if that reply has arrived by then.
        workInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    // Without an invitable order, the dialog's button steers by audit status: 1
                    // and 4 open the verification prompt, 2 only shows a toast, and 3 opens the
                    // requirement release page. Any other value just closes the dialog.
                    if (sp.getCanInviteStatus()) {
                        Intent i = new Intent(MainActivity.this, H5Activity.class);
                        i.putExtra("fileUrl", "file:///android_asset/pages/InviteJob.html");
                        startActivity(i);
                    } else {
                        LJDialog.Builder builder = new LJDialog.Builder(MainActivity.this);
                        builder.setMessage("尚未发布新的工单／工单未通过审核");
                        builder.setTitle("提示");
                        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (memberAuditStatus.equals("1")) {
                                    goToVerify("资料未提交审核, 马上去验证");
                                } else if (memberAuditStatus.equals("2")) {
                                    Toast.makeText(MainActivity.this, "资料正在审核中",
                                            1000).show();
                                } else if (memberAuditStatus.equals("3")) {
                                    Intent go = new Intent(MainActivity.this, H5Activity.class);
                                    go.putExtra("fileUrl",
                                            "file:///android_asset/pages/Release_Requirements.html");
                                    startActivity(go);
                                } else if (memberAuditStatus.equals("4")) {
                                    goToVerify("资料审核未通过, 马上去验证");
                                }
                            }
                        });
                        builder.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }
            }
        });
        // Showing the panel hides the category list and the needs bar, and a map tap reverses
        // this.
        cancelNeedDemo.setVisibility(View.VISIBLE);
        if (cancelNeedDemo.getVisibility() == View.VISIBLE) {
            mListLayout.setVisibility(View.GONE);
            mWorkNeeds.setVisibility(View.GONE);
        }
        try {
            // 把选中的技工移到列表首位后重绘标记
            for (Iterator<Worker> iter = ws.iterator(); iter.hasNext(); ) {
                Worker tempWorker = iter.next();
                // Every entry with the same member id is removed, so the worker appears once, at
                // index 0; for example, [A, B, C] with B tapped becomes [B, A, C]. Removing
                // through the iterator avoids the ConcurrentModificationException that a list
                // remove would raise mid-loop.
                if (tempWorker.getMemberId().equals(selectedWorker.getMemberId())) {
                    iter.remove();
                }
            }

            ws.add(0, selectedWorker);
            setUpLocation();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Routes menu and button taps by view id. Most account entries send a logged-out user to
     * LoginActivity and otherwise open a bundled HTML page in H5Activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_icon:
                menu.showMenu();
                break;
            case R.id.release_needs:
                Intent r = new Intent(this, H5Activity.class);
                r.putExtra("fileUrl", "file:///android_asset/pages/Whole_Jia_Zhuang.html");
                startActivity(r);
                break;
            case R.id.find_work:
                Intent f = new Intent(this, H5Activity.class);
                f.putExtra("fileUrl", "file:///android_asset/pages/Search_Job.html");
                startActivity(f);
                break;
            case R.id.header:
            case R.id.t0: {
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent t0 = new Intent(this, H5Activity.class);
                    t0.putExtra("fileUrl", "file:///android_asset/pages/profile2.html");
                    startActivity(t0);
                }
                break;
            }

            case R.id.t1: {
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent t1 = new Intent(this, H5Activity.class);
                    t1.putExtra("fileUrl", "file:///android_asset/pages/ServiceStatus.html");
                    startActivity(t1);
                }
                break;
            }

            case R.id.t2: {

                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    if ("3".equals(memberAuditStatus)) {
                        Intent t2 = new Intent(this, H5Activity.class);
                        t2.putExtra("fileUrl", "file:///android_asset/pages/UserRequirementsList.html");
                        startActivity(t2);
                    } else {
                        Intent t2 = new Intent(this, H5Activity.class);
                        t2.putExtra("fileUrl", "file:///android_asset/pages/UserRequirementsList.html");
                        startActivity(t2);
                    }
                }
                break;
            }

            case R.id.t3: {

                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent t3 = new Intent(this, H5Activity.class);
                    t3.putExtra("fileUrl", "file:///android_asset/pages/MyNews.html");
                    startActivity(t3);
                }
                break;
            }

            case R.id.t4: {

                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent t4 = new Intent(this, H5Activity.class);
                    t4.putExtra("fileUrl", "file:///android_asset/pages/setting.html");
                    startActivity(t4);
                }
                break;
            }

            case R.id.t5: {
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent t5 = new Intent(this, H5Activity.class);
                    t5.putExtra("fileUrl", "file:///android_asset/pages/feedback.html");
                    startActivity(t5);
                }
                break;
            }

            case R.id.t6:
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // Does nothing until postUrlHeader has stored the base address.
                    if (!GlobalUtil.isEmpty(urlHeader)) {
                        Intent t6 = new Intent(this, H5WithTitleActivity.class);
                        t6.putExtra("fileUrl", urlHeader + "aboutus.html");
                        startActivity(t6);
                    }
                }

                break;

            case R.id.t7:
                if (!sp.getLoginStatus()) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {

                    // With no network, logout happens locally only: the token, login flag and
                    // audit status are cleared without a server call. With a network, logOut asks
                    // for confirmation and calls the server.
                    if (sp.getLoginStatus() && !isNetworkAvailable(this)) {
                        sp.setToken("");
                        sp.setLoginStatus(false);
                        sp.setMemberAuditStatus("");

                        Log.d("LJ", "loginStatus:" + sp.getLoginStatus());
                        startActivity(new Intent(this, LoginActivity.class));
                        name.setText("未登录");

                    } else logOut();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles each fix from the location client. Error code 0 means success: the fix goes to the
     * map's listener to move the location dot, and the coordinates and address parts are stored.
     * The first success after a resume sends 3000, and failures are only logged. Fixes arriving
     * while mListener is null, after deactivate, are ignored.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Log.d("LJ", "onLocationChanged");
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                locationLatitude = amapLocation.getLatitude();// 纬度
                locationLongitude = amapLocation.getLongitude();// 经度

                locationCountry = amapLocation.getCountry();
                locationProvince = amapLocation.getProvince();
                locationCity = amapLocation.getCity();
                locationDistrict = amapLocation.getDistrict();
                locationStreet = amapLocation.getStreet();
                locationStreetNum = amapLocation.getStreetNum();
                sp.setCountry(locationCountry);
                sp.setProvince(locationProvince);
                sp.setCity(locationCity);
                sp.setDistrict(locationDistrict);
                sp.setStreet(locationStreet);
                sp.setStreetNum(locationStreetNum);
                // 定位成功
                if (isFirst) {
                    isFirst = false;
                    mHandler.sendEmptyMessage(3000);
                }
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.e("LJ", errText);
            }
        }
    }

    /**
     * Called by the map when the location layer is enabled. The client is created only on the
     * first call, while later calls only replace the listener. It is set to high-accuracy mode and
     * started, and then the map loading dialog from onCreate is dismissed.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationOption.setInterval(20000);
            mlocationClient.startLocation();
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Asks the server about orders for the member id stored in LJSP and records whether inviting
     * is possible: a non-empty orders array means yes and an empty one means no. A missing
     * objValue or orders field throws JSONException and leaves the previous status. A loading
     * dialog covers the request and is dismissed on both success and error.
     */
    private void getNeedsState() {
        String url = Constant.Url + Constant.INVITE_NEEDS;

        MemberId mi = new MemberId();
        // From onResume this is whatever id LJSP already holds, and from onMarkerClick it is the
        // tapped worker's id.
        mi.setMemberId(sp.getMemberId());
        final HttpRequestBody<MemberId> bean = new HttpRequestBody<MemberId>();
        bean.setRequestBody(mi);
        bean.setSign(DigestMD5.signHash(mi));
        String json = new Gson().toJson(bean);
        pd = new ProcessingDialog(this, "加载中", true, null);
        pd.show();
        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if (pd != null) pd.dismiss();
                if ("true".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray orders = obj.getJSONObject("objValue").getJSONArray("orders");
                        if (orders == null || orders.length() == 0)
                            sp.setCanInviteStatus(false);
                        else
                            sp.setCanInviteStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (pd != null) pd.dismiss();
            }
        });
    }

    /**
     * Requests the home categories with an empty workItemId. The parsed bean is stored before
     * message 6000 so the handler can build the list, and a parse failure sends no message.
     */
    private void getHomeWork() {
        String url = Constant.Url + Constant.HOME_WORDS;

        WorkItem item = new WorkItem();
        item.setWorkItemId("");
        final HttpRequestBody<WorkItem> bean = new HttpRequestBody<WorkItem>();
        bean.setRequestBody(item);
        bean.setSign(DigestMD5.signHash(item));
        String json = new Gson().toJson(bean);
        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if ("true".equals(result)) {
                    try {
                        workBean = GsonTools.changeGsonToBean(response, WorkBranchBean.class);
                        mHandler.sendEmptyMessage(6000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
            }
        });
    }

    /**
     * Shows the given text with a button that opens the verification page and a cancel button. It
     * is used by the invite dialog for audit status 1 and 4.
     */
    private void goToVerify(String msg) {
        LJDialog.Builder builder = new LJDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("去验证", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent go = new Intent(MainActivity.this,
                        H5Activity.class);
                go.putExtra("fileUrl",
                        "file:///android_asset/pages/user_validate2.html");
                startActivity(go);
            }
        });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 确认后退出当前账号
     */
    private void logOut() {
        LJDialog.Builder builder = new LJDialog.Builder(this);
        builder.setMessage("是否退出当前账号");
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On confirm, it shows a progress dialog, resets the header image at once and
                // posts the logout. The login screen opens only when the server returns "true",
                // through mHandler.post so that it runs on the activity's thread.
                pd = new ProcessingDialog(MainActivity.this, "正在退出", true, null);
                pd.show();
                GlideUtils.loadHeader(MainActivity.this, R.drawable.home_header, header);
                String url = Constant.Url + Constant.LOGOUT;
                Model model = new Model();
                final HttpRequestBody<Model> bean = new HttpRequestBody<Model>();
                bean.setRequestBody(model);
                bean.setSign(DigestMD5.signHash(model));
                String json = new Gson().toJson(bean);
                LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
                    @Override
                    public void onSuccess(String result, String response) {
                        pd.dismiss();
                        if ("true".equals(result)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                                    name.setText("未登录");
                                }
                            });
                        } else {
                            Toast.makeText(MainActivity.this, "退出失败，请重试", 1000).show();
                        }
                    }

                    @Override
                    public void onError(String errorMessage, Exception e) {
                        pd.dismiss();
                        Toast.makeText(MainActivity.this, "退出失败，请重试", 1000).show();
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the installed version name with type "a". When objValue.update is the string "true",
     * it shows an update dialog whose only button opens downloadUrl in H5WithTitleActivity.
     */
    private void checkVersion() {
        String url = Constant.Url + Constant.UPDATE_VERSION;
        AppVersionBody appVersionBody = new AppVersionBody();
        appVersionBody.setType("a");
        appVersionBody.setVersion(GlobalUtil.getVersionNameInfo(this));
        final HttpRequestBody<AppVersionBody> bean = new HttpRequestBody<AppVersionBody>();
        bean.setRequestBody(appVersionBody);
        bean.setSign(DigestMD5.signHash(appVersionBody));
        String json = new Gson().toJson(bean);
        LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if ("true".equals(result)) {
                    try {
                        String rst = new JSONObject(response).getJSONObject("objValue").getString("update");
                        // Both fields must be present: a reply without downloadUrl throws
                        // JSONException and no dialog is shown.
                        final String url = new JSONObject(response).getJSONObject("objValue").getString("downloadUrl");
                        if ("true".equals(rst)) {
                            LJDialog.Builder builder = new LJDialog.Builder(MainActivity.this);
                            builder.setMessage("发现新版本，立即更新!");
                            builder.setTitle("版本更新");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent go = new Intent(MainActivity.this, H5WithTitleActivity.class);
                                    go.putExtra("fileUrl", url);
                                    startActivity(go);
                                }
                            });
                            LJDialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
            }
        });
    }

    /**
     * 获取条款header
     */
    private void postUrlHeader() {
        String url = Constant.Url + Constant.DEALURL;
        Code c = new Code();
        c.setCode("ljh5_root");
        final HttpRequestBody<Code> bean = new HttpRequestBody<Code>();
        bean.setRequestBody(c);
        bean.setSign(DigestMD5.signHash(c));
        String json = new Gson().toJson(bean);
        LJHttpClient.post(url, json, new LJHttpClient.CallBack() {
            @Override
            public void onSuccess(String result, String response) {
                if (pd != null) pd.dismiss();
                if ("true".equals(result)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        urlHeader = obj.getString("objValue");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String msg = obj.getString("msg");
                        Toast.makeText(MainActivity.this, msg, 1000).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage, Exception e) {
                if (pd != null) pd.dismiss();
                Toast.makeText(MainActivity.this, "条款请求失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back needs two presses within 2000 ms to finish. After a first press, a second one
            // 1500 ms later finishes, while one 2500 ms later shows the hint again and restarts
            // the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", 1000).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
            }
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }
}
