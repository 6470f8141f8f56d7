/*
 * Binds a list of ListItem records to SmsViewHolder rows: the title comes from value and
 * description, the body from name and the date from extra, with an icon chosen by id and a status
 * marker for certain id and type pairs. The constructor starts an asynchronous text fit whose
 * callback replaces textSize, and every later bind applies textSize to the row's text views.
 * onCreateViewHolder sizes each row's delete button, and ItemRemoveRecyclerView later reads that
 * width as its swipe distance. setItems, addItem and removeItem change the backing list and send
 * the matching change notifications.
 */
package com.widget.recyclerview;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.widget.util.TextSizeUtils;
import com.service.ListItem;
import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

import n2018.util.Logger;
import n2018.util.ScreenInfo;

/**
 * 用于展示短信列表的适配器
 */
public class SmsAdapter extends RecyclerView.Adapter{
    /**
     * Text size in sp. It becomes the fitted size when the callback fires, so rows bound before
     * that use 14.
     */
    private float textSize = 14f;

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ListItem> items;
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SmsViewHolder myHolder = (SmsViewHolder)holder;
//        把RecyclerView各个组件按照data的值进行绑定
        ListItem item = items.get(position);
        // An empty or null value shows only the description; otherwise the value is followed by
        // the description in brackets.
        if(TextUtils.isEmpty(item.value)){
            myHolder.titleView.setText(item.description);
        }else{
            myHolder.titleView.setText(item.value + "[" + item.description + "]");
        }
        myHolder.bodyView.setText(item.name);
        myHolder.dateView.setText(item.extra);
        
        // item.id indexes messageIcons, so it must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException.
        myHolder.iconView.setImageResource(messageIcons[item.id]);
        
        // Every branch sets the marker to visible or invisible, because a recycled holder may
        // still show the previous row's marker.
        if (item.id == 0) {
            if (item.type == 3) {
                myHolder.statusView.setVisibility(View.VISIBLE);
                myHolder.statusView.setBackgroundResource(R.drawable.message_i_notread);
            }else {
                myHolder.statusView.setVisibility(View.INVISIBLE);
            }
            
        }else if (item.id == 1) {
            if (item.type == 7) {
                myHolder.statusView.setVisibility(View.VISIBLE);
                myHolder.statusView.setBackgroundResource(R.drawable.message_i_notsend);
            }else {
                myHolder.statusView.setVisibility(View.INVISIBLE);
            }
        }else {
            myHolder.statusView.setVisibility(View.INVISIBLE);
        }
        
        myHolder.titleView.setTextSize(textSize);
        myHolder.bodyView.setTextSize(textSize);
        myHolder.dateView.setTextSize(textSize);
        // This later call wins, so the date is drawn 2 sp larger than the title and body.
        myHolder.dateView.setTextSize(textSize + 2f);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScreenInfo screen = ScreenInfo.get(context);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.recyclerview_item_layout, parent, false);
        // The new LinearLayout.LayoutParams assumes that the button's parent is a LinearLayout.
        view.findViewById(R.id.item_delete).setLayoutParams(new LinearLayout.LayoutParams(ScreenInfo.scale(screen.width / 4f), LinearLayout.LayoutParams.MATCH_PARENT));
        return new SmsViewHolder(view);
    }

    public SmsAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<ListItem>();
        
        Paint paint = new Paint();
        String date = "00000000000000000000 ";
        String local = "00-00-0000 00:00:00 ";
        
        // date ends up as the wider of the two sample strings under a default Paint, and that
        // string is what the fit measures.
        if(paint.measureText(date) <= paint.measureText(local)){
            date = "00-00-0000 00:00:00 ";
        }
        
        ScreenInfo screen = ScreenInfo.get(context);
        // Half of the screen width left after 50 dp: a width of 1080 px at density 3 gives (1080 -
        // 150) / 2 = 465 px.
        final float restWidth = ((screen.width - 50f * screen.density) / 2);
        
        TextSizeUtils.fitTextSizeAsync(date, TextSizeUtils.spToPx(context, textSize), restWidth, new TextSizeUtils.TextFitCallback() {
            @Override
            public void onTextSizeFit(float textSize) {
                // The callback's size is in pixels and is converted back to sp before it is
                // stored.
                SmsAdapter.this.textSize = TextSizeUtils.pxToSp(SmsAdapter.this.context, textSize);
            }
        });
    }
    
    //设置列表项数据
    public final void setItems(ArrayList<ListItem> list){
        // References are copied into the adapter's own list, so later changes to the caller's list
        // do not show; null leaves the adapter empty.
        items.clear();
        if(list != null){
            Logger.log("list size = " + list.size());
            // Every list holding one or more items is shown.
            if(list.size() > 0)
                items.addAll(list);
        }
        notifyDataSetChanged();
    }
    
    public final ListItem getItem(int position){
        return items.get(position);
    }
    
    @Override
    public int getItemCount() {
        return items == null?0:items.size();
    }
    
    /**
     * position must be in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public final void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, items.size() - position);
    }
   
    public final void addItem(ListItem itemData){
        // Inserting at index 0 moves every other row down by one, and the range change then
        // rebinds all of them.
        items.add(0, itemData);
        notifyItemInserted(0);
        notifyItemRangeChanged(0, items.size());
    }

    
    private static final int[] messageIcons = {R.drawable.message_inbox, R.drawable.message_outbox, R.drawable.message_draft};
}
