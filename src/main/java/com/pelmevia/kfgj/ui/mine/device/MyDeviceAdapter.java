/*
 * Binds MyDevice.ModelBean entries to item_my_device cards: onCreateViewHolder inflates a card and
 * caches its three views in ViewHolder, and onBindViewHolder fills in the name, a prefixed machine
 * number and an icon for the item at the given position. The list is kept by reference as passed
 * in, and getItemCount reads its size directly.
 */
package com.pelmevia.kfgj.ui.mine.device;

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
import com.pelmevia.kfgj.bean.MyDevice;

import java.util.List;

public class MyDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MyDevice.ModelBean> dataList;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    // 构造器，传入数据源
    public MyDeviceAdapter(Context context, List<MyDevice.ModelBean> dataList) {
        this.dataList = dataList;
        this.mContext=context;
    }

    @NonNull
    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 该方法返回一个Holder实例.这里关联需要关联的item布局文件,如下所示
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // 该方法为RecycleView 执行数据绑定
        ViewHolder iviewHolder = (ViewHolder) holder;
        // The cast just above holds because onCreateViewHolder only ever creates this class's own
        // ViewHolder.
        iviewHolder.nameText.setText(dataList.get(position).getName());
        iviewHolder.numberText.setText("编号："+dataList.get(position).getBloodPressureMachineId());
        // The icon follows the equipment code: "1" gives boqun, "2" gives knx, and any other value
        // falls back to boqun, including null, since the constant is the receiver of equals.
        if ("1".equals(dataList.get(position).getEquipmentMangereCode()))
        iviewHolder.deviceIcon.setImageResource(R.mipmap.boqun);
        else if ("2".equals(dataList.get(position).getEquipmentMangereCode()))
            iviewHolder.deviceIcon.setImageResource(R.mipmap.knx);
        else
            iviewHolder.deviceIcon.setImageResource(R.mipmap.boqun);

    }


    /**
     * Looks up the card's views once per inflated item, so binding does not repeat findViewById
     * for every position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView numberText;
        ImageView deviceIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            numberText = (TextView) itemView.findViewById(R.id.tv_num);
            deviceIcon =(ImageView) itemView.findViewById(R.id.articles_image);

        }



    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }


    //点击事件回调接口
    public interface OnItemClickListener {
        void onItemClick(int position); //回传点击位置
    }



}
