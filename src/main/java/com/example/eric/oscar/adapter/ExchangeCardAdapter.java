/*
 * Binds gift-card entries to list rows in which the user picks how many of each card to redeem.
 * getView fills a recycled row through ViewHolder and attaches a new ClickListener to the plus and
 * minus buttons. That listener keeps the item's amount between zero and the remaining count,
 * rewrites the row's count text, and reports the new count and line total through the onClick
 * callback. A position-keyed map of selection flags starts all false and is updated by
 * CheckBoxChangeListener, which forwards each change to onCheckBoxChangeListener.
 */
package com.example.eric.oscar.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.eric.oscar.R;
import com.example.eric.oscar.bean.ExchangeCardInfo;
import com.example.eric.oscar.views.AmountView;

import java.util.LinkedHashMap;
import java.util.List;

public class ExchangeCardAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private onCheckBoxChangeListener changeListener;
    private Context context;
    private List<ExchangeCardInfo> lists;
    private onClick click;

    /**
     * Keys are list positions. initData adds one false entry for each item present at
     * construction, so items added later have no entry.
     */
    private LinkedHashMap<Integer, Boolean> isSelected;
    public ExchangeCardAdapter(Context context, List<ExchangeCardInfo> lists) {
        super();
        this.context = context;
        this.lists = lists;
        inflater = LayoutInflater.from(context);
        isSelected = new LinkedHashMap<Integer, Boolean>();
        // Must come after lists is assigned, because initData reads its size.
        initData();
    }

    public List<ExchangeCardInfo> getList() {
        return lists;
    }

    private void initData() {
        for (int i = 0; i < lists.size(); i++) {
            getIsSelected().put(i, false);
        }
    }
    public LinkedHashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(LinkedHashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }
    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is offered for reuse, and the holder stored as the tag
        // spares repeated findViewById calls when the row is rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_exchange_card_item, null);
            holder = new ViewHolder();
            holder.mianzhi_tv = (TextView) convertView.findViewById(R.id.mianzhi_tv);
            holder.sn_iv = (ImageView) convertView.findViewById(R.id.sn_iv);
            holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
            holder.amount_view = (AmountView) convertView.findViewById(R.id.amount_view);
            holder.btnIncrease = (Button) convertView.findViewById(R.id.btnIncrease);
            holder.btnDecrease= (Button) convertView.findViewById(R.id.btnDecrease);
            holder.etAmount= (TextView) convertView.findViewById(R.id.etAmount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getShengyuNum has to be a decimal integer string; anything else throws
        // NumberFormatException here and again in the increase branch.
        int num = Integer.parseInt(lists.get(position).getShengyuNum());
        Log.i("lyy", num + "---剩余张数");
        // The icon path is appended to the base URL, and the default image shows while loading and
        // on failure.
        Glide.with(context).load("https://m.shopservice.example/app/" + lists.get(position).getExchangeIcon()).placeholder(R.mipmap.defult).error(R.mipmap.defult).into(holder.sn_iv);
        holder.num_tv.setText(String.valueOf(num));
        holder.mianzhi_tv.setText("礼品卡面值（元）："+lists.get(position).getMoneyNum());

        holder.etAmount.setText(""+lists.get(position).getAmount());
        // 添加点击事件按钮
        holder.btnDecrease.setOnClickListener(new ClickListener(position,holder.etAmount));
        holder.btnIncrease.setOnClickListener(new ClickListener(position,holder.etAmount));

        return convertView;
    }

    private class ViewHolder {
        TextView mianzhi_tv;
        ImageView sn_iv;
        //剩余数量
        TextView num_tv;
        AmountView amount_view;
        //itme内加减数
        Button btnIncrease, btnDecrease;
        //加减后的数量
        TextView etAmount;

    }


    public interface onCheckBoxChangeListener{
        void onChanged(int positon,boolean isChecked);
    }
    public void setOnBoxChangeListener(onCheckBoxChangeListener listener) {
        changeListener = listener;
    }

    private class CheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
            // Expects the button's tag to hold the row position as an Integer.
            int position = (Integer)buttonView.getTag();
            getIsSelected().put(position, isChecked);
            changeListener.onChanged(position,isChecked);

        }

    }
        /*
        实现点击监听
         */
    private class ClickListener implements View.OnClickListener {
        private int position;
        //加减后数量
        private TextView etAmount;

        public ClickListener(int position, TextView amount) {
            this.position = position;
            this.etAmount = amount;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnDecrease:
                    // The current count is read back from the view, which getView filled from the
                    // item's amount.
                    int mynum = Integer.parseInt(etAmount.getText().toString());
                    // Zero is the floor: at 0 nothing changes and no callback fires.
                    if (mynum > 0) {
                        mynum--;
                        lists.get(position).setAmount(mynum);
                        etAmount.setText(""+lists.get(position).getAmount());
                        // The line total is the face value times the new count, computed as an int
                        // and then widened. For example, with face value "50" and count 3, minus
                        // gives a count of 2 and an itemTotal of 100.0.
                        double price =Integer.parseInt(lists.get(position).getMoneyNum())*mynum;
                        // click has to be set through setOnClick before any button is tapped,
                        // because it is called without a null check.
                        click.mins(position,mynum,price);
                    }
                    break;
                case R.id.btnIncrease:
                    // The remaining count is the ceiling: with 2 left and 2 already chosen, plus
                    // does nothing.
                    int activityMax= Integer.parseInt(lists.get(position).getShengyuNum());
                    int mynum1 = Integer.parseInt(etAmount.getText().toString());
                    if (mynum1 < activityMax) {
                        mynum1++;
                        lists.get(position).setAmount(mynum1);
                        etAmount.setText(""+lists.get(position).getAmount());
                        double price1 =Integer.parseInt(lists.get(position).getMoneyNum())*mynum1;
                        click.add(position,mynum1,price1);
                    }
                    break;
            }
        }
    }
    /**
     * After each plus or minus that changes the count, receives the row position, its new count
     * and that count times the face value.
     */
    public interface onClick{
        void add(int postion, int num, double itemTotal);
        void mins(int postion,int num,double itemTotal);
    }
    public void setOnClick(onClick onClick){
        click = onClick;

    }

}
