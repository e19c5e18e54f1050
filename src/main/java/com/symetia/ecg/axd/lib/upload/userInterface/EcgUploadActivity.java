/*
 * Shows a list of recorded ECG segments passed in by the launching Intent, lets the user play back
 * or upload each one, and reports upload results through in-package broadcasts. onCreate loads the
 * user info and data list, and initViews then builds the adapter and every dialog. An
 * upload-button tap stores its row in selectedIndex. The confirm dialog then checks the network
 * and location permission, and uploadEcg sends that row with the current location. The result is
 * handled on the UI thread: it marks the file in uploadedMap, which the adapter reads when
 * rebinding, and collects the responses that the exit dialog broadcasts as one list.
 */
package com.symetia.ecg.axd.lib.upload.userInterface;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.collect.bean.ECGData;
import com.symetia.ecg.axd.lib.collect.bean.EcgUserInfo;
import com.symetia.ecg.axd.lib.collect.controls.SelfDialogs;
import com.symetia.ecg.axd.lib.collect.exceptionTools.WrValidPersonInfoException;
import com.symetia.ecg.axd.lib.playback.userInterface.EcgPlaybackActivity;
import com.symetia.ecg.axd.lib.upload.bean.UploadEcgResponse;
import com.symetia.ecg.axd.lib.upload.otherTools.UploadEcgResult;
import com.symetia.ecg.axd.lib.upload.tools.UploadEcgTools;
import com.symetia.ecg.axd.lib.utils.LoactionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body-condition screen replies to request 151 with result 151, and onActivityResult copies
 * its choices into userInfo so later uploads carry them.
 */
public class EcgUploadActivity extends AppCompatActivity {

    /**
     * Deserialized from the launch Intent and handed to every upload; its physical sign and
     * pacemaker value are first set in initViews and replaced in onActivityResult.
     */
    private EcgUserInfo userInfo;
    private View bodyConditionGroup;
    private TextView bodyConditionContent;
    /**
     * These dialogs are all built in initViews, so onKeyDown and the finish button depend on
     * initViews having run.
     */
    private SelfDialogs uploadDialog;
    private SelfDialogs uploadFailedDialog;
    private SelfDialogs finishDialog;
    private Dialog loadingDialog;
    private String ecgId;
    /**
     * Rows in adapter order; adapter positions, selectedIndex and the captured upload index are
     * all indices into this list.
     */
    private ArrayList<ECGData> ecgDataList;
    private RecyclerView ecgRecyclerView;
    private EcgListAdapter adapter;
    private TextView finishCollectView;

    //当前操作的列表项位置
    private int selectedIndex;

    /**
     * Sent to userInfo.setPhysSign; it starts as the default condition string and is replaced by
     * the select_body_condition extra.
     */
    private String bodyConditionText;
    private String bodyConditionNote;
    /**
     * Kept as text because it travels to and from the condition screen as an extra;
     * Integer.parseInt turns the initial "-1" into -1 for userInfo.
     */
    private String pacemakerInd = "-1";
    /**
     * The summary sent to and returned by the condition screen; onActivityResult derives the shown
     * label from it.
     */
    private String physicalConditionString = "无明显不适";

    /**
     * Keyed by ECGData.getName(), with true once that file uploaded successfully; onBindViewHolder
     * reads it to show the uploaded state.
     */
    private LinkedHashMap<String, Boolean> uploadedMap = new LinkedHashMap<>();
    /**
     * Successful responses in the order they completed; sent as a list extra when the user
     * confirms exit.
     */
    private ArrayList<UploadEcgResponse> uploadResults;

