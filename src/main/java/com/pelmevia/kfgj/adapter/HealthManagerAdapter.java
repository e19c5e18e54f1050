/*
 * Turns each health-indicator ModelBean into a card with an icon chosen by the indicator's name, a
 * summary line and a status icon chosen by its statue code. onBindViewHolder first picks the icon
 * and builds the summary from the exception list, then checks the status code again to pick the
 * status icon or replace the text. Last, it wires the card click to the OnItemClickListener given
 * at construction. The status codes handled are 0 (not counted), 1 (normal), 2 (abnormal, detailed
 * by the exception list) and 3 (no data).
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.bean.HealthManageNewBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Row views are recycled, so every bind must reset any view an earlier row may have changed.
 */
public class HealthManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces the initial empty list with the caller's list, which is held by
     * reference, so the caller must notify the adapter after changing it.
     */
    private List<HealthManageNewBean.ModelBean> dataList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    /**
     * The list and the listener must be non-null: getItemCount reads the list size and every card
     * click calls the listener.
     */
    public HealthManagerAdapter(Context mContext, List<HealthManageNewBean.ModelBean> list, OnItemClickListener onItemClickListener) {
        this.dataList = list;
        this.mContext = mContext;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only creates this adapter's ViewHolder.
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.nameText.setText(dataList.get(position).getName());
        // Steps and ECG rows hide the status icon, so a recycled holder must be made visible again
        // before another indicator is bound into it.
        viewHolder.statusIcon.setVisibility(View.VISIBLE);
        // Names are matched against exact Chinese labels; getName must be non-null or equals
        // throws a NullPointerException.
        if (dataList.get(position).getName().equals("血压")) {
            viewHolder.iconView.setImageResource(R.mipmap.bpimg);
            StringBuffer stringBuffer = new StringBuffer();
            // Status 1 and 3 give a fixed phrase, and status 2 adds one fragment per recognised
            // exception entry in list order. Any other status leaves the buffer empty.
            if (dataList.get(position).getStatue() == 1) {
                stringBuffer.append("血压正常");
            } else if (dataList.get(position).getStatue() == 3) {
                stringBuffer.append("暂无数据分析");
            } else if (dataList.get(position).getStatue() == 2) {
                // getExceptionList must be non-null when the status is 2. Entries matching neither
                // label add nothing, and any statue other than "up" shows a down arrow. For
                // example, entries [舒张压 up, 收缩压 down] give "低压 ↑ 高压↓"; the second fragment carries
                // its own leading space.
                for (int i = 0; i < dataList.get(position).getExceptionList().size(); i++) {
                    if (dataList.get(position).getExceptionList().get(i).getName().equals("舒张压")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append("低压 ↑");
                            continue;
                        } else {
                            stringBuffer.append("低压 ↓");
                            continue;
                        }
                    } else if (dataList.get(position).getExceptionList().get(i).getName().equals("收缩压")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append(" 高压↑");
                            continue;
                        } else {
                            stringBuffer.append(" 高压↓");
                            continue;
                        }
                    }
                }
            }
            viewHolder.valueText.setText(stringBuffer);

        } else if (dataList.get(position).getName().equals("心率")) {
            viewHolder.iconView.setImageResource(R.mipmap.xlimg);
            StringBuffer stringBuffer = new StringBuffer();
            if (dataList.get(position).getStatue() == 1) {
                stringBuffer.append("心率正常");
            } else if (dataList.get(position).getStatue() == 3) {
                stringBuffer.append("暂无数据分析");
            } else if (dataList.get(position).getStatue() == 2) {
                // Only entries labelled 心率 add text, and fragments have no separator, so two such
                // entries read "心率 ↑心率 ↓".
                for (int i = 0; i < dataList.get(position).getExceptionList().size(); i++) {
                    if (dataList.get(position).getExceptionList().get(i).getName().equals("心率")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append("心率 ↑");
                            continue;

                        } else {
                            stringBuffer.append("心率 ↓");
                            continue;

                        }
                    }
                }
            }

            viewHolder.valueText.setText(stringBuffer);
        } else if (dataList.get(position).getName().equals("血糖")) {
            viewHolder.iconView.setImageResource(R.mipmap.xtimg);
            StringBuffer stringBuffer = new StringBuffer();
            if (dataList.get(position).getStatue() == 1) {
                stringBuffer.append("血糖正常");
            } else if (dataList.get(position).getStatue() == 3) {
                stringBuffer.append("暂无数据分析");
            } else if (dataList.get(position).getStatue() == 2) {
                // Only fasting (空腹血糖) and post-meal (餐后血糖) entries add text, and neither fragment
                // has a leading space, so both together read "空腹血糖 ↑餐后血糖 ↓".
                for (int i = 0; i < dataList.get(position).getExceptionList().size(); i++) {
                    if (dataList.get(position).getExceptionList().get(i).getName().equals("空腹血糖")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append("空腹血糖 ↑");
                            continue;
                        } else {
                            stringBuffer.append("空腹血糖 ↓");
                            continue;
                        }
                    } else if (dataList.get(position).getExceptionList().get(i).getName().equals("餐后血糖")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append("餐后血糖 ↑");
                        } else {
                            stringBuffer.append("餐后血糖 ↓");
                        }

                    }
                }
            }
            viewHolder.valueText.setText(stringBuffer);
        } else if (dataList.get(position).getName().equals("血脂")) {
            viewHolder.iconView.setImageResource(R.mipmap.xzimg);
            StringBuffer stringBuffer = new StringBuffer();
            if (dataList.get(position).getStatue() == 1) {
                stringBuffer.append("血脂正常");
            } else if (dataList.get(position).getStatue() == 3) {
                stringBuffer.append("暂无数据分析");
            } else if (dataList.get(position).getStatue() == 2) {
                // Only 总胆固醇 and 甘油三酯 entries add text; the 甘油三酯 fragment starts with a space.
                for (int i = 0; i < dataList.get(position).getExceptionList().size(); i++) {

                    if (dataList.get(position).getExceptionList().get(i).getName().equals("总胆固醇")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append("总胆固醇 ↑");
                            continue;
                        } else {
                            stringBuffer.append("总胆固醇 ↓");
                            continue;
                        }
                    } else if (dataList.get(position).getExceptionList().get(i).getName().equals("甘油三酯")) {
                        if (dataList.get(position).getExceptionList().get(i).getStatue().equals("up")) {
                            stringBuffer.append(" 甘油三酯 ↑");
                        } else {
                            stringBuffer.append(" 甘油三酯 ↓");
                        }

                    }
                }
                // The ellipsis is added after the loop on every status-2 lipid row, even when the
                // list is empty; a single 总胆固醇 "up" entry gives "总胆固醇 ↑ ...".
                stringBuffer.append(" ...");
            }
            viewHolder.valueText.setText(stringBuffer);
        } else if (dataList.get(position).getName().equals("步数")) {
            viewHolder.iconView.setImageResource(R.mipmap.bsimg);
            // Steps and ECG cards hide the status icon and clear the value text here.
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.valueText.setText("");
        } else if (dataList.get(position).getName().equals("心电图")) {
            viewHolder.iconView.setImageResource(R.mipmap.xdtimg);
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.valueText.setText("");
        }
        // This second status check runs after the name branches, so status 0 replaces any text set
        // above with "不统计". Statuses 1 to 3 keep the text and only pick the status icon image,
        // which on steps and ECG rows goes onto a hidden view.
        if (dataList.get(position).getStatue() == 0) {
            viewHolder.valueText.setText("不统计");
        } else if (dataList.get(position).getStatue() == 1) {
            viewHolder.statusIcon.setImageResource(R.mipmap.normal);
        } else if (dataList.get(position).getStatue() == 2) {
            viewHolder.statusIcon.setImageResource(R.mipmap.abnormal);
        } else if (dataList.get(position).getStatue() == 3) {
            viewHolder.statusIcon.setImageResource(R.mipmap.nodata);
        }
        // A new listener replaces the old one on each bind and reports the position captured at
        // bind time, which the lint suppression on the parameter allows.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position);
            }
        });


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_health_new,parent,false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameText;
        TextView valueText;
        ImageView statusIcon;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root of item_health_new is cast to CardView, so the layout's root must be a
            // CardView or the cast throws a ClassCastException.
            cardView = (CardView) itemView;
            iconView = itemView.findViewById(R.id.articles_image);
            nameText = itemView.findViewById(R.id.tv_name);
            statusIcon = itemView.findViewById(R.id.iv_isnormal);
            valueText = itemView.findViewById(R.id.tv_value);
        }
    }

    /**
     * Receives the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
