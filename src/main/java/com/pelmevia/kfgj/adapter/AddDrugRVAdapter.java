package com.pelmevia.kfgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.DrugQueryBean;

import java.util.List;

/**
 * The drug names that match what was typed, one line each; a tap reports the position. The list
 * is kept by reference, so caller changes show after a notify call. DrugUnitRVAdapter lists the
 * dose units the same way.
 */
public class AddDrugRVAdapter extends RecyclerView.Adapter<AddDrugRVAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void select(int position);
    }

    private final Context mContext;
    private final List<?> mItems;
    private final OnItemClickListener mListener;

    public AddDrugRVAdapter(Context context, List<DrugQueryBean.QueryItem> data, OnItemClickListener listener) {
        this(context, listener, data);
    }

    protected AddDrugRVAdapter(Context context, OnItemClickListener listener, List<?> items) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;
    }

    /**
     * The line shown for an item.
     */
    protected String getText(Object item) {
        return ((DrugQueryBean.QueryItem) item).drug_name;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_add_drug, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.mTextViewName.setText(getText(mItems.get(position)));
        holder.itemView.setOnClickListener(v -> mListener.select(holder.getAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewName;

        ViewHolder(View itemView) {
            super(itemView);
            mTextViewName = itemView.findViewById(R.id.tv_adddrugadapter_name);
        }
    }
}
