/*
 * A full-screen viewer for one report image, whose address comes from the "url" intent extra.
 * Glide loads it with a thumbnail at a tenth of full size shown first, a placeholder while loading
 * and a broken-image icon if loading fails. The back icon closes the screen.
 */
package com.pelmevia.kfgj.ui.home.healthmanage.knx;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelmevia.kfgj.R;
import com.bumptech.glide.Glide;

public class KnxReportActivity extends AppCompatActivity {
    private ImageView mIv;
    private String Url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xdtresult_img);
        // Hides the status bar so the image can use the whole window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mIv=findViewById(R.id.iv);
        findViewById(R.id.iv_includetitlebar_back).setOnClickListener(V->{
            finish();
        });
        Url=getIntent().getStringExtra("url");
        Glide.with(this)
                .load(Url)
                .thumbnail(0.1f)
                .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                .error(R.drawable.__picker_ic_broken_image_black_48dp)
                .into(mIv);
    }
}
