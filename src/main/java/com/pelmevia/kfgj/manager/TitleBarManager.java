/*
 * Sets up a shared title bar inside a RelativeLayout that a screen passes in. A Builder is created
 * with the title text and its methods are then chained. Each method looks up a child view by id in
 * that layout, changes it and returns the same Builder. Back actions finish the given Activity,
 * and right-side actions reveal a hidden text area or image and attach the caller's click
 * listener.
 */
package com.pelmevia.kfgj.manager;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmevia.kfgj.R;

public class TitleBarManager {
	
	/**
	 * Private, so only the nested Builder is ever used.
	 */
	private TitleBarManager(){}
	
	public static class Builder{
		
		private RelativeLayout relativeLayout;
		
		
		/**
		 * The layout must hold the title bar's child views, since a missing id makes findViewById
		 * return null and setText throw.
		 */
		public Builder(RelativeLayout relativeLayout,String title) {
			super();
			this.relativeLayout = relativeLayout;
			TextView tv_title = (TextView) relativeLayout.findViewById(R.id.tv_includetitlebar_title);
			tv_title.setText(title);
		}
		
		
		/**
		 * setTextColor(int) reads the value as a packed ARGB color.
		 */
		public Builder setTitleColor(int colorid){
			TextView tv_title = (TextView) relativeLayout.findViewById(R.id.tv_includetitlebar_title);
			tv_title.setTextColor(colorid);
			return this;
		}
		
		/**
		 * 美化绿色返回按钮
		 * */
		public Builder goGreenBack(final Activity activity){
			LinearLayout ll_back = (LinearLayout) relativeLayout.findViewById(R.id.ll_includetitlebar_back);
			ImageView iv_back = (ImageView) relativeLayout.findViewById(R.id.iv_includetitlebar_back);
			
			iv_back.setImageResource(R.mipmap.gobacknew);
			
			ll_back.setVisibility(View.VISIBLE);
			// The whole back container takes the tap, and the listener holds the Activity so it
			// can finish it.
			ll_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			return this;
		}
		
		
		/**
		 * 美化黑色返回按钮
		 * */
		public Builder goBlackBack(final Activity activity){
			LinearLayout ll_back = (LinearLayout) relativeLayout.findViewById(R.id.ll_includetitlebar_back);
			ImageView iv_back = (ImageView) relativeLayout.findViewById(R.id.iv_includetitlebar_back);
			
			iv_back.setImageResource(R.mipmap.gobacknew);
			
			ll_back.setVisibility(View.VISIBLE);
			ll_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			return this;
		}
		
		
		
		public Builder addRightTextClick(String rtext,View.OnClickListener clickListener){
			TextView tv_rightext = (TextView) relativeLayout.findViewById(R.id.tv_includetitlebar_righttext);
			tv_rightext.setText(rtext);
			relativeLayout.findViewById(R.id.ll_includetitlebar_righttext).setVisibility(View.VISIBLE);
			// The listener sits on the container, so a tap anywhere in it fires.
			relativeLayout.findViewById(R.id.ll_includetitlebar_righttext).setOnClickListener(clickListener);
			return this;
		}
		
		public Builder goneRightText(){
			relativeLayout.findViewById(R.id.ll_includetitlebar_righttext).setVisibility(View.GONE);
			return this;
		}
		
		
		/**
		 * 添加右侧图片按钮
		 * @param drawId 图片id
		 * */
		public Builder addRightClick(int drawId,View.OnClickListener clickListener){
			ImageView img= (ImageView) relativeLayout.findViewById(R.id.iv_includetitlebar_right);
			img.setImageResource(drawId);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(clickListener);
			return this;
		}
		
	}
	
}
