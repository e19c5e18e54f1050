/*
 * Renders a legend list: each string in titleList becomes a label next to a color swatch. The
 * swatch's drawable is chosen only by the row's position, not by the text.
 */
package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;

import java.util.ArrayList;

public class TitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this initializer with the caller's list, so the adapter reads that
     * same list and shows later changes once it is notified.
     */
    private ArrayList<String> titleList = new ArrayList<>();
    private Context mContext;



    public TitleAdapter(Context mContext, ArrayList<String> titleList) {
        this.titleList = titleList;
        this.mContext=mContext;
    }


    @Override
    public int getItemCount() {
        return titleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTvName.setText(titleList.get(position));
        // Only positions 0 to 3 have swatch drawables. A row at 4 or beyond gets no setBackground
        // call, so it keeps the layout's own background or whatever a recycled holder last showed.
        if (position == 0) {
            viewHolder.mTvColor.setBackground(mContext.getResources().getDrawable(R.drawable.shape_dgc));
        } else if (position== 1) {
            viewHolder.mTvColor.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gysz));
        } else if (position== 2) {
            viewHolder.mTvColor.setBackground(mContext.getResources().getDrawable(R.drawable.shape_gmd));
        } else if (position== 3) {
            viewHolder.mTvColor.setBackground(mContext.getResources().getDrawable(R.drawable.shape_dmd));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_xz_title, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private TextView mTvColor;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mTvColor = (TextView) itemView.findViewById(R.id.tvcolor);
        }
    }
}
