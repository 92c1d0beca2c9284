/*
 * Runs a three-step take-over screen for one order. Step 1 collects driving-licence photos, step 2
 * collects six vehicle photos, and step 3 shows a tree of check items plus extra check pictures;
 * the result is submitted through WorkerOrderPresenter. Every photo follows one path: a tap stores
 * a slot index in photoIndex, the option menu and the preview screen carry that index along,
 * upload() shows the image and starts an UploadTask, and onRefreshUploadResult files the returned
 * URL into driverPics, runPicList or filePics. Licence uploads also start OCR, whose results feed
 * a confirmation dialog and a save call before the flow moves on. The step field and the
 * visibility of the three layouts always change together.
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
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.dialog.Alert;
import com.elvetor.boxundriver.dialog.ConfirmDriverInfoDlg;
import com.elvetor.boxundriver.dialog.OtherInputDlg;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.dialog.TakeOverDlg;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.GPSModel;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.DrivingLicenseInfoEntity;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.ProductService;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.presenter.DrivingLicensePresent;
import com.elvetor.boxundriver.presenter.OcrDriverInfoSavePresent;
import com.elvetor.boxundriver.presenter.ProductSupportTagPresent;
import com.elvetor.boxundriver.presenter.ReserveInspectPresenter;
import com.elvetor.boxundriver.presenter.WorkerOrderPresenter;
import com.elvetor.boxundriver.presenter.view.ConfirmTakeOverView;
import com.elvetor.boxundriver.presenter.view.DrivingLicenseView;
import com.elvetor.boxundriver.presenter.view.OcrDriverInfoSaveView;
import com.elvetor.boxundriver.presenter.view.ProductSupportTagView;
import com.elvetor.boxundriver.presenter.view.ReserveInspectView;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.utils.FileManager;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter2;
import com.elvetor.boxundriver.view.custom.RingProgressView;
import com.elvetor.boxundriver.view.custom.tree.AndroidTreeView;
import com.elvetor.boxundriver.view.custom.tree.TreeNode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each presenter is built with this activity as its view, so every network result comes back
 * through one of the overridden callback methods below. The dialogs and adapters also report to
 * this class through their listener interfaces.
 */
