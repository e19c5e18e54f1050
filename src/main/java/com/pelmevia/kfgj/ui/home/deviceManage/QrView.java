/*
 * Draws a custom scanner viewfinder over ViewfinderView: green L-shaped corners, a mask outside
 * framingRect, then either the captured result bitmap or an animated gradient laser line with
 * candidate result points. laserLinePosition persists between frames; each onDraw advances it and
 * wraps it at the frame bottom. While no result bitmap exists, each frame requests a repaint of
 * only the frame rectangle 16 ms later, which keeps the animation running. Candidate points pass
 * through two generations: drawn large while current, then moved to lastPossibleResultPoints and
 * drawn small on the next frame.
 */
package com.pelmevia.kfgj.ui.home.deviceManage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.pelmevia.kfgj.R;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码扫描框
 */
public class QrView extends ViewfinderView {
    /**
     * Corner arm length in px, from 15dp; at density 3 this is 45 px. Corner thickness stays a
     * fixed 15 px.
     */
    private int ScreenRate;
    public int laserLinePosition=0;//扫描线的位置 开始为0 即在顶部
   public  LinearGradient linearGradient;//线性渐变
    public float[] position={0,0.5f,1};//渐变位置颜色值 范围0-1
    /**
     * The end colours have a zero alpha byte and are fully transparent, so the line is opaque only
     * in the middle.
     */
    public int[] colors={0x27b14d,0xff27b14d,0x27b14d};//这里是对应position的颜色值
    public QrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //将dp转化为px，用于控制扫描框四个角的长度
        ScreenRate = (int)(15 * context.getResources().getDisplayMetrics().density);
    }
    @Override
    public void onDraw(Canvas canvas) {
        refreshSizes();
        // Either rectangle may be null after refreshSizes; then nothing is drawn and no further
        // redraw is scheduled from here.
        if (framingRect == null || previewFramingRect == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();


        // Draw the four corners of the viewfinder
        paint.setColor(getResources().getColor(R.color.color_00be6e));

        // Top Left  左上角
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + ScreenRate, framingRect.top + 15, paint);
        // Each corner is two rectangles: a horizontal arm ScreenRate by 15 and a vertical arm 15
        // by ScreenRate, forming an L.
        canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + 15, framingRect.top + ScreenRate, paint);

        // Top Right  右上角
        canvas.drawRect(framingRect.right - ScreenRate, framingRect.top, framingRect.right, framingRect.top + 15, paint);
        canvas.drawRect(framingRect.right - 15, framingRect.top, framingRect.right, framingRect.top + ScreenRate, paint);
        // Bottom Left 左下角
        canvas.drawRect(framingRect.left, framingRect.bottom - 15, framingRect.left + ScreenRate, framingRect.bottom, paint);
        canvas.drawRect(framingRect.left, framingRect.bottom - ScreenRate, framingRect.left + 15, framingRect.bottom, paint);
        // Bottom Right 右下角
        canvas.drawRect(framingRect.right - ScreenRate, framingRect.bottom - 15, framingRect.right, framingRect.bottom, paint);
        canvas.drawRect(framingRect.right - 15, framingRect.bottom - ScreenRate, framingRect.right, framingRect.bottom, paint);


        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // These four rectangles cover everything outside framingRect without overlap. Top and
        // bottom span the full width, while left and right lie only between them.
        canvas.drawRect(0, 0, width, framingRect.top, paint);    //上面
        canvas.drawRect(0, framingRect.top, framingRect.left, framingRect.bottom, paint);  //左边
        canvas.drawRect(framingRect.right, framingRect.top, width, framingRect.bottom, paint);//右边
        canvas.drawRect(0, framingRect.bottom, width, height, paint);//下面
        if (resultBitmap != null) {
            // With a result bitmap, it is drawn semi-transparent into the frame, and the laser,
            // points and repaint request are skipped.
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, framingRect, paint);
        } else {
            //画扫描线
            laserLinePosition += 8; //每次刷新界面，镭射线向下移动8距离
            // Example: with a frame height of 600, the position runs 8, 16 … 592, then reaching
            // 600 resets it to 0, giving 75 frames per sweep.
            if (laserLinePosition >= framingRect.height()) {
                laserLinePosition = 0; //一次扫描完成，镭射线复位到顶部
            }
            //从控件的linePosition 对应开始画 画10个像素的距离
            linearGradient=new LinearGradient(
                    framingRect.left + 1, framingRect.top + laserLinePosition,
                    framingRect.right - 1, framingRect.top + 10 + laserLinePosition,
                    colors, position, Shader.TileMode.CLAMP);
            // The shader is cleared after the line so the mask and dots are not painted with the
            // gradient.
            paint.setShader(linearGradient);
            //左右各减少1像素 防止边界溢出
            canvas.drawRect(framingRect.left+1 , framingRect.top + laserLinePosition ,
                    framingRect.right-1 , framingRect.top + 10 + laserLinePosition , paint);
            //清除渐变
            paint.setShader(null);
            // Maps preview coordinates into the on-screen frame. With a frame width of 600 and a
            // preview width of 300, scaleX is 2, so a point at x 100 is drawn at frameLeft + 200.
            float scaleX = framingRect.width() / (float) previewFramingRect.width();
            float scaleY = framingRect.height() / (float) previewFramingRect.height();

            // Both lists are snapshotted in locals because the fields are swapped below.
            List<ResultPoint> currentPossible = possibleResultPoints;
            List<ResultPoint> currentLast = lastPossibleResultPoints;
            int frameLeft = framingRect.left;
            int frameTop = framingRect.top;
            // With no new points, clearing the last list makes the small dots vanish on the next
            // frame.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            } else {
                // A fresh list collects new points, and this frame's points become the older
                // generation.
                possibleResultPoints = new ArrayList<ResultPoint>(5);
                lastPossibleResultPoints = currentPossible;
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {

                    // Each point is scaled, offset by the frame origin, and drawn with radius 6.
                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 6.0f, paint);
                }
            }
            // Points from the previous frame are drawn smaller, with radius 3.
            if (currentLast != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast) {

                    canvas.drawCircle(frameLeft + (int) (point.getX() * scaleX), frameTop + (int) (point.getY() * scaleY), 3.0f, paint);
                }
            }
            // Request another update at the animation interval, but only
            // repaint the laser line,
            // not the entire viewfinder mask.
            postInvalidateDelayed(16L, framingRect.left, framingRect.top,
                    framingRect.right, framingRect.bottom);
        }
    }
}
