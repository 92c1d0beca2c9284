/*
 * Runs a three-step driver registration form: step one takes basic details and an SMS code, step
 * two takes two ID card photos, and step three takes two driver licence photos. Text fields and
 * the terms checkbox write straight into the shared Worker singleton, and every step check reads
 * back from Worker rather than from the views. Each photo passes through a chain: a tap records
 * the slot, the option menu opens, a gallery or camera result opens a preview, and a confirmed
 * preview starts an upload whose server path is stored in Worker. Requesting a code starts a
 * 120-second countdown that a Timer drives through a main-thread Handler, and the final submit
 * re-runs all three checks before passing to SubmitPresenter.
 */
package com.elvetor.boxundriver.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvetor.boxundriver.R;
import com.elvetor.boxundriver.core.app.BaseActivity;
import com.elvetor.boxundriver.core.viewinject.FindViewById;
import com.elvetor.boxundriver.core.viewinject.OnClick;
import com.elvetor.boxundriver.core.viewinject.ViewInjecter;
import com.elvetor.boxundriver.dialog.PhotoOptionMenus;
import com.elvetor.boxundriver.http.Http;
import com.elvetor.boxundriver.http.response.BaseResponse;
import com.elvetor.boxundriver.log.LogUtils;
import com.elvetor.boxundriver.model.entity.InspectStation;
import com.elvetor.boxundriver.model.entity.Worker;
import com.elvetor.boxundriver.model.entity.result.UploadResult;
import com.elvetor.boxundriver.presenter.MsgPresenter;
import com.elvetor.boxundriver.presenter.SubmitPresenter;
import com.elvetor.boxundriver.presenter.view.MsgView;
import com.elvetor.boxundriver.presenter.view.SubmitView;
import com.elvetor.boxundriver.services.UploadTask;
import com.elvetor.boxundriver.utils.FileManager;
import com.elvetor.boxundriver.utils.ToastUtils;
import com.elvetor.boxundriver.utils.Util;
import com.elvetor.boxundriver.view.custom.FrescoImageView;
import com.elvetor.boxundriver.view.custom.RingProgressView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements MsgView and SubmitView so the two presenters created in initUI can report the code
 * request and the profile submit back through the onRequestMsgCode* and onSubmitProfile* callbacks
 * below.
 */
public class RegisterDriverActivity extends BaseActivity implements View.OnClickListener, MsgView, SubmitView {

	
	/**
	 * Request code for the station picker opened from station_name_input; onActivityResult matches
	 * it to read the chosen InspectStation.
	 */
	public static final int REQUEST_SELECT_STATION =  0x0101;

	private MsgPresenter presenter;
	private SubmitPresenter sPresenter;

	/**
	 * Fields marked with FindViewById are filled by ViewInjecter.inject in onCreate and stay null
	 * before that call.
	 */
	@FindViewById(R.id.name_input)
	EditText name_input;
	@FindViewById(R.id.phone_input)
	EditText phone_input;
	@FindViewById(R.id.msg_code_input)
	EditText msg_code_input;
	@FindViewById(R.id.msg_code_link)
	TextView msg_code_link;
	@FindViewById(R.id.id_card_input)
	EditText id_card_input;
	@FindViewById(R.id.terms_check_box)
	CheckBox terms_check_box;

	@FindViewById(R.id.top_right_view_next)
	TextView top_right_view_next;
	@FindViewById(R.id.top_right_view_next_2)
	TextView top_right_view_next_2;
	@FindViewById(R.id.top_right_view_next_3)
	TextView top_right_view_next_3;

	// 切换视图
	@FindViewById(R.id.tv_top_bar_previous)
	TextView tv_top_bar_previous;

	@FindViewById(R.id.tv_top_bar_previous_2)
	TextView tv_top_bar_previous_2;

	/**
	 * Containers for the three steps; the show* methods keep exactly one of them visible at a
	 * time.
	 */
	@FindViewById(R.id.layout_1)
	RelativeLayout layout_1;
	@FindViewById(R.id.layout_2)
	LinearLayout layout_2;
	@FindViewById(R.id.layout_3)
	LinearLayout layout_3;