public class UIConfirmTakeOver2 extends BaseActivity implements ConfirmTakeOverView, OtherInputDlg.OnOtherInputFinishListener
        , View.OnClickListener, CheckAlbumAdapter.OnPicItemClickListener, ReserveInspectView
        , ProductSupportTagView, DrivingLicenseView, ConfirmDriverInfoDlg.OnOperationListener, OcrDriverInfoSaveView, CheckAlbumAdapter2.OnPicItemClickListener {

    /**
     * Intent extra keys. An empty ORDER_ID makes onCreate finish at once. ORDER_STATE is written
     * into the result Intent on success, and ORDER_PAY_STATE is read into orderPayState.
     */
    public static final String ORDER_ID = "order_id";
    public static final String ORDER_STATE = "order_state";
    public static final String ORDER_PAY_STATE = "order_pay_state";
    /**
     * Request code used when opening UIImage from onPicClicked. onActivityResult handles it by
     * removing the picture at the returned index and position.
     */
    public static final int REQUEST_SHOW_IMAGE = 17;
    /**
     * Static, so it is shared by every instance of this screen for the life of the process. initUI
     * fetches items only while the list is empty, and onLoadCheckItemsSuccess replaces its whole
     * contents before the tree is rebuilt.
     */
    public static final List<MeetCheckItem> CHECK_ITEMS = new ArrayList<>();
    private RelativeLayout check_items_box;
    private AndroidTreeView tView;
    private TreeNode root = null;
    /**
     * Leaf items currently ticked in the tree. onSelectedChanged keeps at most one entry per id,
     * and confirmProcess and the save callbacks send their ids.
     */
    private List<MeetCheckItem> selectedItems = new ArrayList<>();
    private OtherInputDlg dlg;
    /**
     * Step-2 results for slots 7 and 8. The step-2 next button requires at least one entry here,
     * and confirmProcess requires one too in mode 2.
     */
    private List<CheckPic> runPicList = new ArrayList<>();
    /**
     * Licence results for slots 4, 5 and 6, one entry per slot after re-shooting. The entry URL
     * can be null after a failed upload.
     */
    private List<CheckPic> driverPics = new ArrayList<>();
    /**
     * Extra check pictures shown by checkPicAdapter. The cap of 10 and the removal done after the
     * image viewer both act on this list.
     */
    private List<CheckPic> checkPics = new ArrayList<>();
    private CheckAlbumAdapter2 checkPicAdapter;
    /**
     * Step-2 results for slots 9 through 12. In mode 2, confirmProcess refuses to submit while
     * this list is empty.
     */
    private List<CheckPic> filePics = new ArrayList<>();
    private String orderId;
    private List<TreeNode> rootNodes = new ArrayList<>();
    private WorkerOrderPresenter presenter;
    protected PhotoOptionMenus optionMenus;
    /**
     * Slot chosen by the last photo tap, -1 until the first one. onPermission reads it after the
     * permission request, so it must be set before requestMyPermissions is called.
     */
    protected int photoIndex = -1;
    private String processTitle = "确认代处理";
    private boolean forResult;
    /**
     * Read from the intent with -1 as the default; nothing else in this class reads it.
     */
    private int orderPayState = -1;
    /**
     * Free text for the item with id 99999. It is set by onOtherInputComplete, cleared when that
     * item is unticked, and sent with every confirmProcess call.
     */
    private String otherContent = null;// 输入其它内容

    private RelativeLayout rl_step_1;
    private RelativeLayout rl_step_2;
    private RelativeLayout rl_step_3;

    private PhotoView pv_driver_card_front;
    private PhotoView pv_driver_card_back;
    private PhotoView pv_driver_card_flat;
    private TextView tv_next;
    private RadioButton iv_driver_front;
    private RadioButton iv_driver_back;
    private RadioButton iv_driver_flat;
    private RelativeLayout uploading_view_box_front;
    private RingProgressView uploading_view_front;
    private RelativeLayout uploading_view_box_back;
    private RingProgressView uploading_view_back;
    private RelativeLayout uploading_view_box_flat;
    private RingProgressView uploading_view_flat;
    private TextView uploading_view_title_front;
    private TextView uploading_view_title_back;
    private TextView uploading_view_title_flat;

    private PhotoView pv_photo_1;
    private PhotoView pv_photo_2;
    private PhotoView pv_photo_3;
    private PhotoView pv_photo_4;
    private PhotoView pv_photo_5;
    private PhotoView pv_photo_6;
    private TextView tv_next_2;
    private TextView tv_next_3;
    private RelativeLayout uploading_view_box_photo_1;
    private RingProgressView uploading_view_photo_1;
    private RelativeLayout uploading_view_box_photo_2;
    private RingProgressView uploading_view_photo_2;
    private RelativeLayout uploading_view_box_photo_3;
    private RingProgressView uploading_view_photo_3;
    private RelativeLayout uploading_view_box_photo_4;
    private RingProgressView uploading_view_photo_4;
    private RelativeLayout uploading_view_box_photo_5;
    private RingProgressView uploading_view_photo_5;
    private RelativeLayout uploading_view_box_photo_6;
    private RingProgressView uploading_view_photo_6;
    private TextView uploading_view_title_photo_1;
    private TextView uploading_view_title_photo_2;
    private TextView uploading_view_title_photo_3;
    private TextView uploading_view_title_photo_4;
    private TextView uploading_view_title_photo_5;
    private TextView uploading_view_title_photo_6;

    /**
     * Current step, 1 to 3. onClick and onBackPressed branch on it to decide which layout to show
     * or whether to finish.
     */
    private int step = 1;
    private ReserveInspectPresenter reserveInspectPresenter;
    /**
     * Car tag of the product service, set only by onGetProductSuccess. While it is empty, the
     * step-1 next button skips the support check and opens the confirmation dialog straight away.
     */
    private String carTagId;
    /**
     * Vehicle type taken from the OCR result of the front licence photo. It is passed to
     * getSupport and chooses the message in getSupportFailed.
     */
    private String carTypeName;
    private String productServiceId;
    private ProductSupportTagPresent productSupportTagPresent;
    private DrivingLicensePresent drivingLicensePresent;
    private ConfirmDriverInfoDlg confirmDriverInfoDlg;
    private OcrDriverInfoSavePresent ocrDriverInfoSavePresent;
    /**
     * OCR results for the licence pages, replaced in getDrivingLicenseSuccess. Both become null
     * after a save, and onConfirm then leaves out the fields they supply.
     */
    private DrivingLicenseInfoEntity faceDrivingLicense = new DrivingLicenseInfoEntity();
    private DrivingLicenseInfoEntity backDrivingLicense = new DrivingLicenseInfoEntity();
    /**
     * Sent as abnormalResults by onConfirm. onGetProductSuccess clears it when a service is found;
     * failure callbacks and a missing service overwrite it with a message.
     */
    private String errorMsg = "未找到检测服务";
    /**
     * Defaults to 1 and is forced to 1 in initUI for an orderSource outside 0 to 3. Only mode 2
     * walks steps 2 and 3 and checks every picture list before submitting.
     */
    private int modeType;
    /**
     * Last upload result for the front, back and flat licence slots, null after a failure.
     * removePic uses the old value to find and drop the slot's previous entry.
     */
    private String frontUrl;
    private String backUrl;
    private String flatUrl;
    private ImageView iv_photo_1;
    private ImageView iv_photo_2;
    private ImageView iv_photo_3;
    private ImageView iv_photo_4;
    private ImageView iv_photo_5;
    private ImageView iv_photo_6;
    /**
     * Last upload results for slots 7 to 12, used in the same way as the licence URLs.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    private String url5;
    private String url6;
    private View addCheckPicLink;
    private RecyclerView checkPicListView;
    private LinearLayout ll_first_view_box;
    /**
     * Rebuilt on every licence upload so that each card uses its own placeholder image.
     */
    private RequestOptions options;
    private RequestManager manager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_confirm_take_over_2);
        // All extras are read before the orderId check, because finish() does not stop this method
        // and only the return does.
        forResult = getIntent().getBooleanExtra("flag", false);
        orderId = getIntent().getStringExtra(ORDER_ID);
        productServiceId = getIntent().getStringExtra("productServiceId");
        orderPayState = getIntent().getIntExtra(ORDER_PAY_STATE, -1);
        modeType = getIntent().getIntExtra("modeType", 1);
        orderSource = getIntent().getIntExtra("orderSource", -1);
        // With no order id the screen cannot submit anything. The return also skips initUI, so no
        // presenter or network call is created.
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        initUI();
    }

    /**
     * Binds the views of all three step layouts and creates the presenters, then starts the two
     * data loads. The presenters must exist before getProductService and loadCheckItems are
     * called, which is why those calls come last.
     */
    private void initUI() {

        findViewById(R.id.top_bar_back).setOnClickListener(this);
        rl_step_1 = (RelativeLayout) findViewById(R.id.rl_step_1);
        rl_step_2 = (RelativeLayout) findViewById(R.id.rl_step_2);
        rl_step_3 = (RelativeLayout) findViewById(R.id.rl_step_3);

        pv_driver_card_front = rl_step_1.findViewById(R.id.pv_driver_card_front);
        pv_driver_card_back = rl_step_1.findViewById(R.id.pv_driver_card_back);
        pv_driver_card_flat = rl_step_1.findViewById(R.id.pv_driver_card_flat);
        pv_driver_card_front.setOnClickListener(this);
        pv_driver_card_back.setOnClickListener(this);
        pv_driver_card_flat.setOnClickListener(this);

        uploading_view_box_front = rl_step_1.findViewById(R.id.uploading_view_box_front);
        uploading_view_box_back = rl_step_1.findViewById(R.id.uploading_view_box_back);
        uploading_view_box_flat = rl_step_1.findViewById(R.id.uploading_view_box_flat);
        uploading_view_front = rl_step_1.findViewById(R.id.uploading_view_front);
        uploading_view_back = rl_step_1.findViewById(R.id.uploading_view_back);
        uploading_view_flat = rl_step_1.findViewById(R.id.uploading_view_flat);
        // A maximum of 100 lets the upload task's progress values act as a percentage, which the
        // title views show as plain numbers.
        uploading_view_front.setMax(100);
        uploading_view_back.setMax(100);
        uploading_view_flat.setMax(100);

        uploading_view_title_front = rl_step_1.findViewById(R.id.uploading_view_title_front);
        uploading_view_title_back = rl_step_1.findViewById(R.id.uploading_view_title_back);
        uploading_view_title_flat = rl_step_1.findViewById(R.id.uploading_view_title_flat);

        iv_driver_front = rl_step_1.findViewById(R.id.iv_driver_front);
        iv_driver_back = rl_step_1.findViewById(R.id.iv_driver_back);
        iv_driver_flat = rl_step_1.findViewById(R.id.iv_driver_flat);
        iv_driver_front.setOnClickListener(this);
        iv_driver_back.setOnClickListener(this);
        iv_driver_flat.setOnClickListener(this);
        tv_next = rl_step_1.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        pv_photo_1 = rl_step_2.findViewById(R.id.pv_photo_1);
        pv_photo_2 = rl_step_2.findViewById(R.id.pv_photo_2);
        pv_photo_3 = rl_step_2.findViewById(R.id.pv_photo_3);
        pv_photo_4 = rl_step_2.findViewById(R.id.pv_photo_4);
        pv_photo_5 = rl_step_2.findViewById(R.id.pv_photo_5);
        pv_photo_6 = rl_step_2.findViewById(R.id.pv_photo_6);
        pv_photo_1.setOnClickListener(this);
        pv_photo_2.setOnClickListener(this);
        pv_photo_3.setOnClickListener(this);
        pv_photo_4.setOnClickListener(this);
        pv_photo_5.setOnClickListener(this);
        pv_photo_6.setOnClickListener(this);

        uploading_view_box_photo_1 = rl_step_2.findViewById(R.id.uploading_view_box_photo_1);
        uploading_view_box_photo_2 = rl_step_2.findViewById(R.id.uploading_view_box_photo_2);
        uploading_view_box_photo_3 = rl_step_2.findViewById(R.id.uploading_view_box_photo_3);
        uploading_view_box_photo_4 = rl_step_2.findViewById(R.id.uploading_view_box_photo_4);
        uploading_view_box_photo_5 = rl_step_2.findViewById(R.id.uploading_view_box_photo_5);
        uploading_view_box_photo_6 = rl_step_2.findViewById(R.id.uploading_view_box_photo_6);
        uploading_view_photo_1 = rl_step_2.findViewById(R.id.uploading_view_photo_1);
        uploading_view_photo_2 = rl_step_2.findViewById(R.id.uploading_view_photo_2);
        uploading_view_photo_3 = rl_step_2.findViewById(R.id.uploading_view_photo_3);
        uploading_view_photo_4 = rl_step_2.findViewById(R.id.uploading_view_photo_4);
        uploading_view_photo_5 = rl_step_2.findViewById(R.id.uploading_view_photo_5);
        uploading_view_photo_6 = rl_step_2.findViewById(R.id.uploading_view_photo_6);
        uploading_view_photo_1.setMax(100);
        uploading_view_photo_2.setMax(100);
        uploading_view_photo_3.setMax(100);
        uploading_view_photo_4.setMax(100);
        uploading_view_photo_5.setMax(100);
        uploading_view_photo_6.setMax(100);
        uploading_view_title_photo_1 = rl_step_2.findViewById(R.id.uploading_view_title_photo_1);
        uploading_view_title_photo_2 = rl_step_2.findViewById(R.id.uploading_view_title_photo_2);
        uploading_view_title_photo_3 = rl_step_2.findViewById(R.id.uploading_view_title_photo_3);
        uploading_view_title_photo_4 = rl_step_2.findViewById(R.id.uploading_view_title_photo_4);
        uploading_view_title_photo_5 = rl_step_2.findViewById(R.id.uploading_view_title_photo_5);
        uploading_view_title_photo_6 = rl_step_2.findViewById(R.id.uploading_view_title_photo_6);

        iv_photo_1 = rl_step_2.findViewById(R.id.iv_photo_1);
        iv_photo_2 = rl_step_2.findViewById(R.id.iv_photo_2);
        iv_photo_3 = rl_step_2.findViewById(R.id.iv_photo_3);
        iv_photo_4 = rl_step_2.findViewById(R.id.iv_photo_4);
        iv_photo_5 = rl_step_2.findViewById(R.id.iv_photo_5);
        iv_photo_6 = rl_step_2.findViewById(R.id.iv_photo_6);
        iv_photo_1.setOnClickListener(this);
        iv_photo_2.setOnClickListener(this);
        iv_photo_3.setOnClickListener(this);
        iv_photo_4.setOnClickListener(this);
        iv_photo_5.setOnClickListener(this);
        iv_photo_6.setOnClickListener(this);

        tv_next_2 = rl_step_2.findViewById(R.id.tv_next_2);
        tv_next_2.setOnClickListener(this);

        check_items_box = rl_step_3.findViewById(R.id.check_items_box);
        ll_first_view_box = rl_step_3.findViewById(R.id.ll_first_view_box);
        // Only order sources 0 to 3 may keep the modeType from the intent. For example, a missing
        // orderSource reads as -1, and even a modeType of 2 from the intent becomes 1.
        if (orderSource != 0 && orderSource != 1 && orderSource != 2 && orderSource != 3) {
            modeType = 1;
        }
        root = TreeNode.root();

        addCheckPicLink = findViewById(R.id.add_check_pic);
        addCheckPicLink.setOnClickListener(this);
        checkPicListView = (RecyclerView) rl_step_3.findViewById(R.id.check_list_view);
        checkPicListView.setLayoutManager(new GridLayoutManager(this, 2));
        // The adapter is built with this activity's checkPics list. The cap in upload,
        // showOrHideAddIcon and the removal after the image viewer all read that same list.
        checkPicAdapter = new CheckAlbumAdapter2(this, this.checkPics, 1);
        checkPicAdapter.setListener(this);
        checkPicListView.setAdapter(checkPicAdapter);

        tv_next_3 = rl_step_3.findViewById(R.id.tv_next_3);
        tv_next_3.setOnClickListener(this);

        presenter = new WorkerOrderPresenter(this, this);
        reserveInspectPresenter = new ReserveInspectPresenter(this, this);
        drivingLicensePresent = new DrivingLicensePresent(this, this);
        productSupportTagPresent = new ProductSupportTagPresent(this, this);
        ocrDriverInfoSavePresent = new OcrDriverInfoSavePresent(this,this);

        // Without a product service id, carTagId is never set, so the step-1 next button shows a
        // toast and goes straight to the confirmation dialog.
        if (!TextUtils.isEmpty(productServiceId)) {
            reserveInspectPresenter.getProductService(productServiceId);
        }
        // A filled static list from an earlier screen is reused without a network call. Otherwise
        // the tree is built once onLoadCheckItemsSuccess arrives.
        if (CHECK_ITEMS.size() == 0) {
            loadCheckItems();
        } else {
            createTree();
        }
    }

    /**
     * Rebuilds the check tree from CHECK_ITEMS. Old children and rootNodes are dropped first, so a
     * second call does not add the items twice. With no items, no tree view is attached and
     * check_items_box keeps whatever it held.
     */
    private void createTree() {
        if (root != null) {
            for (TreeNode child : root.getChildren()) {
                root.deleteChild(child);
                LogUtils.d("添加节点");
            }
            rootNodes.clear();
        }

        for (MeetCheckItem item : CHECK_ITEMS) {
            rootNodes.add(item.createNode(getApplicationContext(), false));
        }
        if (root != null && rootNodes.size() != 0) {
            root.addChildren(rootNodes);

            tView = new AndroidTreeView(getApplicationContext(), root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            // Only leaf clicks count. The tree toggles the node, sumBranch updates its top-level
            // branch, and the node's new state then decides whether the item is added to or
            // removed from selectedItems.
            tView.setDefaultNodeViewClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    if (node.isLeaf()) {
                        root.changeState(node);

                        TreeNode currentRoot = node.getCurrentRoot();
                        LogUtils.d("根节点：" + currentRoot.getNodeId());

                        node.sumBranch(currentRoot);
                        MeetCheckItem item = null;
                        // A node value that is not a MeetCheckItem leaves item null, and
                        // onSelectedChanged reads item's id at once.
                        if (value instanceof MeetCheckItem) {
                            item = (MeetCheckItem) value;
                        }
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
            // Clearing the box first keeps a single tree view when createTree runs again after a
            // reload.
            check_items_box.removeAllViews();
            check_items_box.addView(tView.getView());
        }

    }

    /**
     * Keeps selectedItems in step with the tree, one entry per id. For example, ticking item A
     * adds it once; ticking it again while already listed leaves the list alone; unticking removes
     * the first match and stops.
     */
    private void onSelectedChanged(MeetCheckItem item, boolean isSelected) {
        Iterator<MeetCheckItem> iterator = selectedItems.iterator();
        boolean removed = false;
        // Ticking the item with id 99999 opens the free-text dialog. The item is still added to
        // selectedItems below, before any text is entered.
        if (TextUtils.equals("99999", item.getId())) {
            if (isSelected) {
                showOtherDlg();
            }
        }
        while (iterator.hasNext()) {
            final MeetCheckItem candidate = iterator.next();
            if (TextUtils.equals(candidate.getId(), item.getId())) {
                removed = true;
                if (!isSelected) {
                    iterator.remove();
                    // Unticking that item also forgets its text and puts the node title back to
                    // its input prompt.
                    if (TextUtils.equals("99999", item.getId())) {
                        otherContent = null;
                        tView.refreshTitle(item.getId(), "输入其它内容");
                    }
                    break;
                }
            }
        }
        // removed is true whenever a matching entry was found, so a repeated tick never adds a
        // second copy.
        if (!removed && isSelected) {
            selectedItems.add(item);
        }

        Iterator<MeetCheckItem> iter = selectedItems.iterator();
        while (iter.hasNext()) {
            final MeetCheckItem candidate = iter.next();
            if (candidate.getType() > 2) {
                break;
            }
        }
    }

    /**
     * Created once and reused, so the listener is set a single time and the dialog keeps its own
     * state between openings.
     */
    private void showOtherDlg() {
        if (dlg == null) {
            dlg = new OtherInputDlg(this);
            dlg.setListener(this);
        }
        dlg.show();
    }

    /**
     * Empty text counts as cancelling: the tree unticks the other item and its entry is removed
     * from selectedItems. Non-empty text becomes that node's title. otherContent is assigned
     * before the check, so it holds the empty value in the first case.
     */
    @Override
    public void onOtherInputComplete(String text) {
        otherContent = text;
        if (TextUtils.isEmpty(text)) {
            tView.resetOtherChecked();
            Iterator<MeetCheckItem> iter = selectedItems.iterator();
            while (iter.hasNext()) {
                final MeetCheckItem candidate = iter.next();
                if (TextUtils.equals("99999", candidate.getId())) {
                    iter.remove();
                    break;
                }
            }
            return;
        }
        if (tView != null) {
            tView.refreshTitle("99999", text);
        }
    }

    @Override
    public void onClick(View v) {
        // Mirrors onBackPressed: step 3 goes back to step 2, step 2 goes back to step 1, and step
        // 1 closes the screen.
        if (v.getId() == R.id.top_bar_back) {
            if (step == 3) {
                rl_step_1.setVisibility(View.GONE);
                rl_step_2.setVisibility(View.VISIBLE);
                rl_step_3.setVisibility(View.GONE);
                step = 2;
            } else if (step == 2) {
                rl_step_1.setVisibility(View.VISIBLE);
                rl_step_2.setVisibility(View.GONE);
                rl_step_3.setVisibility(View.GONE);
                step = 1;
            } else {
                finish();
            }
        } else if (v.getId() == R.id.add_run_pic) {
            // Every photo button follows this pattern. It stores the slot first, because on the
            // permission path onPermission opens the menu later using photoIndex. Above API 21 it
            // asks for permissions with request code 1003; on API 21 and below it opens the menu
            // directly.
            photoIndex = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(0);
            }
        } else if (v.getId() == R.id.add_check_pic) {
            photoIndex = 1;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(1);
            }
        } else if (v.getId() == R.id.add_file_pic) {
            photoIndex = 2;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(2);
            }
        } else if (v.getId() == R.id.add_driver_pic) {
            photoIndex = 3;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(3);
            }
        } else if (v.getId() == R.id.iv_driver_front) {
            // The add button and the photo view of each card share one slot: front is 4, back 5,
            // flat 6, and the six vehicle photos are 7 to 12.
            photoIndex = 4;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(4);
            }
        } else if (v.getId() == R.id.pv_driver_card_front) {
            photoIndex = 4;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(4);
            }
        } else if (v.getId() == R.id.iv_driver_back) {
            photoIndex = 5;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(5);
            }
        } else if (v.getId() == R.id.pv_driver_card_back) {
            photoIndex = 5;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(5);
            }
        } else if (v.getId() == R.id.iv_driver_flat) {
            photoIndex = 6;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(6);
            }
        } else if (v.getId() == R.id.pv_driver_card_flat) {
            photoIndex = 6;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(6);
            }
        } else if (v.getId() == R.id.tv_next) {
            // Counts entries, not finished uploads. For example, front and flat uploaded with back
            // missing gives 2 and passes, while a single failed upload still adds an entry.
            if (driverPics.size() < 2) {
                Alert alert = new Alert(this);
                alert.setMsg("请上传2张行驶证照片（正页正面，副业正面）");
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                alert.show();
                return;
            }
            // Both branches end at the confirmation dialog, directly or through getSupportSuccess
            // or getSupportFailed. Leaving step 1 happens only in onSaveSuccess or onSaveFailed
            // after the dialog's confirm.
            if (!TextUtils.isEmpty(carTagId)) {
                productSupportTagPresent.getSupport(carTagId, carTypeName);
            } else {
                ToastUtils.showToast(this, "获取相关检测服务失败");
                showConfirmDriverInfoDlg();
            }

        } else if (v.getId() == R.id.iv_photo_1) {
            photoIndex = 7;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(7);
            }
        } else if (v.getId() == R.id.pv_photo_1) {
            photoIndex = 7;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(7);
            }
        } else if (v.getId() == R.id.iv_photo_2) {
            photoIndex = 8;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(8);
            }
        } else if (v.getId() == R.id.pv_photo_2) {
            photoIndex = 8;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(8);
            }
        } else if (v.getId() == R.id.iv_photo_3) {
            photoIndex = 9;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(9);
            }
        } else if (v.getId() == R.id.pv_photo_3) {
            photoIndex = 9;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(9);
            }
        } else if (v.getId() == R.id.iv_photo_4) {
            photoIndex = 10;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(10);
            }
        } else if (v.getId() == R.id.pv_photo_4) {
            photoIndex = 10;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(10);
            }
        } else if (v.getId() == R.id.iv_photo_5) {
            photoIndex = 11;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(11);
            }
        } else if (v.getId() == R.id.pv_photo_5) {
            photoIndex = 11;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(11);
            }
        } else if (v.getId() == R.id.iv_photo_6) {
            photoIndex = 12;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(12);
            }
        } else if (v.getId() == R.id.pv_photo_6) {
            photoIndex = 12;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(12);
            }
        } else if (v.getId() == R.id.tv_next_2) {
            // Only runPicList is checked here, so one photo in slot 7 or 8 is enough to reach step
            // 3.
            if (runPicList.size() < 1) {
                Alert alert = new Alert(this);
                alert.setMsg("请上传里程表等照片");
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                alert.show();
                return;
            }

            rl_step_3.setVisibility(View.VISIBLE);
            rl_step_2.setVisibility(View.GONE);
            rl_step_1.setVisibility(View.GONE);
            step = 3;

        } else if (v.getId() == R.id.tv_next_3) {
            // Final submit from step 3. onOperate checks uploads and then confirmProcess checks
            // counts before anything is sent.
            onOperate();
        }
    }

    /**
     * The dialog captures the OCR entities and errorMsg when it is built. onConfirm and onClose
     * drop the reference, so the next call builds a new dialog with the values current at that
     * time.
     */
    private void showConfirmDriverInfoDlg() {
        if (confirmDriverInfoDlg == null) {
            confirmDriverInfoDlg = new ConfirmDriverInfoDlg(this, faceDrivingLicense, backDrivingLicense, errorMsg);
            confirmDriverInfoDlg.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
            confirmDriverInfoDlg.setListener(this);
        }
        confirmDriverInfoDlg.show();
    }

    /**
     * Called by BaseActivity for the permission request. It reopens the menu for the slot stored
     * before the request.
     */
    @Override
    protected void onPermission(int requestCode) {
        super.onPermission(requestCode);
        showOptions(photoIndex);
    }

    /**
     * Built once at full screen width. The slot index passed to show is what onPreviewPhoto later
     * reads back through getIndex.
     */
    private void showOptions(int index) {
        if (optionMenus == null) {
            optionMenus = new PhotoOptionMenus(this);
            optionMenus.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
        }
        optionMenus.show(false, index);
    }

    /**
     * The slot index travels to the preview as "preview_index" and comes back with result
     * REQUEST_PREVIEW_CODE.
     * That is how upload knows which slot the photo belongs to.
     */
    private void onPreviewPhoto(Uri uri) {
        Intent intent = new Intent(this, UIPicturePreview.class);
        intent.putExtra("preview_action", "upload");
        intent.putExtra("preview_index", optionMenus.getIndex());
        intent.setData(uri);
        startActivityForResult(intent, PhotoOptionMenus.REQUEST_PREVIEW_CODE);
    }

    /**
     * A non-empty pathFile wins. Otherwise the file path is resolved from the uri; for example, an
     * empty pathFile with a content uri uses FileManager's path for that uri. With neither value,
     * nothing happens and the add icon is left as it was.
     */
    private void upload(int index, String pathFile, Uri uri) {
        if (TextUtils.isEmpty(pathFile) && uri == null) {
            return;
        }
        String file = pathFile;
        if (TextUtils.isEmpty(pathFile) && uri != null) {
            file = FileManager.getFilePath(getApplicationContext(), uri);
        }
        // Used only by the check-picture case, where the adapter takes it; the other slots upload
        // the resolved file path.
        CheckPic checkPic = new CheckPic(uri, file);
        switch (index) {
            case 1:
                // At 10 pictures the new one is silently dropped, and showOrHideAddIcon below
                // hides the add link.
                if (checkPics.size() < 10) {
                    checkPicAdapter.uploadPic(checkPic);
                }
                break;
            case 0:
                break;
            case 2:
                break;
            case 3:
                break;
            // Licence cards load at half size with the card's own placeholder and error image,
            // upload under the name front, back or flat, and hide the add button while the result
            // is pending.
            case 4:
                options = new RequestOptions()
                        .placeholder(R.mipmap.driver_front)
                        .error(R.mipmap.driver_front)
                        .sizeMultiplier(0.5f)
                        .centerCrop()
                        .dontAnimate();
                manager = Glide.with(this).applyDefaultRequestOptions(options);
                manager.load(uri).into(pv_driver_card_front);
                createUploadTask(index, "front", file, uploading_view_box_front,
                        uploading_view_front, uploading_view_title_front).execute();
                iv_driver_front.setVisibility(View.GONE);
                break;
            case 5:
                options = new RequestOptions()
                        .placeholder(R.mipmap.driver_back)
                        .error(R.mipmap.driver_back)
                        .sizeMultiplier(0.5f)
                        .centerCrop()
                        .dontAnimate();
                manager = Glide.with(this).applyDefaultRequestOptions(options);
                manager.load(uri).into(pv_driver_card_back);
                createUploadTask(index, "back", file, uploading_view_box_back,
                        uploading_view_back, uploading_view_title_back).execute();
                iv_driver_back.setVisibility(View.GONE);
                break;
            case 6:
                options = new RequestOptions()
                        .placeholder(R.mipmap.driver_flat)
                        .error(R.mipmap.driver_flat)
                        .sizeMultiplier(0.5f)
                        .centerCrop()
                        .dontAnimate();
                manager = Glide.with(this).applyDefaultRequestOptions(options);
                manager.load(uri).into(pv_driver_card_flat);
                createUploadTask(index, "flat", file, uploading_view_box_flat,
                        uploading_view_flat, uploading_view_title_flat).execute();
                iv_driver_flat.setVisibility(View.GONE);
                break;
            // Vehicle photos use default Glide options and upload under the names 1 to 6 for slots
            // 7 to 12.
            case 7:
                Glide.with(this).load(uri).into(pv_photo_1);
                createUploadTask(index, "1", file, uploading_view_box_photo_1,
                        uploading_view_photo_1, uploading_view_title_photo_1).execute();
                iv_photo_1.setVisibility(View.GONE);
                break;
            case 8:
                Glide.with(this).load(uri).into(pv_photo_2);
                createUploadTask(index, "2", file, uploading_view_box_photo_2,
                        uploading_view_photo_2, uploading_view_title_photo_2).execute();
                iv_photo_2.setVisibility(View.GONE);
                break;
            case 9:
                Glide.with(this).load(uri).into(pv_photo_3);
                createUploadTask(index, "3", file, uploading_view_box_photo_3,
                        uploading_view_photo_3, uploading_view_title_photo_3).execute();
                iv_photo_3.setVisibility(View.GONE);
                break;
            case 10:
                Glide.with(this).load(uri).into(pv_photo_4);
                createUploadTask(index, "4", file, uploading_view_box_photo_4,
                        uploading_view_photo_4, uploading_view_title_photo_4).execute();
                iv_photo_4.setVisibility(View.GONE);
                break;
            case 11:
                Glide.with(this).load(uri).into(pv_photo_5);
                createUploadTask(index, "5", file, uploading_view_box_photo_5,
                        uploading_view_photo_5, uploading_view_title_photo_5).execute();
                iv_photo_5.setVisibility(View.GONE);
                break;
            case 12:
                Glide.with(this).load(uri).into(pv_photo_6);
                createUploadTask(index, "6", file, uploading_view_box_photo_6,
                        uploading_view_photo_6, uploading_view_title_photo_6).execute();
                iv_photo_6.setVisibility(View.GONE);
                break;
        }
        // Runs for every slot but only acts on slot 1.
        showOrHideAddIcon(index);
    }

    /**
     * Shows the add link for check pictures below 10 and hides it at exactly 10. For example, 9
     * pictures keeps it visible, and the tenth hides it. Other slots are ignored.
     */
    private void showOrHideAddIcon(int index) {
        if (index == 1) {
            if (checkPics.size() == 10) {
                if (addCheckPicLink.getVisibility() == View.VISIBLE) {
                    addCheckPicLink.setVisibility(View.GONE);
                }
            } else {
                if (addCheckPicLink.getVisibility() != View.VISIBLE) {
                    addCheckPicLink.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the task for one slot. The cover shows while uploading, and progress goes to both the
     * ring and its number. On completion the cover is hidden, both are reset to 0, and
     * onRefreshUploadResult receives the server path for code 0 or null for any other code, so the
     * slot is updated either way.
     */
    private UploadTask createUploadTask(final int index, String docName, String path, final RelativeLayout cover,
                                        final RingProgressView loading, final TextView titleView) {
        return new UploadTask(docName, path) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                cover.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(BaseResponse<UploadResult> result) {
                super.onPostExecute(result);
                LogUtils.d("上传结果：" + result);
                cover.setVisibility(View.INVISIBLE);
                loading.setProgress(0);
                titleView.setText(String.valueOf(0));
                if (result.getCode() == 0) {
                    final String url = result.getResult().getPath();
                    onRefreshUploadResult(index, url);
                    LogUtils.d("上传成功：" + url);
                } else {
                    LogUtils.d("上传错误结果：" + result.getCode() + "@@" + result.getMsg());
                    onRefreshUploadResult(index, null);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // Only the first progress value is used.
                loading.setProgress(values[0]);
                titleView.setText(String.valueOf(values[0]));
            }

        };
    }

    /**
     * Records the outcome of one upload in the list for its slot. The slot's earlier URL is
     * removed first, so re-shooting a slot replaces its entry instead of adding a second one. A
     * failed upload still adds an entry, with a null URL. onOperate treats that entry as not
     * ready, and the size checks still count it, until a slot is picked again.
     */
    private void onRefreshUploadResult(int index, String url) {
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            // A failed front upload shows the add button again. A successful one asks for OCR of
            // the file name with the type face; its result arrives in getDrivingLicenseSuccess.
            case 4:
                if (TextUtils.isEmpty(url)) {
                    iv_driver_front.setVisibility(View.VISIBLE);
                } else {
                    iv_driver_front.setVisibility(View.GONE);
                    drivingLicensePresent.getDrivingLicense(getFileName(url), "face");
                }
                removePic(frontUrl, driverPics);
                frontUrl = url;
                driverPics.add(new CheckPic(frontUrl));
                break;
            case 5:
                if (TextUtils.isEmpty(url)) {
                    iv_driver_back.setVisibility(View.VISIBLE);
                } else {
                    iv_driver_back.setVisibility(View.GONE);
                }
                removePic(backUrl, driverPics);
                backUrl = url;
                driverPics.add(new CheckPic(backUrl));
                break;
            case 6:
                if (TextUtils.isEmpty(url)) {
                    iv_driver_flat.setVisibility(View.VISIBLE);
                } else {
                    iv_driver_flat.setVisibility(View.GONE);
                    // The flat photo is sent for OCR with the type back, which fills
                    // backDrivingLicense. The back slot (5) starts no OCR.
                    drivingLicensePresent.getDrivingLicense(getFileName(url), "back");
                }
                removePic(flatUrl, driverPics);
                flatUrl = url;
                driverPics.add(new CheckPic(flatUrl));
                break;
            case 7:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_1.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_1.setVisibility(View.GONE);
                }
                // Slots 7 and 8 feed runPicList.
                removePic(url1, runPicList);
                url1 = url;
                runPicList.add(new CheckPic(url1));
                break;
            case 8:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_2.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_2.setVisibility(View.GONE);
                }
                removePic(url2, runPicList);
                url2 = url;
                runPicList.add(new CheckPic(url2));
                break;
            case 9:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_3.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_3.setVisibility(View.GONE);
                }
                // Slots 9 to 12 feed filePics.
                removePic(url3, filePics);
                url3 = url;
                filePics.add(new CheckPic(url3));
                break;
            case 10:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_4.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_4.setVisibility(View.GONE);
                }
                removePic(url4, filePics);
                url4 = url;
                filePics.add(new CheckPic(url4));
                break;
            case 11:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_5.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_5.setVisibility(View.GONE);
                }
                removePic(url5, filePics);
                url5 = url;
                filePics.add(new CheckPic(url5));
                break;
            case 12:
                if (TextUtils.isEmpty(url)) {
                    iv_photo_6.setVisibility(View.VISIBLE);
                } else {
                    iv_photo_6.setVisibility(View.GONE);
                }
                removePic(url6, filePics);
                url6 = url;
                filePics.add(new CheckPic(url6));
                break;
        }
        // The step-1 next button needs only front and flat URLs, not back. These checks only
        // enable buttons; nothing here disables them after a later failure.
        if (!TextUtils.isEmpty(frontUrl) && !TextUtils.isEmpty(flatUrl)) {
            tv_next.setEnabled(true);
        }
        // For example, one good upload in slot 7 and one in slot 9 enables the step-2 next button.
        if (runPicList.size() >= 1 && filePics.size() >= 1) {
            tv_next_2.setEnabled(true);
        }
    }

    /**
     * Returns the text after the last equals sign, for example a URL ending in name=a.jpg gives
     * a.jpg. It returns null for an empty URL or one without an equals sign.
     */
    public String getFileName(final String url) {
        if (!TextUtils.isEmpty(url)) {
            int lastEqualsIndex = url.lastIndexOf("=");
            if (lastEqualsIndex != -1) {
                return url.substring(lastEqualsIndex + 1);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only the add icon is refreshed; the lists are left unchanged.
     */
    @Override
    public void onUploadFailed(int index) {
        showOrHideAddIcon(index);
    }

    @Override
    public void onPicClicked(CheckPic checkPic, View v, int index, int position) {
        Intent intent = new Intent(this, UIImage.class);
        intent.putExtra("show_pic_index", index);
        intent.putExtra("show_pic_position", position);
        intent.putExtra("is_just_show", false);
        if (checkPic.getUri() != null) {
            intent.setData(checkPic.getUri());
        } else if (!TextUtils.isEmpty(checkPic.getUrl())) {
            intent.putExtra("show_pic_url", checkPic.getUrl());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                startActivityForResult(intent, REQUEST_SHOW_IMAGE,
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, v,
                                ViewCompat.getTransitionName(v)).toBundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startActivityForResult(intent, REQUEST_SHOW_IMAGE);
        }
    }

    /**
     * Results arrive in onLoadCheckItemsSuccess or onLoadCheckItemsFailed.
     */
    private final void loadCheckItems() {
        presenter.loadCheckItems();
    }

    private int orderSource;

    /**
     * Blocks submitting while any listed picture has an empty URL. For example, one failed upload
     * in slot 9 keeps a null entry in filePics and stops mode 2 with a toast until that slot is
     * uploaded again. Mode 1 checks only the licence pictures.
     */
    private void onOperate() {
        boolean imageNotReady = false;
        if (modeType == 2) {
            for (CheckPic checkPic : checkPics) {
                if (TextUtils.isEmpty(checkPic.getUrl())) {
                    imageNotReady = true;
                    break;
                }
            }
            for (CheckPic checkPic : runPicList) {
                if (TextUtils.isEmpty(checkPic.getUrl())) {
                    imageNotReady = true;
                    break;
                }
            }
            for (CheckPic checkPic : filePics) {
                if (TextUtils.isEmpty(checkPic.getUrl())) {
                    imageNotReady = true;
                    break;
                }
            }
        }
        for (CheckPic checkPic : driverPics) {
            if (TextUtils.isEmpty(checkPic.getUrl())) {
                imageNotReady = true;
                break;
            }
        }
        if (imageNotReady) {
            ToastUtils.showToast(this, "请等待图片上传完成!");
            return;
        }
        confirmProcess();
    }

    /**
     * Checks counts in order: in mode 2 the step-2 photos and then the file photos; in every mode
     * two licence entries. The first failing check shows an alert and stops.
     */
    private final void confirmProcess() {
        if (modeType == 2) {
            if (runPicList.size() == 0) {
                final Alert alert = new Alert(this);
                alert.setMsg("请上传里程表等照片!");
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                alert.show();
                return;
            }

            if (filePics.size() == 0) {
                final Alert alert = new Alert(this);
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

        if (driverPics.size() < 2) {
            final Alert alert = new Alert(this);
            alert.setMsg("请上传2张行驶证照片（正页正面，副业正面）");
            alert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            alert.show();
            return;
        }

        List<String> selectedItemIds = new ArrayList<>();
        if (selectedItems != null && selectedItems.size() > 0) {
            for (MeetCheckItem item : selectedItems) {
                selectedItemIds.add(item.getId());
            }
        }
        // Both modes send the same arguments.
        if (modeType == 2) {
            presenter.confirmProcess(orderId, selectedItemIds, checkPics, filePics, runPicList,
                    driverPics, otherContent);
        } else if (modeType == 1) {
            presenter.confirmProcess(orderId, selectedItemIds, checkPics, filePics, runPicList,
                    driverPics, otherContent);
        }
        // The submit button stays disabled until onConfirmProcessFailed enables it again; on
        // success the screen finishes or shows a dialog.
        showSubmitLoading();
    }

    /**
     * The static list is filled before createTree, which reads only CHECK_ITEMS.
     */
    @Override
    public void onLoadCheckItemsSuccess(List<MeetCheckItem> items) {
        CHECK_ITEMS.clear();
        CHECK_ITEMS.addAll(items);
        LogUtils.d("创建树:" + new Gson().toJson(CHECK_ITEMS));
        createTree();
    }

    /**
     * Without check items step 3 cannot work, so the message is shown and the screen closes.
     */
    @Override
    public void onLoadCheckItemsFailed(int code, String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onConfirmProcessSuccess() {
        // GPSModel is told the order id first, so it is updated in both modes.
        GPSModel.getModel(getApplicationContext()).updateOrderId(orderId);
        // Mode 1 leaves straight away: as a result with state 9 when started for a result,
        // otherwise by opening the order detail. Other modes show a dialog first and leave the
        // same way when it is clicked.
        if (modeType == 1) {
            if (forResult) {
                Intent intent = new Intent();
                intent.putExtra(ORDER_STATE, 9);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(this, UIWorkerOrderDetail.class);
                intent.putExtra("orderId", orderId);
                startActivity(intent);
                finish();
            }
        } else {// 提示等待车主确认后再返回或进入订单详情
            TakeOverDlg takeOverDlg = new TakeOverDlg(this);
            takeOverDlg.setMsg("信息提交成功，请等待车主确认");
            takeOverDlg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (forResult) {
                        Intent intent = new Intent();
                        intent.putExtra(ORDER_STATE, 9);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent(UIConfirmTakeOver2.this, UIWorkerOrderDetail.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            takeOverDlg.show();
        }
    }

    @Override
    public void onConfirmProcessFailed(int code, String msg) {
        // Passing false means a non-empty message appears as a toast and the screen stays open.
        hideSubmitLoading(false, msg);
    }


    private void showSubmitLoading() {
        tv_next_3.setEnabled(false);
    }

    /**
     * Always enables the submit button again. An empty message shows nothing; with finishOnConfirm
     * true, the alert closes the screen when clicked.
     */
    private void hideSubmitLoading(boolean finishOnConfirm, String msg) {
        tv_next_3.setEnabled(true);
        if (!TextUtils.isEmpty(msg)) {
            if (finishOnConfirm) {
                final Alert alert = new Alert(this);
                alert.setMsg(msg);
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                alert.show();
            } else {
                ToastUtils.showToast(this, msg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PREVIEW_CODE comes from the preview screen and starts the upload.
        // REQUEST_PHOTO_CODE and REQUEST_CAPTURE_CODE lead to the preview: the first with the
        // returned URI, the second with the menu's temporary URI.
        if (requestCode == PhotoOptionMenus.REQUEST_PREVIEW_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                // A missing index becomes -1. No case in upload matches it, so the photo is not
                // uploaded.
                final int index = data.getIntExtra("preview_index", -1);
                LogUtils.d("URI==" + data.getData());
                // The menu's capture path is passed first, and upload prefers a non-empty path
                // over the returned uri.
                upload(index, optionMenus == null ? null : optionMenus.getCapturePath(), data.getData());
            }
        } else if (requestCode == PhotoOptionMenus.REQUEST_PHOTO_CODE) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                LogUtils.d("选择了!" + data.getData().toString());
                // Without the menu (screen recreated) the picture's slot is unknown.
                if (optionMenus == null) {
                    return;
                }
                onPreviewPhoto(data.getData());
            }
        } else if (requestCode == PhotoOptionMenus.REQUEST_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("拍摄了!");
                if (optionMenus == null) {
                    return;
                }
                onPreviewPhoto(optionMenus.getTempUri());
            }
        } else if (requestCode == REQUEST_SHOW_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                final int index = data.getIntExtra("show_pic_index", -1);
                final int position = data.getIntExtra("show_pic_position", -1);
                if (index != -1 && position != -1) {
                    switch (index) {
                        case 0:
                            break;
                        case 1:
                            // Only check pictures are removed here. The position must still be
                            // valid in checkPics, and the adapter is refreshed afterwards.
                            checkPics.remove(position);
                            checkPicAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                    showOrHideAddIcon(index);
                }
            }
        }
    }


    /**
     * The adapter is released before the base class tears down the activity.
     */
    @Override
    protected void onDestroy() {
        if (checkPicAdapter != null) {
            checkPicAdapter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * A found service clears errorMsg, so a later save sends an empty abnormal result. A null
     * service restores the not-found message.
     */
    @Override
    public void onGetProductSuccess(ProductService productService) {
        if (productService != null) {
            carTagId = productService.getCarTags();
            errorMsg = "";
        } else {
            LogUtils.d("获取相关检测服务失败");
            errorMsg = ("未找到检测服务");
        }
    }

    @Override
    public void onGetProductFailed(int code, String msg) {
        errorMsg = "查找检测服务失败";
    }

    @Override
    public void getSupportSuccess() {
        showConfirmDriverInfoDlg();
    }

    /**
     * The message depends on OCR: with a recognised vehicle type it reports a mismatch, otherwise
     * no recognised type. The dialog still opens, so step 1 can be left either way.
     */
    @Override
    public void getSupportFailed(int code, String msg) {
        if (!TextUtils.isEmpty(carTypeName)) {
            errorMsg = ("（识别的车型）与服务不匹配 ");
        } else {
            errorMsg = ("未识别到车型");
        }
        ToastUtils.showToast(this, errorMsg);
        showConfirmDriverInfoDlg();
    }

    /**
     * config_str decides the page. face is tested first, so a string containing both words counts
     * as the front page. carTypeName is taken from the front entity each time, even after a back
     * result.
     */
    @Override
    public void getDrivingLicenseSuccess(DrivingLicenseInfoEntity entity) {
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.getConfig_str()) && entity.getConfig_str().contains("face")) {
                ToastUtils.showToast(this, "行驶证信息采集成功");
                faceDrivingLicense = entity;
            } else if (!TextUtils.isEmpty(entity.getConfig_str()) && entity.getConfig_str().contains("back")) {
                backDrivingLicense = entity;
            }
            if (faceDrivingLicense != null) {
                carTypeName = faceDrivingLicense.getVehicle_type();
            }
        }
    }

    @Override
    public void getDrivingLicenseFailed(int code, String msg) {
        LogUtils.d("信息采集出错：" + msg);
    }

    /**
     * Builds the save request from the current OCR entities; a null entity leaves out its keys.
     * The result arrives in onSaveSuccess or onSaveFailed.
     */
    @Override
    public void onConfirm() {
        Map<String, String> params = new HashMap<>();
        params.put("abnormalResults", errorMsg);
        params.put("orderId", orderId);
        if (faceDrivingLicense != null) {
            params.put("engineNumber", faceDrivingLicense.getEngine_num());
            params.put("recognitionCode", faceDrivingLicense.getVin());
            params.put("registrationDate", faceDrivingLicense.getRegister_date());
            params.put("vehicleType", faceDrivingLicense.getVehicle_type());
        }
        if (backDrivingLicense != null) {
            params.put("seating", backDrivingLicense.getAppproved_passenger_capacity());
            params.put("tonnage", backDrivingLicense.getApproved_load());
        }
        // The dialog reference is dropped after the request starts, so the next
        // showConfirmDriverInfoDlg builds a new one.
        ocrDriverInfoSavePresent.onSave(params);
        if (confirmDriverInfoDlg != null) {
            confirmDriverInfoDlg = null;
        }
    }

    @Override
    public void onClose() {
        if (confirmDriverInfoDlg != null) {
            confirmDriverInfoDlg = null;
        }
    }

    /**
     * Mode 2 moves on to step 2. Any other mode submits right away with whatever lists exist,
     * without steps 2 and 3. Both entities are then cleared, so a later dialog or save has no OCR
     * data until new OCR results arrive.
     */
    @Override
    public void onSaveSuccess() {
        if (modeType == 2) {
            rl_step_1.setVisibility(View.GONE);
            rl_step_2.setVisibility(View.VISIBLE);
            rl_step_3.setVisibility(View.GONE);
            step = 2;
        } else {

            List<String> selectedItemIds = new ArrayList<>();
            if (selectedItems != null && selectedItems.size() > 0) {
                for (MeetCheckItem item : selectedItems) {
                    selectedItemIds.add(item.getId());
                }
            }
            presenter.confirmProcess(orderId, selectedItemIds, checkPics, filePics, runPicList,
                    driverPics, otherContent);
        }
        if (faceDrivingLicense != null) {
            faceDrivingLicense = null;
        }
        if (backDrivingLicense != null) {
            backDrivingLicense = null;
        }
    }

    /**
     * Same path as success, so a failed save does not stop the flow; the message is not shown.
     */
    @Override
    public void onSaveFailed(int code, String msg) {
        if (modeType == 2) {
            rl_step_1.setVisibility(View.GONE);
            rl_step_2.setVisibility(View.VISIBLE);
            rl_step_3.setVisibility(View.GONE);
            step = 2;
        } else {

            List<String> selectedItemIds = new ArrayList<>();
            if (selectedItems != null && selectedItems.size() > 0) {
                for (MeetCheckItem item : selectedItems) {
                    selectedItemIds.add(item.getId());
                }
            }
            presenter.confirmProcess(orderId, selectedItemIds, checkPics, filePics, runPicList,
                    driverPics, otherContent);
        }
        if (faceDrivingLicense != null) {
            faceDrivingLicense = null;
        }
        if (backDrivingLicense != null) {
            backDrivingLicense = null;
        }
    }

    /**
     * Removes only the first entry whose URL matches. A null URL removes an entry left by a failed
     * upload, so picking a slot again clears it.
     */
    private void removePic(final String url, final List<CheckPic> items) {
        final Iterator<CheckPic> iterator = items.iterator();
        while (iterator.hasNext()) {
            final CheckPic entity = iterator.next();
            if (TextUtils.equals(url, entity.getUrl())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Steps back through the layouts one at a time. Only step 1 hands the back press to the base
     * class.
     */
    @Override
    public void onBackPressed() {
        if (step == 3) {
            rl_step_1.setVisibility(View.GONE);
            rl_step_2.setVisibility(View.VISIBLE);
            rl_step_3.setVisibility(View.GONE);
            step = 2;
        } else if(step == 2){
            rl_step_1.setVisibility(View.VISIBLE);
            rl_step_2.setVisibility(View.GONE);
            rl_step_3.setVisibility(View.GONE);
            step = 1;
        }else {
            super.onBackPressed();
        }
    }
}
