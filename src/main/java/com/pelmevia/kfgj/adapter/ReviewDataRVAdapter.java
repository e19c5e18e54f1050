/*
 * Binds a grid of uploaded review images in which index 0 is an add tile and each later index is a
 * remote thumbnail with a delete area. getItemCount returns the full list size and index 0's data
 * is never read, so the caller's list must hold a placeholder entry at index 0. Taps go to the
 * ItemDeleteClickListener, with the position captured at bind time: onItemClick for the add tile
 * and onDeleteClick for an image. isEdit is fixed at construction and decides whether image rows
 * show their delete area.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.callback.ItemDeleteClickListener;
import com.pelmevia.kfgj.bean.ReviewDataBean;
import com.pelmevia.kfgj.utils.GlideUtils;

import java.util.ArrayList;

/**上传的图片
 *
 */
public class ReviewDataRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ReviewDataBean.ReviewDataItem> mDatas;
    /**
     * When false, image rows hide their delete area; the add tile hides it whatever this value is.
     */
    private boolean isEdit;
    private ItemDeleteClickListener listItemListener;

    public ReviewDataRVAdapter(Context mContext, ArrayList<ReviewDataBean.ReviewDataItem> mDatas, boolean isEdit, ItemDeleteClickListener listItemListener) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        this.isEdit = isEdit;
        this.listItemListener = listItemListener;
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;

        // Each branch clears the listener the other branch sets, because a recycled holder may
        // last have shown the other kind of row; without that, an image row could still trigger
        // the add action.
        if(position==0){
            viewHolder.mLinearLayoutDelete.setVisibility(View.GONE);
            viewHolder.mLinearLayoutDelete.setOnClickListener(null);
            viewHolder.mImageViewImg.setImageResource(R.mipmap.upload_add);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemListener.onItemClick(position);
                }
            });
        }else {
            GlideUtils.loadNetImage(mContext,mDatas.get(position).image_small_url,viewHolder.mImageViewImg);
            viewHolder.mLinearLayoutDelete.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(null);
            //判断是否可删除
            if(isEdit){
                viewHolder.mLinearLayoutDelete.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mLinearLayoutDelete.setVisibility(View.GONE);
            }

            viewHolder.mLinearLayoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the bind-time position, so the adapter must be notified after items
                    // are removed for the reported indexes to match the list.
                    listItemListener.onDeleteClick(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.adapter_reviewdata,viewGroup,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView mImageViewImg;
        private ImageView mImageViewDelete;
        private LinearLayout mLinearLayoutDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            mImageViewImg=(ImageView)itemView.findViewById(R.id.iv_reviewdataadapter_img);
            mImageViewDelete=(ImageView)itemView.findViewById(R.id.iv_reviewdataadapter_delete);
            mLinearLayoutDelete=(LinearLayout)itemView.findViewById(R.id.ll_reviewdataadapter_delete);
        }
    }


}
