/*
 * Fills the check-result grid from a list of ResultBean.ModelBean items, built by ResultActivity
 * with every picture followed by one trailing item of a different type. Items of type 1 become
 * thumbnails loaded from their small-image URL. Tapping a thumbnail opens ResultPicActivity with
 * the full image URL and the item's id. Every other item is drawn as a tile that shows how many
 * pictures there are, derived from the list size.
 */
package com.pelmevia.kfgj.ui.home.onlinereview.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.ResultBean;
import com.pelmevia.kfgj.utils.GlideUtils;

import java.util.List;

/**
 * 检查结果
 */
public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ResultBean.ModelBean> mDatas;
    private Context mContext;


    public ResultAdapter(Context mContext, List<ResultBean.ModelBean> mDatas, OnItemClickListener itemClickListener) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Any type other than 1 maps to view type 2, so the appended placeholder and any
        // unexpected type both get the count tile.
        if (mDatas.get(position).getType() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position)==1){
            ViewHolder1 holder1 = (ViewHolder1) holder;
            GlideUtils.loadNetImage(mContext, mDatas.get(position).getImage_small_url(), holder1.mIvjiancha);
            holder1.mIvjiancha.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The detail screen gets the full-size URL, while the grid cell shows the
                    // small one.
                    Intent intent = new Intent(mContext,ResultPicActivity.class);
                    intent.putExtra("url",mDatas.get(position).getImage_url());
                    intent.putExtra("id",mDatas.get(position).getId());
                    mContext.startActivity(intent);
                }
            });
        }else {
            NumHolder holder1 = (NumHolder) holder;
            // The count is the list size minus one, which assumes exactly one non-picture item.
            // With 4 pictures plus the tile, i is 4 and the text reads "共4张". With only the tile,
            // i is 0 and the text is hidden.
            int i = mDatas.size() - 1;
            if (i == 0) {
                holder1.mTvNum.setVisibility(View.GONE);
            } else {
                holder1.mTvNum.setVisibility(View.VISIBLE);
                holder1.mTvNum.setText("共" + i + "张");
            }
        }



    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout: 1 for the thumbnail cell, anything
        // else for the count cell.
        if (viewType == 1) {
            return new ViewHolder1(LayoutInflater.from(mContext).inflate(R.layout.item_jjianchajieguo, parent, false));
        } else {
            return new NumHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pic_num, parent, false));
        }
    }


    //点击事件
    private OnItemClickListener itemClickListener;

    /**
     * ResultActivity implements this interface and passes itself in through the constructor.
     */
    public interface OnItemClickListener {
        void itemClick(int position);
    }

    class ViewHolder1 extends RecyclerView.ViewHolder {

        private ImageView mIvjiancha;
        public ViewHolder1(View itemView) {
            super(itemView);
            mIvjiancha = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    class NumHolder extends RecyclerView.ViewHolder {

        private TextView mTvNum;
        public NumHolder(View itemView) {
            super(itemView);
            mTvNum = (TextView) itemView.findViewById(R.id.tv);
        }
    }


}
