/*
 * Shows check pictures in a RecyclerView, with an optional header row and an empty row that
 * replaces the items while the list is empty. Each picture that has no URL yet is uploaded as soon
 * as its row is bound. Binding loads the picture's Uri through a shared Glide RequestManager and
 * then calls checkUpload. That starts an UploadTask whose callbacks drive the row's ring progress
 * and number. On success the returned path becomes the picture's URL; on failure the picture is
 * removed and the listener gets this adapter's index. The record list is shared with the caller:
 * uploadPic appends to it, failed uploads remove from it, and onDestroy calls cancelUpload on each
 * entry.
 */
package com.elvetor.boxundriver.view.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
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

public class CheckAlbumAdapter2 extends RecyclerView.Adapter<CheckAlbumAdapter2.IViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    private Context context;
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
     * Caller-supplied number that the adapter only passes unchanged to both listener callbacks.
     */
    private int index = 0;

    /**
     * The list is kept by reference, so pictures added by uploadPic or removed after a failed
     * upload also change the caller's list. The default options apply to every load through
     * manager: half-size bitmap, fit centre, no animation.
     */
    public CheckAlbumAdapter2(Context context, List<CheckPic> record, int index) {
        this.context = context;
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
        this.index = index;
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
            return new IViewHolder(inflater.inflate(R.layout.check_album_list_item_2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull IViewHolder holder, int position) {
        // With a header, every data row sits one place lower, so adapter position 3 reads record
        // index 2.
        if (headView != null && position == 0) {//如果有头部View且当前是头部
            return;
        } else if (emptyView != null && (record == null || record.size() == 0)) {//如果有空态View且当前为空
            return;
        } else if (headView != null) {
            position--;
        }
        // The holder keeps the record index, not the adapter position, so a click reports the
        // right entry.
        holder.setPosition(position);
        CheckPic aMedia = record.get(position);
        holder.setPic(aMedia);
    }

    @Override
    public int getItemCount() {
        // The empty row counts only when the list is null or empty. For example, header plus empty
        // view with no records gives 2, and header plus 4 records gives 5.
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
        // Position 0 is the header whenever one is set. With an empty view and no records, every
        // other position is EMPTY.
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
        // The adapter is not notified here, so the row count changes only on the next refresh.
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
     * One holder class serves header, empty and normal rows; in header and empty views the lookups
     * below return null.
     */
    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView picView;

        public IViewHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.check_pic_view);
            if (picView != null) {
                picView.setOnClickListener(this);
            }
            // Overlay shown while this row's picture uploads, holding the ring progress and its
            // number.
            loadingBox = itemView.findViewById(R.id.uploading_view_box);
            progressView = itemView.findViewById(R.id.uploading_view);
            // Progress runs from 0 to 100, the same number shown as text in titleView. Head and
            // empty views have no progress view.
            if (progressView != null) {
                progressView.setMax(100);
            }
            titleView = itemView.findViewById(R.id.uploading_view_title);
        }

        private RingProgressView progressView;
        private TextView titleView;
        private View loadingBox;
        private CheckPic pic;

        /**
         * An upload starts only when the picture has no URL, has a file path or content Uri, and
         * is not already uploading. The flag is set in onPreExecute, so rebinding the same picture
         * while its task runs starts no second task. A stored path wins; otherwise FileManager
         * turns the Uri into a path.
         */
        private void checkUpload() {
            // The task keeps the picture it uploads, as the holder may be rebound before it ends.
            final CheckPic pic = this.pic;
            if (!TextUtils.isEmpty(pic.getUrl())) {
                return;
            }
            if (TextUtils.isEmpty(pic.getPath()) && pic.getUri() == null) {
                return;
            }
            if (pic.isUploading()) {
                return;
            }

            String path = pic.getPath();
            if (TextUtils.isEmpty(path)) {
                path = FileManager.getFilePath(context, pic.getUri());
            }
            UploadTask task = new UploadTask("checkPic", path) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingBox.setVisibility(View.VISIBLE);
                    pic.setUploading(true);
                }

                @Override
                protected void onPostExecute(BaseResponse<UploadResult> result) {
                    super.onPostExecute(result);
                    loadingBox.setVisibility(View.INVISIBLE);
                    progressView.setProgress(0);
                    titleView.setText(String.valueOf(0));
                    // Code 0 is success. The returned path becomes the URL, which makes later
                    // checkUpload calls skip this picture.
                    if (result.getCode() == 0) {
                        String path = result.getResult().getPath();
                        pic.setUrl(path);
                        LogUtils.d("上传成功：" + path);
                    } else {
                        Toast.makeText(context, "添加失败,请重新添加!", Toast.LENGTH_LONG).show();
                        pic.setUrl(null);
                        // On failure the uploaded picture is dropped. The whole list is refreshed
                        // because later positions shift.
                        record.remove(pic);
                        if (listener != null) {
                            // The listener gets the adapter's index, not the picture's position.
                            listener.onUploadFailed(index);
                        }
                        notifyDataSetChanged();
                    }

                    // Runs after both branches, so the flag is cleared whether or not the upload
                    // succeeded.
                    pic.setUploading(false);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    progressView.setProgress(values[0]);
                    titleView.setText(String.valueOf(values[0]));
                }

                @Override
                protected void onCancelled(BaseResponse<UploadResult> result) {
                    super.onCancelled(result);
                    // Only the flag is cleared; the URL stays empty, so a later bind can start the
                    // upload again.
                    pic.setUploading(false);
                }
            };
            task.execute();
            // Stored on the picture so that cancelUpload, called from onDestroy, can reach it.
            pic.setUploadTask(task);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Position is the record index set in onBindViewHolder. Header and empty rows have
                // no picture view, so they never get here.
                listener.onPicClicked(pic, picView, index, position);
            }
        }

        private int position;

        /**
         * Loading and the upload check both run on every bind, including when a recycled holder
         * gets a new picture.
         */
        public void setPic(CheckPic pic) {
            this.pic = pic;
            Uri uri = pic.getUri();
            manager
                    .load(uri)
                    .into(picView);
            checkUpload();
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 上传图片
     */
    public void uploadPic(CheckPic pic) {
        // Appends to the shared list and rebinds every row; binding the new row is what starts its
        // upload through setPic and checkUpload.
        record.add(pic);
        notifyDataSetChanged();
    }

    /**
     * Record must not be null here, or the loop throws.
     */
    public void onDestroy() {
        for (CheckPic pic : record) {
            pic.cancelUpload();
        }
    }

    /**
     * onUploadFailed gets the adapter's index. onPicClicked gets the picture, its view, that index
     * and the record position.
     */
    public interface OnPicItemClickListener {
        void onUploadFailed(int index);

        void onPicClicked(CheckPic pic, View view, int index, int position);
    }

}
