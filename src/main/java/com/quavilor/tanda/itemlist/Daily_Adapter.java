/*
 * Supplies ListView rows from Daily_item entries, using a collapsible scheme in which type "1"
 * entries are group headers and type "2" entries are detail rows linked to them by parent number.
 * getView keeps a set of collapsed parent numbers in step with each header's hide flag. It then
 * draws each detail row either blank, when its group is collapsed, or with name, start, end and
 * work time. There is no text filter here, and no method exposes or seeds the set.
 */
package com.quavilor.tanda.itemlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.MainActivity;
import com.quavilor.tanda.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Daily_Adapter extends BaseAdapter {

    final String TAG = "#####";
    Context context;
    LayoutInflater inflater;

    /**
     * Parent numbers of collapsed groups. The set is filled only as headers are drawn, so a detail
     * row drawn before its header stays expanded.
     */
    List<Integer> list = new ArrayList<>();

    /**
     * Backing entries held by reference, so changes the caller makes are seen by getCount, getItem
     * and getView.
     */
    ArrayList<Daily_item> item;
    int layout;

    public Daily_Adapter(Context context, int layout, ArrayList<Daily_item> item) {
        this.context = context;
        this.layout = layout;
        this.item = item;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Daily_item daily_item = item.get(position);

        // A hidden header adds its parent number once, and a visible header removes the first
        // matching occurrence. The log calls only trace which path ran.
        if(daily_item.isHide() && daily_item.getLayoutType().equalsIgnoreCase("1")){
            Log.d(TAG, "getView: 숨긴다 ! : ");
            if(!list.contains(daily_item.getParentNum())){
                list.add(daily_item.getParentNum());
            } else {
                Log.d(TAG, "getView: 추가안함 ㅎ");
            }
        }else{
            if(!daily_item.isHide() && daily_item.getLayoutType().equalsIgnoreCase("1")){
                Log.d(TAG, "getView: 안숨긴다 ! ");
                if(list.contains(daily_item.getParentNum())){
                    for(Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
                        int num = iterator.next();
                        if(num == daily_item.getParentNum()) {
                            Log.d(TAG, "안숨기면 해당 번호 찾아서 삭제. : " +daily_item.getParentNum());
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        // Any NullPointerException while building the row, such as a view id missing from the
        // inflated layout, makes getView return null instead of a row.
        try {
            if (convertView == null) {
                // A detail row is drawn in full only when its parent number is absent from the
                // collapsed set; the next branch covers the case where it is present, so together
                // they handle every type "2" entry.
                if ("2".equals(daily_item.getLayoutType()) && !list.contains(daily_item.getParentNum())) {
                    convertView = inflater.inflate(R.layout.daily_item_layout, parent, false);
                    TextView daily_item_name = convertView.findViewById(R.id.daily_item_name);
                    TextView daily_item_start = convertView.findViewById(R.id.daily_item_start);
                    TextView daily_item_end = convertView.findViewById(R.id.daily_item_end);
                    TextView daily_item_work = convertView.findViewById(R.id.daily_item_work);

                    daily_item_name.setText(daily_item.getName() );
                    daily_item_start.setText(daily_item.getStartTime());
                    daily_item_end.setText(daily_item.getEndTime());
                    daily_item_work.setText(daily_item.getWorkTime());
                } else if("2".equals(daily_item.getLayoutType()) && list.contains(daily_item.getParentNum())){
                    Log.d(TAG, "111: " + "################################# 성공");
                    convertView = inflater.inflate(R.layout.blank, null);
                } else {
                    // Headers, and every entry whose type is not "2", get the date and an open or
                    // closed icon; a hidden entry's number is also recorded here.
                    convertView = inflater.inflate(layout, parent, false);
                    TextView tv = convertView.findViewById(R.id.all_data_check_date);
                    ImageView iv = convertView.findViewById(R.id.imageView25);
                    tv.setText(daily_item.getDate());
                    if (daily_item.isHide()) {
                        iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_open));
                        if(!list.contains(daily_item.getParentNum())){
                            list.add(daily_item.getParentNum());
                        }
                    } else {
                        // In this branch a NullPointerException while loading the closed icon only
                        // shows a short toast and the header is still returned. In the
                        // recycled-view branch below, the same failure reaches the outer catch and
                        // yields null.
                        try{
                            iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_close));
                        }catch (NullPointerException n){
                            Toast.makeText(context, "전송되는 json값을 확인해주시기바랍니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                // The recycled view is discarded and a new one is inflated, following the same
                // three-way choice as above.
                if("2".equals(daily_item.getLayoutType()) && !list.contains(daily_item.getParentNum())){
                    convertView = inflater.inflate(R.layout.daily_item_layout, parent, false);
                    TextView daily_item_name = convertView.findViewById(R.id.daily_item_name);
                    TextView daily_item_start = convertView.findViewById(R.id.daily_item_start);
                    TextView daily_item_end = convertView.findViewById(R.id.daily_item_end);
                    TextView daily_item_work = convertView.findViewById(R.id.daily_item_work);

                    daily_item_name.setText(daily_item.getName() );
                    daily_item_start.setText(daily_item.getStartTime());
                    daily_item_end.setText(daily_item.getEndTime());
                    daily_item_work.setText(daily_item.getWorkTime());
                }else if("2".equals(daily_item.getLayoutType()) && list.contains(daily_item.getParentNum())){
                    Log.d(TAG, "222: " + "################################# 성공");
                    convertView = inflater.inflate(R.layout.blank, null);
                } else{
                    convertView = inflater.inflate(layout, parent, false);
                    TextView tv = convertView.findViewById(R.id.all_data_check_date);
                    ImageView iv = convertView.findViewById(R.id.imageView25);
                    tv.setText(daily_item.getDate());
                    if(daily_item.isHide()){
                        iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_open));
                        if(!list.contains(daily_item.getParentNum())){
                            list.add(daily_item.getParentNum());
                        }
                    } else {
                        iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_close));
                    }
                }
            }
        }catch (NullPointerException n){
            n.printStackTrace();
            return null;
        }
        return convertView;
    }
}
