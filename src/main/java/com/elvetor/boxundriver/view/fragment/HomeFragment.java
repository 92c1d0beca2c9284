/*
 * Runs the home screen for a logged-in user: a header with avatar, name and phone, an
 * online/offline switch, an order-count line, and a paged pull-to-refresh list of check orders
 * requested for the current position. Requests go out through IndexWorkerPresenter, and answers
 * come back through the IndexWorkerView callbacks, which rebuild the shared records list and the
 * empty/loading view. Location fixes from an AMap client and take-order results from EventBus both
 * pass through one Handler before they reload the list. The online state controls loading: the
 * switch stays disabled until a status query answers, and only state 1 turns on refresh, load-more
 * and the list. A latitude of 0 counts as "no fix yet" and blocks list requests.
 */
package com.elvetor.boxundriver.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.core.app.BaseFragment;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.dialog.MapChooseDlg;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.model.entity.Me;
import com.elvetor.boxundriver.model.entity.event.OnStriveResultEvent;
import com.elvetor.boxundriver.model.entity.result.OnlineResult;
import com.elvetor.boxundriver.model.entity.result.QueryOnlineResult;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.IndexWorkerPresenter;
import com.elvetor.boxundriver.presenter.view.IndexWorkerView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderDetail;
import com.elvetor.boxundriver.view.activity.UIWorkerOrderManager;
import com.elvetor.boxundriver.view.adapter.IndexWorkerOrdersAdapter;
import com.elvetor.boxundriver.view.custom.FrescoImageView;
import com.elvetor.boxundriver.view.refreshview.OnRefreshLoadmoreListener;
import com.elvetor.boxundriver.view.refreshview.RefreshLayout;
import com.elvetor.boxundriver.view.refreshview.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, refresh, adapter-item and location listener, so each callback below is
 * registered with this one instance.
 */
