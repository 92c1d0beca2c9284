/*
 * Shows a worker's check orders in four tabs, one list page at a time, with an optional
 * licence-plate filter typed on a custom keyboard. Tab choice, filter text and page number are
 * kept in fields and passed to WorkerOrderManagerPresenter, whose success and failure callbacks
 * fill the single records list behind the RecyclerView adapter. Row actions open confirm dialogs
 * that send take-car or give-back requests through IndexWorkerModel. Their results arrive as
 * EventBus events, are forwarded through a Handler, and on success open the order detail screen,
 * whose RESULT_OK reply reloads the list. The bus is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.arch.lifecycle.Lifecycle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Slide;
import android.transition.Visibility;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.callback.OnDialogClickListener;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.InteractiveDialog;
import com.elvetor.boxundriver.dialog.TakeOverDlg;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.IndexWorkerModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.event.OnGiveCarResultEvent;
import com.elvetor.boxundriver.model.entity.event.OnLocationChange;
import com.elvetor.boxundriver.model.entity.event.OnStriveResultEvent;
import com.elvetor.boxundriver.model.entity.singleton.AMP;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.GiveBackCarPresenter;
import com.elvetor.boxundriver.presenter.WorkerOrderManagerPresenter;
import com.elvetor.boxundriver.presenter.WorkerOrderPresenter;
import com.elvetor.boxundriver.presenter.view.GiveBackCarView;
import com.elvetor.boxundriver.presenter.view.WorkerOrderDetailView;
import com.elvetor.boxundriver.presenter.view.WorkerOrderManagerView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.adapter.BasePagerAdapter;
import com.elvetor.boxundriver.view.adapter.OrderManagerAdapter;
import com.elvetor.boxundriver.view.custom.ISlidingTabLayout;
import com.elvetor.boxundriver.view.custom.LicenceKeyboard;
import com.elvetor.boxundriver.view.refreshview.OnRefreshLoadmoreListener;
import com.elvetor.boxundriver.view.refreshview.RefreshLayout;
import com.elvetor.boxundriver.view.refreshview.SmartRefreshLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is itself the listener for every source it uses: clicks, plate text edits, pager
 * changes, list and refresh callbacks, adapter row clicks, order-detail callbacks and give-back
 * callbacks. All results therefore land in this one object and share its fields.
 */
