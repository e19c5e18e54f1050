/*
 * Streams ECG data from a server onto a cardiograph view. onCreate builds the view and a
 * SocketClient, then fetchClientId asks an HTTP endpoint for a client id on an OkHttp background
 * thread. The id is posted to the main-thread handler, which sends it to the socket as a {"group":
 * id} JSON message. Each socket receive callback reads one buffer of raw bytes and keeps any
 * trailing partial sample point in partialSample for the next read. It decodes the whole points
 * through EffectivePackageData and appends them to the view, and onDestroy closes the socket.
 */
package com.symetia.ecg.axd.lib.serverplayback;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.symetia.ecg.axd.lib.collect.btTools.BtTools;
import com.symetia.ecg.axd.lib.collect.controls.Cardiograph12View1;
import com.symetia.ecg.axd.lib.playback.bean.EffectivePackageData;
import com.symetia.ecg.axd.lib.serverplayback.socket.SocketClient;
import com.symetia.ecg.axd.lib.serverplayback.socket.interfaces.SocketClientResponseInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPlaybackActivity extends Activity {

    private InputStream inputStream;

    private List<EffectivePackageData> packageDataList = new ArrayList<>();
    /**
     * Each sample point holds one 2-byte value per channel, so with 8 channels a point spans 16
     * bytes; the receive path only decodes whole multiples of that.
     */
    private static int CHANNEL_COUNT = 8;
    // bytes of a sample point cut off at the end of the last read; the next read completes it
    private byte[] partialSample = new byte[0];

    private Cardiograph12View1 cardiographView;

    private BtTools btTools;
    String clientId;
    SocketClient socketClient;

    /**
     * Runs asynchronously. A failure shows a toast through runOnUiThread because OkHttp callbacks
     * arrive off the main thread, and a success reaches the socket only through the handler
     * message.
     */
    private void fetchClientId(){
        // 发送请求获取ClientId
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();  //  创建OKHttpClient 对象
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(System.getProperty("ecg.monitor.url", "https://monitor.example/v1_9/doctor/ecg/1/ecg_monitor")) // 填写请求地址
                .build();
        // 按地址请求数据
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e("http", "获取ClientId失败", e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerPlaybackActivity.this, "获取ClientId失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    Log.d("http", "获取数据成功了");
                    Log.d("http", "response.code()==" + response.code());
                    String responseStr = response.body().string();
                    Log.d("http", "response.body().string()==" + responseStr);
                    try {
                        JSONObject all = new JSONObject(responseStr);
                        // Takes client_id from the first element of the datas array. A missing
                        // datas key or an empty array throws JSONException, which is only printed,
                        // so no message is posted and nothing is sent to the socket; optString
                        // gives an empty string if client_id is absent.
                        String client_id = all.getJSONArray("datas").getJSONObject(0).optString("client_id");
                        Message message = new Message();
                        message.what = 1;
                        message.obj = client_id;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A non-success status is closed without a toast or a message, so the socket
                    // never receives a group.
                    response.close();
                }
            }

        });

    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there; it does
     * not check msg.what and treats every message's obj as the client id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            clientId = (String) msg.obj;
            Log.v("s2", "s2---->" + clientId);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group", clientId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            socketClient.send(jsonObject.toString());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i("ecglib", "-------get package name:" + getPackageName());
        // Layout and view ids are looked up by name at runtime; getIdentifier returns 0 when the
        // host package has no resource of that name.
        setContentView(getResources().getIdentifier("cardiograph_view_layout", "layout", getPackageName()));

        cardiographView = findViewById(getResources().getIdentifier("digestView", "id", getPackageName()));
        btTools = BtTools.getInstance();
        // The SocketClient constructor starts its client thread at once. Only the receive callback
        // does any work, and connect and disable events are ignored.
        socketClient = new SocketClient(new SocketClientResponseInterface() {
            @Override
            public void onSocketConnect() {

            }

            @Override
            public void onSocketDisable(String socketCloseReason, int threadType) {

            }

            @Override
            public void onSocketReceive(Object receiveContent, int threadType) {
                //接收到推送
                inputStream = (InputStream) receiveContent;
                try {
                    byte[] buffer = new byte[1024 * 4];
                    // One read of at most 4096 bytes per callback; -1 means the stream ended and
                    // nothing is drawn. A read may end inside a sample point; its bytes wait for
                    // the next read.
                    int len = inputStream.read(buffer);
                    if (len != -1) {

                        Log.v("S-----》", "" + len);
                        // Puts the carried-over bytes in front of this read so a split sample
                        // point is rebuilt in order.
                        byte[] data2 = new byte[partialSample.length + len];
                        System.arraycopy(partialSample, 0, data2, 0, partialSample.length);
                        System.arraycopy(buffer, 0, data2, partialSample.length, len);    // 只保留实际读取到的字节
                        // Rounds down to whole 16-byte points: with 5 carried bytes and 4096 read,
                        // the total is 4101 and 4101 % 16 = 5, so 4096 bytes are decoded and the
                        // last 5 are carried again.
                        int whole = data2.length - data2.length % (2 * CHANNEL_COUNT);
                        partialSample = Arrays.copyOfRange(data2, whole, data2.length);
                        EffectivePackageData packageData = new EffectivePackageData(Arrays.copyOf(data2, whole));
                        short[][] data = packageData.getDataFromPackage();

                        // Draws with the filter mode currently set on the shared BtTools instance.
                        cardiographView.appendSamples(data, btTools.getFilterMode());

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        fetchClientId();

    }

    @Override
    protected void onDestroy() {
        socketClient.close();
        super.onDestroy();
    }
}