public class HomeFragment extends BaseFragment implements IndexWorkerView, View.OnClickListener,
        OnRefreshLoadmoreListener, IndexWorkerOrdersAdapter.OnCheckOrderItemClickListener, AMapLocationListener {

    /**
     * Matched in onActivityResult: a result carrying a selected station overwrites the stored
     * station id, name and logo and then reloads.
     */
    public static final int REQUEST_SELECT_STATION=520;

    public static final int SHOW_DETAIL_REQUEST_CODE = 513;

    /**
     * A RESULT_OK reply with this code that carries an "operate_order" extra sends the same
     * take-car request as the confirm dialog.
     */
    private static final int SHOW_STRIVE_REQUEST_CODE = 518;

    /**
     * Puts the message in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static HomeFragment newInstance(String message) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 查询当前在线状态间隔时间
     */
    private static final long MINUTE=60*1000;
    /**
     * 小时
     */
    private static final long HOUR=MINUTE*60;
    /**
     * 检查记录列表
     */
    private List<CheckOrder> records = new ArrayList<>();

    private String defaultEmptyMsg;
    private TextView emptyMsgVew;
    private View emptyView;
    private View emptyIcon;
    private View emptyBox;
    /**
     * Created in initNormalUI once the views exist; the reload paths check it for null before they
     * use it.
     */
    private IndexWorkerPresenter presenter;


    protected View rootView;


    /**
     * 列表展示
     */
    RecyclerView list_view;

    /**
     * 下拉刷新控件
     */
    SmartRefreshLayout refresh_layout;

    /**
     * 排序使用
     */
    private double currentLng;
    /**
     * Stays 0 until a stored or fresh fix arrives; onRefresh and onLoadmore compare it with 0 and
     * send no list request while it is unset.
     */
    private double currentLat;

    /**
     * 1 means online and any other value means offline; switchOnline flips it before the server
     * answers, and onSwitchOnlineFailed flips it back.
     */
    private int onlineState = 0;
    FrescoImageView worker_avatar;
    TextView worker_nick;
    TextView worker_phone;
    RelativeLayout order_manage_link;
    TextView worker_orders;
    SwitchCompat worker_state_switch;


    /**
     * 上次在线时间，用户更新时长使用
     */
    private long lastOnlineTime = System.currentTimeMillis();
    /**
     * 毫秒级在线时长，用于显示
     */
    private long duration = 0L;

    /**
     * 分页处理
     */
    private int curPage = 1;

    /**
     * 用户防止重复查询
     */
    private boolean isQuery = false;


    /**
     * Built over records; every change to records below is followed by notifyDataSetChanged or
     * refreshByLocation on this adapter.
     */
    private IndexWorkerOrdersAdapter adapter;

    private LinearLayoutManager manager;

    private void initUI(LayoutInflater inflater) {
        initNormalUI(inflater);
    }

    /**
     * Finds the views and sets their listeners before any presenter call, because the presenter
     * callbacks write into those views.
     */
    private void initNormalUI(LayoutInflater inflater) {
        // Starts from the last fix kept in the AMP singleton, so a list request can go out before
        // this fragment's own client reports; with no stored fix both coordinates stay 0.
        AMapLocation amp = AMP.getAmp().getCurrentLocation();
        stationId = Me.info().stationId;
        if (amp != null) {
            currentLng = amp.getLongitude();
            currentLat = amp.getLatitude();
        }
        worker_avatar = (FrescoImageView) rootView.findViewById(R.id.worker_avatar);
        order_manage_link = (RelativeLayout) rootView.findViewById(R.id.order_manage_link);
        order_manage_link.setOnClickListener(this);
        refresh_layout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshLoadmoreListener(this);
        manager = new LinearLayoutManager(getActivity());
        list_view = (RecyclerView) rootView.findViewById(R.id.list_view);
        list_view.setLayoutManager(manager);
        // The adapter gets the starting position here, and onRefreshListSuccess passes it the
        // latest one after each reload.
        adapter = new IndexWorkerOrdersAdapter(getActivity(), records, new LatLng(currentLat, currentLng));
        adapter.setListener(this);
        initListEmptyView(inflater);
        adapter.setEmptyView(emptyView);
        worker_state_switch = (SwitchCompat) rootView.findViewById(R.id.worker_state_switch);
        // The switch stays disabled until onQueryOnlineSuccess knows the real state, so the user
        // cannot toggle from an unknown starting value.
        worker_state_switch.setEnabled(false);
        worker_state_switch.setChecked(onlineState == 1);
        worker_state_switch.setOnClickListener(this);
        list_view.setAdapter(adapter);
        worker_nick = (TextView) rootView.findViewById(R.id.worker_nick);
        worker_phone = (TextView) rootView.findViewById(R.id.worker_phone);
        worker_orders = (TextView) rootView.findViewById(R.id.worker_orders);
        presenter = new IndexWorkerPresenter(getActivity(), this);
        // Only a stored user id fills the header; only worker state 3 also triggers the status
        // query and the count query. Any other state leaves the switch disabled and the list idle.
        if (!TextUtils.isEmpty(Me.info().id)) {
            refreshHeadView();
            if (Me.info().getWorkerState() == 3) {
                //查询在线状态
                queryOnline();
                //判断是否是停车场的
                if(!TextUtils.isEmpty(Me.info().driverType) && Me.info().driverType.equals("1")){
                    //查询停车场数量
                    presenter.getStationOrders();
                }else{
                    //获取检测数量
                    getOrders();
                }
            }
        }
    }

    /**
     * Builds the view the adapter shows when the list is empty. It holds a message box, a retry
     * icon and a loading indicator, and starts with the default message and the indicator hidden.
     */
    private void initListEmptyView(LayoutInflater inflater) {
        // Inflated with no parent, so the RecyclerView layout params are set on it explicitly
        // below: full width and 300 dp tall.
        emptyView = inflater.inflate(R.layout.check_list_empty_view, null, false);
        emptyIcon = emptyView.findViewById(R.id.check_empty_icon);
        defaultEmptyMsg = getString(R.string.default_empty_msg);
        emptyMsgVew = (TextView) emptyView.findViewById(R.id.check_empty_msg);
        emptyMsgVew.setText(defaultEmptyMsg);
        emptyBox = emptyView.findViewById(R.id.check_empty_box);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(getActivity(), 300));
        emptyView.setLayoutParams(params);
        // loadingView and emptyBox are only assigned here, so showLoading and hideLoading must not
        // run before initNormalUI.
        loadingView = (AVLoadingIndicatorView) emptyView.findViewById(R.id.check_loading_view);
        loadingView.setIndicator("BallBeatIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.black));
        loadingView.hide();
    }


    private String stationId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers before super and unregisters in onDestroy, so take-order results are received
        // for the fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        //请求权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Grant code 1002 comes back through onPermission, which starts the location client;
            // on API 21 and below no client is started here, and one is created only when a
            // refresh or retry finds no fix.
            requestMyPermissions(1002);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the local reference time each time the view is rebuilt; refreshDuration adds the
        // time elapsed since this moment to the server's duration.
        lastOnlineTime = System.currentTimeMillis();
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        initUI(inflater);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // The empty-state icon only routes here while hideLoading has attached this fragment as
        // its listener (isRefreshEnable true).
        switch (v.getId()) {
            case R.id.check_empty_icon://空视图ICON
                retryLoad();
                break;
            case R.id.order_manage_link:
                showCheckOrderList();
                break;
            case R.id.worker_state_switch:
                switchOnline();
                break;
        }
    }

    /**
     * 刷新头部
     * 刷新图像，用户名，手机号码
     */
    private void refreshHeadView() {
        //判断是否是停车场还是司机
        if(!TextUtils.isEmpty(Me.info().driverType) && Me.info().driverType.equals("1")){
            if (TextUtils.isEmpty(Me.info().stationLogo)) {
                worker_avatar.setImageURI(Uri.parse("res:///" + R.mipmap.ic_car_logo));
            } else {
                String imagePath = Me.info().stationLogo;
                worker_avatar.setImageURI(Uri.parse(imagePath));
            }
            worker_nick.setText(Me.info().stationName);
            //隐藏电话
            worker_phone.setVisibility(View.GONE);
        }else{
            if (TextUtils.isEmpty(Me.info().avatar)) {
                worker_avatar.setImageURI(Uri.parse("res:///" + R.mipmap.ic_car_logo));
            } else {
                String imagePath = Me.info().avatar;
                worker_avatar.setImageURI(Uri.parse(imagePath));
            }
            worker_nick.setText(Me.info().getWorkerName());
            //显示电话
            worker_phone.setVisibility(View.VISIBLE);
        }

        // The phone text is set in both branches, including when the view is hidden.
        worker_phone.setText(Me.info().getWorkerPhone());
    }

    //获取检测次数
    private void getOrders() {
        // The count comes back through onGetOrdersSuccess or onGetOrdersFailed.
        presenter.getOrders();
    }

    /**
     * 查询在线状态
     */
    private void queryOnline() {
        // Answers arrive in onQueryOnlineSuccess or onQueryOnlineFailed; each failure schedules
        // another call one minute later, with no limit on the number of attempts.
        presenter.queryOnline();
    }

    /**
     * 显示加载控件
     */
    private void showLoading() {
        // INVISIBLE rather than GONE keeps the empty item's 300 dp height while the indicator
        // spins in it.
        if (emptyBox.getVisibility() == View.VISIBLE)
            emptyBox.setVisibility(View.INVISIBLE);
        if (loadingView.getVisibility() != View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
    }


    /**
     * 开启/关闭在线状态
     */
    private void switchOnline() {
        //发起请求
        if (onlineState == 1) {
            // Changes the local state before the request so the switch reflects the tap at once;
            // the success callback then applies the server's status, and the failure callback
            // restores the old value.
            onlineState = 0;
        } else {
            onlineState = 1;
        }
        // The switch is disabled right after this call until one of the two switch callbacks
        // enables it again, so a second tap cannot start an overlapping request.
        presenter.switchOnline(onlineState);
        //在线状态有效的情况下，可以获取代检订单了
        //设置不可点击
        worker_state_switch.setEnabled(false);
    }

    /**
     * 检测列表
     */
    private void showCheckOrderList() {
        // On API 21 and up the screen opens with a scene transition; any exception from that start
        // is caught and printed, so the tap does nothing instead of crashing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(getActivity(), UIWorkerOrderManager.class);
            try {
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(getActivity(), UIWorkerOrderManager.class);
            startActivity(intent);
        }
    }

    @Override
    public void onGetOrdersSuccess(String orders) {
        // The count string is shown exactly as the server returned it.
        worker_orders.setText("代审次数：" + orders + "次");
    }

    @Override
    public void onGetOrdersFailed(int errCode, String errMsg) {
        LogUtils.d("获取状态：" + errMsg);
    }

    @Override
    public void onQueryOnlineSuccess(QueryOnlineResult queryOnlineResult) {
        LogUtils.d("在线状态：" + queryOnlineResult.getStatus());
        LogUtils.d("在线时长：" + queryOnlineResult.getDuration());
        // Enables the switch only after the first successful status answer. enableLoad(true)
        // reloads the list only when a fix is already known.
        worker_state_switch.setEnabled(true);
        //刷新在线状态
        onlineState = queryOnlineResult.getStatus();
        if (onlineState == 1) {
            enableLoad(true);
        } else {
            disableLoad();
        }
        // refreshOnline sets onlineState again and starts or stops the once-a-minute duration tick
        // to match the status.
        refreshOnline(queryOnlineResult.getStatus(), queryOnlineResult.getDuration());
    }

    @Override
    public void onQueryOnlineFailed(int errorCode, String errMsg) {
        LogUtils.d("获取在线状态失败，正在尝试重新获取...");
        // Schedules another status query one minute later; the switch stays disabled until a query
        // succeeds.
        handler.sendEmptyMessageDelayed(HANDLR_RETRY_GET_STATE, MINUTE);
    }

    @Override
    public void onSwitchOnlineSuccess(OnlineResult onlineResult) {
        //刷新在线状态
        refreshOnline(onlineResult.getStatus(), onlineResult.getDuration());
        worker_state_switch.setEnabled(true);
        if (onlineResult.getStatus() == 1) {
            enableLoad(true);
        } else {
            disableLoad();
        }
    }

    @Override
    public void onSwitchOnlineFailed(int errCode, String errMsg) {
        //恢复在线状态
        ToastUtils.showToast(getActivity(), errMsg);
        worker_state_switch.setEnabled(true);
        if (worker_state_switch != null) {
            if (onlineState == 1) {
                onlineState = 0;
                worker_state_switch.setChecked(false);
            } else {
                onlineState = 1;
                worker_state_switch.setChecked(true);
            }
        }
        if (onlineState == 1) {
            enableLoad(true);
        } else {
            disableLoad();
        }
    }


    @Override
    public void onRefreshListSuccess(List<CheckOrder> result) {
        // Clears the in-flight flag first so a later refresh or load-more is accepted even if an
        // exception is thrown below.
        isQuery = false;
        try {
            //刷新
            refresh_layout.finishRefresh();
            refresh_layout.finishLoadmore();
            // Replaces all rows with the new first page; a null result leaves the list empty.
            records.clear();
            if (result != null) {
                records.addAll(result);
                if (records.size() == 0) {
                    hideLoading(true, true, getString(R.string.list_empty_title));
                } else {
                    hideLoading(false, false, null);
                }
            }
            // Passes the adapter the current position after the rows change.
            adapter.refreshByLocation(new LatLng(currentLat, currentLng));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: page 1 returns rows, so curPage goes from 1 to 2 and the next load-more asks
        // for page 2. An empty or null page stops load-more and shows the fixed empty text, which
        // replaces the list_empty_title set above.
        if (result != null && result.size() > 0) {
            curPage++;
            refresh_layout.setLoadmoreFinished(false);
        } else {
            refresh_layout.setLoadmoreFinished(true);
            hideLoading(true, true, "空空如也");
        }

    }

    /**
     * Keeps the rows already loaded; the error text goes into the empty box only when there is
     * nothing to show.
     */
    @Override
    public void onRefreshListFailed(int errCode, String errMsg) {
        isQuery = false;
        ToastUtils.showToast(getActivity(), errMsg);
        //刷新
        refresh_layout.finishRefresh();
        refresh_layout.finishLoadmore();
        if (records.size() == 0) {
            hideLoading(true, true, errMsg);
        } else {
            hideLoading(false, false, null);
        }

    }

    /**
     * Appends instead of replacing. curPage advances only when the page has rows, e.g. after pages
     * 1 and 2 it is 3. An empty or null page marks load-more finished so the footer stops asking.
     */
    @Override
    public void onLoadMoreListSuccess(List<CheckOrder> result) {
        isQuery = false;
        //刷新
        refresh_layout.finishLoadmore();
        if (result != null) {
            records.addAll(result);
            adapter.notifyDataSetChanged();
            if (result.size() > 0) {
                curPage++;
                refresh_layout.setLoadmoreFinished(false);
            } else {
                refresh_layout.setLoadmoreFinished(true);
            }
        } else {
            refresh_layout.setLoadmoreFinished(true);
        }
    }

    /**
     * curPage is unchanged on failure, so the next load-more asks for the same page again.
     */
    @Override
    public void onLoadMoreListFailed(int errCode, String errMsg) {
        ToastUtils.showToast(getActivity(), errMsg);
        isQuery = false;
        //刷新
        refresh_layout.finishLoadmore();
    }

    @Override
    public void onGetStationOrdersSuccess(String orders) {
        // Fills the station count into the station_order_num_string format resource.
        worker_orders.setText(String.format(getString(R.string.station_order_num_string),orders));
    }

    @Override
    public void onGetStationOrdersFailed(int errCode, String errMsg) {

    }

    /**
     * Both early exits close the footer spinner, because the layout waits for finishLoadmore.
     * isQuery stops a second request while one is in flight, and latitude 0 means no fix yet.
     */
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        //加载
        if (isQuery) {
            refreshlayout.finishLoadmore();
            return;
        }
        if (currentLat == 0) {
            refreshlayout.finishLoadmore();
            return;
        }
        isQuery = true;
        // Asks for the page after the last one that returned rows.
        presenter.loadMoreList(currentLng, currentLat, curPage);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        //刷新
        if (isQuery) {
            // A request is already running, so both spinners are closed and no new request is
            // sent.
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadmore();
            return;
        }

        // Shown before the fix check: when there is no fix, the indicator keeps spinning until
        // onLocationChanged either reloads through the handler or hides it with the failure text.
        showLoading();

        if (currentLat == 0) {
            refreshlayout.finishRefresh();
            refreshlayout.finishLoadmore();
            LogUtils.d("定位未完成，请稍等！");
            // Destroys any existing client and starts a new single-fix one; its answer arrives in
            // onLocationChanged, which reloads through HANDLE_REFRESH_BY_LOCATION.
            if (location != null) {
                location.onDestroy();
                location = null;
                location = createLocation();
                location.startLocation();
            } else {
                location = createLocation();
                location.startLocation();
            }
            return;
        }
        // Set before the request and cleared by every list success or failure callback.
        isQuery = true;
        // Empties the rows and resets paging so the reply starts again from page 1.
        records.clear();
        curPage = 1;
        adapter.notifyDataSetChanged();
        //判断是否是停车场的
        if(!TextUtils.isEmpty(Me.info().driverType) && Me.info().driverType.equals("1")){
            //查询停车场数量
            presenter.getStationOrders();
        }else{
            //获取检测数量
            getOrders();
        }
        // Uses the same presenter call as load-more, with page 1, after also refreshing the order
        // count.
        presenter.loadMoreList(currentLng, currentLat, 1);
    }

    /**
     * isEmptyBoxShow toggles the message box, and a non-empty title replaces its text (null or
     * empty keeps the old text). isRefreshEnable decides whether tapping the icon calls retryLoad
     * through onClick. The indicator is always hidden.
     */
    private void hideLoading(boolean isEmptyBoxShow, boolean isRefreshEnable, String title) {
        //隐藏空数据视图
        //判断是否已经需要加载空视图框
        if (isEmptyBoxShow) {
            if (emptyBox.getVisibility() != View.VISIBLE)
                emptyBox.setVisibility(View.VISIBLE);
        } else {
            if (emptyBox.getVisibility() == View.VISIBLE)
                emptyBox.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(title)) {
            emptyMsgVew.setText(title);
        }
        if (isRefreshEnable) {
            emptyIcon.setOnClickListener(this);
        } else {
            emptyIcon.setOnClickListener(null);
        }
        if (loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.INVISIBLE);
        loadingView.hide();
    }

    /**
     * 以下变量及方法用于处理接单流程
     */
    private AVLoadingIndicatorView loadingView;

    /**
     * The Handler "what" code for take-order results passed on from onStriveResultEvent.
     */
    private static final int HANDLE_STRIVE_ORDER_REFRESH = 0x00205;

    @Subscribe
    public void onStriveResultEvent(OnStriveResultEvent event) {
        // EventBus may deliver this on the posting thread, so the result is passed through the
        // main-thread handler before it touches views or the list. Only while on top: a result
        // posted from an order screen above is that screen's to show.
        if (handler != null && isResumed()) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_STRIVE_ORDER_REFRESH;
            //257 表示接单成功
            if (event.getCode() == 257) {
                // arg1 tells the handler how to cast obj: with 1, obj is the taken order; with -1,
                // obj is the whole event, so the failure path can read both its message and its
                // order.
                msg.arg1 = 1;
                msg.obj = event.getOrder();
            } else {
                msg.arg1 = -1;
                msg.obj = event;
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * Asks for confirmation first. On OK, the take-car request goes through IndexWorkerModel and
     * the row is marked as requesting; the result arrives later as an OnStriveResultEvent, and
     * onStriveOrderFailed clears the flag again.
     */
    @Override
    public void onStriveOrder(final CheckOrder order, View view) {
        InteractiveDialog dlg = new InteractiveDialog(getActivity());
        dlg.setTitle("接车确认");
        dlg.setSummary("请确认检测站已经联系车主并接到车子？");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                if (order != null) {
                    IndexWorkerModel.getModel().onTakeCarOrder(order);
                    order.setRequesting(true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.show();
    }

    @Override
    public void onMeetLocation(final CheckOrder order) {
        // Choice 1 opens AMap navigation and choice 2 opens Baidu navigation, both to the order's
        // own coordinates; any other value does nothing.
        MapChooseDlg dlg = new MapChooseDlg(getActivity());
        // Widens the dialog to the full screen width before it is shown.
        dlg.getWindow().getAttributes().width = (int) Util.getWidthInPx(getActivity());
        dlg.setListener(new MapChooseDlg.MapChooseListener() {
            @Override
            public void mapChoose(int which) {
                if (which == 1) {
                    //高德
                    if (isInstallByread("com.autonavi.minimap")) {
                        navigaterGaoDe(order.getLatitude(), order.getLongitude());
                    } else {
                        ToastUtils.showToast(getActivity(), "未安装高德地图");
                    }
                } else if (which == 2) {
                    //百度
                    if (isInstallByread("com.baidu.BaiduMap")) {
                        navigaterBaiDu(order.getLatitude(), order.getLongitude());
                    } else {
                        ToastUtils.showToast(getActivity(), "未安装百度地图");
                    }
                }
            }
        });
        dlg.show();
    }

    @Override
    public void onStationLocation(final CheckOrder order) {
        // Same choice as onMeetLocation, but it navigates to the order's station, whose
        // coordinates are stored as strings. Double.valueOf throws NumberFormatException if one is
        // not numeric.
        MapChooseDlg dlg = new MapChooseDlg(getActivity());
        dlg.getWindow().getAttributes().width = (int) Util.getWidthInPx(getActivity());
        dlg.setListener(new MapChooseDlg.MapChooseListener() {
            @Override
            public void mapChoose(int which) {
                if (which == 1) {
                    //高德
                    if (isInstallByread("com.autonavi.minimap")) {
                        navigaterGaoDe(Double.valueOf(order.getStation().getLatitude()),
                                Double.valueOf(order.getStation().getLongitude()));
                    } else {
                        ToastUtils.showToast(getActivity(), "未安装高德地图");
                    }
                } else if (which == 2) {
                    //百度
                    if (isInstallByread("com.baidu.BaiduMap")) {
                        navigaterBaiDu(Double.valueOf(order.getStation().getLatitude()),
                                Double.valueOf(order.getStation().getLongitude()));
                    } else {
                        ToastUtils.showToast(getActivity(), "未安装百度地图");
                    }
                }
            }
        });
        dlg.show();
    }


    /**
     * A null order does nothing. Otherwise it opens the detail screen with the id and the
     * serialized order, then clearReload empties the list and reloads it.
     */
    private void onStriveOrderSuccess(CheckOrder order) {
        if (order != null) {
            Intent intent = new Intent(getActivity(), UIWorkerOrderDetail.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("order", order);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
            } else {
                startActivity(intent);
            }
            clearReload();
        }

    }

    /**
     * Finds the row by id, not by object identity, so the row is found even when the event carries
     * a different CheckOrder object. Only the first match is reset, and the toast is shown even
     * when the event has no order.
     */
    private void onStriveOrderFailed(OnStriveResultEvent event) {
        ToastUtils.showToast(getActivity(), event.getErrMsg());
        if (event.getOrder() != null) {
            String orderId = event.getOrder().getId();
            for (CheckOrder order : records) {
                if (TextUtils.equals(order.getId(), orderId)) {
                    order.setRequesting(false);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 用于刷新在线状态
     */
    public static final int HANDLE_REFRESH_DURATION = 514;

    /**
     * Online: stores the server's duration and starts the tick at once. Offline: zeroes the
     * duration and removes pending ticks, which ends the loop that refreshDuration keeps
     * re-posting.
     */
    private void refreshOnline(int state, long duration) {
        onlineState = state;
        if (onlineState == 1) {
            this.duration = duration;
            handler.sendEmptyMessage(HANDLE_REFRESH_DURATION);
            worker_state_switch.setChecked(true);
        } else {
            this.duration = 0;
            worker_state_switch.setChecked(false);
            handler.removeMessages(HANDLE_REFRESH_DURATION);
        }
    }

    private static final int HANDLE_REFRESH_BY_LOCATION = 515;

    private static final int HANDLE_REFRESH_BY_USER = 516;

    /**
     * Sent with a one-minute delay after each failed status query.
     */
    private static final int HANDLR_RETRY_GET_STATE = 519;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Location
     * reloads, status retries, duration ticks and take-order results all run through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REFRESH_DURATION:
                    //刷新时长
                    refreshDuration();
                    break;
                case HANDLE_REFRESH_BY_LOCATION:
                    //通过定位刷新页面
                    refreshByLocation();
                    break;
                case HANDLE_REFRESH_BY_USER:
                    //刷新图像，用户名，手机号码
                    refreshHeadView();
                    //查询在线状态
                    queryOnline();
                    break;

                case HANDLE_STRIVE_ORDER_REFRESH:
                    // arg1 1 carries a CheckOrder, any other value the full event, matching how
                    // onStriveResultEvent fills the message.
                    if (msg.arg1 == 1) {
                        CheckOrder order = (CheckOrder) msg.obj;
                        onStriveOrderSuccess(order);
                    } else {
                        OnStriveResultEvent event = (OnStriveResultEvent) msg.obj;
                        onStriveOrderFailed(event);
                    }
                    break;
                case HANDLR_RETRY_GET_STATE:
                    queryOnline();
                    break;
            }
        }

    };

    /**
     * 通过定位刷新页面
     */
    private void refreshByLocation() {
        // Reloads only while online with a positive latitude; in every other case the empty box
        // shows the location-failed text and a retry icon.
        if (onlineState == 1 && presenter != null) {
            if (currentLat > 0) {
                onRefresh(refresh_layout);
                // onRefresh already called showLoading, so this keeps the indicator running while
                // the request is out.
                loadingView.show();
            } else {
                LogUtils.d("定位未完成，请稍等！");
                hideLoading(true, true, "定位失败，请重试...");
            }
        } else {
            LogUtils.d("定位未完成，请稍等！");
            hideLoading(true, true, "定位失败，请重试...");
        }
    }

    /**
     * 重新获取检测列表
     */
    private void retryLoad() {
        // Runs when the empty-state icon is tapped and after a station change. With a presenter
        // and a fix it reloads; otherwise it replaces the location client, and the new fix
        // triggers the reload through onLocationChanged.
        if (presenter != null && currentLat > 0) {
            onRefresh(refresh_layout);
            //显示空列表的加载动画
            showLoading();
        } else {
            if (location != null) {
                // Stops the old client before destroying it so it delivers no further callbacks.
                location.stopLocation();
                location.onDestroy();
                location = null;
                location = createLocation();
                location.startLocation();
            } else {
                location = createLocation();
                location.startLocation();
            }
            LogUtils.d("定位未完成，请稍等！");
        }
    }

    /**
     * 接单成功后的列表刷新
     */
    private void clearReload() {
        // Runs after an order is taken: clears the rows at once, then reloads if a fix exists,
        // otherwise it shows the location-failed text.
        if (adapter != null) {
            records.clear();
            adapter.notifyDataSetChanged();
        }
        //显示空列表的加载动画
        showLoading();
        if (presenter != null && currentLat > 0) {
            onRefresh(refresh_layout);
        } else {
            LogUtils.d("定位未完成，请稍等！");
            hideLoading(true, true, "定位失败，请重试...");
        }

    }


    /**
     * 使能加载
     */
    private void enableLoad(boolean load) {
        //刷新
        refresh_layout.setEnableRefresh(true);
        // Turns refresh, load-more and the list on. When load is true and a fix exists the list
        // reloads; otherwise the empty box shows the failure text and a retry icon.
        refresh_layout.setEnableLoadmore(true);
        list_view.setVisibility(View.VISIBLE);
        showLoading();
        if (load && presenter != null && currentLat > 0) {
            onRefresh(refresh_layout);
        } else {
            LogUtils.d("定位未完成，请稍等！");
            hideLoading(true, true, "定位失败，请重试...");
        }
    }

    /**
     * The offline layout: no pulling, list hidden but keeping its space, and all rows cleared.
     */
    private void disableLoad() {
        //刷新
        refresh_layout.setEnableRefresh(false);
        refresh_layout.setEnableLoadmore(false);
        list_view.setVisibility(View.INVISIBLE);
        //清空列表
        records.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新在线时长
     */
    private void refreshDuration() {
        // Does nothing while the server duration or the reference time is 0, so no further tick is
        // scheduled until refreshOnline posts one.
        if (duration == 0 || lastOnlineTime == 0) {

        } else {
            // Example: server duration 5,400,000 ms plus 600,000 ms local gives 6,000,000 /
            // 3,600,000 = 1, so the text is "1小时". Under an hour it counts minutes instead, e.g.
            // 1,800,000 / 60,000 = 30 "分钟".
            long localDuration = System.currentTimeMillis() - lastOnlineTime;
            long display = (duration + localDuration) / HOUR;
            String msg = "";
            if (display > 0) {
                msg = display + "小时";
            } else {
                msg = (duration + localDuration) / MINUTE + "分钟";
            }
            // Re-posts itself every minute; refreshOnline with an offline state or onDestroy
            // removes the pending message.
            handler.sendEmptyMessageDelayed(HANDLE_REFRESH_DURATION, MINUTE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears every pending tick, retry and relay message so none runs after the fragment is
        // gone, then unregisters from EventBus and releases the location client.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (location != null) {
            location.stopLocation();
            location.onDestroy();
            location = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHOW_STRIVE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned order gets the same take-car request and requesting flag as the
                // confirm-dialog OK.
                CheckOrder order = (CheckOrder) data.getSerializableExtra("operate_order");
                if (order != null) {
                    IndexWorkerModel.getModel().onTakeCarOrder(order);
                    order.setRequesting(true);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        if(requestCode==REQUEST_SELECT_STATION && data!=null){
            Bundle bundle = data.getBundleExtra("bundle");
            InspectStation station = (InspectStation) bundle.getSerializable("selectedStation");
            if(station!=null){
                // Saves the chosen station through Me, then changes the header label and reloads
                // the list for it.
                Me.info().update(Me.USER_STATION_ID,station.getId());
                Me.info().update(Me.USER_STATION_NAME,station.getName());
                Me.info().update(Me.USER_STATION_LOGO,station.getLogo());
                //更换label
                worker_nick.setText(Me.info().stationName);
                retryLoad();
            }
        }
    }


    /**
     * Passes the raw latitude and longitude in the app's navi URI; setPackage limits the intent to
     * that one app, and the install check below keeps startActivity from running when the app is
     * absent.
     */
    public void navigaterGaoDe(double latitude, double longitude) {
        //调起高德地图
        Intent intent = new Intent("android.intent.action.VIEW",
                android.net.Uri.parse("androidamap://navi?sourceApplication=高德地图&lat=" + latitude + "&lon=" + longitude + "&dev=0&style=2"));
        intent.setPackage("com.autonavi.minimap");
        if (isInstallByread("com.autonavi.minimap")) {
            startActivity(intent); // 启动调用
        } else {
            ToastUtils.showToast(getActivity(), "当前手机未安装地图软件，功能不可用。");
        }
    }

    public void navigaterBaiDu(double latitude, double longitude) {
        //调起百度地图
        if (isInstallByread("com.baidu.BaiduMap")) {
            //转换火星坐标到百度坐标
            double[] bd09 = gaoDeToBaidu(longitude, latitude);
            try {
                // bd09 is {lon, lat}, so index 1 then index 0 writes latitude before longitude. A
                // malformed intent string is printed and nothing is opened.
                Intent intent = Intent.getIntent("intent://map/navi?location=" + bd09[1] + "," + bd09[0] + "&type=TIME&src=thirdapp.navi.hndist.sydt#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                startActivity(intent); //启动调用
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(getActivity(), "当前手机未安装地图软件，功能不可用。");
        }
    }

    /**
     * 高德地图坐标转化为百度坐标
     *
     * @param lon 高德经度
     * @param lat 高德纬度
     * @return 百度坐标 {经度, 纬度}
     */
    private double[] gaoDeToBaidu(double lon, double lat) {
        // Converts through polar form: the radius gets a small sine term of latitude and the angle
        // a small cosine term of longitude, then fixed offsets of 0.0065 and 0.006 are added to
        // longitude and latitude. The result is {longitude, latitude}.
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLon, bdLat};
    }

    public boolean isInstallByread(String packageName) {
        // Asks the package manager: other apps' data directories are not visible to this one.
        try {
            // Any installed version counts; NameNotFoundException means the package is absent.
            return getActivity().getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onPermission(int permmisionType) {
        super.onPermission(permmisionType);
        // 1002 is the code requested in onCreate; the grant creates and starts a single-fix
        // client.
        if (permmisionType == 1002) {
            location = createLocation();
            location.startLocation();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, it refreshes the count for the current user type and
        // reloads the list.
        if (presenter != null && !hidden) {
            //判断是否是停车场的订单
            if(!TextUtils.isEmpty(Me.info().driverType) && Me.info().driverType.equals("1")){
                //查询停车场数量
                presenter.getStationOrders();
            }else{
                //获取检测数量
                getOrders();
            }
            //检查坐标是否有效
            if (currentLng > 0) {
                // Reloads only after a fix has set a positive longitude; before that only the
                // count is refreshed.
                onRefresh(refresh_layout);
            }

        }
    }


    /**
     * Null until the permission grant or a retry creates it; retries replace it with a new client
     * rather than restarting the old one.
     */
    private AMapLocationClient location = null;


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored. Error code 0 means success: the fix is stored in the AMP
        // singleton (a later initNormalUI starts from it), copied into the coordinates, and a
        // reload is posted through the handler. Any other code shows the failure text with a retry
        // icon.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                AMP.getAmp().setCurrentLocation(aMapLocation);
                currentLng = aMapLocation.getLongitude();
                currentLat = aMapLocation.getLatitude();
                handler.sendEmptyMessage(HANDLE_REFRESH_BY_LOCATION);
            } else {
                //定位失败
                LogUtils.d("定位失败，请重试...");
                hideLoading(true, true, "定位失败，请重试...");
            }
        }
    }


    /**
     * Each call returns a new client with this fragment as its listener. The options ask for one
     * high-accuracy fix with an address, an active Wi-Fi scan and mock locations refused. The
     * caller must start the client and later stop and destroy it.
     */
    public AMapLocationClient createLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        AMapLocationClient client = null;
        //初始化定位
        client = new AMapLocationClient(getActivity());
        //设置定位回调监听
        client.setLocationListener(this);
        //高精度定位模式：会同时使用网络定位和GPS定位，优先返回最高精度的定位结果，以及对应的地址描述信息。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        client.setLocationOption(option);
        return client;
    }

}
