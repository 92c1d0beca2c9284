/*
 * Shows the detail of a car return check. The activity reads a CheckOrder from its intent, builds
 * the views, and then asks ReturnCarDetailPresenter to load the form for the order's id and
 * status. The presenter answers through onLoadFormSuccess, which fills the mileage image, the
 * horizontal list of file photos with its count, and the tree of check items. It can instead
 * answer through onLoadFormFailed, which shows the error and closes the screen. Tapping the
 * mileage image or a file photo opens UIImage, with a shared-element transition on API 21 and
 * above, and both the operate and back buttons just finish the activity.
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
import com.elvetor.boxundriver.model.entity.singleton.CheckOrder;
import com.elvetor.boxundriver.presenter.ReturnCarDetailPresenter;
import com.elvetor.boxundriver.presenter.view.ReturnCarDetailView;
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
 * 还车确认明细
 */
public class UIReturnDetail extends BaseActivity implements ReturnCarDetailView, View.OnClickListener, CheckProcessAlbumAdapter.OnPicItemClickListener {

    /**
     * Intent extra key under which callers must put a Serializable CheckOrder; without it the
     * activity closes at once.
     */
    public static final String ORDER = "order";
    private CheckOrder order;
    private Button operateBtn;

    private RelativeLayout treeBox;
    private View loadingBox;
    private AVLoadingIndicatorView loading;
    /**
     * Shared tree root, created in initUI before the form is requested; createTree empties and
     * refills it on every load instead of creating a new root.
     */
    private TreeNode root = null;
    //文件照视图
    private RecyclerView filePicListView;
    private CheckProcessAlbumAdapter filePicAdapter;
    private List<CheckPic> filePics = new ArrayList<>();
    private RequestManager manager;
    private RequestOptions options;
    private TextView countSecondView;
    private ImageView milePicView;
    /**
     * Top-level nodes built from the loaded MeetCheckItem's children, cleared before each rebuild
     * so repeated loads do not accumulate nodes.
     */
    private List<TreeNode> rootNodes = new ArrayList<>();
    private ReturnCarDetailPresenter presenter;
    /**
     * Backs the mileage image for onPicClicked; onLoadFormSuccess gives it the URL returned by the
     * presenter.
     */
    private CheckPic milePicture = new CheckPic(null, null);
    /**
     * Read from the "modeType" extra with default 1: 1 hides the mileage picture box, 2 shows it,
     * and any other value leaves the layout's own visibility.
     */
    private int modeType;
    private LinearLayout mile_pic_box;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (CheckOrder) getIntent().getSerializableExtra(ORDER);
        modeType = getIntent().getIntExtra("modeType", 1);
        // Returning before setContentView means initUI never runs, so every view field and the
        // adapter stay null; onDestroy guards the adapter for this case.
        if (order == null) {
            finish();
            return;
        }
        // Window enter and return transitions only exist from Lollipop on: the screen slides in
        // from the right and slides out to the left, each over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.RIGHT);
            slide.setDuration(200);
            getWindow().setEnterTransition(slide);
            Slide slideOut = new Slide();
            slideOut.setMode(Slide.MODE_OUT);
            slideOut.setSlideEdge(Gravity.LEFT);
            slideOut.setDuration(200);
            getWindow().setReturnTransition(slideOut);
        }
        setContentView(R.layout.ui_return_detail);
        // Default Glide options load images at half the target view size, fit-centred and without
        // a fade, and apply to every load through manager, such as the mileage picture.
        options = new RequestOptions()
                .sizeMultiplier(0.5f)
                .fitCenter()
                .dontAnimate();
        manager = Glide.with(this).applyDefaultRequestOptions(options);
        initUI();
    }

    private void initUI() {
        findViewById(R.id.top_bar_back).setOnClickListener(this);

        mile_pic_box = findViewById(R.id.mile_pic_box);
        // Mode 1 has no mileage picture, so its box is removed from layout, while mode 2 shows it.
        if (modeType == 1) {
            mile_pic_box.setVisibility(View.GONE);
        } else if (modeType == 2) {
            mile_pic_box.setVisibility(View.VISIBLE);
        }

        loadingBox = findViewById(R.id.loading_box);
        loading = findViewById(R.id.loading_view);
        loading.setIndicator("BallBeatIndicator");
        loading.setIndicatorColor(getResources().getColor(R.color.red));
        loading.show();
        treeBox = findViewById(R.id.check_items_box);
        root = TreeNode.root();
        milePicView= findViewById(R.id.mile_pic);
        milePicView.setOnClickListener(this);
        countSecondView = findViewById(R.id.count_second_view);
        filePicListView = findViewById(R.id.file_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filePicListView.setLayoutManager(layoutManager);
        filePicAdapter = new CheckProcessAlbumAdapter(this,filePics);
        filePicAdapter.setListener(this);
        filePicListView.setAdapter(filePicAdapter);
        operateBtn = findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        // The presenter is created and loadForm is called only after every view, the adapter and
        // the tree root that the load callbacks touch have been assigned.
        presenter = new ReturnCarDetailPresenter(this,this);
        LogUtils.d("查看还车详情订单状态：" + order.getStatus());
        presenter.loadForm(order.getId(),order.getStatus());
    }

    /**
     * 创建tree
     * @param root
     */
    private void createTree(MeetCheckItem root){
        // Clears the previous tree before building, so a second successful load replaces the check
        // items rather than adding to them.
        if(this.root!=null){
            for (TreeNode node : this.root.getChildren()) {
                this.root.deleteChild(node);
                LogUtils.d("添加节点");
            }
            rootNodes.clear();
        }
        LogUtils.d("创建树：" + new Gson().toJson(root));
        // Only the direct children of the given item become top-level nodes; createNode is called
        // with false for each and builds whatever lies below it.
        for (MeetCheckItem child : root.getChilds()) {
            rootNodes.add(child.createNode(getApplicationContext(),false));
        }
        // With no children the old tree view stays in treeBox; otherwise a new AndroidTreeView
        // replaces whatever the box held.
        if(this.root!=null && rootNodes.size()!=0){
            this.root.addChildren(rootNodes);
            AndroidTreeView treeView = new AndroidTreeView(getApplicationContext(),this.root);
            treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            treeBox.removeAllViews();
            treeBox.addView(treeView.getView());
        }
        // The loading overlay is hidden whether or not a tree was drawn, so an empty form still
        // ends the spinner.
        loadingBox.setVisibility(View.INVISIBLE);
        loading.setVisibility(View.INVISIBLE);
        loading.hide();
    }

    @Override
    public void onClick(View v) {
        // Back and the operate button both only close the screen; the mile_pic id opens the
        // mileage photo through the same path as the file photos.
        if(v.getId()==R.id.top_bar_back){
            finish();
        }

        if(v.getId()==R.id.operate_btn){
            this.finish();
        }else if(v.getId()==R.id.mile_pic){
            onPicClicked(milePicture,milePicView);
        }
    }

    /**
     * Passes a local image as the intent data when the picture has a Uri, otherwise passes its
     * non-empty URL as the "show_pic_url" extra; with neither, UIImage starts with no image
     * source. On API 21 and above the tapped view's transition name is used for a shared-element
     * animation, and any exception from building it or starting the activity is only printed, so
     * the viewer does not open.
     */
    @Override
    public void onPicClicked(CheckPic checkPic, View view) {
        Intent intent = new Intent(this,UIImage.class);
        if(checkPic.getUri()!=null){
            intent.setData(checkPic.getUri());
        }else if(!TextUtils.isEmpty(checkPic.getUrl())){
            intent.putExtra("show_pic_url",checkPic.getUrl());
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            try {
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, ViewCompat.getTransitionName(view));
                startActivity(intent, options.toBundle());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            startActivity(intent);
        }
    }

    /**
     * Fills the screen from the presenter's result: the mileage URL is stored for later taps and
     * loaded into the image, the file photo list is replaced, and the tree is rebuilt last because
     * createTree also hides the loading overlay.
     */
    @Override
    public void onLoadFormSuccess(MeetCheckItem checkItem,List<CheckPic> picList,String url) {
        milePicture.setUrl(url);
        manager.load(url).into(milePicView);
        filePics.clear();
        filePics.addAll(picList);
        // The count is shown against a fixed total of 3, e.g. two returned photos display "2/3".
        countSecondView.setText(filePics.size()+"/"+3);
        filePicAdapter.notifyDataSetChanged();
        createTree(checkItem);
    }

    /**
     * A failed load shows the server message in a long toast and closes the detail screen, since
     * there is nothing to show.
     */
    @Override
    public void onLoadFormFailed(int errcode, String errmsg) {
        Toast.makeText(this,"加载失败:"+errmsg,Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Null when the activity finished early for a missing order, because initUI never ran.
        if(filePicAdapter!=null){
            filePicAdapter.onDestroy();
        }
        super.onDestroy();

    }

}
