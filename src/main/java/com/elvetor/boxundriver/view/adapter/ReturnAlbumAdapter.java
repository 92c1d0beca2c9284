/*
 * Shows check pictures in a RecyclerView, with the same optional header and empty rows as the
 * order list, and uploads each local picture when its row is bound. Binding loads the picture's
 * uri through Glide, then starts an UploadTask unless the picture already has a server url, has
 * neither path nor uri, or is already uploading. The task shows ring progress on the row and
 * stores the returned url on success; on failure it removes the picture, tells the listener and
 * refreshes. uploadPic adds a picture and refreshes, which binds and uploads it, and onDestroy
 * cancels every picture's upload.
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

public class ReturnAlbumAdapter extends RecyclerView.Adapter<ReturnAlbumAdapter.IViewHolder> {
    private Context context;
    private RequestManager manager;
    private RequestOptions options;
    private LayoutInflater inflater;
    private int HEAD = 1;
    private int NORMAL = 2;
    private int EMPTY = 3;
    private View headView;
    private View emptyView;

    private OnPicItemClickListener listener;

    /**
     * Replaced by the caller's own list; uploadPic and failed uploads add to and remove from that
     * same list.
     */
    private List<CheckPic> record = new ArrayList<>();

    public ReturnAlbumAdapter(Context context, List<CheckPic> record) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // sizeMultiplier(0.5f) loads each image at half the target view size; these options become
        // the manager's defaults, so every load below uses them.
        options = new RequestOptions().sizeMultiplier(0.5f).fitCenter().dontAnimate();
        this.record = record;
        this.manager = Glide.with(context).applyDefaultRequestOptions(options);
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEAD && headView != null) {
            return new IViewHolder(headView);
        }
        if (viewType == EMPTY && emptyView != null) {
            return new IViewHolder(emptyView);
        }
        // Each picture row is inflated from return_album_list_item, which holds the image and the
        // upload progress views.
        return new IViewHolder(inflater.inflate(R.layout.return_album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        // Header and empty rows have no picture, so they skip image loading and the upload check.
        if (headView != null && position == 0) {
            return;
        }

        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                return;
            }
        }

        // The record index, not the adapter position, is stored so that a click refers to the list
        // entry.
        int recordIndex = headView == null ? position : position - 1;
        holder.setPosition(recordIndex);
        holder.setPic(record.get(recordIndex));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Counted as in the order list: a header, an empty row only when there are no pictures,
        // then the pictures, so a header and 2 pictures give 3 rows.
        if (headView != null) {
            count++;
        }
        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                count++;
            }
        }
        if (record != null) {
            count += record.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headView != null) {
            return HEAD;
        }
        if (emptyView != null) {
            if (record == null || record.size() == 0) {
                return EMPTY;
            }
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

    public interface OnPicItemClickListener {
        /**
         * 点击查看
         *
         * @param pic
         */
        void onPicClicked(CheckPic pic, View picView, int position);

        /**
         * 上传失败
         */
        void onUploadFailed();
    }

    /**
     * Holds the row's picture and record index; in header and empty holders the view fields may be
     * null, but those holders never reach setPic.
     */
    class IViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckPic pic;
        private View loadingBox;
        private RingProgressView progressView;
        private TextView titleView;
        public ImageView picView;
        private int position;

        public IViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.check_pic_view);
            if (picView != null) {
                picView.setOnClickListener(this);
            }
            // Header and empty views have no uploading_view.
            loadingBox = itemView.findViewById(R.id.uploading_view_box);
            progressView = (RingProgressView) itemView.findViewById(R.id.uploading_view);
            if (progressView != null) {
                // Progress values from the upload task are drawn against this maximum of 100.
                progressView.setMax(100);
            }
            titleView = (TextView) itemView.findViewById(R.id.uploading_view_title);
        }

        /**
         * Only picView is wired to this handler; the listener receives the picture, its image view
         * and the record index stored at bind time.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPicClicked(pic, picView, position);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPic(CheckPic pic) {
            this.pic = pic;
            // Every bind reloads the image and rechecks the upload; rebinding during an upload
            // starts no second task, because the uploading flag makes checkUpload return early.
            manager.load(pic.getUri()).into(picView);
            //只有当没有存服务器上的地址才会去上传
            checkUpload();
        }

        /**
         * 检查是否需要上传
         */
        private void checkUpload() {
            // The task keeps the picture it uploads, as the holder may be rebound before it ends.
            final CheckPic pic = this.pic;
            if (!TextUtils.isEmpty(pic.getUrl())) {//已有服务器地址,说明已上传,无需再次上传,直接结束.
                return;
            }
            //只在本地才需要上传
            if (TextUtils.isEmpty(pic.getPath()) && pic.getUri() == null) {
                return;
            }
            //已在上传中
            if (pic.isUploading()) {
                return;
            }
            //开始上传
            String path = pic.getPath();
            if (TextUtils.isEmpty(path)) {
                // A picture that has only a uri gets a file path from FileManager before it can be
                // uploaded.
                path = FileManager.getFilePath(context, pic.getUri());
            }

            // The callbacks below use the views of the holder that started the task, so progress
            // appears on the row that was bound at that moment.
            UploadTask uploadTask = new UploadTask("checkPic", path) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingBox.setVisibility(View.VISIBLE);
                    // Marked as uploading before the work starts, so any rebind meanwhile returns
                    // early in checkUpload.
                    pic.setUploading(true);
                }

                @Override
                protected void onPostExecute(BaseResponse<UploadResult> result) {
                    super.onPostExecute(result);

                    loadingBox.setVisibility(View.INVISIBLE);
                    // The ring and its number go back to 0 so the box starts from zero the next
                    // time it is shown.
                    progressView.setProgress(0);
                    titleView.setText(String.valueOf(0));
                    // A response code of 0 counts as success; every other code goes down the
                    // failure path.
                    if (result.getCode() == 0) {
                        String url = result.getResult().getPath();
                        pic.setUrl(url);
                        LogUtils.d("上传成功：" + url);
                    } else {
                        Toast.makeText(context, "添加失败,请重新添加!", Toast.LENGTH_LONG).show();
                        pic.setUrl(null);
                        // On failure the uploaded picture is removed, and the list is refreshed.
                        record.remove(pic);
                        if (listener != null) {
                            listener.onUploadFailed();
                        }
                        notifyDataSetChanged();
                    }
                    // The flag is cleared last, after both success and failure.
                    pic.setUploading(false);
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    int progress = values[0];
                    progressView.setProgress(progress);
                    titleView.setText(String.valueOf(progress));
                }

                @Override
                protected void onCancelled(BaseResponse<UploadResult> result) {
                    super.onCancelled(result);
                    // Clearing the flag on cancel lets a later bind start a fresh upload for a
                    // picture that still has no url.
                    pic.setUploading(false);
                }
            };
            uploadTask.execute();
            // The task is kept on the picture so onDestroy can reach it through cancelUpload.
            pic.setUploadTask(uploadTask);
        }

    }

    /**
     * Adding and refreshing is enough to start the upload, since binding the new row calls
     * checkUpload.
     */
    public void uploadPic(CheckPic pic) {
        record.add(pic);
        notifyDataSetChanged();
    }

    /**
     * Asks every picture in the list to cancel its upload; the list must not be null here.
     */
    public void onDestroy() {

        for (CheckPic checkPic : record) {
            checkPic.cancelUpload();
        }
    }

}
