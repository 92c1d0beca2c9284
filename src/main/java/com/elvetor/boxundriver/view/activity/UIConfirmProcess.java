/*
 * Displays a check-confirmation form for one order and lets the user approve it. onCreate reads
 * the order id, a read-only flag, a mode and an acting role from the launching Intent, and initUI
 * builds the mileage photo, three horizontal picture lists and the tree container. When a role is
 * given, ConfirmProcessPresenter is asked to load the form. Its ConfirmProcessView callbacks then
 * refill the shared picture lists, update the counters and rebuild the check-item tree, or toast
 * and close on failure. The operate button either closes (read-only) or submits approval, swapping
 * itself for a spinner until the presenter reports back.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.ConfirmProcessPresenter;
import com.elvetor.boxundriver.presenter.view.ConfirmProcessView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.view.adapter.CheckProcessAlbumAdapter;
import com.elvetor.boxundriver.view.custom.tree.AndroidTreeView;
import com.elvetor.boxundriver.view.custom.tree.TreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查车确认表单
 */

public class UIConfirmProcess extends BaseActivity
        implements ConfirmProcessView, View.OnClickListener
        , CheckProcessAlbumAdapter.OnPicItemClickListener {

    /**
     * Intent extra key for the order id. onCreate finishes the activity when this extra is empty
     * or absent.
     */
    public static final String ORDER_ID = "order_id";
    private String orderId;
    private ConfirmProcessPresenter presenter;

    private TextView topTitleView;
    /*loading*/
    private View loadingBox;
    private AVLoadingIndicatorView loading;
    /*box*/
    private RelativeLayout treeBox;
    /**
     * Created once in initUI and reused on every load; createTree detaches its old children before
     * adding new ones.
     */
    private TreeNode root = null;

    /*阶段图片*/
    private RecyclerView checkPicListView;
    private CheckProcessAlbumAdapter checkPicAdapter;

    private RecyclerView filePicListView;
    private CheckProcessAlbumAdapter filePicAdapter;

    private RecyclerView driverPicListView;
    private CheckProcessAlbumAdapter driverPicAdapter;

    /**
     * These lists are handed to their adapters in initUI. Later loads refill them in place with
     * clear/addAll and then call notifyDataSetChanged, rather than assigning new lists.
     */
    private List<CheckPic> checkPics = new ArrayList<>();
    private List<CheckPic> filePics = new ArrayList<>();

    private List<CheckPic> driverPics = new ArrayList<>();

    private List<TreeNode> rootNodes = new ArrayList<>();

    private RequestManager manager;
    private RequestOptions options;
    /*查车里程表*/
    private ImageView milePicView;
    /**
     * Starts as a CheckPic built with two nulls, so a tap on the mileage photo before the form
     * loads still passes a non-null object to onPicClicked.
     */
    private CheckPic milePicture = new CheckPic(null, null);

    /*操作按钮*/
    private Button operateBtn;
    private AVLoadingIndicatorView submitLoading;

    /**
     * Boolean extra key. When true, the title changes and the operate button closes the screen
     * instead of submitting.
     */
    public static final String ONLY_SHOW = "only_show";
    private boolean isJustShow = false;

    /**
     * Read from the "modeType" int extra, defaulting to 1. The value 1 hides the mileage box, 2
     * shows it, and any other value leaves the layout's own visibility.
     */
    private int modeType;
    private TextView countFirstView;
    private TextView countSecondView;

    private LinearLayout mile_pic_box;
    private TextView countDriverView;

    public static final String MEMBER = "member";
    public static final String DRIVER = "driver";

    /**
     * String extra key for the role. DRIVER maps to type 1, and any other non-empty value maps to
     * type 2.
     */
    public static final String ACTION_ROLE = "action_role";

    /**
     * -1 means no role was supplied. initUI then never calls loadForm, so the loading spinner
     * started there stays visible.
     */
    private int type = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra(ORDER_ID);
        isJustShow = getIntent().getBooleanExtra(ONLY_SHOW, false);
        modeType = getIntent().getIntExtra("modeType", 1);
        String role = getIntent().getStringExtra(ACTION_ROLE);
        if (!TextUtils.isEmpty(role)) {
            type = TextUtils.equals(role, DRIVER) ? 1 : 2;
        }
        // The check runs before setContentView. Returning here keeps initUI from touching views
        // that were never inflated.
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        // Slide transitions need API 21. The screen enters from the right and, on return, slides
        // out to the left, each over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide enterSlide = new Slide();
            enterSlide.setSlideEdge(Gravity.RIGHT);
            enterSlide.setDuration(200);
            getWindow().setEnterTransition(enterSlide);

            Slide returnSlide = new Slide();
            returnSlide.setMode(Slide.MODE_OUT);
            returnSlide.setSlideEdge(Gravity.LEFT);
            returnSlide.setDuration(200);
            getWindow().setReturnTransition(returnSlide);
        }
        setContentView(R.layout.ui_confirm_process);
        // Set as the manager's default options, so the mileage photo loads at half size,
        // fit-centered and without animation.
        options = new RequestOptions().sizeMultiplier(0.5f).fitCenter().dontAnimate();
        manager = Glide.with(this).applyDefaultRequestOptions(options);
        initUI();
    }

    private void initUI() {
        this.findViewById(R.id.top_bar_back).setOnClickListener(this);
        mile_pic_box = (LinearLayout) findViewById(R.id.mile_pic_box);
        if (modeType == 1) {
            mile_pic_box.setVisibility(View.GONE);
        } else if (modeType == 2) {
            mile_pic_box.setVisibility(View.VISIBLE);
        }
        topTitleView = (TextView) findViewById(R.id.top_bar_title);
        /*loading*/
        loadingBox = findViewById(R.id.loading_box);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(this.getResources().getColor(R.color.red));
        loading.show();
        /*创建树*/
        treeBox = (RelativeLayout) findViewById(R.id.check_items_box);
        root = TreeNode.root();
        /*初始化里程照片相关*/
        milePicView = (ImageView) findViewById(R.id.mile_pic);
        milePicView.setOnClickListener(this);

        countFirstView = (TextView) findViewById(R.id.count_first_view);
        /*初始化阶段照片*/
        checkPicListView = (RecyclerView) findViewById(R.id.check_list_view);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkPicListView.setLayoutManager(mLayoutManager);
        checkPicAdapter = new CheckProcessAlbumAdapter(this, checkPics);
        checkPicAdapter.setListener(this);
        checkPicListView.setAdapter(checkPicAdapter);
        /*初始化交接单图片*/
        countSecondView = (TextView) findViewById(R.id.count_second_view);
        filePicListView = (RecyclerView) findViewById(R.id.file_list_view);
        LinearLayoutManager fileLayoutManager = new LinearLayoutManager(this);
        fileLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filePicListView.setLayoutManager(fileLayoutManager);
        filePicAdapter = new CheckProcessAlbumAdapter(this, filePics);
        filePicAdapter.setListener(this);
        filePicListView.setAdapter(filePicAdapter);

        countDriverView = (TextView) findViewById(R.id.count_driver_view);
        driverPicListView = (RecyclerView) findViewById(R.id.driver_list_view);
        LinearLayoutManager driverLayoutManager = new LinearLayoutManager(this);
        driverLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        driverPicListView.setLayoutManager(driverLayoutManager);
        driverPicAdapter = new CheckProcessAlbumAdapter(this, driverPics);
        driverPicAdapter.setListener(this);
        driverPicListView.setAdapter(driverPicAdapter);
        /*同意*/
        operateBtn = (Button) findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        submitLoading = (AVLoadingIndicatorView) findViewById(R.id.submit_loading_view);
        submitLoading.setIndicator("BallBeatIndicator");
        submitLoading.setIndicatorColor(this.getResources().getColor(R.color.red));
        submitLoading.hide();

        if (isJustShow) {
            topTitleView.setText("接车信息");
            operateBtn.setText("关闭");
        }
        presenter = new ConfirmProcessPresenter(this, this);
        // The form is requested only when a role was given (type 1 or 2). The result arrives in
        // onLoadProcessFormSuccess or onLoadProcessFormFailed.
        if (type > 0) {
            presenter.loadForm(orderId, type);
        }
    }

    /**
     * 创建树
     */
    private void createTree(MeetCheckItem root) {
        // Clearing old nodes and rootNodes first keeps a second load from adding the previous
        // items again.
        if (this.root != null) {
            for (TreeNode node : this.root.getChildren()) {
                this.root.deleteChild(node);
                LogUtils.d("添加节点");
            }
            rootNodes.clear();
        }
        LogUtils.d("创建树：" + new Gson().toJson(root));
        // Each top-level child item becomes one tree node. The flag passed to createNode is true
        // only for role type 2, and false for the driver or when no role was given.
        for (MeetCheckItem item : root.getChilds()) {
            if (type == 2) {
                rootNodes.add(item.createNode(this.getApplicationContext(), true));
            } else {
                rootNodes.add(item.createNode(this.getApplicationContext(), false));
            }
        }
        // The tree view is rebuilt only when at least one node exists. Otherwise treeBox keeps
        // whatever view it already holds.
        if (this.root != null && rootNodes.size() != 0) {
            this.root.addChildren(rootNodes);
            AndroidTreeView tView = new AndroidTreeView(this.getApplicationContext(), this.root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            treeBox.removeAllViews();
            treeBox.addView(tView.getView());
        }

        // The initial loading spinner is hidden here whether or not the tree received any nodes.
        loadingBox.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
        loading.hide();

    }

    @Override
    public void onClick(View v) {
        // The back and operate ids differ, so at most one of these branches acts on a click.
        if (v.getId() == R.id.top_bar_back) {
            finish();
        }
        if (v.getId() == R.id.operate_btn) {
            if (isJustShow) {
                finish();
            } else {
                confirmProcess();
            }
        } else if (v.getId() == R.id.mile_pic) {
            onPicClicked(milePicture, milePicView);
        }

    }

    /**
     * A local Uri takes priority over a remote url. If the picture has neither, UIImage is opened
     * with no image data. On API 21+ the tapped view is the shared element, keyed by its
     * transition name.
     */
    @Override
    public void onPicClicked(CheckPic pic, View view) {
        Intent intent = new Intent(this, UIImage.class);
        if (pic.getUri() != null) {
            intent.setData(pic.getUri());
        } else if (!TextUtils.isEmpty(pic.getUrl())) {
            intent.putExtra("show_pic_url", pic.getUrl());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                startActivity(intent,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view))
                                .toBundle());
            } catch (Exception e) {
                // If building the options or starting the activity throws, only the stack trace is
                // printed and no viewer opens.
                e.printStackTrace();
            }
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The adapters can be null when onCreate finished early for a missing order id, before
        // initUI ran.
        if (checkPicAdapter != null) {
            checkPicAdapter.onDestroy();
        }
        if (filePicAdapter != null) {
            filePicAdapter.onDestroy();
        }
        if (driverPicAdapter != null) {
            driverPicAdapter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The presenter call goes out first, then the submit spinner replaces the operate button.
     */
    private final void confirmProcess() {
        presenter.confirmProcess(orderId);
        showSubmitLoading();
    }


    /**
     | 视图控制
     */

    @Override
    public void onLoadProcessFormSuccess(MeetCheckItem root, List<CheckPic> milePics, List<CheckPic> checkPics, List<CheckPic> filePics, List<CheckPic> driverPics) {
        // milePics must hold at least one entry, because only the first one is shown.
        milePicture = milePics.get(0);
        manager.load(milePicture.getUrl()).into(milePicView);
        this.checkPics.clear();
        this.checkPics.addAll(checkPics);
        // Each counter is the list size against a fixed cap. For example, 4 check pictures reads
        // "4/10", while the file and driver lists show e.g. "2/3".
        countFirstView.setText(checkPics.size() + "/10");
        checkPicAdapter.notifyDataSetChanged();
        this.filePics.clear();
        this.filePics.addAll(filePics);
        countSecondView.setText(this.filePics.size() + "/3");
        filePicAdapter.notifyDataSetChanged();

        this.driverPics.clear();
        this.driverPics.addAll(driverPics);
        countDriverView.setText(this.driverPics.size() + "/3");
        driverPicAdapter.notifyDataSetChanged();

        // The tree is built last, and building it also hides the initial loading spinner.
        createTree(root);
    }

    @Override
    public void onLoadProcessFormFailed(int code, String msg) {
        // A failed load shows the message and closes the screen, since there is no form to act on.
        Toast.makeText(this, "加载失败:" + msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onConfirmProcessSuccess() {
        hideSubmitLoading(true, "同意成功");

    }

    @Override
    public void onConfirmProcessFailed(int code, String msg) {
        hideSubmitLoading(false, msg);
    }

    /**
     * Hiding the operate button while the request is pending keeps the user from submitting twice.
     */
    private void showSubmitLoading() {
        if (operateBtn.getVisibility() == View.VISIBLE) {
            operateBtn.setVisibility(View.INVISIBLE);
        }
        if (submitLoading.getVisibility() != View.VISIBLE) {
            submitLoading.setVisibility(View.VISIBLE);
        }
        submitLoading.show();
    }

    /**
     * On failure the button comes back for a retry. On success it stays hidden and RESULT_OK is
     * set, but the screen is not closed here. A message is toasted only when non-empty.
     */
    private void hideSubmitLoading(boolean success, String msg) {
        if (!success && operateBtn.getVisibility() != View.VISIBLE) {
            operateBtn.setVisibility(View.VISIBLE);
        }
        if (submitLoading.getVisibility() == View.VISIBLE) {
            submitLoading.setVisibility(View.INVISIBLE);
        }
        submitLoading.hide();
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(this, msg);
        }
        if (success) {
            UIConfirmProcess.this.setResult(RESULT_OK);
        }
    }

}
