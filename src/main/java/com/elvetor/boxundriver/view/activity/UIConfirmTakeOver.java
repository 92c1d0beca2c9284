/*
 * Lets a driver confirm taking over an order. It reads the order id and mode from the launching
 * Intent, shows a tree of selectable check items and four photo groups, and submits both through
 * WorkerOrderPresenter. Each photo group has a number from 0 to 3. That number is carried as
 * photoIndex, the menu index, the preview extra and the viewer extra until an upload or removal
 * reaches the matching list and adapter. The presenter answers through the ConfirmTakeOverView
 * callbacks, which fill the static CHECK_ITEMS and build the tree, or end the submit. Mode 1 hides
 * the tree and three photo boxes, while mode 2 shows them and asks for more pictures before
 * submitting.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.Alert;
import com.elvetor.boxundriver.dialog.OtherInputDlg;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.dialog.TakeOverDlg;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.presenter.WorkerOrderPresenter;
import com.elvetor.boxundriver.presenter.view.ConfirmTakeOverView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter;
import com.elvetor.boxundriver.view.custom.tree.AndroidTreeView;
import com.elvetor.boxundriver.view.custom.tree.TreeNode;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 接车单确认界面
 */
@Deprecated
public class UIConfirmTakeOver extends BaseActivity implements ConfirmTakeOverView, OtherInputDlg.OnOtherInputFinishListener, View.OnClickListener, CheckAlbumAdapter.OnPicItemClickListener {

    /**
     * Intent extra keys; ORDER_STATE is also the key of the result extra returned when the screen
     * was started for a result.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_STATE = "order_state";
    public static final String ORDER_PAY_STATE = "order_pay_state";

    /**
     * Static, so every instance in the process shares it: once a load fills it, later openings of
     * this screen build the tree from it without asking the presenter again.
     */
    public static final List<MeetCheckItem> CHECK_ITEMS = new ArrayList<>();

    private RelativeLayout treeBox;
    private RelativeLayout check_items_box;
    private LinearLayout run_pic_box;
    private LinearLayout ll_first_view_box;
    private LinearLayout ll_second_view_box;
    private View loadingBox;
    private AVLoadingIndicatorView loading;
    private AVLoadingIndicatorView submitLoading;
    private TextView countFirstView;
    private TextView countZerotView;
    private TextView countSecondView;
    private TextView countDriverView;
    private RecyclerView checkPicListView;
    private CheckAlbumAdapter checkPicAdapter;
    private RecyclerView checkDriverListView;
    private CheckAlbumAdapter checkDriverPicAdapter;
    private RecyclerView filePicListView;
    private CheckAlbumAdapter filePicAdapter;
    private RecyclerView checkRunListView;
    private CheckAlbumAdapter checkRunPicAdapter;
    private View addCheckPicLink;
    private View addRunPicLink;
    private View addFilePicLink;
    private View addDriverPicLink;
    private View bottomBar;
    private Button operateBtn;
    private AndroidTreeView tView;
    /**
     * Invisible root of the check-item tree; createTree rebuilds its children from CHECK_ITEMS.
     */
    private TreeNode root = null;
    /**
     * Ticked items, kept unique by id in onSelectedChanged; their ids are what confirmProcess
     * submits.
     */
    private List<MeetCheckItem> selectedItems = new ArrayList<>();
    /**
     * One list per group index: 0 runPicList (max 1), 3 driverPics (max 3), 1 checkPics (max 10),
     * 2 filePics (max 3); initUI hands each to its adapter.
     */
    private List<CheckPic> runPicList = new ArrayList<>();
    private List<CheckPic> driverPics = new ArrayList<>();
    private List<CheckPic> checkPics = new ArrayList<>();
    private List<CheckPic> filePics = new ArrayList<>();