	// 照片

	@FindViewById(R.id.front_face)
	FrescoImageView front_face;
	@FindViewById(R.id.back_face)
	FrescoImageView back_face;
	@FindViewById(R.id.first_page)
	FrescoImageView first_page;
	@FindViewById(R.id.second_page)
	FrescoImageView second_page;
	
	/**
	 * Covers shown while an upload runs; first to fourth match photo slots 0 to 3 and are passed
	 * together with their ring and title into createUploadTask.
	 */
	@FindViewById(R.id.first_update_loading_view)
	RelativeLayout first_update_loading_view;
	@FindViewById(R.id.second_update_loading_view)
	RelativeLayout second_update_loading_view;
	@FindViewById(R.id.third_update_loading_view)
	RelativeLayout third_update_loading_view;
	@FindViewById(R.id.fourth_update_loading_view)
	RelativeLayout fourth_update_loading_view;

	/**
	 * Upload progress is drawn on these rings, whose maximum is set to 100 in initRegisterUI.
	 */
	@FindViewById(R.id.first_update_ring_view)
	RingProgressView first_update_ring_view;
	@FindViewById(R.id.second_update_ring_view)
	RingProgressView second_update_ring_view;
	@FindViewById(R.id.third_update_ring_view)
	RingProgressView third_update_ring_view;
	@FindViewById(R.id.fourth_update_ring_view)
	RingProgressView fourth_update_ring_view;
	
	@FindViewById(R.id.first_update_ring_title)
	TextView first_update_ring_title;
	@FindViewById(R.id.second_update_ring_title)
	TextView second_update_ring_title;
	@FindViewById(R.id.third_update_ring_title)
	TextView third_update_ring_title;
	@FindViewById(R.id.fourth_update_ring_title)
	TextView fourth_update_ring_title;
	
	protected InputMethodManager imm;

	protected PhotoOptionMenus optionMenus;

	/**
	 * Slot of the last tapped photo: 0 ID front, 1 ID back, 2 licence first page, 3 licence second
	 * page, and -1 before any tap. onPermission reads it after a permission request returns, so it
	 * must be set before that request.
	 */
	protected int photoIndex = -1;

	/**
	 * disableTitle is used as a format string that receives the remaining seconds; enableTitle
	 * restores the link once the countdown ends or fails.
	 */
	protected String enableTitle;

	protected String disableTitle;
	@FindViewById(R.id.station_name_input)
	TextView station_name_input;

	private InspectStation selectedStation;
	
	/**
	 * timer and task are created by startCheckSend and set back to null by cancelCheckSend.
	 */
	protected TimerTask task;

	protected Timer timer;

	/**
	 * Seconds left in the code countdown, decremented once per handler tick.
	 */
	protected int count ;

