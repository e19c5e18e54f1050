/*
 * Collects symptom choices, a remark and a pacemaker answer for an ECG recording passed in by
 * intent, then uploads the recording with the device location and reports the outcome in an in-app
 * broadcast. Submit runs checkAndSubmit, which validates the form and opens a confirm dialog;
 * confirming checks the network and location permissions, then fetchLocationAndUpload calls
 * uploadEcg2. The reply is handled on the UI thread: success broadcasts and closes the screen,
 * while failure shows a retry dialog that loops back to checkAndSubmit. getPhysicalState rebuilds
 * the symptom text on every call, and checkAndSubmit sets pacemakerIndicator before uploadEcg2
 * reads it.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.binding.prefs.SharedPrefs;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs.onNoOnclickListener;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs.onYesOnclickListener;
import com.symetia.ecg.axd.lib.collect.exceptionTools.WrValidPersonInfoException;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalModeUploadActivity extends Activity implements
		OnClickListener {

	private RelativeLayout backLayout;
	private RelativeLayout physicalConditionLayout;
	private TextView physicalStateText;
	private Button startCollectingButton;
	private EditText otherRemarkEditText;
	private TextView remarkCountText;
	private RadioButton yesRadioButton;
	private RadioButton noRadioButton;
	private RadioButton notKnowRadioButton;
	private ImageView doctorBackImage;
	private Button playbackButton;
	private TextView giveUpLoadText;
	private TextView titleText;

	private CheckBox noSymptomCheckBox;
	private CheckBox backDiscomfortCheckBox;
	private CheckBox upperAbdominalPainCheckBox;
	private CheckBox dizzinessCheckBox;
	private CheckBox breathingDifficultyCheckBox;
	private CheckBox fatigueCheckBox;
	private CheckBox nauseaCheckBox;
	private CheckBox throatDiscomfortCheckBox;
	private CheckBox sweatingCheckBox;
	private CheckBox chestTightnessCheckBox;
	private CheckBox palpitationCheckBox;
	private CheckBox hemoptysisCheckBox;

	/**
	 * Each dialog field holds the instance most recently built by its show method, so that
	 * dialog's own listeners can cancel it.
	 */
	private SelfDialogs giveUpDialog;
	private SelfDialogs retryDialog;
	private SelfDialogs uploadConfirmDialog;

	/**
	 * Both are read from the launching intent in onCreate; userInfo gets the symptom text and
	 * pacemaker flag just before upload, and ecgData is uploaded and also handed to playback.
	 */
	private ECGData ecgData;
	private EcgUserInfo userInfo;
	/**
	 * Overwritten by every getPhysicalState call, so this initial no-symptom text only stands
	 * until the first submit.
	 */
	private String physicalState = "无明显不适"; // 无明显不适
	/**
	 * Set in checkAndSubmit from the radio buttons and parsed to an int in uploadEcg2; it only
	 * ever holds "1", "0" or "-1", so that parse cannot fail.
	 */
	private String pacemakerIndicator = "-1"; 	//起搏器标志，默认是-1-未知
	private String defaultPacemakerIndicator = "1";
	/**
	 * Filled from data.ecg_id in the server reply when the upload succeeds.
	 */
	private String ecgId; 	//心电id

//---------------------------------处理病人身体状况选择条件开始Sty----------------------------------------------
	// 一次只能点选一个顶选项并以白色标识，同时其他条件则取消选择状态
	private void setOnlyChecked(CheckBox first, CheckBox por2, CheckBox por3,
			                    CheckBox por4, CheckBox por5, CheckBox por6,
			                    CheckBox por7, CheckBox por8, CheckBox por9,
			                    CheckBox por10, CheckBox por11, CheckBox por12) {
		// The first argument is the one kept checked and shown in white, and the other eleven are
		// unchecked and grayed, so callers pass the box to keep first. Checked is forced to true
		// even if the tap had just unchecked it, so tapping the no-symptom box never clears it.
		first.setChecked(true);
		first.setTextColor(Color.parseColor("#ffffff"));

		por2.setChecked(false);
		por2.setTextColor(Color.parseColor("#717171"));
		por3.setChecked(false);
		por3.setTextColor(Color.parseColor("#717171"));
		por4.setChecked(false);
		por4.setTextColor(Color.parseColor("#717171"));
		por5.setChecked(false);
		por5.setTextColor(Color.parseColor("#717171"));
		por6.setChecked(false);
		por6.setTextColor(Color.parseColor("#717171"));
		por7.setChecked(false);
		por7.setTextColor(Color.parseColor("#717171"));
		por8.setChecked(false);
		por8.setTextColor(Color.parseColor("#717171"));
		por9.setChecked(false);
		por9.setTextColor(Color.parseColor("#717171"));
		por10.setChecked(false);
		por10.setTextColor(Color.parseColor("#717171"));
		por11.setChecked(false);
		por11.setTextColor(Color.parseColor("#717171"));
		por12.setChecked(false);
		por12.setTextColor(Color.parseColor("#717171"));
	}
