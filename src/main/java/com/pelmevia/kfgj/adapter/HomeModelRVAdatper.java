/*
 * Supplies a RecyclerView with one row per HomeModelBean, inflating item_home_health through the
 * context given at construction.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.HomeModelBean;

import java.util.ArrayList;

public class HomeModelRVAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<HomeModelBean> mHomeModelBeans;

    /**
     * The list is held by reference, so the caller must notify the adapter after changing it, and
     * it must be non-null because getItemCount reads its size.
     */
    public HomeModelRVAdatper(Context context, ArrayList<HomeModelBean> data) {
        this.mHomeModelBeans = data;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mHomeModelBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params while
        // RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_health,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's child view once per inflated layout, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mImageViewIcon;
        public CardView cardView;
        public ViewHolder(View itemView) {
            super(itemView);
            mImageViewIcon = itemView.findViewById(R.id.iv_homemodeladapter_icon);
        }
    }
}
