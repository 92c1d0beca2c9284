/*
 * Shows a list of check pictures with an optional header and an optional empty view, and uploads
 * each picture as it is bound. Binding a picture that has a local path or URI but no URL starts an
 * UploadTask, whose progress appears on that row. Success stores the returned URL on the picture;
 * failure removes the picture and tells the listener. The list given to the constructor is used
 * directly, so uploadPic and failed uploads also change the caller's list. onDestroy cancels the
 * upload of each picture in the list.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.CheckPic;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.utils.FileManager;
import com.elvetor.boxundriver.view.custom.RingProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CheckAlbumAdapter extends RecyclerView.Adapter<CheckAlbumAdapter.IViewHolder> {

    /**
     * Callbacks to the owner. Both carry the index given to the constructor, so the owner can tell
     * which adapter raised them.
     */
    public interface OnPicItemClickListener {
        void onPicClicked(CheckPic pic, View sharedView, int index, int position);

        void onUploadFailed(int index);
    }

    private Context context;
    private LayoutInflater inflater;
    private RequestManager manager;
    private RequestOptions options;
    private View headView;
    private View emptyView;
    private OnPicItemClickListener listener;

    /**
     * View types. HEAD is used only for position 0, and EMPTY only when the list is null or empty.
     */
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;

    // 图片列表
    private List<CheckPic> record = new ArrayList<>();
    /**
     * Passed back unchanged in every listener call.
     */
    private int index = 0;

    public CheckAlbumAdapter(Context context, List<CheckPic> pics, int index) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Pictures are decoded at half size, fitted to the view and not animated; these options
        // become the defaults of the Glide manager below.
        options = new RequestOptions().sizeMultiplier(0.5f).fitCenter().dontAnimate();
        record = pics;
        manager = Glide.with(context).applyDefaultRequestOptions(options);
        this.index = index;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A HEAD or EMPTY type with no view set falls back to the normal item layout.
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView);
        }

        if (viewType == EMPTY && emptyView != null) {
            return new IViewHolder(emptyView);
        }

        return new IViewHolder(inflater.inflate(R.layout.check_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        // The header and empty rows have no data to bind.
        if (headView != null && position == 0) {
            return;
        }

        if (emptyView != null && (record == null || record.size() == 0)) {
            return;
        }

        // Adapter positions count the header, so with a header, position 3 binds record index 2.
        position = headView != null ? position - 1 : position;
        holder.setPosition(position);
        holder.setPic(record.get(position));
    }

    @Override
    public int getItemCount() {
        // Example: a header, an empty view and no pictures give 2 rows, the header and the empty
        // row; a header with three pictures gives 4.
        int count = 0;
        count = headView != null ? count + 1 : count;

        if (emptyView != null && (record == null || record.size() == 0)) {
            count++;
        }

        count = record != null ? count + record.size() : count;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headView != null) {
            return HEAD;
        }

        // This is reached only past the header, so in an empty list every such position is the
        // empty row.
        if (emptyView != null && (record == null || record.size() == 0)) {
            return EMPTY;
        }

        return NORMAL;
    }

    public void setHeadView(View headView) {
        this.headView = headView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void setListener(OnPicItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Binding the new row is what starts its upload, through setPic.
     */
    public void uploadPic(CheckPic pic) {
        record.add(pic);
        notifyDataSetChanged();
    }

    /**
     * Each picture cancels its own stored task, and a cancelled task clears the uploading flag in
     * onCancelled.
     */
    public void onDestroy() {
        for (CheckPic pic : record) {
            pic.cancelUpload();
        }
    }

    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Index into record, with the header not counted; it is reported on click.
         */
        private int position;
        private CheckPic pic;
        private View loadingBox;
        private RingProgressView progressView;
        private TextView titleView;
        public ImageView picView;

        public IViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.check_pic_view);
            // Header and empty views lack the picture view, so their holders get no click handler.
            if (picView != null) {
                picView.setOnClickListener(this);
            }

            loadingBox = itemView.findViewById(R.id.uploading_view_box);
            progressView = itemView.findViewById(R.id.uploading_view);
            // Progress updates are shown as percentages against this maximum of 100. Header and
            // empty views have no progress view.
            if (progressView != null) {
                progressView.setMax(100);
            }
            titleView = itemView.findViewById(R.id.uploading_view_title);
        }

        private void checkUpload() {
            // The task keeps the picture it uploads, as the holder may be rebound before it ends.
            final CheckPic pic = this.pic;
            // Nothing is uploaded once a URL is set, when there is no source, or while an upload
            // for this picture runs. The uploading flag stops a rebind from starting a second
            // task.
            if (!TextUtils.isEmpty(pic.getUrl())) {
                return;
            }

            if (TextUtils.isEmpty(pic.getPath()) && pic.getUri() == null) {
                return;
            }

            if (pic.isUploading()) {
                return;
            }

            String picPath = pic.getPath();
            // A stored path is used first; otherwise FileManager turns the URI into a file path.
            picPath = TextUtils.isEmpty(picPath) ? FileManager.getFilePath(context, pic.getUri()) : picPath;

            UploadTask task = new UploadTask("checkPic", picPath) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingBox.setVisibility(View.VISIBLE);
                    pic.setUploading(true);
                }

                @Override
                protected void onPostExecute(BaseResponse<UploadResult> response) {
                    super.onPostExecute(response);
                    // The ring and its text are reset so the row's next upload starts from 0.
                    loadingBox.setVisibility(View.INVISIBLE);

                    progressView.setProgress(0);
                    titleView.setText(String.valueOf(0));

                    // A response code of 0 counts as success, and the result path becomes the
                    // picture's URL.
                    if (response.getCode() == 0) {
                        String url = response.getResult().getPath();
                        pic.setUrl(url);
                        LogUtils.d("上传成功：" + url);
                    } else {
                        Toast.makeText(context, "添加失败,请重新添加!", Toast.LENGTH_LONG).show();
                        pic.setUrl(null);
                        // A failed picture is removed from the list, and the owner is told.
                        record.remove(pic);
                        if (listener != null) {
                            listener.onUploadFailed(index);
                        }
                        notifyDataSetChanged();
                    }
                    // Cleared after both outcomes, so the picture can be uploaded again while its
                    // URL is still empty.
                    pic.setUploading(false);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressView.setProgress(values[0]);
                    titleView.setText(String.valueOf(values[0]));
                }

                @Override
                protected void onCancelled(BaseResponse<UploadResult> response) {
                    super.onCancelled(response);
                    pic.setUploading(false);
                }
            };
            task.execute();
            // The task is stored on the picture after it starts, which lets onDestroy reach it
            // through cancelUpload.
            pic.setUploadTask(task);
        }

        @Override
        public void onClick(View v) {
            // Reports the bound picture, its image view, the adapter index and the picture's
            // record index.
            if (listener != null) {
                listener.onPicClicked(pic, picView, index, position);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPic(CheckPic pic) {
            this.pic = pic;
            // The image loads from the URI even when the picture has a path; checkUpload then
            // decides whether to start an upload.
            manager.load(pic.getUri()).into(picView);
            checkUpload();
        }
    }
}
