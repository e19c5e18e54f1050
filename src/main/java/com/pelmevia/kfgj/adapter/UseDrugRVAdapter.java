/*
 * Displays medication records as rows with a drug name, a thumbnail loaded through Glide, and a
 * delete icon that may be hidden. When deletion is enabled, tapping anywhere on a row calls
 * OnItemClickListener.delete with that row's bind-time position. The adapter does not remove the
 * item itself.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.UseDrugBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**用药记录
 *
 */
public class UseDrugRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<UseDrugBean.UseDrugItem.DrugItem> mDrugItems;

    private OnItemClickListener onItemClickListener;

    public UseDrugRVAdapter(Context mContext, ArrayList<UseDrugBean.UseDrugItem.DrugItem> mDrugItems, OnItemClickListener onItemClickListener) {
        this.mDrugItems = mDrugItems;
        this.mContext=mContext;
        this.onItemClickListener=onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return mDrugItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.mTextViewContent.setText(mDrugItems.get(position).drug_name);

        //图片
        Glide.with(mContext).load(mDrugItems.get(position).drug_image_small_url)
                .placeholder(R.mipmap.pic_loading)
                .error(R.mipmap.drugitmeimg)
                .into(viewHolder.mIvimg);


        //判断是否可删除
        if(mDrugItems.get(0).is_delete.equals("1")){
            viewHolder.mIvDelete.setVisibility(View.VISIBLE);
            // The whole row takes the tap, not just the icon. The else branch clears this listener
            // so a recycled holder cannot delete once deletion is off.
            viewHolder.rlItem.setOnClickListener(v -> onItemClickListener.delete(position));
        }else {
            viewHolder.rlItem.setOnClickListener(null);
            viewHolder.mIvDelete.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.adapter_usedrug,viewGroup,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mTextViewContent;
        private RelativeLayout rlItem;
        private ImageView mIvDelete;
        private ImageView mIvimg;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mTextViewContent=(TextView)itemView.findViewById(R.id.tv_usedrugadapter_content);
            rlItem=itemView.findViewById(R.id.item_rl);
            mIvDelete=itemView.findViewById(R.id.iv_delete);
            mIvimg=itemView.findViewById(R.id.articles_image);
        }
    }


    /**
     * delete receives the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener{
        void delete(int position);
    }


}
