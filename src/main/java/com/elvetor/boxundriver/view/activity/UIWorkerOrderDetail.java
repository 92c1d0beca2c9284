/*
 * Shows one inspection order to a worker and moves it through pickup, arrival, leaving the station
 * and return. onCreate reads the order id from the intent and asks OrderDetailPresent to load it.
 * onLoadSuccess stores the result in the shared `order` field, then refreshByOrder fills the text
 * fields and refreshProgressByState sets the progress bar and the operate button for the order's
 * state. Actions go out through the presenters, IndexWorkerModel or child screens, and come back
 * as view callbacks, EventBus events relayed through `handler`, or onActivityResult. Most
 * successful results reload the order so the screen redraws from fresh data, and a timer ticks a
 * countdown to the scheduled time. `order` is null until the first load succeeds, so clicks and
 * callbacks that read it depend on that load having finished.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.Alert;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.dialog.MapChooseDlg;
import com.elvetor.boxundriver.dialog.TakeOverDlg;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.AutoTypeModel;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.AutoType;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.event.OnGiveCarResultEvent;
import com.elvetor.boxundriver.model.entity.event.OnLocationChange;
import com.elvetor.boxundriver.model.entity.event.OnStriveResultEvent;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.GiveBackCarPresenter;
import com.elvetor.boxundriver.presenter.OrderDetailPresent;
import com.elvetor.boxundriver.presenter.WorkerOrderPresenter;
import com.elvetor.boxundriver.presenter.view.GiveBackCarView;
import com.elvetor.boxundriver.presenter.view.OrderDetailView;
import com.elvetor.boxundriver.presenter.view.WorkerOrderDetailView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UIWorkerOrderDetail extends BaseActivity implements View.OnClickListener
        , WorkerOrderDetailView, OrderDetailView, GiveBackCarView {

    /**
     * Intent extra key for the serialized order. It is used to send the order to child screens, to
     * read it back from their results, and to return it when the back button is pressed.
     */
    public static final String ORDER = "order";
    public static final String ORDERID = "orderId";
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches each one to decide
     * what to reload.
     */
    public static final int REQUEST_TAKE_OVER = 257;
    public static final int REQUEST_CONFIRM_ARRIVE = 258;
    public static final int REQUEST_CONFIRM_GIVE_BACK = 259;
    /**
     * Milliseconds per second and per minute. The countdown math divides the remaining
     * milliseconds by these.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = 60 * SECOND;

    /**
     * Countdown colour thresholds in milliseconds: 30 minutes is 1,800,000 and 120 minutes is
     * 7,200,000, compared against diffTime in checkCountDown.
     */
    private static final long TIME_LV1 = 30 * 60 * 1000;
    private static final long TIME_LV2 = 120 * 60 * 1000;

    /**
     * Message codes that `handler` switches on. Timer ticks and the EventBus result events are
     * turned into these messages.
     */
    private static final int HANDLE_TAKE_CAR_ORDER_REFRESH = 257;
    private static final int HANDLE_GIVE_CAR_ORDER_REFRESH = 258;
    public static final int HANDLE_COUNT_DOWN = 260;
    /**
     * Parses the order's schedule date. DateFormat.parse(String) reads from the start and ignores
     * trailing text, so a value with extra seconds still parses, but one that doesn't start with
     * this pattern throws ParseException.
     */
    public static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private View include_process;
    /**
     * Starts from the AMP singleton in onCreate and is replaced on every OnLocationChange event.
     * While it is null, confirmWorkerArrived does nothing but log.
     */
    private AMapLocation currentLocation;

    private TextView modeView;

    private TextView receiveTimeView;
    private TextView countDownView;
    private TextView meetPlaceView; //上门地址
    private TextView checkPlaceView;
    private TextView contactView;
    private TextView contactPhone;
    private TextView licenceView;
    private TextView typeView;
    private TextView businessView;
    private TextView yearlyView;
    private TextView operateBtn;
    private LinearLayout ll_memo;
    private TextView tv_memo;
    private TextView tv_car_num;
    private TextView tv_order_num;
    private TextView tv_product_service;
    private AVLoadingIndicatorView loading;
    private WorkerOrderPresenter presenter;
    private OrderDetailPresent orderDetailPresent;
    private GiveBackCarPresenter giveBackCarPresenter;

    private View bottomBar;

    private View firstDotView;
    private View secondDotView;
    private View thirdDotView;
    private View fourthDotView;

    private View firstIcon;
    private View secondIcon;
    private View thirdIcon;
    private View fourthIcon;
    private View finishIcon;
    private View firstLink;
    private View secondLink;
    private View fourthLink;
    private ImageView firstImageView;
    private ImageView secondImageView;
    private View secondFinishView;
    private View firstTitleView;
    private View secondTitleView;
    private View thirdTitleView;
    private View fourthTitleView;
    private View thirdFinishView;
    private View fourthFinishView;
    private View fifthFinishView;

    private TextView thirdDateView;
    /**
     * Order shown on screen. It is replaced on every successful load, and nearly every click and
     * callback reads it.
     */
    private CheckOrder order;
    /**
     * Filled by onLoadArrivedPicSuccess. showArrivePic returns without opening anything while this
     * is null or empty.
     */
    private String arrivedPicUrl = null;

    /**
     * Milliseconds left until the scheduled time. checkCountDown sets it from the clock, and each
     * refreshDiffTime tick subtracts one second instead of re-reading the clock.
     */
    private long diffTime = 0;
    /**
     * Both are non-null only while a countdown runs. stopCountDown cancels them and sets them to
     * null so that a later checkCountDown can start new ones.
     */
    private Timer timer;
    private TimerTask task;
    private int colorLv1;
    private int colorLv2;
    private TextView tv_station_items;
    private String orderId;
    private AutoTypeModel autoTypeModel;

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * messages are handled on the main thread. This lets the timer thread and EventBus posters
     * hand UI work over safely.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_COUNT_DOWN:
                    refreshDiffTime();
                    break;
                case HANDLE_TAKE_CAR_ORDER_REFRESH:
                    // arg1 of 1 means obj is the returned CheckOrder; any other value means obj is
                    // the event itself. OnStriveResultEvent below builds the message this way, and
                    // the casts depend on it.
                    if (msg.arg1 == 1) {
                        onTakeCarResultSuccess((CheckOrder) msg.obj);
                    } else {
                        onTakeCarResultFailed((OnStriveResultEvent) msg.obj);
                    }
                    break;
                case HANDLE_GIVE_CAR_ORDER_REFRESH:
                    // Same arg1/obj convention as the take-car branch, set by
                    // OnGiveCarResultEvent.
                    if (msg.arg1 == 1) {
                        onGiveCarResultSuccess((CheckOrder) msg.obj);
                    } else {
                        onGiveCarResultFailed((OnGiveCarResultEvent) msg.obj);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window transitions exist only from API 21: the screen slides in from the right and
        // slides out to the left on return, each in 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(200);
            getWindow().setEnterTransition(slide);

            Slide slide1 = new Slide();
            slide1.setMode(Visibility.MODE_OUT);
            slide1.setSlideEdge(Gravity.LEFT);
            slide1.setDuration(200);
            getWindow().setReturnTransition(slide1);
        }
        // Registered before the load starts so result and location events are not missed.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.ui_worker_order_detail);
        orderId = getIntent().getStringExtra(ORDERID);
        orderDetailPresent = new OrderDetailPresent(this, this);
        // The load is asynchronous from this screen's point of view. Its outcome arrives in
        // onLoadSuccess or onLoadFailed.
        if (!TextUtils.isEmpty(orderId)) {
            orderDetailPresent.onLoadOrder(orderId);
            // The vehicle type and station item lists are shared static lists that refreshByOrder
            // reads. If they are still empty when it runs, the type and station item texts stay
            // blank until a later reload.
            if (AutoType.LIST.size() == 0) {
                autoTypeModel = AutoTypeModel.getModel();
                autoTypeModel.loadAutoType();//加载车类型
                autoTypeModel.loadSubItems();//加载检测项目
            }
        } else {
            // finish() doesn't return, so the code below, including initUI, still runs for an
            // order without an id.
            finish();
        }
        currentLocation = AMP.getAmp().getCurrentLocation();
        // Must run after setContentView, because it looks up views and creates the other two
        // presenters.
        initUI();
    }

    /**
     * Caches the views of the four-stage progress bar and the finish icon. The first stage title
     * starts selected, since taking the order is always shown as begun.
     */
    private void initProgressView() {
        firstIcon = findViewById(R.id.first_finish_icon);
        firstDotView = findViewById(R.id.first_icon);
        firstLink = findViewById(R.id.first_link);
        firstTitleView = findViewById(R.id.first_pro_title);
        firstTitleView.setSelected(true);
        firstImageView = (ImageView) findViewById(R.id.receive_icon);

        secondIcon = findViewById(R.id.second_finish_icon);
        secondDotView = findViewById(R.id.second_icon);
        secondLink = findViewById(R.id.second_link);
        secondFinishView = findViewById(R.id.second_finish_bar);
        secondTitleView = findViewById(R.id.second_pro_title);
        secondImageView = (ImageView) findViewById(R.id.arrive_icon);

        thirdIcon = findViewById(R.id.three_finish_icon);
        thirdDotView = findViewById(R.id.three_icon);
        thirdFinishView = findViewById(R.id.three_finish_bar);
        thirdTitleView = findViewById(R.id.three_pro_title);
        thirdDateView = (TextView) findViewById(R.id.three_date_title);

        fourthIcon = findViewById(R.id.four_finish_icon);
        fourthDotView = findViewById(R.id.four_icon);
        fourthLink = findViewById(R.id.fourth_link);
        fourthFinishView = findViewById(R.id.four_finish_bar);
        fourthTitleView = findViewById(R.id.four_pro_title);
        fifthFinishView = findViewById(R.id.five_finish_bar);

        finishIcon = findViewById(R.id.finish_icon);
    }

    private void initUI() {
        include_process = findViewById(R.id.include_process);
        // Colours for the two countdown urgency levels. checkCountDown applies them to the time
        // and countdown texts.
        colorLv1 = getResources().getColor(R.color.meet_time_level_1);
        colorLv2 = getResources().getColor(R.color.meet_time_level_2);

        findViewById(R.id.top_bar_back).setOnClickListener(this);

        initProgressView();
        modeView = (TextView) findViewById(R.id.mode_name_view);

        receiveTimeView = (TextView) findViewById(R.id.meet_time_view);
        countDownView = (TextView) findViewById(R.id.count_down_time_view);
        meetPlaceView = (TextView) findViewById(R.id.meet_place_view);

        meetPlaceView.setOnClickListener(this);
        checkPlaceView = (TextView) findViewById(R.id.check_place_view);
        checkPlaceView.setOnClickListener(this);
        contactView = (TextView) findViewById(R.id.contact_view);
        contactPhone = (TextView) findViewById(R.id.contact_phone);
        licenceView = (TextView) findViewById(R.id.licence_view);
        typeView = (TextView) findViewById(R.id.type_view);
        businessView = (TextView) findViewById(R.id.business_car);
        yearlyView = (TextView) findViewById(R.id.yearly_check_view);
        tv_station_items = (TextView) findViewById(R.id.tv_station_items);
        ll_memo = (LinearLayout) findViewById(R.id.ll_memo);
        tv_memo = (TextView) findViewById(R.id.tv_memo);
        tv_car_num = (TextView) findViewById(R.id.tv_car_num);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_product_service = (TextView) findViewById(R.id.tv_product_service);
        operateBtn = (TextView) findViewById(R.id.operate_btn);
        bottomBar = findViewById(R.id.bottom_bar);
        operateBtn.setOnClickListener(this);


        // The loading indicator stays hidden until showLoading. hideLoading hides it again once a
        // result arrives.
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.hide();
        // This activity is the view for all three presenters, which report back through the
        // overridden callbacks below.
        presenter = new WorkerOrderPresenter(this, this);
        giveBackCarPresenter = new GiveBackCarPresenter(this, this);
    }

    /**
     * Sets only the views that belong to the given state and never resets them. Views changed by
     * an earlier call keep those settings unless the new state's branch touches them again. The
     * button label comes from the state's `operate` text.
     */
    private final void refreshProgressByState(CheckOrder.State state) {
        switch (state) {
            case PAID:
            case PIKING:
                operateBtn.setText(state.operate);
                operateBtn.setVisibility(View.VISIBLE);
                break;
            case MEETING:
                operateBtn.setText(state.operate);
                operateBtn.setVisibility(View.VISIBLE);
                break;
            // Same as the take stages, but also shows the bottom bar that holds the operate
            // button.
            case MEETINGCAR:
                bottomBar.setVisibility(View.VISIBLE);
                operateBtn.setVisibility(View.VISIBLE);
                operateBtn.setText(state.operate);
                break;

            // Pickup is done: stage two shows its active dot and icon, and the first link becomes
            // clickable to show the take-over record.
            case PICKED:
                secondFinishView.setVisibility(View.VISIBLE);
                secondIcon.setVisibility(View.VISIBLE);
                secondDotView.setVisibility(View.VISIBLE);
                secondTitleView.setSelected(true);
                secondImageView.setImageResource(R.mipmap.worker_pro_arrived_icon);
                firstLink.setOnClickListener(this);
                operateBtn.setText(state.operate);
                operateBtn.setVisibility(View.VISIBLE);
                hideFirst();
                break;
            // Stage two is marked done by hiding its active dot and icon, and its link opens the
            // arrival photo. Stage three becomes the active stage.
            case ARRIVED:
                secondIcon.setVisibility(View.INVISIBLE);
                secondDotView.setVisibility(View.INVISIBLE);
                secondFinishView.setVisibility(View.VISIBLE);
                secondTitleView.setSelected(true);
                secondImageView.setImageResource(R.mipmap.worker_pro_arrived_icon);
                secondLink.setOnClickListener(this);

                thirdIcon.setVisibility(View.VISIBLE);
                thirdFinishView.setVisibility(View.VISIBLE);
                thirdDotView.setVisibility(View.VISIBLE);
                thirdTitleView.setSelected(true);

                operateBtn.setText(state.operate);
                operateBtn.setVisibility(View.VISIBLE);
                hideFirst();
                break;
            // showLast marks stages two and three as done and stage four as active, and hideFirst
            // marks stage one as done.
            case LEAVE:
                showLast();
                hideFirst();
                operateBtn.setVisibility(View.VISIBLE);
                operateBtn.setText(state.operate);
                break;
            // During a return, the fourth link opens the return details through
            // showGiveBackDetail.
            case HALFRETURN:
                showLast();
                hideFirst();
                bottomBar.setVisibility(View.VISIBLE);
                operateBtn.setVisibility(View.VISIBLE);
                operateBtn.setText(state.operate);
                fourthLink.setOnClickListener(this);
                break;
            // The finish icon gets a click listener here but is not made visible in this branch.
            case HALFSUBMIT:
                showLast();
                hideFirst();
                operateBtn.setText(state.operate);
                operateBtn.setVisibility(View.VISIBLE);
                finishIcon.setOnClickListener(this);
                break;
            case FULLRETURN:
                showLast();
                hideFirst();
                bottomBar.setVisibility(View.VISIBLE);
                operateBtn.setVisibility(View.VISIBLE);
                operateBtn.setText(state.operate);
                fourthLink.setOnClickListener(this);
                break;
            // Completed orders hide the bottom bar, so no operate action is offered, and show the
            // finish icon that opens the return details.
            case COMPLETE:
                showLast();
                bottomBar.setVisibility(View.GONE);
                finishIcon.setVisibility(View.VISIBLE);
                finishIcon.setOnClickListener(this);
                fifthFinishView.setVisibility(View.VISIBLE);
                hideFirst();
                break;
        }
        // For agent model 1 the stage images and finish icon are hidden whatever the state.
        // onLoadSuccess also hides the whole progress include for this model.
        if (order.getAgentModel() == 1) {
            firstImageView.setVisibility(View.INVISIBLE);
            secondImageView.setVisibility(View.INVISIBLE);
            finishIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shared by every state from LEAVE on: stages two and three are drawn done and stage four
     * active.
     */
    private void showLast() {
        secondIcon.setVisibility(View.INVISIBLE);
        secondFinishView.setVisibility(View.VISIBLE);
        secondDotView.setVisibility(View.INVISIBLE);
        secondTitleView.setSelected(true);
        secondImageView.setImageResource(R.mipmap.worker_pro_arrived_icon);
        secondLink.setOnClickListener(this);

        thirdIcon.setVisibility(View.INVISIBLE);
        thirdDotView.setVisibility(View.INVISIBLE);
        thirdTitleView.setSelected(true);
        thirdFinishView.setVisibility(View.VISIBLE);
        thirdDateView.setSelected(true);


        fourthIcon.setVisibility(View.VISIBLE);
        fourthFinishView.setVisibility(View.VISIBLE);
        fourthDotView.setVisibility(View.VISIBLE);
        fourthTitleView.setSelected(true);
    }

    /**
     * Marks stage one done and makes its link clickable so the take-over record can be viewed.
     */
    private void hideFirst() {
        firstIcon.setVisibility(View.INVISIBLE);
        firstDotView.setVisibility(View.INVISIBLE);
        firstLink.setOnClickListener(this);
        firstTitleView.setSelected(true);
        firstImageView.setImageResource(R.mipmap.worker_pro_first_icon);
    }

    /**
     * Fills the detail text fields from `order`. It is called again after every reload, and at the
     * end it may start the countdown.
     */
    private void refreshByOrder() {
        if (order.getAgentModel() == 1) {
            modeView.setText("半程服务模式");
        }
        if (order.getAgentModel() == 2) {
            modeView.setText("全程服务模式");
        }
        // Keeps the first ten characters, the yyyy-MM-dd part of DF's pattern. A schedule string
        // shorter than ten characters would throw here.
        receiveTimeView.setText(order.getScheduleDate().substring(0, 10));
        meetPlaceView.setText(order.getAddress());
        // Without a station the station line is hidden. A GONE view receives no clicks, so
        // onStationLocation, which reads the station, can't be reached.
        if (order.getStation() != null)
            checkPlaceView.setText(order.getStation().getName());
        else checkPlaceView.setVisibility(View.GONE);
        contactView.setText(order.getContactPerson());
        contactPhone.setText(order.getPhone());
        licenceView.setText(order.getLicenseCode());
        // Empty values leave these texts at whatever they showed before.
        if (!TextUtils.isEmpty(order.getLicenseCode()))
            tv_car_num.setText(order.getLicenseCode());
        if (!TextUtils.isEmpty(order.getOrderNo()))
            tv_order_num.setText(order.getOrderNo());
        if (!TextUtils.isEmpty(order.getProductService()))
            tv_product_service.setText(order.getProductService());
        // Finds the order's vehicle type by id and appends the name of the matching sub-type. For
        // example, a type name "A" with sub-type name "B" is shown as "AB"; without a match only
        // "A" is shown.
        for (AutoType autoType : AutoType.LIST) {
            if (order.getVehicleType() == autoType.getId()) {
                String type = autoType.getName() + "";
                if (autoType.getVehicleTypeAttrs() != null) {
                    for (AutoType.SubType subType : autoType.getVehicleTypeAttrs()) {
                        if (order.getVehicleTypeAttrId() != null && order.getVehicleTypeAttrId() == subType.getId()) {
                            type += subType.getName();
                            break;
                        }
                    }
                }
                typeView.setText(type);
                break;
            }
        }
        String items = "";
        // Vehicle type ids 1 and 7 always show this fixed label instead of a list built from the
        // station items.
        if (order.getVehicleType() == 1 || order.getVehicleType() == 7) {
            items = "安检+尾检";
        } else {
            if (order.getStationItems() != null) {
                // The outer loop walks CLIST, so names appear in CLIST order rather than the
                // order's own order, and each list entry is added at most once.
                for (AutoType.SubItem subItem : AutoType.CLIST) {
                    for (Integer itemId : order.getStationItems()) {
                        if (itemId == subItem.getId()) {
                            items += subItem.getName() + "、";
                            break;
                        }
                    }
                }
            }
            // Removes the trailing "、". For example, two matches X and Y give "X、Y、", which
            // becomes "X、Y".
            if (!TextUtils.isEmpty(items)) {
                items = items.substring(0, items.length() - 1);
            }
        }
        tv_station_items.setText(items);
        if (!TextUtils.isEmpty(order.getMemo())) {
            ll_memo.setVisibility(View.VISIBLE);
            tv_memo.setText(order.getMemo());
        } else {
            ll_memo.setVisibility(View.GONE);
        }
        if (order.getIsTaxi() == 1) {
            businessView.setText("是");
        } else {
            businessView.setText("否");
        }
        yearlyView.setText(order.getInspectionName());
        // The condition is true exactly for statuses 1 through 5. Other statuses never start the
        // countdown.
        if (order.getStatus() < 4 && order.getStatus() > 0 || order.getStatus() == 4 || order.getStatus() == 5)
            checkCountDown();
    }

    /**
     * Runs on whichever thread posts the event (EventBus default mode) and only replaces the
     * stored location used for the arrival confirmation.
     */
    @Subscribe
    public void onLocationChange(OnLocationChange event) {
        this.currentLocation = event.getCurrentLocation();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            // Hands the current order back with RESULT_OK before closing, so the calling screen
            // can pick up its latest state.
            Intent intent = new Intent(UIWorkerOrderDetail.this, CheckOrder.class);
            intent.putExtra(ORDER, order);
            UIWorkerOrderDetail.this.setResult(RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.receive_icon) {
            //显示交车流程
            showTakeOverInfo();
        } else if (v.getId() == R.id.first_link) {
            //显示交车流程
            showTakeOverInfo();
        } else if (v.getId() == R.id.arrive_icon) {
            //显示到达图片
            showArrivePic();
        } else if (v.getId() == R.id.second_link) {
            //显示到达图片
            showArrivePic();
        } else if (v.getId() == R.id.contact_phone) {
            //联系电话师傅
            callMaster();
        } else if (v.getId() == R.id.cancel_btn) {
            //取消订单
            showCancelOperateDlg();
        } else if (v.getId() == R.id.operate_btn) {
            //操作订单
            operateOrder();
        } else if (v.getId() == R.id.check_place_view) {
            // Both address lines open a map chooser: the station line navigates to the station's
            // coordinates, the meeting line to the order's own coordinates.
            onStationLocation(order);
        } else if (v.getId() == R.id.meet_place_view) {
            onMeetLocation(order);
        } else if (v.getId() == R.id.finish_icon) {
            showGiveBackDetail();
        } else if (v.getId() == R.id.fourth_link) {
            //显示还车信息
            showGiveBackDetail();
        }
    }

    /**
     * Worked example: a schedule 45 minutes ahead gives 2,700,000 ms, which lies between the two
     * levels, so the texts take the first colour and the countdown shows. 10 minutes ahead gives
     * 600,000, below TIME_LV1, so the texts take the second colour and the countdown shows. A past
     * time also takes the second colour, but no countdown starts. More than two hours ahead, or
     * exactly 1,800,000, changes nothing.
     */
    private void checkCountDown() {
        try {
            diffTime = DF.parse(order.getScheduleDate()).getTime() - System.currentTimeMillis();
            LogUtils.d("相距时间：" + diffTime);
            boolean visible = false;
            if (diffTime < TIME_LV2 && diffTime > TIME_LV1) {
                visible = true;
                receiveTimeView.setTextColor(colorLv1);
                countDownView.setTextColor(colorLv1);
            } else if (diffTime < TIME_LV1) {
                countDownView.setTextColor(colorLv2);
                receiveTimeView.setTextColor(colorLv2);
                if ((diffTime / SECOND) > 0) visible = true;
            }

            if (visible) {
                if (countDownView.getVisibility() != View.VISIBLE)
                    countDownView.setVisibility(View.VISIBLE);
                // Creating the task and timer only when they are null keeps repeated
                // refreshByOrder calls from starting a second ticking timer.
                if (task == null) {
                    task = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's background thread. It only posts a message, so
                            // the text update happens on the main thread.
                            handler.sendEmptyMessage(HANDLE_COUNT_DOWN);
                        }
                    };
                }
                if (timer == null) {
                    // A daemon timer firing at once and then every second.
                    timer = new Timer(true);
                    timer.schedule(task, 0, SECOND);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked example: a diffTime of 125,500 gives 2 minutes, a remainder of 5,500 and 5 seconds,
     * so the text reads "2分5秒" and diffTime drops to 124,500. Once less than one second remains,
     * the integer division gives 0 and the countdown stops.
     */
    private void refreshDiffTime() {
        if ((diffTime / SECOND) <= 0) {
            stopCountDown();
            return;
        }
        long min = diffTime / (MINUTE);
        StringBuffer sb = new StringBuffer();

        long sec;
        if (min > 0) {
            sb.append(min).append("分");
            long remainder = diffTime % (MINUTE);
            LogUtils.d("余秒：" + remainder);
            sec = remainder / SECOND;
        } else {
            // With no whole minutes, diffTime is already under a minute. For example, 42,000 ms
            // shows as "42秒".
            sec = (diffTime % (MINUTE)) / SECOND;
        }
        sb.append(sec).append("秒");
        countDownView.setText(sb);
        diffTime -= SECOND;
    }

    /**
     * Hides the countdown, cancels the timer and task, then drops any tick already queued, so no
     * refreshDiffTime runs after stopping.
     */
    private void stopCountDown() {
        if (countDownView.getVisibility() == View.VISIBLE)
            countDownView.setVisibility(View.INVISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        // A tick the timer posted just before it was cancelled could otherwise still reach
        // handleMessage.
        handler.removeMessages(HANDLE_COUNT_DOWN);
    }

    /**
     * Chooses the action by the current state. The take stages send the take-car request, every
     * stage from MEETINGCAR up to FULLRETURN sends the give-back request, and COMPLETE does
     * nothing.
     */
    private final void operateOrder() {//针对订单当前所处状态精确操作
        switch (order.state()) {
            case PAID: //接单
            case PIKING: //接单
            case MEETING://接单
                onTakeCarOrder(order);
                break;
            case MEETINGCAR:
            case PICKED:
            case ARRIVED:
            case LEAVE:
            case HALFRETURN:
            case HALFSUBMIT:
            case FULLRETURN:
                onGiveBackOrder(order);
                break;
        }
    }

    /**
     * Shows the phone number for confirmation. From API 21 the call goes through
     * requestMyPermissions, and onPermission places it once request 1005 comes back; older
     * versions call directly.
     */
    private void callMaster() {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle(getString(R.string.reset_password_dlg_title));
        dlg.setSummary(order.getPhone());
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestMyPermissions(1005);
                } else {
                    call();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dlg.show();
    }

    @Override
    protected void onPermission(int requestCode) {
        super.onPermission(requestCode);
        // 1005 is the request code that callMaster uses, so only that permission result starts the
        // call.
        if (requestCode == 1005) {
            call();
        }
    }

    private void call() {
        // ACTION_CALL dials at once without a dialer confirmation, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + order.getPhone());
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Asks for confirmation before cancelling. Only OK sends the request.
     */
    private void showCancelOperateDlg() {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("取消订单");
        dlg.setSummary("取消接单后，不能再抢该单，是否继续？");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                doCancelOrder();
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show();
    }

    /**
     * Shows the loading state while the request runs. The outcome arrives in onCancelOrderSuccess
     * or onCancelOrderFailed.
     */
    private void doCancelOrder() {
        presenter.cancelOrder(order.getId());
        showLoading();
    }

    @Override
    public void onCancelOrderSuccess(String msg) {
        // -100 tells hideLoading this was a cancel. On success it shows an alert that closes the
        // screen when tapped, and the countdown is stopped because the order no longer applies.
        hideLoading(-100, true, "取消订单成功!");
        stopCountDown();
    }

    @Override
    public void onCancelOrderFailed(int code, String msg) {
        hideLoading(-100, false, msg);
    }

    /**
     * Sends the worker's current coordinates along with the arrival confirmation. Without a
     * location, nothing is shown to the user and only a log line is written.
     */
    private void confirmWorkerArrived() {
        if (currentLocation != null) {
            InteractiveDialog dlg = new InteractiveDialog(this);
            dlg.setTitle("到达确认");
            dlg.setSummary("确认已到达接车点");
            dlg.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onOk() {
                    presenter.confirmWorkerArrived(order.getId(), currentLocation.getLatitude(), currentLocation.getLongitude());
                    showLoading();
                }

                @Override
                public void onCancel() {

                }
            });
            dlg.show();
        } else {
            LogUtils.d("定位失败!");
        }
    }

    @Override
    public void onConfirmWorkerArrivedSuccess() {
        // Reloads the order so the progress and button reflect the new state. Code 0 makes
        // hideLoading restore the button unless the order is complete.
        orderDetailPresent.onLoadOrder(order.getId());
        hideLoading(0, true, null);
    }

    @Override
    public void onConfirmWorkerArrivedFailed(int code, String msg) {
        hideLoading(0, false, msg);
    }

    @Override
    public void onConfirmLeaveSuccess() {
        orderDetailPresent.onLoadOrder(order.getId());
        hideLoading(0, true, null);
    }

    @Override
    public void onConfirmLeaveFailed(int code, String msg) {
        hideLoading(0, false, msg);
    }

    /**
     * Opens the take-over screen with the order's id, pay status, mode, source and product
     * service. Its result comes back as REQUEST_TAKE_OVER.
     */
    private void confirmTakeOver() {
        Intent intent = new Intent(this, UIConfirmTakeOver2.class);
        intent.putExtra("flag", true);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("order_pay_state", order.getPayStatus());
        intent.putExtra("modeType", order.getAgentModel());
        intent.putExtra("orderSource", order.getOrderSource());
        intent.putExtra("productServiceId", order.getProductServiceId());
        // Scene transition options need API 21. If building them or starting the screen throws,
        // the exception is only printed and no screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, REQUEST_TAKE_OVER, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(intent, REQUEST_TAKE_OVER);
        }
    }

    /**
     * Opens the take-over process in display-only mode for the driver role. No result is expected,
     * so it uses plain startActivity.
     */
    private void showTakeOverInfo() {
        Intent intent = new Intent(this, UIConfirmProcess.class);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("only_show", true);
        intent.putExtra("action_role", "driver");
        intent.putExtra("modeType", order.getAgentModel());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                startActivity(intent, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * Opens the arrival-at-station confirmation screen. Its result comes back as
     * REQUEST_CONFIRM_ARRIVE.
     */
    private void confirmArriveCheckStation() {
        Intent intent = new Intent(this, UIConfirmArrivedStation.class);
        intent.putExtra("flag", true);
        intent.putExtra("order_id", order.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, REQUEST_CONFIRM_ARRIVE, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(intent, REQUEST_CONFIRM_ARRIVE);
        }
    }

    @Override
    public void onLoadArrivedPicSuccess(String url) {
        this.arrivedPicUrl = url;
    }

    /**
     * Uses secondImageView as a shared element under its transition name, so the image screen
     * animates from the stage-two icon.
     */
    private void showArrivePic() {
        if (TextUtils.isEmpty(arrivedPicUrl)) return;
        Intent intent = new Intent(this, UIImage.class);
        intent.putExtra("show_pic_url", arrivedPicUrl);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeSceneTransitionAnimation(this, secondImageView, ViewCompat.getTransitionName(secondImageView));
                startActivity(intent, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivity(intent);
        }
    }

    /**
     * After the user confirms leaving the station, sends the request and shows the loading state.
     * The outcome arrives in onConfirmLeaveSuccess or onConfirmLeaveFailed.
     */
    private void confirmLeave() {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("离站确认");
        dlg.setSummary("确认离开检车站");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                presenter.confirmLeave(order.getId());
                showLoading();
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show();
    }

    /**
     * Passes the whole serialized order to the return screen. The result is read back as a
     * CheckOrder under the same ORDER key.
     */
    private void confirmGiveBack() {
        Intent intent = new Intent(this, UIGiveBackCar.class);
        intent.putExtra("flag", true);
        intent.putExtra(ORDER, order);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, REQUEST_CONFIRM_GIVE_BACK, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(intent, REQUEST_CONFIRM_GIVE_BACK);
        }
    }

    /**
     * Uses the same request code as confirmGiveBack, so a result from either screen goes through
     * the same branch of onActivityResult.
     */
    private void showGiveBackDetail() {
        Intent intent = new Intent(this, UIReturnDetail.class);
        intent.putExtra(ORDER, order);
        intent.putExtra("modeType", order.getAgentModel());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this);
                startActivityForResult(intent, REQUEST_CONFIRM_GIVE_BACK, options.toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(intent, REQUEST_CONFIRM_GIVE_BACK);
        }
    }


    /**
     * The three checks are independent. Each one only handles RESULT_OK for its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_OVER && resultCode == RESULT_OK) {
            if (data != null) {
                // -1 is the default when the extra is missing, and in that case nothing happens.
                // Otherwise GPS uploads are tied to this order, the countdown stops and the order
                // reloads.
                int orderState = data.getIntExtra("order_state", -1);
                if (orderState != -1) {
                    GPSModel.getModel(getApplicationContext()).updateOrderId(order.getId());//上传gps信息
                    stopCountDown();
                    orderDetailPresent.onLoadOrder(order.getId());
                }
            }
        }
        if (requestCode == REQUEST_CONFIRM_ARRIVE && resultCode == RESULT_OK) {
            // GPS tracking is cleared only if it belongs to this order, so tracking for a
            // different order is left alone.
            if (TextUtils.equals(order.getId(), GPSModel.getModel(getApplicationContext()).getOrderId()))
                GPSModel.getModel(getApplicationContext()).updateOrderId(null);
            orderDetailPresent.onLoadOrder(order.getId());
            // Fetches the arrival photo URL so the stage-two icon can open it.
            presenter.loadArrivePic(order.getId());
        }
        if (requestCode == REQUEST_CONFIRM_GIVE_BACK && resultCode == RESULT_OK) {
            if (data != null) {
                // This local `order` shadows the field. The reload below uses this.order, the
                // order currently on screen.
                CheckOrder order = (CheckOrder) data.getSerializableExtra(UIWorkerOrderDetail.ORDER);
                if (order != null) {
                    if (TextUtils.equals(order.getId(), GPSModel.getModel(getApplicationContext()).getOrderId()))
                        GPSModel.getModel(getApplicationContext()).updateOrderId(null);
                    orderDetailPresent.onLoadOrder(this.order.getId());
                }
            }
        }
    }

    /**
     * Hides the operate button while a request is in flight so it can't be tapped again, then
     * shows the indicator.
     */
    private void showLoading() {
        if (operateBtn.getVisibility() == View.VISIBLE) {
            operateBtn.setVisibility(View.INVISIBLE);
        }
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
            loading.show();
        }
    }

    /**
     * actionCode -100 is a cancel: success hides the bottom bar and failure brings the button
     * back. Any other code restores the button unless the order is COMPLETE, in which case the
     * bottom bar is hidden. A null or empty msg shows nothing.
     */
    private void hideLoading(int actionCode, boolean result, String msg) {
        if (actionCode == -100) {
            if (!result) {
                if (operateBtn.getVisibility() != View.VISIBLE)
                    operateBtn.setVisibility(View.VISIBLE);
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE)
                    bottomBar.setVisibility(View.GONE);
            }
        } else {
            if (order.state() != CheckOrder.State.COMPLETE) {
                if (operateBtn.getVisibility() != View.VISIBLE)
                    operateBtn.setVisibility(View.VISIBLE);
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE)
                    bottomBar.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            // Only a successful cancel shows a blocking alert that finishes the screen. Every
            // other message is a toast.
            if (actionCode == -100 && result) {
                Alert alert = new Alert(this);
                alert.setMsg(msg);
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                alert.show();
            } else {
                ToastUtils.showToast(UIWorkerOrderDetail.this, msg);
            }
        }
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.INVISIBLE);
            loading.hide();
        }
    }

    /**
     * Stops the timer first so no tick posts to the handler after the activity is gone, then
     * unregisters from EventBus.
     */
    @Override
    protected void onDestroy() {
        stopCountDown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens a map chooser for the order's own coordinates. Tag 1 navigates with AMap, tag 2 with
     * Baidu Map, and any other tag does nothing.
     */
    public void onMeetLocation(final CheckOrder checkOrder) {
        MapChooseDlg dlg = new MapChooseDlg(this);
        // Sets the dialog to the full screen width by changing its window attributes before
        // show().
        dlg.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
        dlg.setListener(new MapChooseDlg.MapChooseListener() {
            @Override
            public void mapChoose(int mapTag) {
                if (mapTag == 1) {

                    if (isInstallByread("com.autonavi.minimap"))
                        navigaterGaoDe(checkOrder.getLatitude(), checkOrder.getLongitude());
                    else ToastUtils.showToast(getApplicationContext(), "未安装高德地图");
                } else if (mapTag == 2) {
                    if (isInstallByread("com.baidu.BaiduMap"))
                        navigaterBaiDu(checkOrder.getLatitude(), checkOrder.getLongitude());
                    else ToastUtils.showToast(getApplicationContext(), "未安装百度地图");
                }
            }
        });
        dlg.show();
    }

    /**
     * Same chooser for the station. The station's coordinates go through Double.valueOf before
     * navigation, and the station must be non-null here.
     */
    public void onStationLocation(final CheckOrder checkOrder) {
        MapChooseDlg dlg = new MapChooseDlg(this);
        dlg.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
        dlg.setListener(new MapChooseDlg.MapChooseListener() {
            @Override
            public void mapChoose(int mapTag) {
                if (mapTag == 1) {
                    if (isInstallByread("com.autonavi.minimap"))
                        navigaterGaoDe(Double.valueOf(checkOrder.getStation().getLatitude()), Double.valueOf(checkOrder.getStation().getLongitude()));
                    else
                        ToastUtils.showToast(getApplicationContext(), "未安装高德地图");
                } else if (mapTag == 2) {
                    if (isInstallByread("com.baidu.BaiduMap"))
                        navigaterBaiDu(Double.valueOf(checkOrder.getStation().getLatitude()), Double.valueOf(checkOrder.getStation().getLongitude()));
                    else
                        ToastUtils.showToast(getApplicationContext(), "未安装百度地图");
                }
            }
        });
        dlg.show();
    }


    /**
     * Builds a navigation URI for the AMap app with the given latitude and longitude and limits
     * the intent to that package. Installation is checked again before starting it.
     */
    public void navigaterGaoDe(double lat, double lng) {
        Intent intent = new Intent("android.intent.action.VIEW", android.net.Uri.parse("androidamap://navi?sourceApplication=高德地图&lat=" + lat + "&lon=" + lng + "&dev=0&style=2"));
        intent.setPackage("com.autonavi.minimap");
        if (isInstallByread("com.autonavi.minimap"))
            startActivity(intent);    //启动调用
        else
            ToastUtils.showToast(this, "当前手机未安装地图软件，功能不可用。");
    }

    /**
     * Baidu Map expects BD-09 coordinates, so the point is converted first. The result array is
     * [lon, lat], which is why the URI writes arr[1] before arr[0] to get lat,lng.
     */
    public void navigaterBaiDu(double lat, double lng) {
        if (isInstallByread("com.baidu.BaiduMap")) {
            double[] arr = gaoDeToBaidu(lng, lat);
            Intent intent = null;
            try {
                // Intent.getIntent parses an intent: URI that names the scheme and package. A
                // malformed URI throws URISyntaxException, which is only printed.
                intent = Intent.getIntent("intent://map/navi?location=" + arr[1] + "," + arr[0] + "&type=TIME"+ "&src=thirdapp.navi." + "examplecorp" +".exampleapp#Intent;"
                        +"scheme=bdapp;package=com.baidu.BaiduMap;end");

                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

        } else {
            ToastUtils.showToast(this, "当前手机未安装地图软件，功能不可用。");
        }
    }

    // GCJ-02 to BD-09; 52.35987755982988 is PI * 3000 / 180
    private double[] gaoDeToBaidu(double gg_lon, double gg_lat) {
        // Works in polar form: z is the distance from the origin and theta the angle, each nudged
        // by a small sine or cosine term. Converting back and adding the offsets gives [lon, lat].
        double[] arr = new double[2];
        double x = gg_lon, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        arr[0] = z * Math.cos(theta) + 0.0065;
        arr[1] = z * Math.sin(theta) + 0.006;
        return arr;
    }

    /**
     * Treats an app as installed when a data directory with its package name exists under
     * /data/data.
     */
    public boolean isInstallByread(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    @Override
    public void onLoadSuccess(CheckOrder order) {
        // A null order closes the screen. Otherwise the order replaces the field, and every later
        // click and callback uses it.
        this.order = order;
        if (this.order == null) finish();
        else {
            // The progress include is hidden for agent model 1 and for any order source other than
            // 0 to 3.
            if (this.order.getAgentModel() == 1 || (this.order.getOrderSource() != 0 && this.order.getOrderSource() != 1 && this.order.getOrderSource() != 2 && this.order.getOrderSource() != 3))
                include_process.setVisibility(View.GONE);
            // The phone line becomes clickable only when there is a number to call.
            if (!TextUtils.isEmpty(this.order.getPhone())) {
                contactPhone.setOnClickListener(this);
            }
            refreshByOrder();
            refreshProgressByState(this.order.state());
            // From ARRIVED on, an arrival photo exists, so its URL is fetched for showArrivePic.
            switch (this.order.state()) {
                case ARRIVED:
                case LEAVE:
                case HALFRETURN:
                case HALFSUBMIT:
                case FULLRETURN:
                case COMPLETE:
                    presenter.loadArrivePic(this.order.getId());
                    break;
            }
        }
    }

    @Override
    public void onLoadFailed(int errCode, String errMsg) {
        // Any load failure, including a reload after an action, shows the error and closes the
        // screen.
        ToastUtils.showToast(this, errMsg);
        finish();
    }

    /**
     * Submits a return of type 2 with empty lists and an empty string after the user confirms. The
     * outcome arrives in onReturnSuccess or onReturnFailed.
     */
    private void onHalfSubmitGiveBackCar() {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("还车确认");
        dlg.setSummary("确认还车");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                giveBackCarPresenter.submitReturn(2, order.getId(), new ArrayList<String>(),new ArrayList<CheckPic>(), "");
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show();
    }

    @Override
    public void onReturnSuccess(int type) {
        // Restores the button first, then reloads only after the user taps the dialog. The reload
        // uses the id from the launching intent.
        hideLoading(0, true, null);
        TakeOverDlg dlg = new TakeOverDlg(this);
        dlg.setMsg("还车申请已提交，请通知车主进行确认。");
        dlg.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDetailPresent.onLoadOrder(orderId);
            }
        });
        dlg.show();
    }

    @Override
    public void onReturnFailed(int errCode, String errMsg) {
        hideLoading(0, false, errMsg);
    }


    /**
     * Sends the take-car request through IndexWorkerModel and marks the order as requesting. No
     * loading indicator is shown; the outcome arrives as an OnStriveResultEvent.
     */
    private void onTakeCarOrder(final CheckOrder order) {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("接车确认");
        dlg.setSummary("请确认检测站已经联系车主并接到车子？");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                if (order != null) {
                    IndexWorkerModel.getModel().onTakeCarOrder(order);
                    order.setRequesting(true);
                }

            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show();
    }

    /**
     * May be delivered on any thread, so the event is packed into a handler message and processed
     * on the main thread. Code 257 counts as success and carries the returned order.
     */
    @Subscribe
    public void OnStriveResultEvent(OnStriveResultEvent event) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_TAKE_CAR_ORDER_REFRESH;
            if (event.getCode() == 257) {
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
     * A null order in a success event causes no reload. Otherwise the order reloads so the screen
     * shows the new state.
     */
    private void onTakeCarResultSuccess(CheckOrder order) {
        if (order != null) {
            orderDetailPresent.onLoadOrder(order.getId());
        }
    }

    private void onTakeCarResultFailed(OnStriveResultEvent event) {
        ToastUtils.showToast(this, event.getErrMsg());
    }

    /**
     * Same pattern as onTakeCarOrder for the give-back request. The outcome arrives as an
     * OnGiveCarResultEvent.
     */
    private void onGiveBackOrder(final CheckOrder order) {
        InteractiveDialog dlg = new InteractiveDialog(this);
        dlg.setTitle("还车确认");
        dlg.setSummary("请确认检测站已经检车完成并将车归还车主？");
        dlg.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onOk() {
                if (order != null) {
                    IndexWorkerModel.getModel().onGiveBackOrder(order);
                    order.setRequesting(true);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        dlg.show();
    }

    /**
     * Mirrors OnStriveResultEvent: code 257 is success with the order, and anything else passes
     * the event along for its error message.
     */
    @Subscribe
    public void OnGiveCarResultEvent(OnGiveCarResultEvent event) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_GIVE_CAR_ORDER_REFRESH;
            if (event.getCode() == 257) {
                msg.arg1 = 1;
                msg.obj = event.getOrder();
            } else {
                msg.arg1 = -1;
                msg.obj = event;
            }
            handler.sendMessage(msg);
        }
    }

    private void onGiveCarResultSuccess(CheckOrder order) {
        if (order != null) {
            orderDetailPresent.onLoadOrder(order.getId());
        }
    }

    private void onGiveCarResultFailed(OnGiveCarResultEvent event) {
        ToastUtils.showToast(this, event.getErrMsg());
    }

    /**
     * This screen shows no process form, so both form callbacks from the view interface are left
     * empty.
     */
    @Override
    public void onLoadProcessFormSuccess(MeetCheckItem item, List<String> first, List<String> end) {
    }

    @Override
    public void onLoadProcessFormFailed(int errCode, String errMsg) {
    }
}