public class UIWorkerOrderManager extends BaseActivity implements View.OnClickListener, TextWatcher, WorkerOrderDetailView,
        ViewPager.OnPageChangeListener, WorkerOrderManagerView, OnRefreshLoadmoreListener,
        OrderManagerAdapter.OnCheckOrderItemClickListener, GiveBackCarView {

    private WorkerOrderPresenter workerOrderPresenter;
    private GiveBackCarPresenter giveBackCarPresenter;
    /**
     * Starts as the location held by the AMP singleton in onCreate and is replaced on each
     * OnLocationChange event. While it is null, confirmWorkerArrived only logs and shows no
     * dialog.
     */
    private AMapLocation currentLocation;

    /**
     * Value of Message.what for take-car results posted to the handler.
     */
    private static final int HANDLE_TAKE_CAR_ORDER_REFRESH = 2;

    /**
     * Value of Message.what for give-back results posted to the handler.
     */
    private static final int HANDLE_GIVE_CAR_ORDER_REFRESH = 3;

    /**
     * Tab titles: all, awaiting pickup, awaiting return and settled. A tab's position, 0 to 3,
     * becomes currentPage and is sent to the presenter. The array length also sets the pager's
     * page count.
     */
    public static final String[] TITLES = new String[]{"全部", "待接车", "待还车", "已结算"};

    /**
     * The request code used by onOrderOperate; onActivityResult reloads the list only for results
     * carrying this code.
     */
    public static final int SHOW_DETAIL_REQUEST_CODE = 1;

    private TextView pInput, cInput, firstInput, secondInput, thirdInput, fourthInput, fifthInput;

    private View licenceBox;

    private ISlidingTabLayout tabLayout;
    private ViewPager pager;

    private KeyboardView keyboardView;
    private LicenceKeyboard keyboard;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView listView;
    private View emptyView;
    private View emptyIcon;
    private String defaultEmptyMsg;
    private TextView emptyMsgVew;

    private AVLoadingIndicatorView loadingView;

    private View emptyBox;

    private TextView titleView;

    private ImageView searchIcon;

    /**
     * Order matters. The index passed to showLicenceKeyBoard is a position in this array, and
     * searchKey joins the cells in this order.
     */
    private TextView[] inputs;

    private OrderManagerAdapter adapter;

    private WorkerOrderManagerPresenter presenter;

    //全部订单
    private List<CheckOrder> all = new ArrayList<>();
    //待接车订单
    private List<CheckOrder> waitPickList = new ArrayList<>();
    //待还车订单
    private List<CheckOrder> waitReturn = new ArrayList<>();
    //已结算订单
    private List<CheckOrder> finishList = new ArrayList<>();

    /**
     * The one list the adapter was built with. It is only cleared and appended in place, never
     * reassigned, so the adapter keeps seeing the current rows.
     */
    private List<CheckOrder> records = new ArrayList<>();

    /**
     * True while a list request is in flight. Refresh and load-more return early while it is set,
     * so only one page request runs at a time. Every success or failure callback clears it, and
     * so does a change of tab.
     */
    private boolean isQuery = false;

    /**
     * Index of the selected tab. It goes out with every list request and is compared with the page
     * echoed back by each callback, so results for another tab are dropped.
     */
    private int currentPage = 0;

    /**
     * Next page number to request. A refresh resets it to 1, and each non-empty page moves it on.
     * For example, a refresh that returns rows leaves it at 2, so the next load-more asks for page
     * 2.
     */
    private int currentLoadPage = 1;

    /**
     * Null until the first plate edit. After that it is every cell's text joined in order, so "A"
     * and "B" in the first two cells with the rest blank give "AB".
     */
    private String searchKey = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide transitions exist only from API 21. The screen slides in from the right and slides
        // out to the left on return, each in 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide(Gravity.RIGHT);
            slide.setDuration(200);
            getWindow().setEnterTransition(slide);

            Slide slide2 = new Slide(Gravity.LEFT);
            slide2.setMode(Visibility.MODE_OUT);
            slide2.setDuration(200);
            getWindow().setReturnTransition(slide2);
        }
        setContentView(R.layout.ui_worker_order_manager);
        // Must be paired with the unregister in onDestroy, or the default bus keeps a reference to
        // this activity after it finishes.
        EventBus.getDefault().register(this);
        currentLocation = AMP.getAmp().getCurrentLocation();
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Drops result messages still queued, so handleMessage never runs on a destroyed activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list reloads only when the detail screen reports RESULT_OK with data; a plain back
        // press changes nothing.
        if (requestCode == SHOW_DETAIL_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            onRefresh(refreshLayout);
        }
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        // A tap on the background closes the plate keyboard.
        findViewById(R.id.root_view).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title_view);
        searchIcon = (ImageView) findViewById(R.id.top_right_menu_view);
        searchIcon.setOnClickListener(this);

        licenceBox = findViewById(R.id.licence_box);

        pInput = (TextView) findViewById(R.id.province_view);
        pInput.addTextChangedListener(this);
        pInput.setOnClickListener(this);

        cInput = (TextView) findViewById(R.id.code_view);
        cInput.addTextChangedListener(this);
        cInput.setOnClickListener(this);
        cInput.setSelected(true);

        firstInput = (TextView) findViewById(R.id.first_view);
        firstInput.addTextChangedListener(this);
        firstInput.setOnClickListener(this);

        secondInput = (TextView) findViewById(R.id.second_view);
        secondInput.addTextChangedListener(this);
        secondInput.setOnClickListener(this);

        thirdInput = (TextView) findViewById(R.id.third_view);
        thirdInput.addTextChangedListener(this);
        thirdInput.setOnClickListener(this);

        fourthInput = (TextView) findViewById(R.id.fourth_view);
        fourthInput.addTextChangedListener(this);
        fourthInput.setOnClickListener(this);

        fifthInput = (TextView) findViewById(R.id.fifth_view);
        fifthInput.addTextChangedListener(this);
        fifthInput.setOnClickListener(this);

        inputs = new TextView[]{pInput, cInput, firstInput,
                secondInput, thirdInput, fourthInput, fifthInput};

        tabLayout = (ISlidingTabLayout) findViewById(R.id.tab_bar);
        pager = (ViewPager) findViewById(R.id.view_pager);
        pager.addOnPageChangeListener(this);

        // A local adapter that shadows the list adapter field. The pager only supplies tab
        // selection; its changes reach the list through onPageSelected.
        BasePagerAdapter adapter = new BasePagerAdapter(TITLES.length);

        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager, TITLES);

        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        // The keyboard writes into the same seven cells, and each write fires afterTextChanged,
        // which rebuilds searchKey.
        keyboard = new LicenceKeyboard(this, keyboardView, inputs);

        initListView();
    }

    private void initListView() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshLoadmoreListener(this);
        // Inflated with no parent, so full-size layout params are set by hand. The view holds the
        // loading indicator, the empty box and the retry icon, and the adapter shows it when there
        // are no rows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.check_list_empty_view, null, false);
        emptyIcon = emptyView.findViewById(R.id.check_empty_icon);
        defaultEmptyMsg = getString(R.string.default_empty_msg);
        emptyMsgVew = (TextView) emptyView.findViewById(R.id.check_empty_msg);
        emptyMsgVew.setText(defaultEmptyMsg);
        emptyBox = emptyView.findViewById(R.id.check_empty_box);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(layoutParams);

        loadingView = (AVLoadingIndicatorView) emptyView.findViewById(R.id.check_loading_view);
        loadingView.setIndicator("BallBeatIndicator");
        loadingView.setIndicatorColor(getResources().getColor(R.color.black));
        // The indicator starts visible because the first refresh is issued at the end of this
        // method.
        loadingView.smoothToShow();

        listView = (RecyclerView) findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OrderManagerAdapter(this, records);
        adapter.setListener(this);
        adapter.setEmptyView(emptyView);

        listView.setAdapter(adapter);

        // All three presenters report back to this activity through the view interfaces it
        // implements.
        presenter = new WorkerOrderManagerPresenter(this, this);

        workerOrderPresenter = new WorkerOrderPresenter(this, this);

        giveBackCarPresenter = new GiveBackCarPresenter(this, this);

        // First load: tab 0, page 1, no search key.
        onRefresh(refreshLayout);
    }

    private CheckOrder curOrder;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.top_right_menu_view) {
            toggleSearch();
        } else if (v.getId() == R.id.province_view) {
            showLicenceKeyBoard(0);
        } else if (v.getId() == R.id.code_view) {
            showLicenceKeyBoard(1);
        } else if (v.getId() == R.id.first_view) {
            showLicenceKeyBoard(2);
        } else if (v.getId() == R.id.second_view) {
            showLicenceKeyBoard(3);
        } else if (v.getId() == R.id.third_view) {
            showLicenceKeyBoard(4);
        } else if (v.getId() == R.id.fourth_view) {
            showLicenceKeyBoard(5);
        } else if (v.getId() == R.id.fifth_view) {
            showLicenceKeyBoard(6);
        } else if (v.getId() == R.id.root_view) {
            hideLicenceKeyboard();
        } else if (v.getId() == R.id.check_empty_icon) {
            retryLoad();
        }
    }

    private void showLicenceKeyBoard(int index) {
        if (keyboard != null)
            this.keyboard.toggleIndex(index);
    }

    /**
     * The first tap shows the plate box in place of the title. A later tap closes it again if
     * searchKey is empty, and otherwise runs a search and leaves the box open. A selected icon
     * with the box hidden does nothing.
     */
    private void toggleSearch() {
        if (searchIcon.isSelected()) {
            if (licenceBox.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(searchKey)) {
                    searchIcon.setSelected(false);
                    licenceBox.setVisibility(View.INVISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    doSearch();
                }
            }
        } else {
            searchIcon.setSelected(true);
            if (licenceBox.getVisibility() != View.VISIBLE) {
                licenceBox.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                searchIcon.setSelected(true);
            }
        }
    }

    /**
     * Rebuilds the whole key from every cell on each edit, so clearing a cell simply drops its
     * text from the key.
     */
    private void onLicenceChanged() {
        if (inputs != null) {
            StringBuffer buffer = new StringBuffer();
            for (TextView input : inputs) {
                buffer.append(input.getText());
            }
            searchKey = buffer.toString();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        if (isQuery) {
            refreshLayout.finishRefresh();
            return;
        }
        currentLoadPage = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        presenter.onLoadData(currentPage, searchKey, currentLoadPage);
        isQuery = true;
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        if (isQuery) {
            refreshLayout.finishLoadmore();
            return;
        }
        presenter.onLoadData(currentPage, searchKey, currentLoadPage);
        isQuery = true;
    }

    @Override
    public void onRefreshListSuccess(int page, List<CheckOrder> data) {
        isQuery = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        if (currentPage == page) {
            records.clear();
            onRefreshSuccess(data);
        }
    }

    @Override
    public void onRefreshListFailed(int code, int page, String msg) {
        isQuery = false;
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadmore();
        if (currentPage == page) {
            if (records.size() == 0) {
                hideLoading(true, true, msg);
            } else {
                hideLoading(false, false, null);
            }
        }
    }

    /**
     * An empty result shows the list-empty text with retry and turns off load-more. Otherwise the
     * page counter moves from 1 to 2 and load-more stays on.
     */
    private void onRefreshSuccess(List data) {
        records.addAll(data);
        if (records.size() == 0) {
            hideLoading(true, true, getString(R.string.list_empty_title));
            refreshLayout.setLoadmoreFinished(true);
        } else {
            hideLoading(false, false, null);
            currentLoadPage++;
            refreshLayout.setLoadmoreFinished(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreListSuccess(int page, List<CheckOrder> data) {
        isQuery = false;
        refreshLayout.finishLoadmore();
        if (currentPage == page) {
            records.addAll(data);
            adapter.notifyDataSetChanged();
        }
        // A page of a tab left meanwhile must not move the paging of the tab shown now.
        if (currentPage != page) return;
        // An empty page ends paging and the counter stays. For example, with counter 3 and an
        // empty reply, load-more is switched off and the counter remains 3.
        if (data.size() > 0) {
            currentLoadPage++;
            refreshLayout.setLoadmoreFinished(false);
        } else {
            refreshLayout.setLoadmoreFinished(true);
        }
    }

    @Override
    public void onLoadMoreListFailed(int code, int page, String msg) {
        ToastUtils.showToast(this, msg);
        isQuery = false;
        refreshLayout.finishLoadmore();
    }

    /**
     * onRefresh first clears the rows; showLoading then brings the indicator back and hides any
     * empty message left from before.
     */
    private void doSearch() {
        LogUtils.d("查询字段:" + searchKey);
        onRefresh(refreshLayout);
        showLoading();
    }

    private void retryLoad() {
        onRefresh(refreshLayout);
        showLoading();
    }

    @Override
    public void onOrderOperate(CheckOrder item) {
        Intent intent = new Intent(this, UIWorkerOrderDetail.class);
        intent.putExtra("orderId", item.getId());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            startActivityForResult(intent, SHOW_DETAIL_REQUEST_CODE
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
        else
            startActivityForResult(intent, SHOW_DETAIL_REQUEST_CODE);
    }

    @Override
    public void onOperate(CheckOrder item) {
        curOrder = item;
        operateOrder(curOrder);
    }

    /**
     * PAID, PIKING and MEETING lead to the take-car dialog. MEETINGCAR through FULLRETURN lead to
     * the give-back dialog. Any other state does nothing.
     */
    private void operateOrder(CheckOrder item) {
        switch (item.state()) {
            case PAID:
                onTakeCarOrder(item);
                break;
            case PIKING:
                onTakeCarOrder(item);
                break;
            case MEETING:
                onTakeCarOrder(item);
                break;
            case MEETINGCAR:
                onGiveBackOrder(item);
                break;
            case PICKED:
                onGiveBackOrder(item);
                break;
            case ARRIVED:
                onGiveBackOrder(item);
                break;
            case LEAVE:
                onGiveBackOrder(item);
                break;
            case HALFRETURN:
                onGiveBackOrder(item);
                break;
            case HALFSUBMIT:
                onGiveBackOrder(item);
                break;
            case FULLRETURN:
                onGiveBackOrder(item);
                break;
        }
    }

    /**
     * 显示加载布局
     */
    private void showLoading() {
        if (emptyBox.getVisibility() == View.VISIBLE)
            emptyBox.setVisibility(View.INVISIBLE);
        if (loadingView.getVisibility() != View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
    }

    /**
     * 隐藏加载布局
     */
    private void hideLoading(boolean showNodata, boolean showRetry, String errMsg) {
        if (showNodata) {
            if (emptyBox.getVisibility() != View.VISIBLE)
                emptyBox.setVisibility(View.VISIBLE);
        } else {
            if (emptyBox.getVisibility() == View.VISIBLE)
                emptyBox.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(errMsg))
            emptyMsgVew.setText(errMsg);
        if (showRetry) {
            emptyIcon.setOnClickListener(this);
        } else {
            emptyIcon.setOnClickListener(null);
        }
        if (loadingView.getVisibility() == View.VISIBLE)
            loadingView.setVisibility(View.INVISIBLE);
        loadingView.hide();
    }

    public void hideLicenceKeyboard() {
        if (keyboard != null)
            keyboard.hideKeyboard();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The tab index must be set before refreshing, because the refresh and its result check
        // both read it. A query still running for the old tab must not block this refresh: its
        // result is dropped by the page check.
        currentPage = position;
        isQuery = false;
        onRefresh(refreshLayout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        hideLicenceKeyboard();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        onLicenceChanged();
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs on the UI thread
     * whatever thread posted the bus event. arg1 is 1 for success, with the order in obj;
     * otherwise obj holds the failing event.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_TAKE_CAR_ORDER_REFRESH:
                    if (msg.arg1 == 1)
                        onTakeCarResultSuccess((CheckOrder) msg.obj);
                    else
                        onTakeCarResultFailed((OnStriveResultEvent) msg.obj);
                    break;
                case HANDLE_GIVE_CAR_ORDER_REFRESH:
                    if (msg.arg1 == 1)
                        onGiveCarResultSuccess((CheckOrder) msg.obj);
                    else
                        onGiveCarResultFailed((OnGiveCarResultEvent) msg.obj);
                    break;
            }
        }
    };

    /**
     * 接车
     */
    private void onTakeCarOrder(CheckOrder order) {
        // Cancel does nothing. OK sends the take-car request through IndexWorkerModel and marks
        // the order as requesting. The activity then acts on OnStriveResultEvent below.
        InteractiveDialog dialog = new InteractiveDialog(this);
        dialog.setTitle("接车确认");
        dialog.setSummary("请确认检测站已经联系车主并接到车子？");
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                if (order != null) {
                    IndexWorkerModel.getModel().onTakeCarOrder(order);
                    order.setRequesting(true);
                }
            }
        });
        dialog.show();
    }

    @Subscribe
    public void OnStriveResultEvent(OnStriveResultEvent event) {
        // Only while on top: a result posted from the detail above is that screen's to show.
        if (handler != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Message message = handler.obtainMessage();
            message.what = HANDLE_TAKE_CAR_ORDER_REFRESH;
            if (event.getCode() == 257) {
                message.arg1 = 1;
                message.obj = event.getOrder();
            } else {
                message.arg1 = -1;
                message.obj = event;
            }
            handler.sendMessage(message);
        }
    }

    /**
     * On success the detail screen opens for the order carried by the event.
     */
    private void onTakeCarResultSuccess(CheckOrder order) {
        if (order != null) {
            onOrderOperate(order);
        }
    }

    private void onTakeCarResultFailed(OnStriveResultEvent event) {
        ToastUtils.showToast(this, event.getErrMsg());
    }

    /**
     * 还车
     */
    private void onGiveBackOrder(CheckOrder order) {
        // Same flow as onTakeCarOrder, but it calls onGiveBackOrder on the model, and the handling
        // is in OnGiveCarResultEvent.
        InteractiveDialog dialog = new InteractiveDialog(this);
        dialog.setTitle("还车确认");
        dialog.setSummary("请确认检测站已经检车完成并将车归还车主？");
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                if (order != null) {
                    IndexWorkerModel.getModel().onGiveBackOrder(order);
                    order.setRequesting(true);
                }
            }
        });
        dialog.show();
    }

    @Subscribe
    public void OnGiveCarResultEvent(OnGiveCarResultEvent event) {
        // Same RESUMED check as the take-car handler, so results that arrive while another screen
        // is on top are ignored here.
        if (handler != null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Message message = handler.obtainMessage();
            message.what = HANDLE_GIVE_CAR_ORDER_REFRESH;
            if (event.getCode() == 257) {
                message.arg1 = 1;
                message.obj = event.getOrder();
            } else {
                message.arg1 = -1;
                message.obj = event;
            }
            handler.sendMessage(message);
        }
    }

    private void onGiveCarResultSuccess(CheckOrder order) {
        if (order != null) {
            onOrderOperate(order);
        }
    }

    private void onGiveCarResultFailed(OnGiveCarResultEvent event) {
        ToastUtils.showToast(this, event.getErrMsg());
    }

    /**
     * 确认到达接车点
     */
    private void confirmWorkerArrived(CheckOrder order) {
        // Needs a known location. OK sends the order id with the current latitude and longitude
        // and shows the loader. The reply arrives in onConfirmWorkerArrivedSuccess or
        // onConfirmWorkerArrivedFailed.
        if (currentLocation != null) {
            InteractiveDialog dialog = new InteractiveDialog(this);
            dialog.setTitle("到达确认");
            dialog.setSummary("确认已到达接车点");
            dialog.setOnDialogClickListener(new OnDialogClickListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {
                    workerOrderPresenter
                            .confirmWorkerArrived(order.getId(),
                                    currentLocation.getLatitude(),
                                    currentLocation.getLongitude());
                    showLoading();
                }
            });
            dialog.show();
        } else {
            LogUtils.d("定位失败!");
        }
    }

    @Subscribe
    public void onLocationChange(OnLocationChange event) {
        // Keeps the newest position so later arrival confirmations send fresh coordinates.
        currentLocation = event.getCurrentLocation();
    }

    @Override
    public void onConfirmWorkerArrivedSuccess() {
        onOrderOperate(curOrder);
    }

    @Override
    public void onConfirmWorkerArrivedFailed(int statusCode, String errMsg) {
        ToastUtils.showToast(this, "确认到达失败！");
    }

    @Override
    public void onConfirmLeaveSuccess() {
        GPSModel.getModel(getApplicationContext()).updateOrderId(curOrder.getId());
        onOrderOperate(curOrder);
    }

    @Override
    public void onConfirmLeaveFailed(int statusCode, String errMsg) {
        ToastUtils.showToast(this, errMsg);
    }

    /**
     * 去碰面确认
     */
    private void confirmTakeOver(CheckOrder order) {
        // Passes flag false plus the order's id, pay status, agent model, source and product
        // service id to the take-over screen.
        Intent intent = new Intent(this, UIConfirmTakeOver2.class);
        intent.putExtra("flag", false);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("order_pay_state", order.getPayStatus());
        intent.putExtra("modeType", order.getAgentModel());
        intent.putExtra("orderSource", order.getOrderSource());
        intent.putExtra("productServiceId", order.getProductServiceId());
        startActivity(intent);
    }

    /**
     * 确认到达检测站
     */
    private void confirmArriveCheckStation(CheckOrder order) {
        Intent intent = new Intent(this, UIConfirmArrivedStation.class);
        intent.putExtra("flag", false);
        intent.putExtra("order_id", order.getId());
        startActivity(intent);
    }

    /**
     * 确认离开检测站
     */
    private void confirmLeave(CheckOrder order) {
        // OK hands the order id to the GPS model before asking the presenter to confirm leaving.
        // The reply arrives in onConfirmLeaveSuccess or onConfirmLeaveFailed.
        InteractiveDialog dialog = new InteractiveDialog(this);
        dialog.setTitle("离站确认");
        dialog.setSummary("确认离开检车站");
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                GPSModel.getModel(getApplicationContext()).updateOrderId(order.getId());
                workerOrderPresenter
                        .confirmLeave(order.getId());
                showLoading();

            }
        });
        dialog.show();
    }

    private void confirmGiveBack(CheckOrder order) {
        Intent intent = new Intent(this, UIGiveBackCar.class);
        intent.putExtra("flag", false);
        intent.putExtra("order", order);
        startActivity(intent);
    }

    /**
     * 半交车
     */
    private void onHalfSubmitGiveBackCar() {
        InteractiveDialog dialog = new InteractiveDialog(this);
        dialog.setTitle("还车确认");
        dialog.setSummary("确认还车");
        dialog.setOnDialogClickListener(new OnDialogClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                //半交车
                giveBackCarPresenter.submitReturn(2,
                        curOrder.getId(),
                        new ArrayList<String>(),
                        new ArrayList<CheckPic>(), "");
            }
        });
        dialog.show();
    }

    @Override
    public void onCancelOrderSuccess(String orderId) {

    }

    @Override
    public void onCancelOrderFailed(int statusCode, String errMsg) {

    }

    @Override
    public void onLoadArrivedPicSuccess(String picUrl) {
    }

    @Override
    public void onLoadProcessFormSuccess(MeetCheckItem meetItem,
                                         List<String> plyList,
                                         List<String> reportList) {

    }

    @Override
    public void onLoadProcessFormFailed(int statusCode, String errMsg) {

    }

    @Override
    public void onReturnSuccess(int type) {
        // The dialog's button opens the detail of curOrder, so the worker goes on from that
        // order's page.
        TakeOverDlg dlg = new TakeOverDlg(this);
        dlg.setMsg("还车申请已提交，请通知车主进行确认。");
        dlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOrderOperate(curOrder);
            }
        });
        dlg.show();
    }

    @Override
    public void onReturnFailed(int type, String errMsg) {
        ToastUtils.showToast(this, errMsg);
    }
}
