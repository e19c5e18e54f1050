/*
 * Shows review-check items as rows with a network-loaded icon and a title, and reports taps to the
 * ListItemListener by adapter position. The data list and the listener come in through the
 * constructor, and binding uses them as given.
 */
package com.pelmevia.kfgj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.adapter.callback.ListItemListener;
import com.pelmevia.kfgj.bean.ReviewCheckList;
import com.pelmevia.kfgj.utils.GlideUtils;

import java.util.ArrayList;

public class ReviewCheckRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ReviewCheckList.ReviewCheckItem> mCheckItems;
    private Context mContext;
    private ListItemListener itemListener;

    /**
     * The data and the listener must be non-null: getItemCount reads the list size and each tap
     * calls the listener. The list is kept by reference, so the caller notifies the adapter after
     * changing it.
     */
    public ReviewCheckRVAdapter(Context context, ArrayList<ReviewCheckList.ReviewCheckItem> data,ListItemListener listener) {
        this.mContext = context;
        this.mCheckItems = data;
        this.itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return mCheckItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // icon_url and check_name are read straight from the item's fields, and the image load is
        // handed to GlideUtils with this adapter's context.
        GlideUtils.loadNetImage(mContext,mCheckItems.get(position).icon_url,viewHolder.mImageViewIcon);
        viewHolder.mTextViewTitle.setText(mCheckItems.get(position).check_name);
        // A new listener replaces the old one on each bind and reports the position captured at
        // that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_reviewcheck,parent,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTextViewTitle;
        private ImageView mImageViewIcon;
        public ViewHolder(View itemView) {
            super(itemView);
            mTextViewTitle = itemView.findViewById(R.id.tv_reviewcheckadapter_title);
            mImageViewIcon = itemView.findViewById(R.id.iv_reviewcheckadapter_icon);
        }
    }
}