    private List<TreeNode> rootNodes = new ArrayList<>();
    private OtherInputDlg dlg;
    private WorkerOrderPresenter presenter;
    private String orderId;
    protected PhotoOptionMenus optionMenus;
    /**
     * Group the current add request is for, 0 to 3, set in onClick before the permission request
     * so that onPermission can reopen the menu for the same group; -1 until the first add click.
     */
    protected int photoIndex = -1;
    /**
     * Kept distinct from the PhotoOptionMenus request codes handled in onActivityResult.
     */
    public static final int REQUEST_SHOW_IMAGE = 0x11;
    /**
     * Operate button label for every mode except 1.
     */
    private String processTitle = "确认代处理";
    private int orderPayState = -1;
    private int orderSource;
    private boolean forResult;
    private int modeType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_confirm_take_over);
        // When set, a successful submit returns RESULT_OK to the caller instead of opening the
        // order detail screen.
        forResult = getIntent().getBooleanExtra("flag", false);
        orderId = getIntent().getStringExtra(ORDER_ID);
        orderPayState = getIntent().getIntExtra(ORDER_PAY_STATE, -1);
        // Mode 1 is the default when the extra is missing.
        modeType = getIntent().getIntExtra("modeType", 1);
        orderSource = getIntent().getIntExtra("orderSource", -1);

        // Without an order id there is nothing to confirm, so the activity closes before any view
        // is bound; the null checks in onDestroy cover this path.
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        check_items_box = (RelativeLayout) findViewById(R.id.check_items_box);
        run_pic_box = (LinearLayout) findViewById(R.id.run_pic_box);
        ll_first_view_box = (LinearLayout) findViewById(R.id.ll_first_view_box);
        ll_second_view_box = (LinearLayout) findViewById(R.id.ll_second_view_box);

        // An order source outside 0 to 3, including the -1 default when the extra is absent,
        // forces mode 1 whatever the modeType extra said.
        if (orderSource != 0 && orderSource != 1 && orderSource != 2 && orderSource != 3) {
            modeType = 1;
        }
        //只有模式2显示检修项与照片区域
        if (modeType == 1) {
            check_items_box.setVisibility(View.GONE);
            run_pic_box.setVisibility(View.GONE);
            ll_first_view_box.setVisibility(View.GONE);
            ll_second_view_box.setVisibility(View.GONE);
        } else if (modeType == 2) {
            check_items_box.setVisibility(View.VISIBLE);
            run_pic_box.setVisibility(View.VISIBLE);
            ll_first_view_box.setVisibility(View.VISIBLE);
            ll_second_view_box.setVisibility(View.VISIBLE);
        }

        loadingBox = findViewById(R.id.loading_box);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        // The loading spinner runs until createTree finishes, on both the cached and the freshly
        // loaded path.
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.show();
        // Same view as check_items_box, held under a second name for the tree code.
        treeBox = (RelativeLayout) findViewById(R.id.check_items_box);

        root = TreeNode.root();
        countZerotView = (TextView) findViewById(R.id.count_zero_view);
        addRunPicLink = findViewById(R.id.add_run_pic);
        addRunPicLink.setOnClickListener(this);
        checkRunListView = (RecyclerView) findViewById(R.id.run_list_view);
        // Run, check and file pictures scroll in one horizontal row; driver pictures use a
        // three-column grid.
        LinearLayoutManager layoutManager0 = new LinearLayoutManager(this);
        layoutManager0.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkRunListView.setLayoutManager(layoutManager0);
        //创建addAdapter
        checkRunPicAdapter = new CheckAlbumAdapter(this, runPicList, 0);
        checkRunPicAdapter.setListener(this);
        checkRunListView.setAdapter(checkRunPicAdapter);


        countDriverView = (TextView) findViewById(R.id.count_driver_view);
        addDriverPicLink = findViewById(R.id.add_driver_pic);
        addDriverPicLink.setOnClickListener(this);
        checkDriverListView = (RecyclerView) findViewById(R.id.driver_list_view);
        checkDriverListView.setLayoutManager(new GridLayoutManager(this, 3));
        //创建addAdapter
        checkDriverPicAdapter = new CheckAlbumAdapter(this, driverPics, 3);
        checkDriverPicAdapter.setListener(this);
        checkDriverListView.setAdapter(checkDriverPicAdapter);


        countFirstView = (TextView) findViewById(R.id.count_first_view);
        addCheckPicLink = findViewById(R.id.add_check_pic);
        addCheckPicLink.setOnClickListener(this);
        checkPicListView = (RecyclerView) findViewById(R.id.check_list_view);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkPicListView.setLayoutManager(layoutManager1);
        //创建addAdapter
        checkPicAdapter = new CheckAlbumAdapter(this, checkPics, 1);
        checkPicAdapter.setListener(this);
        checkPicListView.setAdapter(checkPicAdapter);

        countSecondView = (TextView) findViewById(R.id.count_second_view);
        addFilePicLink = findViewById(R.id.add_file_pic);
        addFilePicLink.setOnClickListener(this);
        filePicListView = (RecyclerView) findViewById(R.id.file_list_view);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        filePicListView.setLayoutManager(layoutManager2);
        //创建addAdapter
        filePicAdapter = new CheckAlbumAdapter(this, filePics, 2);
        filePicAdapter.setListener(this);
        filePicListView.setAdapter(filePicAdapter);


        bottomBar = findViewById(R.id.bottom_bar);

        operateBtn = (Button) findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        if (modeType == 1) {
            operateBtn.setText("确认接车");
        } else {
            operateBtn.setText(processTitle);
        }

        // The submit spinner starts hidden and only replaces the button once a submit is sent.
        submitLoading = (AVLoadingIndicatorView) findViewById(R.id.submit_loading_view);
        submitLoading.setIndicator("BallBeatIndicator");
        submitLoading.setIndicatorColor(getResources().getColor(R.color.red));
        submitLoading.hide();

        // Created before the load below, which goes through it.
        presenter = new WorkerOrderPresenter(this, this);

        // Items are fetched only when the static cache is empty; otherwise the tree is built at
        // once from the cached list.
        if (CHECK_ITEMS.size() == 0) {
            loadCheckItems();
        } else {
            createTree();
        }
    }


    /**
     * 创建树
     */
    private void createTree() {
        //清空树节点
        if (root != null) {
            // Clears the earlier tree and node list so a rebuild does not duplicate nodes.
            for (TreeNode treeNode : root.getChildren()) {
                root.deleteChild(treeNode);
                LogUtils.d("添加节点");
            }
            rootNodes.clear();
        }

        //创建所有的根节点
        for (MeetCheckItem item : CHECK_ITEMS) {
            // One top-level node per cached item, created unselected (the false argument).
            rootNodes.add(item.createNode(getApplicationContext(), false));
        }
        //创建树
        if (root != null && rootNodes.size() != 0) {
            root.addChildren(rootNodes);
            tView = new AndroidTreeView(getApplicationContext(), root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            tView.setDefaultNodeViewClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    // Only leaves toggle; taps on branch nodes do nothing in this listener.
                    if (node.isLeaf()) {
                        // The leaf is toggled first, then sumBranch recalculates from its
                        // top-level ancestor, so isNodeSelected below reads the new state.
                        root.changeState(node);
                        //查找根节点
                        TreeNode rootNode = node.getCurrentRoot();
                        LogUtils.d("根节点：" + rootNode.getNodeId());
                        node.sumBranch(rootNode);
                        MeetCheckItem item = null;
                        // Cast only when the value is a MeetCheckItem; otherwise item stays null.
                        if (value instanceof MeetCheckItem) {
                            item = (MeetCheckItem) value;
                        }
                        //是否选中
                        if (node.isNodeSelected()) {
                            LogUtils.d("选择了：" + node.getNodeId());
                            onSelectedChanged(item, true);
                        } else {
                            LogUtils.d("没有选择了" + node.getNodeId());
                            onSelectedChanged(item, false);
                        }
                    }
                }
            });

            treeBox.removeAllViews();
            treeBox.addView(tView.getView());
        }

        loadingBox.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
        loading.hide();
    }


    /**
     * 选择事件改变
     *
     * @param item
     * @param isSelected
     */
    private void onSelectedChanged(MeetCheckItem item, boolean isSelected) {
        // Keeps selectedItems free of duplicate ids: selecting adds an item once, and deselecting
        // removes the stored entry with that id.
        Iterator<MeetCheckItem> iterator = selectedItems.iterator();

        // Selecting the item with id "99999" opens the free-text dialog; the item is still added
        // below, and onOtherInputComplete removes it again if the text comes back empty.
        if (TextUtils.equals("99999", item.getId()) && isSelected) {
            //如果是其它选中的话
            showOtherDlg();
        }

        boolean isContains = false;
        while (iterator.hasNext()) {
            MeetCheckItem meetCheckItem = iterator.next();
            if (TextUtils.equals(meetCheckItem.getId(), item.getId())) {
                isContains = true;
                if (!isSelected) {
                    iterator.remove();
                    // Deselecting it also drops the entered text and restores the node's
                    // placeholder title, so stale text is not submitted.
                    if (TextUtils.equals("99999", item.getId())) {
                        otherContent = null;
                        tView.refreshTitle(item.getId(), "输入其它内容");
                    }
                }
                break;
            }
        }
        // Example: ticking id "5" with selectedItems empty adds it; a second select event for "5"
        // finds the match and adds nothing; unticking removes it.
        if (!isContains && isSelected) {
            selectedItems.add(item);
        }

        Iterator<MeetCheckItem> iterator1 = selectedItems.iterator();
        while (iterator1.hasNext()) {
            MeetCheckItem item1 = iterator1.next();
            if (item1.getType() > 2) {
                break;
            }
        }
    }

    /**
     * 输入"其它"
     */
    private void showOtherDlg() {
        // Built once and reused; the entered text arrives in onOtherInputComplete.
        if (dlg == null) {
            dlg = new OtherInputDlg(this);
            dlg.setListener(this);
        }
        dlg.show();
    }

    /**
     * Free text for item "99999", null when there is none; passed as is to
     * presenter.confirmProcess.
     */
    private String otherContent = null;

    @Override
    public void onOtherInputComplete(String content) {
        otherContent = content;
        // Empty text counts as cancelling: the node is unchecked in the tree and the item leaves
        // selectedItems, while otherContent keeps the empty value.
        if (TextUtils.isEmpty(content)) {
            tView.resetOtherChecked();
            Iterator<MeetCheckItem> iterator = selectedItems.iterator();
            while (iterator.hasNext()) {
                if (TextUtils.equals("99999", iterator.next().getId())) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            // Non-empty text replaces the node's title so the user sees what was entered.
            if (tView != null) {
                tView.refreshTitle("99999", content);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back) {
            finish();
        } else if (v.getId() == R.id.add_run_pic) {
            //添加里程表
            photoIndex = 0;
            // Above Lollipop the menu opens from onPermission, which reads the photoIndex set just
            // above; at or below it the menu opens directly for the same group.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(0);
            }
        } else if (v.getId() == R.id.add_check_pic) {
            //添加验车照片
            photoIndex = 1;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(1);
            }
        } else if (v.getId() == R.id.add_file_pic) {
            //添加验车交接单
            photoIndex = 2;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(2);
            }
        } else if (v.getId() == R.id.add_driver_pic) {
            //行驶证
            photoIndex = 3;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(3);
            }
        } else if (v.getId() == R.id.operate_btn) {
            onOperate();
        }
    }

    /**
     * Reopens the photo menu for the group saved in photoIndex, so the add click resumes once the
     * permission step reaches this callback.
     */
    @Override
    protected void onPermission(int perssionCode) {
        super.onPermission(perssionCode);
        // 从事件发生后的地方重新开始
        showOptions(photoIndex);
    }

    private void showOptions(int index) {
        // The menu is built lazily once, and its window width is set to the screen width in
        // pixels.
        if (optionMenus == null) {
            optionMenus = new PhotoOptionMenus(this);
            WindowManager.LayoutParams lp = optionMenus.getWindow().getAttributes();
            lp.width = (int) Util.getWidthInPx(this);
        }
        // The index given here is read back with getIndex in onPreviewPhoto, which is how the
        // chosen group survives the camera or gallery round trip.
        optionMenus.show(false, index);
    }


    /**
     * Opens the preview in upload mode. The group index travels as preview_index and returns in
     * the REQUEST_PREVIEW_CODE result, where it becomes the type passed to upload.
     */
    private void onPreviewPhoto(Uri uri) {
        //跳转至照片预览以上传或点击查看
        Intent intent = new Intent(UIConfirmTakeOver.this, UIPicturePreview.class);
        intent.putExtra("preview_action", "upload");
        intent.putExtra("preview_index", optionMenus.getIndex());
        intent.setData(uri);
        startActivityForResult(intent, PhotoOptionMenus.REQUEST_PREVIEW_CODE);
    }

    /**
     * 上传图片
     *
     * @param type://0-添加里程表;1-添加验车照片；2-添加验车交接单；3-添加行驶证
     */
    private void upload(int type, String capturePath, Uri uri) {
        // Holds both the content Uri and the menu's capture path, even for gallery picks.
        CheckPic checkPic = new CheckPic(uri, capturePath);

        // A group takes a new picture only while below its limit (1, 10, 3, 3); at the limit the
        // picture is dropped without notice and only the counter is refreshed.
        switch (type) {
            case 0:
                if (runPicList.size() < 1) {
                    checkRunPicAdapter.uploadPic(checkPic);
                }
                break;
            case 1:
                if (checkPics.size() < 10) {
                    checkPicAdapter.uploadPic(checkPic);
                }
                break;
            case 2:
                if (filePics.size() < 3) {
                    filePicAdapter.uploadPic(checkPic);
                }
                break;
            case 3:
                if (driverPics.size() < 3) {
                    checkDriverPicAdapter.uploadPic(checkPic);
                }
                break;
            default:
                break;
        }
        // Runs for every type; an out-of-range type matches no case in either switch.
        showOrHideAddIcon(type);
    }

    //判断数量
    private void showOrHideAddIcon(int type) {
        // Hides a group's add link when its list is at the limit and shows it otherwise, then
        // writes count/limit; e.g. filePics with 3 entries hides the link and shows 3/3, and after
        // a removal leaves 2 it shows the link and 2/3.
        switch (type) {
            case 0:
                if (runPicList.size() == 1) {
                    if (addRunPicLink.getVisibility() == View.VISIBLE) {
                        addRunPicLink.setVisibility(View.GONE);
                    }
                } else if (addRunPicLink.getVisibility() != View.VISIBLE) {
                    addRunPicLink.setVisibility(View.VISIBLE);
                }
                countZerotView.setText(runPicList.size() + "/1");
                break;
            case 1:
                if (checkPics.size() == 10) {
                    if (addCheckPicLink.getVisibility() == View.VISIBLE) {
                        addCheckPicLink.setVisibility(View.GONE);
                    }
                } else if (addCheckPicLink.getVisibility() != View.VISIBLE) {
                    addCheckPicLink.setVisibility(View.VISIBLE);
                }
                countFirstView.setText(checkPics.size() + "/10");
                break;
            case 2:
                if (filePics.size() == 3) {
                    if (addFilePicLink.getVisibility() == View.VISIBLE) {
                        addFilePicLink.setVisibility(View.GONE);
                    }
                } else if (addFilePicLink.getVisibility() != View.VISIBLE) {
                    addFilePicLink.setVisibility(View.VISIBLE);
                }
                countSecondView.setText(filePics.size() + "/3");
                break;
            case 3:
                if (driverPics.size() == 3) {
                    if (addDriverPicLink.getVisibility() == View.VISIBLE) {
                        addDriverPicLink.setVisibility(View.GONE);
                    }
                } else if (addDriverPicLink.getVisibility() != View.VISIBLE) {
                    addDriverPicLink.setVisibility(View.VISIBLE);
                }
                countDriverView.setText(driverPics.size() + "/3");
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the counter and add link for the group whose upload failed.
     */
    @Override
    public void onUploadFailed(int type) {
        showOrHideAddIcon(type);
    }

    /**
     * Opens the full-size viewer for one picture; index (group) and position (place in the group)
     * come back in the REQUEST_SHOW_IMAGE result so the picture can be removed there.
     */
    @Override
    public void onPicClicked(CheckPic pic, View view, int index, int position) {
        Intent detailIntent = new Intent(this, UIImage.class);
        detailIntent.putExtra("show_pic_index", index);//哪一组
        detailIntent.putExtra("show_pic_position", position);//组内位置
        detailIntent.putExtra("is_just_show", false);//非列表单独展示
        // A local Uri is preferred; the remote url is sent only when there is no Uri, and with
        // neither the viewer gets no image source.
        if (pic.getUri() != null) {
            detailIntent.setData(pic.getUri());
        } else if (!TextUtils.isEmpty(pic.getUrl())) {
            detailIntent.putExtra("show_pic_url", pic.getUrl());
        }
        // From Lollipop the viewer opens with a shared-element transition on the tapped view; if
        // building it throws, the exception is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                startActivityForResult(detailIntent, REQUEST_SHOW_IMAGE,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                view, ViewCompat.getTransitionName(view)).toBundle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            startActivityForResult(detailIntent, REQUEST_SHOW_IMAGE);
        }
    }

    /**
     * 加载检修项目数据
     */
    private final void loadCheckItems() {
        // Results arrive through onLoadCheckItemsSuccess or onLoadCheckItemsFailed.
        presenter.loadCheckItems();
    }

    private void onOperate() {
        // A picture with an empty url counts as still uploading. Mode 2 checks the check, run and
        // file groups, and driver pictures are checked in every mode.
        boolean isNotUploadedOk = false;
        if (modeType == 2) {
            for (CheckPic model : checkPics) {
                if (TextUtils.isEmpty(model.getUrl())) {
                    isNotUploadedOk = true;
                    break;
                }
            }
            for (CheckPic model : runPicList) {
                if (TextUtils.isEmpty(model.getUrl())) {
                    isNotUploadedOk = true;
                    break;
                }
            }
            for (CheckPic model : filePics) {
                if (TextUtils.isEmpty(model.getUrl())) {
                    isNotUploadedOk = true;
                    break;
                }
            }
        }
        for (CheckPic model : driverPics) {
            if (TextUtils.isEmpty(model.getUrl())) {
                isNotUploadedOk = true;
                break;
            }
        }
        // Validation and submission start only when every checked picture has a url.
        if (isNotUploadedOk) {
            ToastUtils.showToast(this, "请等待图片上传完成!");
        } else {
            confirmProcess();
        }
    }

    private final void confirmProcess() {
        // Required pictures are checked in order. The first missing one shows an alert and returns
        // before anything is submitted or the spinner appears.
        Alert alert = new Alert(UIConfirmTakeOver.this);
        // Mode 2 also needs at least one run picture and one file picture.
        if (modeType == 2) {
            if (runPicList.size() == 0) {
                alert.setMsg("请上传里程表照片!");
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alert.show();
                return;
            }
            if (filePics.size() == 0) {
                alert.setMsg("请上传验车交接单照片");
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                alert.show();
                return;
            }
        }
        // At least two driver pictures are needed in every mode; since the limit is 3, counts of 2
        // or 3 pass.
        if (driverPics.size() < 2) {
            alert.setMsg("请上传2张行驶证照片（正页正面，副业正面）");
            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            alert.show();
            return;
        } else {
            // Only the ids of the selected items are sent; an empty selection sends an empty list.
            List<String> selectedIds = new ArrayList<>();
            if (selectedItems != null && selectedItems.size() > 0) {
                for (MeetCheckItem item : selectedItems) {
                    selectedIds.add(item.getId());
                }
            }
            presenter.confirmProcess(orderId, selectedIds, checkPics, filePics, runPicList, driverPics, otherContent);

        }
        // Reached only after the submit call, because each failed check returns early; the spinner
        // replaces the button until a confirm callback arrives.
        showSubmitLoading();
    }

    @Override
    public void onLoadCheckItemsSuccess(List<MeetCheckItem> items) {
        // Replaces the shared cache instead of appending, so a reload never doubles the items
        // before createTree rebuilds the tree.
        CHECK_ITEMS.clear();
        CHECK_ITEMS.addAll(items);

        LogUtils.d("创建树:" + new Gson().toJson(CHECK_ITEMS));
        createTree();
    }

    @Override
    public void onLoadCheckItemsFailed(int code, String msg) {

        // A failed load ends the screen, since the tree cannot be built without items.
        Toast.makeText(UIConfirmTakeOver.this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * After a successful submit the order id is passed to GPSModel. Mode 1 leaves at once, while
     * other modes first show a dialog and leave when it is tapped. Either way a for-result caller
     * gets RESULT_OK with ORDER_STATE 9; otherwise UIWorkerOrderDetail opens for the order.
     */
    @Override
    public void onConfirmProcessSuccess() {
        //更新缓存里的订单信息
        GPSModel.getModel(getApplicationContext()).updateOrderId(orderId);

        //模式1直接返回结果或跳转到UIWorkerOrderDetail
        if (modeType == 1) {
            if (forResult) {
                Intent okIntent = new Intent();
                okIntent.putExtra(ORDER_STATE, 9);
                setResult(RESULT_OK, okIntent);
                finish();
            } else {
                Intent intent = new Intent(UIConfirmTakeOver.this, UIWorkerOrderDetail.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        } else {
            // The dialog's button performs the same exit as mode 1, so the screen stays until the
            // user acknowledges.
            TakeOverDlg dlg = new TakeOverDlg(this);
            dlg.setMsg("信息提交成功，请等待车主确认");
            dlg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forResult) {
                        Intent okIntent = new Intent();
                        okIntent.putExtra(ORDER_STATE, 9);
                        setResult(RESULT_OK, okIntent);
                        finish();
                    } else {
                        Intent intent = new Intent(UIConfirmTakeOver.this, UIWorkerOrderDetail.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Passes false so the operate button comes back for another try and any message shows as a
     * toast.
     */
    @Override
    public void onConfirmProcessFailed(int code, String msg) {
        hideSubmitLoading(false, msg);
    }

    /**
     * Swaps the operate button for the spinner, so a second submit tap cannot start while one is
     * in flight.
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
     * hideBtn true removes the whole bottom bar and shows the message in an alert whose button
     * closes the screen; false restores the button and uses a toast. An empty message shows
     * nothing in either case.
     */
    private void hideSubmitLoading(boolean hideBtn, String errorMsg) {
        if (!hideBtn) {
            if (operateBtn.getVisibility() != View.VISIBLE) {
                operateBtn.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        if (submitLoading.getVisibility() == View.VISIBLE) {
            submitLoading.setVisibility(View.INVISIBLE);
        }
        submitLoading.hide();
        if (!TextUtils.isEmpty(errorMsg)) {
            if (hideBtn) {
                Alert alert = new Alert(UIConfirmTakeOver.this);
                alert.setMsg(errorMsg);
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                alert.show();
            } else {
                ToastUtils.showToast(this, errorMsg);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes used here: REQUEST_CAPTURE_CODE is a camera capture and goes to preview
        // with the temp uri. REQUEST_PHOTO_CODE is a gallery pick and also goes to preview.
        // REQUEST_PREVIEW_CODE is a confirmed preview and goes to upload. REQUEST_SHOW_IMAGE is
        // the full-size viewer and can delete a picture.
        if (requestCode == PhotoOptionMenus.REQUEST_CAPTURE_CODE) {
            // This branch does not check data: the camera picture is read from the menu's temp
            // Uri, not from the result Intent.
            if (resultCode == RESULT_OK) {
                LogUtils.d("拍摄了!");
                //优雅判断对象
                if (optionMenus == null) return;
                onPreviewPhoto(optionMenus.getTempUri());
            }
        } else if (requestCode == PhotoOptionMenus.REQUEST_PREVIEW_CODE
                && data != null) {
            //去预览照片后的结果
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    // -1 when the extra is missing; that matches no group, so upload stores
                    // nothing.
                    int type = data.getIntExtra("preview_index", -1);
                    LogUtils.d("URI==" + data.getData());
                    // The capture path is null when the menu no longer exists.
                    upload(type, optionMenus == null ? null : optionMenus.getCapturePath(), data.getData());
                }
            }
        } else if (requestCode == PhotoOptionMenus.REQUEST_PHOTO_CODE
                && data != null) {
            //从相册选择照片后的结果
            if (resultCode == RESULT_OK) {
                if (data.getData() != null) {
                    LogUtils.d("选择了!" + data.getData().toString());
                    // Without the menu (screen recreated) the picture's group is unknown.
                    if (optionMenus == null) return;
                    onPreviewPhoto(data.getData());
                }
            }
        } else if (requestCode == REQUEST_SHOW_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                //查看大图后返回的
                int index = data.getIntExtra("show_pic_index", -1);
                int position = data.getIntExtra("show_pic_position", -1);
                // Both extras must be present. Position indexes the group's list, the entry is
                // removed and the adapter redrawn, then the counter and add link are refreshed.
                if (index != -1 && position != -1) {
                    //移除并更新适配器
                    if (index == 0) {
                        runPicList.remove(position);
                        checkRunPicAdapter.notifyDataSetChanged();
                    } else if (index == 1) {
                        checkPics.remove(position);
                        checkPicAdapter.notifyDataSetChanged();
                    } else if (index == 2) {
                        filePics.remove(position);
                        filePicAdapter.notifyDataSetChanged();
                    } else if (index == 3) {
                        driverPics.remove(position);
                        checkDriverPicAdapter.notifyDataSetChanged();
                    }
                    showOrHideAddIcon(index);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each adapter is released; the null checks matter because onCreate can finish before
        // initUI creates them.
        if (checkRunPicAdapter != null) {
            checkRunPicAdapter.onDestroy();
        }
        if (checkDriverPicAdapter != null) {
            checkDriverPicAdapter.onDestroy();
        }
        if (checkPicAdapter != null) {
            checkPicAdapter.onDestroy();
        }
        if (filePicAdapter != null) {
            filePicAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
