/*
 * Runs the worker's vehicle return screen. It reads a CheckOrder from the launching intent, asks
 * GiveBackCarPresenter for the handover checklist and draws it as a tree, where each tap on a leaf
 * updates the selected items and decides between a partial and a full return. Two horizontal
 * albums collect one odometer photo and up to three document photos: the option menu, then a
 * preview screen, then the adapter's upload, with photoIndex recording which album is being
 * filled. Submitting checks that uploads have finished and that the inputs are valid, then calls
 * presenter.submitReturn, and the presenter's callbacks show the outcome and either return the
 * updated order or open its detail screen.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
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
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.MeetCheckItem;
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.GiveBackCarPresenter;
import com.elvetor.boxundriver.presenter.view.GiveBackCarView;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.adapter.CheckAlbumAdapter;
import com.elvetor.boxundriver.view.custom.tree.AndroidTreeView;
import com.elvetor.boxundriver.view.custom.tree.TreeNode;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * describe: 工人还车界面
 *
 */
public class UIGiveBackCar extends BaseActivity implements GiveBackCarView, View.OnClickListener , CheckAlbumAdapter.OnPicItemClickListener{

    /**
     * Intent extra key, used both to receive the order and to put the updated order in the result
     * intent.
     */
    public final static String ORDER = "order";
    private TreeNode root = null;
    private AndroidTreeView tView;
    private RelativeLayout treeBox;
    private RecyclerView checkRunListView;
    private RecyclerView filePicListView;
    private Button operateBtn;
    private View bottomBar;
    /**
     * Leaf items currently checked in the tree; onSelectedChanged keeps at most one entry per id.
     */
    private List<MeetCheckItem> selectedItems = new ArrayList<>();
    /**
     * Rebuilt by isFullReturn and isSelectedAll from the selected item ids followed by partIds,
     * and submitted as is by onSubmitReturn.
     */
    private List<String> selectedIds = new ArrayList<>();
    private View addRunPicLink;
    private View addFilePicLink;
    private TextView countZerotView;
    private TextView countSecondView;
    private LinearLayout run_pic_box;
    private CheckAlbumAdapter checkRunPicAdapter;
    private CheckAlbumAdapter filePicAdapter;
    private List<CheckPic> runPicList = new ArrayList<>();
    private List<CheckPic> filePics = new ArrayList<>();
    private GiveBackCarPresenter presenter;
    private List<TreeNode> rootNodes = new ArrayList<>();
    protected PhotoOptionMenus optionMenus;
    /**
     * Album that new photos go to: 0 is the odometer, 1 is the documents, -1 before any add link
     * is tapped; onPermission reads it back.
     */
    protected int photoIndex = -1;
    private CheckOrder order;
    private boolean forResult;
    private View loadingBox;
    private AVLoadingIndicatorView loading;
    private String partTitle = "确认部份还车";
    private String fullTitle = "确认还车";
    /**
     * Set from the order status in onCreate, then overwritten by isFullReturn on each selection
     * change and forced to 2 at submit when fullIds is empty.
     */
    private int type = 1 ;//还车类型:1部份还车，2整车还车
    /**
     * Ids that must all be covered by selectedIds for a full return; the presenter's list is
     * stored by reference and may be null.
     */
    private List<String> fullIds = new ArrayList<>();
    /**
     * Ids that count as covered without being tapped; they are appended to every rebuild of
     * selectedIds.
     */
    private List<String> partIds = new ArrayList<>();
    /**
     * A value of 1 makes the operate button open the message view first, and the submit happens
     * from close_view.
     */
    private int orderPayState ;
    private View msgView;
    public final static int REQUEST_SHOW_IMAGE= 17; //查看大图
    private AVLoadingIndicatorView submitLoading;
    private boolean isNoPicked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_give_back_car);
        // When true the result goes back to the caller; when false the order detail screen is
        // opened after success.
        forResult = getIntent().getBooleanExtra("flag", false);
        order = (CheckOrder) getIntent().getSerializableExtra(UIGiveBackCar.ORDER);
        // No order means nothing can be loaded, so the screen closes and the return keeps initUI
        // from running.
        if(order == null){
            finish();
            return;
        }
        // For example, status 11 gives type 2 (whole return); any other status gives type 1
        // (partial).
        type = order.getStatus() == 11 ? 2 : 1 ;
        orderPayState = order.getPayStatus();
        // initUI must run before loadForm because it is where presenter is created.
        initUI();
        if(type == 2){
            // The return type is passed as the second argument; the third argument is 2 in both
            // branches.
            presenter.loadForm(order.getId(),2,2);
        }else if(type == 1){
            presenter.loadForm(order.getId(),1,2);
        }
        LogUtils.d("创建还车界面...");
    }

    /**
     * Binds the views: a loading indicator shown until createTree, and two album adapters over
     * runPicList and filePics. The adapters' indexes 0 and 1 match the photoIndex values and the
     * cases in showOrHideAddIcon.
     */
    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);
        run_pic_box = (LinearLayout) findViewById(R.id.run_pic_box);
        run_pic_box.setVisibility(View.VISIBLE);
        loadingBox = findViewById(R.id.loading_box);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.show();
        //树状区域
        treeBox = (RelativeLayout) findViewById(R.id.check_items_box);
        root = TreeNode.root();
        ///行程表照
        countZerotView = (TextView) findViewById(R.id.count_zero_view);
        addRunPicLink = findViewById(R.id.add_run_pic);
        addRunPicLink.setOnClickListener(this);
        checkRunListView = (RecyclerView) findViewById(R.id.run_list_view);
        LinearLayoutManager runManager = new LinearLayoutManager(this);
        runManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkRunListView.setLayoutManager(runManager);
        checkRunPicAdapter = new CheckAlbumAdapter(this, runPicList, 0) ;
        checkRunPicAdapter.setListener(this);
        checkRunListView.setAdapter(checkRunPicAdapter);

        //单据照片
        countSecondView = (TextView) findViewById(R.id.count_second_view);
        addFilePicLink = findViewById(R.id.add_file_pic);
        addFilePicLink.setOnClickListener(this);
        filePicListView = (RecyclerView) findViewById(R.id.file_list_view);
        LinearLayoutManager fileManager = new LinearLayoutManager(this);
        fileManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filePicListView.setLayoutManager(fileManager);
        filePicAdapter = new CheckAlbumAdapter(this, filePics, 1) ;
        filePicAdapter.setListener(this);
        filePicListView.setAdapter(filePicAdapter);
        bottomBar = findViewById(R.id.bottom_bar);
        operateBtn = (Button) findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        // Starts as the partial title; onLoadProcessFormSuccess or isFullReturn switch it to the
        // full title.
        operateBtn.setText(partTitle);
        submitLoading = (AVLoadingIndicatorView) findViewById(R.id.submit_loading_view) ;
        submitLoading.setIndicator("BallBeatIndicator");
        submitLoading.setIndicatorColor(getResources().getColor(R.color.red));
        // Kept hidden until showSubmitLoading runs during a submit.
        submitLoading.hide();
        msgView = findViewById(R.id.err_msg_view);
        findViewById(R.id.close_view).setOnClickListener(this);
        // Built last, with this activity as both context and view callback.
        presenter = new GiveBackCarPresenter(this, this);
    }

    /**
     * 创建树结构
     * @param data
     */
    private void createTree(MeetCheckItem data) {
        if(root != null){
            for(TreeNode node : root.getChildren()){
                root.deleteChild(node);
                LogUtils.d("添加节点");
            }
            rootNodes.clear();
        }
        // Each child becomes a top-level node; the false argument is passed unchanged to
        // createNode.
        for(MeetCheckItem item : data.getChilds()){
            rootNodes.add(item.createNode(getApplicationContext(), false));
        }
        if(root != null && rootNodes.size() != 0){
            root.addChildren(rootNodes);
            tView = new AndroidTreeView(getApplicationContext(), root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            // Only leaves react. changeState toggles the node, then sumBranch runs against its
            // current root, and the node's new selection state is reported to onSelectedChanged.
            tView.setDefaultNodeViewClickListener(new TreeNode.TreeNodeClickListener() {
                @Override
                public void onClick(TreeNode node, Object value) {
                    if(node.isLeaf()){
                        MeetCheckItem item = null ;
                        if(value instanceof  MeetCheckItem){
                            item = (MeetCheckItem) value;
                        }
                        // A disabled item leaves both the tree and the selection unchanged.
                        if(!item.isEnable()){
                            return;
                        }
                        root.changeState(node);
                        TreeNode rootNode = node.getCurrentRoot();
                        LogUtils.d("根节点："+rootNode.getNodeId());
                        node.sumBranch(rootNode);
                        // Read after changeState, so this is the state after the tap.
                        if(node.isNodeSelected()){
                            LogUtils.d("选择了："+node.getNodeId());
                            onSelectedChanged(item, true);
                        }else{
                            LogUtils.d("没有选择了"+node.getNodeId());
                            onSelectedChanged(item, false);
                        }
                    }
                }
            });
            // The box is cleared first so only the newly built tree view is shown.
            treeBox.removeAllViews();
            treeBox.addView(tView.getView());
        }
        loadingBox.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
        loading.hide();
    }

    /**
     * 当项目选中变化时
     *
     * @param item
     * @param checked：是否选中
     */
    private void onSelectedChanged(MeetCheckItem item, boolean checked) {
        boolean insert = false;
        for (Iterator<MeetCheckItem> iterator = selectedItems.iterator(); iterator.hasNext(); ) {
            MeetCheckItem check = iterator.next();
            if (TextUtils.equals(check.getId(), item.getId())) {
                insert = true;
                if (!checked) {
                    iterator.remove();
                    break;
                }
            }
        }
        if (!insert && checked) {
            selectedItems.add(item);
        }
        isFullReturn();
    }


    /**
     * 检测是否部份还车
     */
    private boolean isFullReturn() {
        if(fullIds == null || fullIds.size() == 0){
            return true;
        }
        int returnType = 2 ;  // 表示是否部份还车
        selectedIds.clear();//每次更新时清空原有数据
        for (MeetCheckItem item : selectedItems) {
            selectedIds.add(item.getId());
        }
        selectedIds.addAll(partIds);
        // continue A moves on to the next full id once a match is found; the first full id with no
        // match ends the scan as a partial return.
        A:for(String id : fullIds){
            for(String selected : selectedIds){
                if(TextUtils.equals(selected,id)){
                    continue A;
                }
            }
            returnType = 1 ;//没有在里面 ,部分还车
            break;
        }
        if(returnType == 2){
            operateBtn.setText(fullTitle);
        }else{
            operateBtn.setText(partTitle);
        }
        // The stored type is what onSubmitReturn sends.
        type = returnType ;
        return returnType == 2 ? true : false ;
    }

    /**
     * Runs the same coverage test as isFullReturn, also rebuilding selectedIds, but changes
     * neither the button nor the type; onSubmitReturn uses it for status 11 orders.
     */
    private boolean isSelectedAll() {
        if(fullIds == null || fullIds.size() == 0){
            return true;
        }
        int returnType = 2 ;  // 表示是否部份还车
        selectedIds.clear();//每次更新时清空原有数据
        for (MeetCheckItem item : selectedItems) {
            selectedIds.add(item.getId());
        }
        selectedIds.addAll(partIds);
        A:for(String id : fullIds){
            for(String selected : selectedIds){
                if(TextUtils.equals(selected,id)){
                    continue A;
                }
            }
            returnType = 1 ;//没有在里面 ,部分还车
            break;
        }
        return returnType == 2 ? true : false ;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_bar_back){
            finish();
        }else if(v.getId() == R.id.add_run_pic){
            photoIndex = 0 ;
            // Above Lollipop the menu opens only after requestMyPermissions(1003) calls back into
            // onPermission; on older versions it opens directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(photoIndex);
            }
        }else if(v.getId() == R.id.add_file_pic){
            photoIndex = 1 ;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                requestMyPermissions(1003);
            } else {
                showOptions(photoIndex);
            }
        }else if(v.getId() == R.id.operate_btn){
            // When pay state is 1 the message view is shown instead of submitting; tapping
            // close_view then submits.
            if(orderPayState == 1){
                msgView.setVisibility(View.VISIBLE);
            }else{
                onOperate();
            }

        }else if(v.getId() == R.id.close_view){
            // close_view always closes the message, and submits only when the pay state is 1.
            msgView.setVisibility(View.INVISIBLE);
            if(orderPayState == 1){
                onOperate();
            }
        }
    }

    @Override
    protected void onPermission(int requestCode) {
        super.onPermission(requestCode);
        showOptions(photoIndex);
    }

    /**
     * The menu is created once and reused, with its width set to the screen width in pixels;
     * photoIndex tells it which album it serves.
     */
    private void showOptions(int photoIndex) {
        if(optionMenus == null){
            optionMenus = new PhotoOptionMenus(this);
            WindowManager.LayoutParams params = optionMenus.getWindow().getAttributes();
            params.width = (int) Util.getWidthInPx(this);
        }
        optionMenus.show(false,photoIndex);
    }
    /**
     * The album index from the menu goes along with the image and comes back as preview_index
     * under REQUEST_PREVIEW_CODE.
     */
    private void onPreviewPhoto(Uri uri)
    {
        Intent intent = new Intent(this, UIPicturePreview.class);
        intent.putExtra("preview_action", "upload");
        intent.putExtra("preview_index", optionMenus.getIndex());
        intent.setData(uri);
        startActivityForResult(intent, PhotoOptionMenus.REQUEST_PREVIEW_CODE);
    }

    /**
     * The limits are 1 odometer photo and 3 document photos, checked against the list sizes before
     * the adapter upload is asked for; a photo past the limit is dropped, and the counters are
     * refreshed either way.
     */
    private void upload(int index, String path, Uri uri) {
        CheckPic pic = new CheckPic(uri,path);
        switch (index){
            case 0 :
                if(runPicList.size() < 1){
                    checkRunPicAdapter.uploadPic(pic);
                }
                break;
            case 1 :
                if(filePics.size() < 3){
                    filePicAdapter.uploadPic(pic);
                }
                break;
        }
        showOrHideAddIcon(index);
    }

    /**
     * The add link is gone exactly while the album is full, and the counter shows the count over
     * the limit, for example 2/3.
     */
    private void showOrHideAddIcon(int index) {
        switch (index){
            case 0 :
                if(runPicList.size() == 1){
                    if(addRunPicLink.getVisibility() == View.VISIBLE){
                        addRunPicLink.setVisibility(View.GONE);
                    }
                }else{
                    if(addRunPicLink.getVisibility() != View.VISIBLE){
                        addRunPicLink.setVisibility(View.VISIBLE);
                    }
                }
                countZerotView.setText(runPicList.size() + "/1");
                break;
            case 1 :
                if(filePics.size() == 3){
                    if(addFilePicLink.getVisibility() == View.VISIBLE){
                        addFilePicLink.setVisibility(View.GONE);
                    }
                }else{
                    if(addFilePicLink.getVisibility() != View.VISIBLE){
                        addFilePicLink.setVisibility(View.VISIBLE);
                    }
                }
                countSecondView.setText(filePics.size() + "/3");
                break;
        }
    }

    /**
     * 图片上传失败时回调
     * @param index
     */
    @Override
    public void onUploadFailed(int index){
        // Recomputes the add link and counter for that album after the adapter reports a failed
        // upload.
        showOrHideAddIcon(index);
    }

    @Override
    public void onPicClicked(CheckPic pic,View view, int index, int position) {
        Intent intent = new Intent(this, UIImage.class);
        intent.putExtra("show_pic_index",index);
        intent.putExtra("show_pic_position", position);
        intent.putExtra("is_just_show", false);
        if(pic.getUri() != null){
            intent.setData(pic.getUri());
        }else if(!TextUtils.isEmpty(pic.getUrl())){
            intent.putExtra("show_pic_url", pic.getUrl());
        }
        // From Lollipop on, a shared-element transition is used; if building or starting it
        // throws, the exception is printed and no screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try{
                startActivityForResult(intent, REQUEST_SHOW_IMAGE, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view,
                        ViewCompat.getTransitionName(view)).toBundle());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            startActivityForResult(intent, REQUEST_SHOW_IMAGE);
        }
    }

    /**
     * 处理还车操作
     */
    private void onOperate() {
        boolean notFinished = false ;
        for(CheckPic pic : runPicList){
            if(TextUtils.isEmpty(pic.getUrl())){
                notFinished = true ;
                break;
            }
        }
        for(CheckPic pic : filePics){
            if(TextUtils.isEmpty(pic.getUrl())){
                notFinished = true ;
                break;
            }
        }
        if(notFinished){
            ToastUtils.showToast(this, "请等待图片上传完成");
            return;
        }
        onSubmitReturn();
    }

    /**
     * 提交还车操作
     */
    private final void onSubmitReturn() {
        if(order.getStatus() == 11 && !isSelectedAll()){
            ToastUtils.showToast(this, "请选所有车辆交接项");
            return;
        }

        /********************************** 提交前做基本的验证 ************************************/
        if(runPicList.size() == 0){
            ToastUtils.showToast(this, "请上传里程表照片!");
            return;
        }
        if(filePics.size() == 0){
            ToastUtils.showToast(this, "请上传单据照片!");
            return;
        }
        String runPic = runPicList.size() > 0 ? runPicList.get(0).getUrl():"" ;
        // With no full ids there is nothing left uncovered, so the return is sent as whole.
        if(fullIds == null || fullIds.size() == 0){
            type = 2;
        }
        presenter.submitReturn(type ,order.getId(), selectedIds, filePics, runPic);
        // The button stays hidden while the request is pending; only a failure in
        // hideSubmitLoading brings it back.
        showSubmitLoading();
    }


    @Override
    public void onLoadProcessFormSuccess(MeetCheckItem data, List<String> fullIds, List<String> partIds) {
        this.fullIds = fullIds;
        if(this.fullIds == null || this.fullIds.size() == 0){
            operateBtn.setText(fullTitle);
        }
        if(partIds != null){
            this.partIds.addAll(partIds);
        }
        createTree(data);
    }

    @Override
    public void onLoadProcessFormFailed(int code, String message) {
        Toast toast = Toast.makeText(this, "" , Toast.LENGTH_LONG);
        toast.setText("加载失败:" + message);
        toast.show();
        finish();
    }

    @Override
    public void onReturnSuccess(int type) {
        Intent intent = new Intent();
        if(type == 1){
            order.setStatus(10);
            hideSubmitLoading(true,"部分还车成功!", 0);
        }else{
            order.setStatus(7);
            hideSubmitLoading(true,"还车成功!", 0);
        }
        intent.putExtra(UIGiveBackCar.ORDER,order);
        // The screen closes when the alert is tapped; without flag the order detail opens then.
        if(forResult){
            setResult(RESULT_OK,intent);
        }
    }

    @Override
    public void onReturnFailed(int code, String message) {
        // Code -2 shows the message view, and hideSubmitLoading skips the toast for that code.
        if(code == -2){//欠费
            msgView.setVisibility(View.VISIBLE);
        }
        hideSubmitLoading(false,message, code);
    }

    /**
     * Hides the operate button and shows the spinner while a submit is pending.
     */
    private void showSubmitLoading() {
        if(operateBtn.getVisibility() == View.VISIBLE){
            operateBtn.setVisibility(View.INVISIBLE);
        }
        if(submitLoading.getVisibility() != View.VISIBLE){
            submitLoading.setVisibility(View.VISIBLE);
        }
        submitLoading.show();
    }

    /**
     * On failure the button comes back and a toast shows the message unless the code is -2. On
     * success the button stays hidden and an alert is shown, whose click opens the detail screen
     * when forResult is false and then finishes. An empty message shows neither.
     */
    private void hideSubmitLoading(boolean showRusult, String message,int code) {
        if(!showRusult && operateBtn.getVisibility() != View.VISIBLE){//操作失败时，放出原来按键
            operateBtn.setVisibility(View.VISIBLE);
        }

        if(submitLoading.getVisibility() == View.VISIBLE){
            submitLoading.setVisibility(View.INVISIBLE);
        }
        submitLoading.hide();
        if(!TextUtils.isEmpty(message)){
            if(showRusult == true){ //当还车成功时：
                Alert alert = new Alert(this);
                alert.setMsg(message);
                alert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!forResult){
                            Intent detail = new Intent(UIGiveBackCar.this, UIWorkerOrderDetail.class);
                            detail.putExtra("orderId",order.getId());
                            detail.putExtra("order", order);
                            startActivity(detail);
                        }
                        finish();
                    }
                });
                alert.show();
            }else{
                if(code != -2){
                    ToastUtils.showToast(this, message);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PREVIEW_CODE comes from the preview screen confirming a photo.
        if(requestCode == PhotoOptionMenus.REQUEST_PREVIEW_CODE){
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                int index = data.getIntExtra("preview_index", -1);
                LogUtils.d("URI==" + data.getData());
                // The capture path comes from the menu and is null when no menu exists; the album
                // comes from the preview extra, not from photoIndex.
                upload(index, optionMenus == null ? null : optionMenus.getCapturePath(), data.getData());
            }
        }else if (requestCode == PhotoOptionMenus.REQUEST_PHOTO_CODE) {
            if (resultCode == RESULT_OK && null != data && data.getData() != null) {
                LogUtils.d("选择了!" + data.getData().toString());
                // Without the menu (screen recreated) the picture's album is unknown.
                if(null == optionMenus){
                    return;
                }
                onPreviewPhoto(data.getData());
            }

        }else if (requestCode == PhotoOptionMenus.REQUEST_CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("拍摄了!");
                // The camera image lives at the menu's temporary uri, so without the menu there is
                // nothing to preview.
                if(null == optionMenus){
                    return;
                }
                onPreviewPhoto(optionMenus.getTempUri());
            }
        }else if(requestCode == REQUEST_SHOW_IMAGE){
            if (resultCode == RESULT_OK && data != null) {
                int index = data.getIntExtra("show_pic_index", -1);
                int position = data.getIntExtra("show_pic_position", -1);
                // Both extras must be present; an album other than 0 or 1 only refreshes the
                // counters.
                if(index != -1 && position != -1){
                    if(index == 0){
                        runPicList.remove(position);
                        checkRunPicAdapter.notifyDataSetChanged();
                    }else if(index == 1){
                        filePics.remove(position);
                        filePicAdapter.notifyDataSetChanged();
                    }
                    showOrHideAddIcon(index);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both adapters are released before the base class is torn down; each is null-checked for
        // the case where onCreate finished early without an order.
        if(checkRunPicAdapter != null){
            checkRunPicAdapter.onDestroy();
        }
        if(filePicAdapter != null){
            filePicAdapter.onDestroy();
        }
        LogUtils.d("销毁还车界面...");
        super.onDestroy();
    }
}
