/*
 * Full-screen view of one ECG signal row, drawn on an EnlargeView with a matching RulerView, plus
 * a button that saves a snapshot of the drawn waveform to an image on external storage. onCreate
 * reads the row index, row kind, sample rate, grid size and lead list from the Intent and loads
 * the samples from the PlaybackDataLoader singleton. It then waits for the first pre-draw pass
 * before handing the data to both views through refreshHandler. The print button schedules
 * printHandler, which renders enlargeView into a bitmap and writes it to a file.
 */
package com.symetia.ecg.axd.lib.playback.userInterface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.symetia.ecg.axd.lib.R;
import com.symetia.ecg.axd.lib.playback.others.PlaybackDataLoader;
import com.symetia.ecg.axd.lib.playback.views.EnlargeView;
import com.symetia.ecg.axd.lib.playback.views.RulerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EnlargeActivity extends AppCompatActivity {

  private EnlargeView enlargeView;//大画布
  private RulerView rulerView;//大刻度尺
  private View rootView;
  private short[] signalData;//为一个多个点的数组
  private int signalIndex;
  /**
   * 大画布刷新控制
   */
  Handler refreshHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      enlargeView.setData(signalIndex, rootView, R.id.rulerView, R.id
                              .xScrollView, signalData, leadIndexes, gridWidth,
                          digestFrequency);
      rulerView.setData(signalIndex, gridWidth, signalData, null);
    }
  };
  /**
   * Overwritten in onCreate as three small grid widths. With the default smallGridWidth of 10,
   * that gives 3 * 10 = 30, the same as this initial value.
   */
  private float gridWidth = 30;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.blb_activity_enlarge);
    rootView = findViewById(R.id.activity_enlarge);
    int secondStart;
    Intent intent = getIntent();
    // A value of -1 (absent) or 1 selects a secondary-compression row, and 2 selects a primary
    // one. Any other value loads nothing, and signalData stays null.
    secondStart = intent.getIntExtra("lineIndex", -1);
    int index = intent.getIntExtra("signalInt", -1);
    // If signalInt is absent, signalIndex stays 0 and signalData stays null, and both are still
    // passed to the views.
    if (index != -1) {
      signalIndex = index;
      if(secondStart==-1||secondStart==1) {
        signalData = PlaybackDataLoader.getInstance().getSecondaryRow
            (index);//index为二次压缩后的第几行数据
      }else if(secondStart==2){
        signalData = PlaybackDataLoader.getInstance().getPrimaryRow(index);//index为一次压缩后的第几行数据
      }
    }
    // Sample points per second; 500 when the extra is missing.
    digestFrequency = intent.getFloatExtra("digestFre",
                                           500);
    gridWidth = 3 * intent.getFloatExtra("smallGridWidth", 10);
    // Replaces the empty default list. Intent returns null when lPIndex is absent, and that null
    // is then passed to enlargeView.
    leadIndexes = intent.getIntegerArrayListExtra("lPIndex");


    enlargeView = (EnlargeView) findViewById(R.id.enLargeView);
    rulerView = (RulerView) findViewById(R.id.rulerView);
    findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Waits until the view is about to draw for the first time, when its size is known. Removing
    // the listener first makes the refresh happen only once, and returning true lets that frame
    // draw.
    enlargeView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        enlargeView.getViewTreeObserver().removeOnPreDrawListener(this);
        refreshHandler.sendEmptyMessage(100);
        return true;
      }
    });
    findViewById(R.id.printView).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The capture runs 500 ms after the tap, on the main thread.
        printHandler.sendEmptyMessageDelayed(0,500);
      }
    });
  }

  Handler printHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Stored in a field, replacing the bitmap from any earlier tap.
      bitmap = captureView(enlargeView);
      saveBitmap(bitmap);
      Log.i("playback","--------mBitmap:"+bitmap.getByteCount());
    }
  };
  private Bitmap bitmap;
  private String savePath = Environment.getExternalStorageDirectory()+"/doctor/savePage.jpg";

  public Bitmap captureView(View view){
    // Sized to the view's current width and height. Bitmap.createBitmap throws
    // IllegalArgumentException if either is 0, so the view must have been laid out first.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    view.draw(canvas);
    return bitmap;
  }

  public void saveBitmap(Bitmap bitmap) {
    Log.e("playback", "保存图片");
    // Always the same path, so each save overwrites the previous image.
    File f = new File(Environment.getExternalStorageDirectory()+"/doctor/", "heartrate" + ".jpg");
    f.getParentFile().mkdirs();
    // A failure here is only printed. The write below is still attempted, and its failures are
    // printed and shown to the user.
    if(!f.exists()){
      try{
        f.createNewFile();
      }catch (IOException e){
        e.printStackTrace();
      }
    }
    FileOutputStream fos;
    try {
      fos = new FileOutputStream(f);
      // PNG is lossless, so the quality argument of 80 has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 80, fos);
      fos.flush();
      fos.close();
      Log.i("playback","已经保存");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
    } catch (IOException e) {
      e.printStackTrace();
      Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
    }
  }
  private List<Integer> leadIndexes = new ArrayList<>();//一次数据压缩后的行数列表

  private float digestFrequency = 500;//一秒的数据点个数

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Only logs the action code and leaves handling to the default behavior.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    Log.i("playback","--------------action activity:"+event.getAction());
    return super.onTouchEvent(event);
  }
}