    /**
     * Reads timeStr as milliseconds since the epoch and formats it in the default time zone. A
     * null or empty format falls back to "yyyy-MM-dd HH:mm:ss", and a null, empty or literal
     * "null" time gives "".
     */
    public static String formatTime(String timeStr, String format) {
        if (timeStr == null || timeStr.isEmpty() || timeStr.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat formatter=new SimpleDateFormat(format);
        // Long.valueOf throws NumberFormatException on non-digit text, and this method does not
        // catch it.
        long long_time = Long.valueOf(timeStr);
        Date d =new Date(long_time);
        String timeString=formatter.format(d);

        return timeString;
    }

    /**
     * Called from onCreate, so the exit broadcast carries an empty list until the first upload
     * succeeds.
     */
    private void initUploadResults(){
        uploadResults = new ArrayList<UploadEcgResponse>();
    }

    /**
     * Builds a new dialog on every call and replaces the field, so the one made in initViews is
     * dropped after the first failure; content is the server message or the default failure text.
     */
    private void showUploadFailedDialog(String content){
        uploadFailedDialog = new SelfDialogs(this, false);
        uploadFailedDialog.setMessage(getString(R.string.ecg_upload_file_failed_title));
        uploadFailedDialog.setOptions(false, null, false, null, true, content);
        uploadFailedDialog.setCommitButton(getString(R.string.wr_i_know), new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                uploadFailedDialog.cancel();
            }
        });
        uploadFailedDialog.show();
    }

    /**
     * True only when there is an active network that reports itself available; a null context or
     * no active network gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 151 && resultCode == 151) {
            //体征回调
            bodyConditionText = data.getStringExtra("select_body_condition");
            pacemakerInd = data.getStringExtra("pacemaker_ind");
            physicalConditionString = data.getStringExtra("heart_physicalConditionString");
            String displayCondition = physicalConditionString;
            if(displayCondition.length() >= 10){
                displayCondition = displayCondition.substring(0, 5) + "...";
            }else{
                //没有字符串截断
                if(("无明显不适").equals(physicalConditionString)){
                    displayCondition = physicalConditionString;
                }else{
                    //去掉最后一个字符
                    displayCondition = physicalConditionString.substring(0, physicalConditionString.length() - 1);
                }
            }
            //自适应显示
            bodyConditionContent.setText(displayCondition);
            // The note is only kept so it can be sent back when the condition screen is reopened.
            bodyConditionNote = data.getStringExtra("heart_physicalConditionEditText");

            // Updating userInfo here is what makes the next uploadEcg send the new sign and
            // pacemaker value.
            userInfo.setPhysSign(bodyConditionText);
            Log.i("blb", "heart_physicalConditionString" + physicalConditionString + "---body condition:"+ bodyConditionText +", pacemakerInd:" + pacemakerInd);

            try {
                userInfo.setPacemaker_ind(Integer.parseInt(pacemakerInd));
            } catch (WrValidPersonInfoException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are needed at once: size() is called on the list here, and initViews writes
        // into userInfo.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_upload_activity);
        Intent intent = getIntent();
        userInfo = (EcgUserInfo) intent.getSerializableExtra("ecg_user_info");
        ecgDataList = intent.getParcelableArrayListExtra("ecg_finish_data_list");
        Log.i("blb", "upload size:" + ecgDataList.size());

        // initViews must follow the extras, since it reads ecgDataList and writes into userInfo;
        // the result list is created after it.
        initViews();
        initUploadResults();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of closing the screen. Other keys keep their
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 1005 && grantResults.length >= 2){
            if (Build.VERSION.SDK_INT >= 23) {
                // 回调中的参数 grantResults会返回改好的权限
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(EcgUploadActivity.this, "打开权限成功", Toast.LENGTH_SHORT).show();
                    startUploadWithLocation();

                } else {
                    // Should we show an explanation？
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        finish();
                    } else {
                        showLocationPermissionDialog();
                    }
                }
            }
        }
    }

    //获取定位后开始上传
    private void startUploadWithLocation(){
        // The location from the LoactionUtils singleton is passed straight to uploadEcg for the
        // row in selectedIndex.
        uploadEcg(LoactionUtils.getInstance(this).getLngAndLat());
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be pressed, and each of them
     * finishes the activity.
     */
    private void showLocationPermissionDialog(){
        AlertDialog mAlertDialog=new AlertDialog.Builder(this)
                .setTitle("存储权限不可用")
                .setMessage("请在-应用设置-权限-中，允许示例应用使用定位权限来获取地理位置")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A "package" URI for this app opens its own details page; finish()
                        // follows at once, so this screen does not wait for the 123 result.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, 123);
                        finish();
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void initViews(){
        //获取展示列表
        ecgRecyclerView = (RecyclerView)findViewById(R.id.ecgRecycleView);
        //设置列表项排版为线性展示,排布为逐个展示
        ecgRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ecgRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new EcgListAdapter();
        ecgRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // An empty list hides the RecyclerView and shows the emptyList view instead.
        if(ecgDataList.size() == 0) {
            ecgRecyclerView.setVisibility(View.GONE);
            findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
        } else {
            ecgRecyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.emptyList).setVisibility(View.GONE);
        }
        //身体状况选择按钮
        bodyConditionGroup = findViewById(R.id.body_condition_group);
        // Sends the current values so the condition screen opens with them; its answer comes back
        // through onActivityResult with code 151.
        bodyConditionGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到身体情况选择页面
                Intent intent = new Intent(EcgUploadActivity.this, SelectBodyConditionActivity.class);
                intent.putExtra("heart_physicalConditionString", physicalConditionString);
                intent.putExtra("heart_physicalConditionEditText", bodyConditionNote);
                intent.putExtra("pacemaker_ind", pacemakerInd);
                startActivityForResult(intent, 151);
            }
        });

        finishCollectView = (TextView)findViewById(R.id.finish_collect);
        finishCollectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.show();
            }
        });
        bodyConditionContent = (TextView)findViewById(R.id.body_condition_content);

        // The default string is under 10 characters, so it is shown whole; a label of 10 or more
        // would be cut to 6 characters plus "...".
        bodyConditionText = "无明显不适";
        String displayCondition = bodyConditionText;
        if(bodyConditionText.length() >= 10){
            displayCondition = bodyConditionText.substring(0, 6) + "...";
        }
        bodyConditionContent.setText(displayCondition);

        // Seeds userInfo with pacemaker -1 and the default sign, so an upload made before visiting
        // the condition screen still carries both.
        try {
            userInfo.setPacemaker_ind(Integer.parseInt(pacemakerInd));
        }catch (WrValidPersonInfoException e){
            e.printStackTrace();
        }
        userInfo.setPhysSign(bodyConditionText);

        uploadDialog = new SelfDialogs(this, true);
        uploadDialog.setMessage("确定上传给医生评估?");
        uploadDialog.setOptions(false, null, false, null, false, getString(R.string.ecg_upload_notice_content));
        uploadDialog.setCommitButton("上传", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {

                // With no network, the dialog stays open and only a toast appears; it closes only
                // when an upload attempt goes ahead.
                if(isNetworkAvailable(EcgUploadActivity.this)){
                    uploadDialog.cancel();
                    // 动态权限申请
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {//先判断有没有权限
                        // Both location permissions are requested under code 1005, and the upload
                        // resumes in onRequestPermissionsResult. Below API 23 the check is skipped
                        // and the upload starts at once.
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1005);
                    } else {
                        startUploadWithLocation();
                    }

                }else {
                    Toast.makeText(EcgUploadActivity.this, "当前网络发生异常!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        uploadDialog.setCancelButton("取消", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                uploadDialog.cancel();
            }
        });

        // Default failure dialog; the first showUploadFailedDialog call replaces it.
        uploadFailedDialog = new SelfDialogs(this, false);
        uploadFailedDialog.setMessage(getString(R.string.ecg_upload_file_failed_title));
        uploadFailedDialog.setOptions(false, null, false, null, true, getString(R.string.ecg_upload_file_failed_content));
        uploadFailedDialog.setCommitButton(getString(R.string.wr_i_know), new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                uploadFailedDialog.cancel();
            }
        });

        finishDialog = new SelfDialogs(this, true);
        finishDialog.setMessage("退出监测");
        finishDialog.setOptions(false, null, false, null, true, getString(R.string.wr_ecg_finish_upload_notice_content));
        finishDialog.setTextAlignMode(1);
        finishDialog.setCommitButton("退出", new SelfDialogs.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                finishDialog.cancel();
                // On exit, the whole uploadResults list goes out under the same action as the
                // per-upload notices. It uses a different extra key, so receivers tell the two
                // apart by extra. setPackage limits delivery to this app.
                finish();
                Intent intent = new Intent("com.ecg.collect_upload.result");
                intent.setPackage(getPackageName());
                //把上传结果传回去
                intent.putParcelableArrayListExtra("ecg_upload_finish_notice", uploadResults);
                sendBroadcast(intent);
            }
        });
        finishDialog.setCancelButton("取消", new SelfDialogs.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                finishDialog.cancel();
            }
        });


        LayoutInflater loadingDialogInflater = LayoutInflater.from(this);

        // The layout and style are looked up by name in this app's package; if either is missing,
        // getIdentifier returns 0 and the lookup or inflate fails.
        View v = loadingDialogInflater.inflate(getResources().getIdentifier("wr_loading_layout", "layout",
                getPackageName())
                , null);// 得到加载view

        loadingDialog = new Dialog(this,getResources().getIdentifier("wr_common_dialog", "style", getPackageName())) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Swallowing the back key means the user cannot dismiss the loading dialog with
                // back.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("blb", "-----key event back");
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };// 创建自定义样式dialog
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.setContentView(v);// 设置布局

        Window window = loadingDialog.getWindow();
        // Clearing the decor padding and centring the window keep the loading view at its own size
        // in the middle of the screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    /**
     * Sends one per-upload notice in the same extra that successes use; the response always
     * carries the fixed code "11216" and the fixed failure text.
     */
    private void broadcastUploadFailure(String errorCode, String errorMessage){
        Intent intent = new Intent("com.ecg.collect_upload.result");
        intent.setPackage(getPackageName());
        UploadEcgResponse uploadEcgResponse = new UploadEcgResponse();
        uploadEcgResponse.setRet_code("11216");
        uploadEcgResponse.setErr_msg("上传失败");
        intent.putExtra("ecg_upload_one_finish_notice", uploadEcgResponse);
        sendBroadcast(intent);
    }


    protected void uploadEcg(Location location) {
        // Copying selectedIndex into a final local means that a tap on another row during the
        // upload, which rewrites selectedIndex, does not change which row the result marks.
        final int uploadIndex = selectedIndex;
        new UploadEcgTools().uploadEcg(location, ecgDataList.get(selectedIndex), userInfo, new UploadEcgResult() {
            @Override
            public void uploadResult(boolean isSuccess, String result, UploadEcgResponse reponse) {
                Log.i("blb", "server response:"+ "result:" + isSuccess + ", " + result);
                // The result callback is not assumed to arrive on the main thread, so all view and
                // dialog work is posted to it.
                EcgUploadActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // These defaults are what the catch branch broadcasts when parsing fails
                        // before they are replaced.
                        String errorCode = "11216";
                        String errorMessage = "上传失败";
                        try {
                            JSONObject responseJson = new JSONObject(result);
                            // optInt returns 0 when "code" is absent, so a JSON body without a
                            // code follows the success branch.
                            int errorNo = responseJson.optInt("code");
                            if(errorNo == 0){
                                //success
                                JSONObject dataJson = responseJson.optJSONObject("data");
                                ecgId = dataJson.optString("ecg_id");
                                //记录本次上传
                                uploadedMap.put(ecgDataList.get(uploadIndex).getName(), true);
                                //重新显示界面
                                View itemView = ecgRecyclerView.getLayoutManager().findViewByPosition(uploadIndex);
                                if (itemView != null) {
                                    TextView indeView = itemView.findViewById(R.id.upload_notice);
                                    indeView.setText("已上传");
                                    View playBackview = itemView.findViewById(R.id.playback_ecg);
                                    playBackview.setVisibility(View.GONE);
                                    View uploadView = itemView.findViewById(R.id.upload_ecg);
                                    uploadView.setVisibility(View.GONE);
                                } else {
                                    adapter.notifyItemChanged(uploadIndex);
                                }

                                // Only successful responses are collected here; failures are
                                // broadcast singly and not kept.
                                uploadResults.add(reponse);

                                Toast.makeText(EcgUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                //广播本次上传结果
                                Intent intent = new Intent("com.ecg.collect_upload.result");
                                intent.setPackage(getPackageName());
                                intent.putExtra("ecg_upload_one_finish_notice", reponse);
                                sendBroadcast(intent);

                            }else {
                                //error
                                errorCode = responseJson.getString("code");
                                // getString throws JSONException if "code" or "msg" is missing,
                                // and that leads to the catch branch and its default text.
                                errorMessage = responseJson.getString("msg");
                                showUploadFailedDialog(errorMessage);
                                broadcastUploadFailure(errorCode, errorMessage);
                            }
                        } catch (JSONException e) {
                            // A non-JSON response also ends here, showing the default failure
                            // dialog and broadcasting the fixed failure notice.
                            e.printStackTrace();
                            showUploadFailedDialog(getString(R.string.ecg_upload_file_failed_content));
                            broadcastUploadFailure(errorCode, errorMessage);
                        }
                    }
                });

            }
        });
    }


    //ecg list view item 定义
    class EcgListAdapter extends RecyclerView.Adapter {

        /**
         * Looks up each row's child views once per inflated row, so rebinding only sets text and
         * visibility.
         */
        class EcgViewHolder extends RecyclerView.ViewHolder{
            TextView indexText;
            TextView timeText;
            TextView noticeText;
            Button playbackButton;
            Button uploadButton;

            public EcgViewHolder(@NonNull View itemView) {
                super(itemView);
                indexText = itemView.findViewById(R.id.head_index);
                timeText = itemView.findViewById(R.id.ecg_collect_time);
                noticeText = itemView.findViewById(R.id.upload_notice);
                playbackButton = itemView.findViewById(R.id.playback_ecg);
                uploadButton = itemView.findViewById(R.id.upload_ecg);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself, while the parent
            // still supplies its layout params.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wr_ecg_item, parent, false);
            EcgViewHolder holder = new EcgViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            EcgViewHolder ecgViewHolder = (EcgViewHolder)holder;
            //设置item的上传回放布局
            ecgViewHolder.indexText.setText("" + (position + 1));
            // The file name minus its last four characters is read as epoch milliseconds, so a
            // name of digits plus a four-character suffix like ".ecg" gives a time; shorter names
            // throw.
            String filenameNoSuffix = ecgDataList.get(position).getName();
            filenameNoSuffix = filenameNoSuffix.substring(0, filenameNoSuffix.length() - 4);
            ecgViewHolder.timeText.setText(formatTime(filenameNoSuffix,  null));
            // The null check is needed because the map returns null for files never uploaded, and
            // unboxing null would throw.
            if(uploadedMap.get(ecgDataList.get(position).getName()) != null && uploadedMap.get(ecgDataList.get(position).getName())){
                //已经上传过直接显示
                ecgViewHolder.noticeText.setText("已上传");
                ecgViewHolder.playbackButton.setVisibility(View.GONE);
                ecgViewHolder.uploadButton.setVisibility(View.GONE);
            }else{
                // Rows are recycled, so this branch must restore the text and buttons that an
                // uploaded row's holder may have hidden.
                ecgViewHolder.noticeText.setText("");
                ecgViewHolder.playbackButton.setVisibility(View.VISIBLE);
                ecgViewHolder.uploadButton.setVisibility(View.VISIBLE);
            }
            ecgViewHolder.playbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without write permission this tap only requests storage access under code
                    // 123 and remembers the row; playback opens only on a tap made while the
                    // permission is held.
                    if (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//先判断有没有权限
                        //没有写SD卡权限，申请写sd卡读写权限
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        selectedIndex = position;
                    }else{
                        //进入回放界面
                        selectedIndex = position;
                        openPlayback(true);
                    }
                }
            });

            ecgViewHolder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is stored before any check, so the confirm dialog and the later
                    // location callback both upload this row.
                    selectedIndex = position;
                    // 动态权限申请
                    if (ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(EcgUploadActivity.this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {//先判断有没有权限
                        // Only when all three permissions are held does the confirm dialog appear.
                        // Otherwise they are requested under code 125, and the user taps again to
                        // continue.
                        uploadDialog.show();
                    } else {
                        //没有权限，申请权限
                        ActivityCompat.requestPermissions(EcgUploadActivity.this, new String[]{Manifest.permission.INTERNET,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE}, 125);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            Log.i("blb", "item count :" + ecgDataList.size());
            return ecgDataList.size();
        }


    }

    /**
     * When the flag is false, no source extra is sent. The one caller here passes true, so the
     * selected ECGData goes with the playback Intent.
     */
    protected void openPlayback(boolean isFromLocalStorage){

        Intent intent = new Intent(this, EcgPlaybackActivity.class);
        if(isFromLocalStorage) {
            intent.putExtra("ecg_source_obj", ecgDataList.get(selectedIndex));
        }
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        // Every resume rebinds all rows when data exists, so rows pick up upload states recorded
        // in uploadedMap; an empty list keeps the state initViews set.
        super.onResume();
        String log_msg = "no refresh data";
        //有数据刷新列表
        if(ecgDataList != null && ecgDataList.size() != 0){
            ecgRecyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            log_msg = "refresh recycle view:" + ecgRecyclerView.getChildAt(0) + ", size:";
        }

        Log.i("blb", log_msg);
    }
}