//---------------------------------处理病人身体状况选择条件结束End----------------------------------------------


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecg_normal_mode_upload);

		Intent intent = this.getIntent();
		userInfo = (EcgUserInfo) intent
				.getSerializableExtra("ecg_user_info");
		ecgData = (ECGData) intent
				.getParcelableExtra("ecg_finish_data");

		// initViews must follow setContentView, because its findViewById calls look up views in
		// this layout.
		this.initViews();
	}

	//发送上传诊断结果广播
	private void sendUploadResult(String code, String msg) {
        // Used only on the failure paths; the success path in uploadEcg2 builds the same action
        // and extra itself but sends the server's response object instead of one built from a code
        // and message. setPackage keeps the broadcast within this app's package.
        Intent sIntent = new Intent("com.ecg.collect_upload.result");
        sIntent.setPackage(getPackageName());
        UploadEcgResponse response = new UploadEcgResponse();
        response.setRet_code(code);
        response.setErr_msg(msg);
        sIntent.putExtra("ecg_upload_one_finish_notice",response);
        this.sendBroadcast(sIntent);
	}

	//查看是否有网络
    private boolean isNetworkAvailable(Context context) {
        // Returns false for a null context and when there is no active network; otherwise it
        // returns whether the active network reports itself available.
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

	private void initViews() {
		// 返回（主布局）
		backLayout = (RelativeLayout) findViewById(R.id.activity_editpassword_return);
		// The back row and the back icon are hidden, so on this screen leaving goes through the
		// give-up text or the back key, both of which ask for confirmation.
		backLayout.setVisibility(View.GONE);

		// 身体状况
		physicalConditionLayout = (RelativeLayout) findViewById(R.id.electrocardiogram_physicalCondition);
		physicalStateText = (TextView) findViewById(R.id.electrocardiogram_physical_state);
		// 提交上传
		startCollectingButton = (Button) findViewById(R.id.electrocardiogram_startCollecting);

		// 其他情况备注
		otherRemarkEditText = (EditText) findViewById(R.id.et_other);
		// 备注剩余可输入字数
		remarkCountText = (TextView) findViewById(R.id.tv_num);

		// 起博器按钮
		yesRadioButton = (RadioButton) findViewById(R.id.yes);
		noRadioButton = (RadioButton) findViewById(R.id.no);
		notKnowRadioButton = (RadioButton) findViewById(R.id.not_know);

		// 返回图标
		doctorBackImage = (ImageView) findViewById(R.id.doctor_back);
		doctorBackImage.setVisibility(View.GONE);

		// 无明显不适
		noSymptomCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox1);
		// 肩背不适
		backDiscomfortCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox2);
		// 上腹痛
		upperAbdominalPainCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox3);
		// 头晕、黑蒙
		dizzinessCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox4);
		// 呼吸困难
		breathingDifficultyCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox5);
		// 乏力
		fatigueCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox6);
		// 恶心、呕吐
		nauseaCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox7);
		// 咽部不适
		throatDiscomfortCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox8);
		// 大汗
		sweatingCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox9);
		// 胸闷、胸痛
		chestTightnessCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox10);
		// 心悸、心慌
		palpitationCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox11);
		// 咳血
		hemoptysisCheckBox = (CheckBox) findViewById(R.id.ecgHeartRate_CheckBox12);

		//回放按钮
		playbackButton = (Button)findViewById(R.id.btn_ecg_playblack);

		giveUpLoadText = (TextView)findViewById(R.id.tv_ecg_giveup_load);
		giveUpLoadText.setVisibility(View.VISIBLE);
		
		//标题
		titleText = (TextView)findViewById(R.id.Myname);
		// Listeners are bound only after every view field above has been assigned, since
		// bindEvents dereferences them all.
		titleText.setText("心电图上传");
		// 绑定事件
		bindEvents();
	}

	/**
	 * 放弃对话框
	 */
	private void showGiveUpDialog(){
		// A new dialog is built on each call and replaces the field, so the listeners below cancel
		// the instance that is showing. Confirming discards the recording by finishing the
		// activity without uploading or broadcasting anything.
		giveUpDialog = new SelfDialogs(this, true);
		giveUpDialog.setMessage("确定放弃已采集的数据？");
		giveUpDialog.setOptions(false, null, false, null, false, 
				this.getString(R.string.wr_ecg_give_up_notice_content));
		giveUpDialog.setCommitButton("放弃", 
				new onYesOnclickListener() {

					@Override
					public void onYesClick() {
						giveUpDialog.cancel();
						NormalModeUploadActivity.this.finish();
					}
				});
		giveUpDialog.setCancelButton("取消", 
				new onNoOnclickListener() {

					@Override
					public void onNoClick() {
						giveUpDialog.cancel();
					}
				});
		
		giveUpDialog.show();
	}
	
	private void bindEvents() {

		// All twelve symptom boxes share this activity's onClick, which tells them apart by view
		// id.
		this.noSymptomCheckBox.setOnClickListener(this);
		this.backDiscomfortCheckBox.setOnClickListener(this);
		this.upperAbdominalPainCheckBox.setOnClickListener(this);
		this.dizzinessCheckBox.setOnClickListener(this);
		this.breathingDifficultyCheckBox.setOnClickListener(this);
		this.fatigueCheckBox.setOnClickListener(this);
		this.nauseaCheckBox.setOnClickListener(this);
		this.throatDiscomfortCheckBox.setOnClickListener(this);
		this.sweatingCheckBox.setOnClickListener(this);
		this.chestTightnessCheckBox.setOnClickListener(this);
		this.palpitationCheckBox.setOnClickListener(this);
		this.hemoptysisCheckBox.setOnClickListener(this);

		// Submit only validates and opens the confirm dialog; nothing is uploaded until that
		// dialog is confirmed.
		startCollectingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAndSubmit();
			}
		});

		// 返回（主布局）
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NormalModeUploadActivity.this.finish();
			}
		});

		// 身体状况
		this.physicalConditionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		this.giveUpLoadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGiveUpDialog();
			}
		});

		//回放按钮
		this.playbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPlayback();
			}
		});
		
		// The watcher refreshes the remaining-character counter after each edit of the remark.
		otherRemarkEditText.addTextChangedListener(remarkWatcher);
	}
	
	//监听心电数据备注信息
	TextWatcher remarkWatcher = new TextWatcher() {

		// Holds the text passed to the latest onTextChanged; afterTextChanged reads its length,
		// relying on onTextChanged running before afterTextChanged for the same edit.
		CharSequence lastText;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			lastText = s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// The count is shown against a limit of 200 but input is not cut off; for example 201
			// characters shows (201/200) plus a toast, and checkAndSubmit then refuses to submit.
			String remark = "（" + lastText.length() + "/200）";
			remarkCountText.setText(remark);
			if (lastText.length() > 200) {
				Toast.makeText(NormalModeUploadActivity.this, "不能超过200个字",
						Toast.LENGTH_SHORT).show();
			}
		}
	};


	//上传确认对话框
	
	public void showUploadConfirmDialog(){
		// Like the other dialogs, a new instance replaces the field on every call.
		uploadConfirmDialog = new SelfDialogs(this, true);
		uploadConfirmDialog.setMessage("确定上传给医生评估?");
		uploadConfirmDialog.setOptions(false, null, false, null, false, getString(R.string.ecg_upload_notice_content));
		uploadConfirmDialog.setCommitButton("上传", new onYesOnclickListener() {
					@Override
					public void onYesClick() {
						// Without a network the dialog stays open and only a toast is shown, so
						// the user can confirm again later.
						if(isNetworkAvailable(NormalModeUploadActivity.this)){
							uploadConfirmDialog.cancel();
							// From API 23 location is a runtime permission; both fine and coarse
							// must be granted, otherwise both are requested and the upload
							// continues in onRequestPermissionsResult under the same request code.
							if (Build.VERSION.SDK_INT >= 23) {
								int locationPermission = ContextCompat
										.checkSelfPermission(NormalModeUploadActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
								int locationPermissionCoarse = ContextCompat
										.checkSelfPermission(NormalModeUploadActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
								if (locationPermission != PackageManager.PERMISSION_GRANTED||locationPermissionCoarse !=PackageManager.PERMISSION_GRANTED) {
									ActivityCompat
											.requestPermissions(NormalModeUploadActivity.this,
													new String[] { Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION },
													1005);
								} else {
									fetchLocationAndUpload();
								}
							} else {
								// Before API 23 these permissions are granted at install time, so
								// the upload starts at once.
								fetchLocationAndUpload();
							}
						}else{
							Toast.makeText(NormalModeUploadActivity.this, "当前网络发生异常!", Toast.LENGTH_SHORT).show();
						}
					}

				});
		uploadConfirmDialog.setCancelButton("取消",new onNoOnclickListener() {
					@Override
					public void onNoClick() {
						uploadConfirmDialog.cancel();
					}
		});
		
		uploadConfirmDialog.show();
	}

	private void fetchLocationAndUpload(){
		// The location may be null, for example when no fix is available; it is only logged when
		// present, and the upload goes ahead either way.
		LoactionUtils locationUtil = LoactionUtils.getInstance(this);
		Location location = locationUtil.getLngAndLat();

		if (location != null) {
			Log.v("location:--->",location.getLongitude()+ "---" + location.getLatitude());
		}
		uploadEcg2(location);
	}
	
	private void showPermissionDeniedDialog() {

		// Shown when location was denied and the system will no longer ask; it cannot be dismissed
		// by tapping outside, so the user either opens settings or the activity is finished.
		new AlertDialog.Builder(this)
				.setTitle("存储权限不可用")
				.setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
				.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openAppSettings();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.show();
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		// The activity finishes straight after launching settings, so granting the permission
		// there does not resume this upload here.
		startActivityForResult(intent,123);
		finish();
	}

//---------------------------------返回主页面前判断Sty---------------------------------------------
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
//---------------------------------返回主页面前判断Sty---------------------------------------------

//---------------------------------开始采集Sty---------------------------------------------

	/**
	 * 将选中的身体状况和备注拼成字符串
	 */
	public String getPhysicalState(){
		// The string is rebuilt from scratch on each call; the no-symptom box excludes all others,
		// otherwise each checked symptom is appended with a trailing comma in a fixed order.
		physicalState = "";
		if (noSymptomCheckBox.isChecked()) {
			physicalState += "无明显不适";
		} else {
			if (backDiscomfortCheckBox.isChecked()) {
				physicalState += "肩背不适,";
			}
			if (upperAbdominalPainCheckBox.isChecked()) {
				physicalState += "上腹痛,";
			}
			if (dizzinessCheckBox.isChecked()) {
				physicalState += "头晕、黑蒙,";
			}
			if (breathingDifficultyCheckBox.isChecked()) {
				physicalState += "呼吸困难,";
			}
			if (fatigueCheckBox.isChecked()) {
				physicalState += "乏力,";
			}
			if (nauseaCheckBox.isChecked()) {
				physicalState += "恶心、呕吐,";
			}
			if (throatDiscomfortCheckBox.isChecked()) {
				physicalState += "咽部不适,";
			}
			if (sweatingCheckBox.isChecked()) {
				physicalState += "大汗,";
			}
			if (chestTightnessCheckBox.isChecked()) {
				physicalState += "胸闷、胸痛,";
			}
			if (palpitationCheckBox.isChecked()) {
				physicalState += "心悸、心慌,";
			}
			if (hemoptysisCheckBox.isChecked()) {
				physicalState += "咳血,";
			}
		}
		//---------------------------------显示备注信息Sty---------------------------------------------
		if(!otherRemarkEditText.getText().toString().equals("")){
			if("无明显不适".equals(physicalState)){
				if(otherRemarkEditText.getText().toString().equals("")){
					physicalState += "。";
					SharedPrefs.putString(this, 
									"MonitorPhysicalState", 
									physicalState);
					physicalState = physicalState + "\n备注：无";
				}else if(!"".equals(physicalState)){
					// With the no-symptom text there is no trailing comma to drop, so only a full
					// stop is appended before the remark.
					physicalState += "。";
					SharedPrefs.putString(this, 
									"MonitorPhysicalState", 
									physicalState);
					physicalState = physicalState + "\n备注：" + otherRemarkEditText.getText().toString();
				}else{
					Toast.makeText(NormalModeUploadActivity.this, "请选择身体状况",
							Toast.LENGTH_SHORT).show();
				}
			}else{
				if(otherRemarkEditText.getText().toString().equals("")){
					if(!"".equals(physicalState)){
						// Example: back discomfort and fatigue checked give 肩背不适,乏力, and dropping
						// the last comma and adding a full stop stores 肩背不适,乏力。 in preferences.
						// The next assignment drops that full stop again and re-adds it before the
						// newline and the remark line.
						physicalState = physicalState.substring(0,physicalState.length()-1) + "。";
						SharedPrefs.putString(this, 
								"MonitorPhysicalState", 
								physicalState);
						physicalState = physicalState.substring(0,physicalState.length()-1) + "。\n备注：无";
					}else{
						Toast.makeText(NormalModeUploadActivity.this, "请选择身体状况",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					if(!"".equals(physicalState)){
						physicalState = physicalState.substring(0,physicalState.length()-1) + "。";
						SharedPrefs.putString(this, 
								"MonitorPhysicalState", 
								physicalState);
						physicalState = physicalState.substring(0,physicalState.length()-1) + "。\n备注：" + otherRemarkEditText.getText().toString();
					}else{
						Toast.makeText(NormalModeUploadActivity.this, "请选择身体状况",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			//如果其他情况备注为空,则备注信息显示"无"
			if("无明显不适".equals(physicalState)){
				// The no-symptom text has no trailing comma, so only a full stop is appended here.
				physicalState += "。";				
				SharedPrefs.putString(this, 
								"MonitorPhysicalState", 
								physicalState);
				physicalState = physicalState + "\n备注：无";
			}else if(!"".equals(physicalState)){
				physicalState = physicalState.substring(0,physicalState.length()-1) + "。";		
				SharedPrefs.putString(this, 
								"MonitorPhysicalState", 
								physicalState);
				physicalState = physicalState.substring(0,physicalState.length()-1) + "。\n备注：无";
			}else{
				Toast.makeText(NormalModeUploadActivity.this, "请选择身体状况",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Callers treat an empty return as no selection made; the value is never null.
		return physicalState;
	}
	
	/**
	 * 输入数据验证
	 */
	private void checkAndSubmit() {
		//如果身体状况没有选择，则显示请选择身体状况
		if(getPhysicalState()==null||getPhysicalState().length()==0){
			// getPhysicalState is evaluated twice in this condition, and each call rebuilds the
			// text, rewrites the preference and, with nothing checked, shows its own toast too.
			Toast.makeText(NormalModeUploadActivity.this, "请选择身体状况",
					Toast.LENGTH_SHORT).show();
		} else {
			//如果备注字数超过200,则点击上传按钮提示：不能超过200个字
			if(otherRemarkEditText.getText().toString().length()>200){
				// The limit is 200 characters, so a remark of exactly 200 still passes.
				Toast.makeText(NormalModeUploadActivity.this, "不能超过200个字",
						Toast.LENGTH_SHORT).show();
			}else{
				//根据选中的是、否、不知道设置起搏器标记，都未选中则保持原值
				if (yesRadioButton.isChecked()) {
					// If no radio button is checked, the previous value stays, which is -1 unless
					// an earlier submit changed it.
					pacemakerIndicator = "1";
				} else if (noRadioButton.isChecked()) {
					pacemakerIndicator = "0";
				} else if (notKnowRadioButton.isChecked()) {
					pacemakerIndicator = "-1";
				} 
				//弹出上传确认对话框
				showUploadConfirmDialog();
			}
		}
	}
	
//---------------------------------开始采集End---------------------------------------------

	/**
	 * 上传心电图：带地理位置
	 * @param location 定位结果，可能为null
	 */
	protected void uploadEcg2(Location location){
		
		// Called again here so the selection and remark current at upload time are used; this also
		// rewrites the MonitorPhysicalState preference once more.
		userInfo.setPhysSign(this.getPhysicalState());
		//设置起搏器标记
		try {
			// If setPacemaker_ind rejects the value, the exception is only printed and the upload
			// still goes ahead with whatever userInfo already holds.
			userInfo.setPacemaker_ind(Integer.parseInt(pacemakerIndicator));
		} catch (WrValidPersonInfoException e) {
			e.printStackTrace();
		}
		
		UploadEcgTools uploadTool = new UploadEcgTools();
		// The result is handled on the UI thread below because it shows toasts and dialogs and
		// finishes the activity.
		uploadTool.uploadEcg(location, ecgData, userInfo, new UploadEcgResult() {
					
					@Override
					public void uploadResult(boolean isOk, final String body, final UploadEcgResponse uploadEcgResponse) {
						Log.i("blb", "server response:result:" + isOk + ", " + body);
						
						NormalModeUploadActivity.this.runOnUiThread(new Runnable(){
							
							@Override
							public void run() {
								//上传心电图成功后即 退回到上个页面,同时发送结果广播
							String code = "11216";
							// These defaults are what the failure broadcast carries when the reply
							// body cannot be parsed as JSON.
							String msg = "上传失败";
								try {
									JSONObject tmp = new JSONObject(body);
									// A code of 0 means success: the ecg id is kept, the server's
									// own response object is broadcast and the screen closes, so
									// no retry dialog appears.
									if(tmp.optInt("code") == 0){
										JSONObject data = tmp.optJSONObject("data");
										ecgId = data.optString("ecg_id");
										Toast.makeText(NormalModeUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
										Intent sIntent = new Intent("com.ecg.collect_upload.result");
										sIntent.setPackage(getPackageName());
										sIntent.putExtra("ecg_upload_one_finish_notice",
												uploadEcgResponse);
										NormalModeUploadActivity.this.sendBroadcast(sIntent);
										NormalModeUploadActivity.this.finish();
									}else{
										// For any other code, code and msg are read as strings; if
										// either is absent getString throws and the catch below
										// takes over, where code may already hold the server value
										// while msg keeps its default.
										code = tmp.getString("code");
										msg = tmp.getString("msg");
										NormalModeUploadActivity.this.showUploadFailedDialog(msg);
										sendUploadResult(code, msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Parse failures show a generic message from resources instead
									// of server text.
									NormalModeUploadActivity.this.showUploadFailedDialog(NormalModeUploadActivity.this.getString(R.string.wr_ecg_failed_upload_notice_content));
									sendUploadResult(code, msg);
								}
								
							}
						});
					}
				});
	}
	
	//回放动作：把心电采集信息传给心电回放界面，并跳到心电回放
	protected void openPlayback(){
		// The recording is passed to playback unchanged; this screen stays open underneath, so the
		// user comes back here to submit or give up.
		Log.i("blb", "upload size:" + ecgData.toString());
		Intent newIntent = new Intent(NormalModeUploadActivity.this,EcgPlaybackActivity.class);
		newIntent.putExtra("ecg_source_obj", ecgData);
		this.startActivity(newIntent);
	}
	
	//上传失败提示，可重试或取消
	public void showUploadFailedDialog(String errorMsg){
		// Retry runs checkAndSubmit again rather than uploading directly, so the form is
		// revalidated and the confirm dialog, network check and permission steps all repeat.
		retryDialog = new SelfDialogs(this, true);
		retryDialog.setMessage("上传失败");
		retryDialog.setOptions(false, null, false, null, true, errorMsg);
		retryDialog.setTextAlignMode(1);
		retryDialog.setCommitButton("重试", new onYesOnclickListener() {

			@Override
			public void onYesClick() {
				retryDialog.cancel();
				checkAndSubmit();
			}
		});
		retryDialog.setCancelButton("取消", new onNoOnclickListener() {
			
			@Override
			public void onNoClick() {
				retryDialog.cancel();
			}
		});
		
		retryDialog.show();
	}

	@Override
	public void onClick(View v) {
		
		BluetoothAdapter.getDefaultAdapter();
		
		// CheckBox toggles its own checked state before the click listener runs, so isChecked in
		// the branches below already reflects the user's tap.
		int id = v.getId();
		// ------------症状条件点选状态判断Sty---------------------
		if (id == R.id.ecgHeartRate_CheckBox1) {
			// 选中无明显不适，其他选项取消选择
			setOnlyChecked(noSymptomCheckBox, 
					backDiscomfortCheckBox, 
					upperAbdominalPainCheckBox,
					dizzinessCheckBox, breathingDifficultyCheckBox, 
					fatigueCheckBox, nauseaCheckBox, 
					throatDiscomfortCheckBox,
					sweatingCheckBox, chestTightnessCheckBox, palpitationCheckBox, 
					hemoptysisCheckBox);
		} else if (id == R.id.ecgHeartRate_CheckBox2) {
			// 是否选择肩背不适选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				// Checking any other symptom clears the no-symptom box, so the two kinds of answer
				// never stay checked together; unchecking the last symptom leaves nothing checked,
				// which submit then rejects.
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 肩背不适设置为当前状态
			backDiscomfortCheckBox.setTextColor(backDiscomfortCheckBox
					.isChecked() ? Color.parseColor("#ffffff") : Color
					.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox3) {
			// 是否选择上腹痛选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				// The branches for boxes 3 to 12 repeat these same two steps for their own box.
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 上腹痛设置为当前状态
			upperAbdominalPainCheckBox
					.setTextColor(upperAbdominalPainCheckBox.isChecked() ? Color
							.parseColor("#ffffff") : Color
							.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox4) {
			// 是否选择头晕、黑蒙选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 头晕、黑蒙设置为当前状态
			dizzinessCheckBox.setTextColor(dizzinessCheckBox.isChecked() ? Color
					.parseColor("#ffffff") : Color.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox5) {
			// 是否选择呼吸困难选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 呼吸困难设置为当前状态
			breathingDifficultyCheckBox
					.setTextColor(breathingDifficultyCheckBox.isChecked() ? Color
							.parseColor("#ffffff") : Color
							.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox6) {
			// 是否选择乏力选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 乏力设置为当前状态
			fatigueCheckBox.setTextColor(fatigueCheckBox.isChecked() ? Color
					.parseColor("#ffffff") : Color.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox7) {
			// 是否选择恶心、呕吐选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 恶心、呕吐设置为当前状态
			nauseaCheckBox.setTextColor(nauseaCheckBox.isChecked() ? Color
					.parseColor("#ffffff") : Color.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox8) {
			// 是否选择咽部不适选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 咽部不适设置为当前状态
			throatDiscomfortCheckBox
					.setTextColor(throatDiscomfortCheckBox.isChecked() ? Color
							.parseColor("#ffffff") : Color
							.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox9) {
			// 是否选择大汗选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 大汗设置为当前状态
			sweatingCheckBox.setTextColor(sweatingCheckBox.isChecked() ? Color
					.parseColor("#ffffff") : Color.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox10) {
			// 是否选择胸闷、胸痛选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 胸闷、胸痛设置为当前状态
			chestTightnessCheckBox
					.setTextColor(chestTightnessCheckBox.isChecked() ? Color
							.parseColor("#ffffff") : Color
							.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox11) {
			// 是否选择心悸、心慌选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 心悸、心慌设置为当前状态
			palpitationCheckBox
					.setTextColor(palpitationCheckBox.isChecked() ? Color
							.parseColor("#ffffff") : Color
							.parseColor("#717171"));
		} else if (id == R.id.ecgHeartRate_CheckBox12) {
			// 是否选择咳血选项
			// 选了，则无明显不适设置为取消选择状态
			if (noSymptomCheckBox.isChecked()) {
				noSymptomCheckBox.setChecked(false);
				noSymptomCheckBox.setTextColor(Color.parseColor("#717171"));
			}
			// 咳血设置为当前状态
			hemoptysisCheckBox.setTextColor(hemoptysisCheckBox.isChecked() ? Color
					.parseColor("#ffffff") : Color.parseColor("#717171"));
		}
		// ------------症状条件点选状态判断End---------------------
	}

	/**
	 * 回退按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back shows the give-up dialog instead of closing. Only back is consumed here; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showGiveUpDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the location request made from the upload confirm dialog uses this request code.
		if(requestCode == 1005){
			if (Build.VERSION.SDK_INT >= 23) {
				// Fewer than two results, as when the request is interrupted and the arrays come
				// back empty, ends here without uploading or closing the screen.
				if (grantResults.length < 2) {
					return;
				}
				// Both permissions must be granted for the upload to continue.
				if (grantResults[0] ==PackageManager.PERMISSION_GRANTED&&grantResults[1] ==PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, "开启权限成功", Toast.LENGTH_SHORT)
							.show();
					fetchLocationAndUpload();
				} else if (!shouldShowRequestPermissionRationale(permissions[0])) {
					showPermissionDeniedDialog();
				} else {
					finish();
				}
			}
		}
	}
}
