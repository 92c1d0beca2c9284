/*
 * Shows check pictures that have already been uploaded, loading each from its URL, with the same
 * optional header row and empty row as the upload album. Clicking a picture passes the picture and
 * its ImageView to the listener. Nothing is uploaded here; onDestroy only calls cancelUpload on
 * each picture in the shared list.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CheckProcessAlbumAdapter extends RecyclerView.Adapter<CheckProcessAlbumAdapter.IViewHolder> {
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    private List<CheckPic> record = new ArrayList<>();
    private LayoutInflater inflater;
    private RequestOptions options;
    private RequestManager manager;
    private OnPicItemClickListener listener;
    //头部View
    private View headView;
    //空态View
    private View emptyView;

    /**
     * The list is kept by reference. The Glide defaults (half-size bitmap, fit centre, no
     * animation) apply to every load through manager.
     */
    public CheckProcessAlbumAdapter(Context context, List<CheckPic> record) {
        inflater = LayoutInflater.from(context);
        options = new RequestOptions()
                //降低Bitmap设置的比例
                .sizeMultiplier(.5f)
                //自动调整图片的尺寸
                .fitCenter()
                .dontAnimate();
        this.record = record;
        manager = Glide.with(context)
                .applyDefaultRequestOptions(options);
    }

    @NonNull
    @Override
    public IViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //头部View
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView);
        } else if (viewType == EMPTY && emptyView != null) {//空态View
            return new IViewHolder(emptyView);
        } else {
            return new IViewHolder(inflater.inflate(R.layout.check_process_album_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull IViewHolder holder, int position) {
        // With a header, positions shift down by one, so adapter position 1 reads record 0.
        if (headView != null && position == 0) {//如果有头部View且当前是头部
            return;
        } else if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            return;
        }
        if (headView != null) {
            position--;
        }
        CheckPic aMedia = record.get(position);
        holder.setPic(aMedia);
    }

    @Override
    public int getItemCount() {
        // For example, a header with 3 records gives 4. A header plus empty view with no records
        // gives 2.
        int count = 0;
        if (headView != null) {
            count++;
        }
        if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            count++;
        }
        if (this.record != null) {
            count += this.record.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header when one is set. With an empty view and no records, any other
        // position is EMPTY.
        if (position == 0 && headView != null) {
            return HEAD;
        } else if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            return EMPTY;
        }
        return NORMAL;
    }


    /**
     * 设置头部View
     */
    public void setHeadView(View headView) {
        this.headView = headView;
    }

    /**
     * 设置空态View
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }


    public void setListener(OnPicItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Header and empty views have no check_pic_view, so only picture rows register a click
     * listener.
     */
    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView picView;

        public IViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.check_pic_view);
            if (picView != null) {
                picView.setOnClickListener(this);
            }
        }

        private CheckPic pic;

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPicClicked(pic, picView);
            }
        }

        /**
         * Loads from the URL string, not the local Uri, so a picture shows only once its URL is
         * set.
         */
        public void setPic(CheckPic pic) {
            this.pic = pic;
            String picurl = pic.getUrl();
            manager
                    .load(picurl)
                    .into(picView);
        }

    }


    /**
     * Record must not be null here, or the loop throws.
     */
    public void onDestroy() {
        for (CheckPic pic : record) {
            pic.cancelUpload();
        }
    }

    public interface OnPicItemClickListener {
        void onPicClicked(CheckPic pic, View view);
    }

}