	/**
	 * Set while a code request is pending so that extra taps on the link are ignored; either
	 * presenter callback clears it.
	 */
	protected boolean isCodeRequesting= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driver_register);
		// Injection must come after setContentView, which inflates the views, and before initUI,
		// which uses them.
		ViewInjecter.inject(this);
		initUI();
	}
	
	private void initUI() {
		presenter = new MsgPresenter(this, this);
		sPresenter = new SubmitPresenter(this, this);
		initRegisterUI();
	}
	/* 注册页面 */
	private void initRegisterUI() {
		// The step checks read the form state from the process-wide Worker, so it is reset before
		// this form starts filling it.
		Worker.getWorker().reset();
		Worker.getWorker();
		// The default type is "2". It switches to "1" once a station is chosen, either through the
		// picker result or through the station watcher.
		Worker.getWorker().setDriverType("2");// 司机类型：1.审车司机 2.司机

		showBaseInfo();

		// Each watcher index picks the matching Worker setter in InputWatcher.afterTextChanged, so
		// the numbers must stay in line with that switch.
		name_input.addTextChangedListener(new InputWatcher(0));
		phone_input.addTextChangedListener(new InputWatcher(1));
		msg_code_input.addTextChangedListener(new InputWatcher(2));
		id_card_input.addTextChangedListener(new InputWatcher(3));
		station_name_input.addTextChangedListener(new InputWatcher(4));
		terms_check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				hideSoft();
				Worker.getWorker().setAgreeTerms(isChecked);
			}
		});
		front_face.setImageURI(Uri.parse("res:///" + R.drawable.driver_front_face));
		back_face.setImageURI(Uri.parse("res:///" + R.drawable.driver_back_face));
		
		first_page.setImageURI(Uri.parse("res:///" + R.drawable.first_driver_page));
		second_page.setImageURI(Uri.parse("res:///" + R.drawable.second_driver_page));
		
		first_update_ring_view.setMax(100);
		second_update_ring_view.setMax(100);
		third_update_ring_view.setMax(100);
		fourth_update_ring_view.setMax(100);
		
		enableTitle = getString(R.string.msg_code_link_enable);
		disableTitle = getString(R.string.msg_code_link_disable);
	}

	@Override
	@OnClick({R.id.top_right_view_next, R.id.top_right_view_next_2, R.id.top_right_view_next_3,
			R.id.tv_top_bar_previous, R.id.tv_top_bar_previous_2, R.id.msg_code_link, R.id.layout_1,
			R.id.first_page, R.id.front_face, R.id.back_face, R.id.second_page, R.id.terms_link_view,
			R.id.station_name_input})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_view_next:
			// Moving to step two checks only the basic details held in Worker.
			if (baseInfoCheck()) {
				showIdInfo();
				hideSoft();
			}
			break;
		case R.id.terms_link_view:
			showTerms();
			break;
		case R.id.tv_top_bar_previous:
			showBaseInfo();
			break;
		case R.id.top_right_view_next_2:
			if (idInfoCheck()) {
				showDriverInfo();
			}
			break;
		case R.id.top_right_view_next_3:
			// The last step has no check of its own here; onRegSubmit re-runs all three checks.
			onRegSubmit();
			break;
		case R.id.tv_top_bar_previous_2:
			showIdInfo();
			break;
		case R.id.layout_1:
			hideSoft();
			break;

		case R.id.msg_code_link:
			requestCode();
			break;

		case R.id.front_face:
			photoIndex = 0;
			// Above Lollipop the permission request comes first, and the overridden onPermission
			// then opens the menu for the stored photoIndex; on older versions the menu opens at
			// once.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				requestMyPermissions(1003);
			} else {
				showOptions(photoIndex);
			}

			break;
		case R.id.back_face:
			photoIndex = 1;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				requestMyPermissions(1003);
			} else {
				showOptions(photoIndex);
			}

			break;
		case R.id.first_page:
			photoIndex = 2;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				requestMyPermissions(1003);
			} else {
				showOptions(photoIndex);
			}

			break;
		case R.id.second_page:
			photoIndex = 3;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				requestMyPermissions(1003);
			} else {
				showOptions(photoIndex);
			}

			break;
		case R.id.station_name_input:
			// The result comes back in the REQUEST_SELECT_STATION branch of onActivityResult.
			Intent intent = new Intent(this, UIStationSelect.class);
			intent.putExtra("flag", true);
			startActivityForResult(intent, REQUEST_SELECT_STATION);
			break;
		default:
			break;
		}
	}

	private final void  requestCode() {
		
		// Phone checks run in order: not pending, not empty, then valid format. Each failure shows
		// its own toast and sends nothing.
		if(isCodeRequesting){//已经请求了
			return;
		}
		String phone = phone_input.getText().toString();
		if (TextUtils.isEmpty(phone)) {

			ToastUtils.showToast(this, "请填写手机号");

			return;
		}
		if(!Util.isMobileNo(phone)){
			ToastUtils.showToast(this, "请填写正确的手机号");
			return;
		}
		presenter.checkPhone(phone, "4");
		// The link is disabled and the countdown starts as soon as the request is sent, without
		// waiting for the presenter's result.
		msg_code_link.setEnabled(false);
		msg_code_link.setClickable(false);
		isCodeRequesting = true;
		startCheckSend();
	}

	
	/* 倒计时消息 */
	private static final int CHECK_SEND = 0x101;


	/*检查发送*/
	private void startCheckSend() {
		// Example: the first tick runs at once and shows 120; ticks after that show 119 down to 1.
		// At the 121st tick count is 0, so the label is restored and the timer is cancelled.
		count = 120;
		if (timer == null) {
			// A daemon timer, so it does not keep the process alive.
			timer = new Timer(true);
		}
		// A cancelled TimerTask or Timer cannot be scheduled again, which is why cancelCheckSend
		// sets both to null and a new pair is built here for each countdown.
		if (task == null) {
			task = new TimerTask() {

				@Override
				public void run() {
					// The task runs on the timer's background thread, so it only posts a message;
					// the handler then updates the link on the thread that created the activity.
					handler.sendEmptyMessage(CHECK_SEND);
				}
			};
		}
		timer.schedule(task, 0, 1000);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 响应每秒钟的定时器
			if (msg.what == CHECK_SEND) {
				// 如果计数器大于0就减一，并且更新TextView的值
				if (count > 0) {
					// With count at 57, the label shows disableTitle formatted with 57, and the
					// next tick shows 56.
					msg_code_link.setText(String.format(disableTitle, count));
					count--;
				} else {
					msg_code_link.setText(enableTitle);
					if(!msg_code_link.isEnabled()){
						msg_code_link.setEnabled(true);
					}
					msg_code_link.setClickable(true);
					// The count is reset and the timer is stopped so that a later requestCode
					// starts a fresh countdown.
					count = 120;
					cancelCheckSend();
				}
			}
		};
	};
	/**
	 * Besides stopping the timer, this removes any CHECK_SEND already in the queue, so that a tick
	 * posted just before cancelling cannot change the label afterwards.
	 */
	private void cancelCheckSend() {
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		
		if(handler!=null){
			handler.removeMessages(CHECK_SEND);
		}
	}
	private void showOptions(int photoIndex) {

		// The dialog is built once and kept, and its width is set to the screen width in pixels.
		if (optionMenus == null) {
			optionMenus = new PhotoOptionMenus(this);
			optionMenus.getWindow().getAttributes().width = (int) Util.getWidthInPx(this);
		}
		optionMenus.show(false, photoIndex);

	}

	@Override
	public void onRequestMsgCodeSuccess() {
			// Only the pending flag is cleared; the countdown keeps running, so the link stays
			// disabled until it ends.
			isCodeRequesting  = false;
	}

	@Override
	public void onRequestMsgCodeFailed(String code, String msg) {
		
		// The toast is always shown. The link is restored at once only while a request is still
		// pending, and the countdown is stopped first.
		ToastUtils.showToast(this, msg);
		if(!isCodeRequesting){
			return;
		}
		isCodeRequesting = false;
		cancelCheckSend();
		msg_code_link.setEnabled(true);
		msg_code_link.setClickable(true);
		msg_code_link.setText(enableTitle);
	}

	@Override
	public void onSubmitProfileSuccess() {
		ToastUtils.showToast(this, "提交审核成功");
		// The form is finished after ResultActivity opens, so going back does not return to it.
		startActivity(new Intent(this, ResultActivity.class));
		finish();
	}

	@Override
	public void onSubmitProfileFailed(int code, String msg) {
		ToastUtils.showToast(this, msg);
	}

	private void onPreviewPhoto(Uri contentUri) {
		Intent intent = new Intent(this, UIPicturePreview.class);
		intent.putExtra("preview_action", "upload");
		// The slot comes from the menu and returns as preview_index, which sends the confirmed
		// image to the slot that opened the menu; this relies on showOptions having created
		// optionMenus.
		intent.putExtra("preview_index", optionMenus.getIndex());
		intent.setData(contentUri);
		startActivityForResult(intent, PhotoOptionMenus.REQUEST_PREVIEW_CODE);
	}

	private void showTerms() {
		Intent intent = new Intent(this, UIWeb.class);
		intent.putExtra("web_title", "示例代审员注册协议");
		intent.putExtra("web_url", Http.host("https://service.example/api/driverDemand.html"));
		// On Lollipop and above the terms page opens with a scene transition; below that it opens
		// with a plain start.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP &&this!=null){
			try {
				startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_PREVIEW_CODE is the preview started by onPreviewPhoto. preview_index is sent there
		// and read back here, so the photo goes to the slot that was tapped.
		if (requestCode == PhotoOptionMenus.REQUEST_PREVIEW_CODE) {// 预览确认
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				// A missing preview_index gives -1, which matches no case in upload, so nothing is
				// shown or uploaded.
				upload(data.getIntExtra("preview_index", -1), optionMenus.getCapturePath(), data.getData());
			}
			// upload picture data
		} else if (requestCode == PhotoOptionMenus.REQUEST_PHOTO_CODE) {// 相册选择
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				LogUtils.d("选择了!" + data.getData().toString());
				onPreviewPhoto(data.getData());
			}
		} else if (requestCode == PhotoOptionMenus.REQUEST_CAPTURE_CODE) {// 拍照
			if (resultCode == RESULT_OK) {
				LogUtils.d("拍摄了!" + (optionMenus==null));
				// Without the menu there is no temp Uri to preview, so the capture result is
				// dropped.
				if(optionMenus==null){
					return;
				}
				onPreviewPhoto(optionMenus.getTempUri());
			}
		}else if(requestCode == REQUEST_SELECT_STATION){
			if(resultCode == RESULT_OK&&data!=null){
				// The picker returns the station as a serializable inside a bundle extra. The
				// setText below also fires InputWatcher(4), which writes the name and type "1";
				// the station id is set here only.
				Bundle bundle = data.getBundleExtra("bundle");
				selectedStation = (InspectStation) bundle.getSerializable("selectedStation");
				if(selectedStation!=null){
					station_name_input.setText(selectedStation.getName());
					Worker.getWorker().setCheckStation(selectedStation.getName());
					Worker.getWorker().setStationId(selectedStation.getId());
					Worker.getWorker().setDriverType("1");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void upload(final int index, final String path, final Uri uri) {
		// Nothing happens when there is neither a path nor a Uri.
		if (TextUtils.isEmpty(path) && uri == null) {
			return;
		}
		
		// With a path only, the path is used; with a Uri only, FileManager resolves it to a file
		// path; with both, the path wins.
		String filePath = !TextUtils.isEmpty(path) && uri == null?path:(
				TextUtils.isEmpty(path) &&uri!=null?FileManager.getFilePath(getApplicationContext(), uri):path);
		
		switch (index) {
		case 0:// 身份证正面照
			// The preview appears at once, but the Worker picture field the step checks read is
			// set only when the upload returns.
			front_face.setImageURI(uri);
			Worker.getWorker().setFrontUri(uri);
			createUploadTask(index,"front",filePath, first_update_loading_view,first_update_ring_view,first_update_ring_title).execute();
			break;
		case 1:// 身份证背面照
			back_face.setImageURI(uri);
			Worker.getWorker().setBackUri(uri);
			createUploadTask(index,"back",filePath, second_update_loading_view,second_update_ring_view,second_update_ring_title).execute();
			break;
		case 2:// 驾驶证正本
			first_page.setImageURI(uri);
			Worker.getWorker().setDriverUri(uri);
			createUploadTask(index,"driver",filePath, third_update_loading_view,third_update_ring_view,third_update_ring_title).execute();
			break;
		case 3:// 驾驶证副本
			second_page.setImageURI(uri);
			Worker.getWorker().setDriverSecondUri(uri);
			createUploadTask(index, "_driver",filePath, fourth_update_loading_view,fourth_update_ring_view,fourth_update_ring_title).execute();
			break;
		}
	}

	private UploadTask createUploadTask(final int index,String key,String filePath,final RelativeLayout cover, final RingProgressView loading,
			final TextView titleView) {
		// The overrides show the slot's cover, mirror progress in its ring and title, then hide
		// and reset them and report the server path, or null, to onRefreshUploadResult.
		return new UploadTask(key,filePath) {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				cover.setVisibility(View.VISIBLE);
			}

			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// values[0] is drawn against the ring maximum of 100 and shown as plain text in
				// the title.
				loading.setProgress(values[0]);
				titleView.setText(String.valueOf(values[0]));
			}

			protected void onPostExecute(BaseResponse<UploadResult> result) {
				super.onPostExecute(result);
				cover.setVisibility(View.INVISIBLE);
				loading.setProgress(0);
				titleView.setText(String.valueOf(0));
				// Code 0 counts as success and stores the returned path; any other code passes
				// null, which clears that slot.
				if (result.getCode() == 0) {
					String path = result.getResult().getPath();
					onRefreshUploadResult(index, path);
					LogUtils.d("上传成功：" + path);
				} else {
					LogUtils.d("上传错误结果：" + result.getCode() + "@@" + result.getMsg());
					onRefreshUploadResult(index, null);
				}
			}

		};
	}

	/**
	 * A null or empty result clears the slot's picture field and restores its placeholder, so
	 * idInfoCheck or driverInfoCheck blocks until a new upload succeeds.
	 */
	private void onRefreshUploadResult(int index, String result) {
		switch (index) {
		case 0:// 身份证正面照 
			Worker.getWorker().setIdFrontPicture(result);
			if(TextUtils.isEmpty(result)){
				front_face.setImageURI(Uri.parse("res:///" + R.drawable.driver_front_face));
			}
			break;
		case 1:// 身份证背面照
			Worker.getWorker().setIdBackPicture(result);
			if(TextUtils.isEmpty(result)){
				back_face.setImageURI(Uri.parse("res:///" + R.drawable.driver_back_face));
			}
			break;
		case 2:// 驾驶证正本
			Worker.getWorker().setLicenseFrontPicture(result);
			if(TextUtils.isEmpty(result)){
				first_page.setImageURI(Uri.parse("res:///" + R.drawable.first_driver_page));
			}
			break;
		case 3:// 驾驶证副本
			Worker.getWorker().setLicenseBackPicture(result);
			if(TextUtils.isEmpty(result)){
				second_page.setImageURI(Uri.parse("res:///" + R.drawable.second_driver_page));
			}
			break;
		}
	}

	public void hideSoft() {
		if (imm == null) {
			// The InputMethodManager is fetched once and cached; with no focused view there is no
			// window token, so nothing is hidden.
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 0);
		}
	}

	@Override
	protected void onPermission(int requestCode) {
		super.onPermission(requestCode);
		// The request code is not checked here; the menu opens for whichever slot photoIndex
		// holds.
		showOptions(photoIndex);
	}

	@Override
	public void onDestroy() {
		// Stopping the countdown here keeps timer ticks from reaching the views of a destroyed
		// activity.
		cancelCheckSend();
		super.onDestroy();
	}
	
	public void onRegSubmit(){
		LogUtils.d("提交审核.........");
		// The checks short-circuit in step order, so only the first failing step shows its toast.
		if(baseInfoCheck()&&idInfoCheck()&&driverInfoCheck()){
			sPresenter.onSubmitProfile();
		}
	}

	
	
	/**
	 * Checks name, then phone format, then that a code was typed, then ID number format. The code
	 * is only checked for being present, and the station is not checked at all.
	 */
	private boolean baseInfoCheck(){
		String phone = Worker.getWorker().getPhone();
		String idNo = Worker.getWorker().getIdNumber();
		if (TextUtils.isEmpty(Worker.getWorker().getName())) {
			ToastUtils.showToast(this, "请填写姓名");
			return false;
		}
		if (TextUtils.isEmpty(phone)|| !Util.isMobileNo(phone)) {
			ToastUtils.showToast(this, "请填写正确的手机号");
			return false;
		}
		if(TextUtils.isEmpty(Worker.getWorker().getVerificationCode())){
			ToastUtils.showToast(this, "请填写手机验证码");
			return false;
		}
		if (TextUtils.isEmpty(idNo)|| !Util.isIdNo(idNo)) {
			ToastUtils.showToast(this, "请填写正确的身份证号码");
			return false;
		}
		return true;
	}
	
	/**
	 * The licence first page is checked before the second page; each shows its own toast.
	 */
	private boolean driverInfoCheck(){
		if(TextUtils.isEmpty(Worker.getWorker().getLicenseFrontPicture())){
			ToastUtils.showToast(this, "请上传驾驶证人像页");
			return false;
		}else if(TextUtils.isEmpty(Worker.getWorker().getLicenseBackPicture())){
			ToastUtils.showToast(this, "请上传驾驶证副页");
			return false;
		}
		return true;
	}

	/**
	 * Both ID photo fields hold server paths set after an upload succeeds, not the local Uris.
	 */
	private boolean idInfoCheck() {
		if (TextUtils.isEmpty(Worker.getWorker().getIdFrontPicture())) {
			ToastUtils.showToast(this, "请上传身份证正面照");
			return false;
		} else if (TextUtils.isEmpty(Worker.getWorker().getIdBackPicture())) {
			ToastUtils.showToast(this, "请上传身份证背面照");
			return false;
		}
		return true;
	}

	/**
	 * Step one has no back button; in step two tv_top_bar_previous goes back to step one, and in
	 * step three tv_top_bar_previous_2 goes back to step two.
	 */
	private void showBaseInfo(){
		layout_1.setVisibility(View.VISIBLE);
		layout_2.setVisibility(View.GONE);
		layout_3.setVisibility(View.GONE);
		
		top_right_view_next.setVisibility(View.VISIBLE);
		top_right_view_next_2.setVisibility(View.GONE);
		top_right_view_next_3.setVisibility(View.GONE);

		tv_top_bar_previous.setVisibility(View.GONE);
		tv_top_bar_previous_2.setVisibility(View.GONE);
	}

	private void showIdInfo(){
		layout_2.setVisibility(View.VISIBLE);
		layout_1.setVisibility(View.GONE);
		layout_3.setVisibility(View.GONE);
		
		top_right_view_next_2.setVisibility(View.VISIBLE);
		top_right_view_next.setVisibility(View.GONE);
		top_right_view_next_3.setVisibility(View.GONE);
		
		tv_top_bar_previous.setVisibility(View.VISIBLE);
		tv_top_bar_previous_2.setVisibility(View.GONE);
	}
	
	private void showDriverInfo(){
		layout_3.setVisibility(View.VISIBLE);
		layout_1.setVisibility(View.GONE);
		layout_2.setVisibility(View.GONE);
		
		top_right_view_next_3.setVisibility(View.VISIBLE);
		top_right_view_next.setVisibility(View.GONE);
		top_right_view_next_2.setVisibility(View.GONE);
		
		tv_top_bar_previous_2.setVisibility(View.VISIBLE);
		tv_top_bar_previous.setVisibility(View.GONE);
	}
	
	/**
	 * A static class holds no reference to the activity; it writes only to the Worker singleton,
	 * choosing the setter by index.
	 */
	private static class InputWatcher implements TextWatcher {

		private int index = 0;

		public InputWatcher(int index) {
			this.index = index;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (index) {
			case 0:
				// Every change overwrites the whole field with the current text.
				Worker.getWorker().setName(s == null ? "" : s.toString());
				break;
			case 1:
				Worker.getWorker().setPhone(s == null ? "" : s.toString());
				break;
			case 2:
				Worker.getWorker().setVerificationCode(s == null ? "" : s.toString());
				break;
			case 3:
				Worker.getWorker().setIdNumber(s == null ? "" : s.toString());
				break;
			case 4:
				// The station field also sets the driver type, so editing the station text changes
				// the type.
				Worker.getWorker().setCheckStation(s == null ? "" : s.toString());
				Worker.getWorker().setDriverType(s == null ?"2":"1");
				break;
			}

		}

	}

	/**
	 * Both edit callbacks are no-ops; this screen only submits a new profile.
	 */
	@Override
	public void onEditDriverSuccess() {
	}

	@Override
	public void onEditDriverFailed(int code, String msg) {
	}
}
