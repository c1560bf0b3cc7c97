/*
 * Binds a list of People_item rows to a list widget through the BaseAdapter contract. getCount and
 * getItem read the list passed to the constructor, and getItemId uses the position itself. getView
 * reuses or inflates the given layout and fills four text views from the item's date, start time,
 * end time and work time.
 */
package com.quavilor.tanda.itemlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavilor.tanda.R;

import java.util.ArrayList;

public class People_Adapter extends BaseAdapter {
    Context context;
    int layout;
    ArrayList<People_item> item;

    LayoutInflater inflater;

    public People_Adapter(Context context, int layout, ArrayList<People_item> item) {
        this.context = context;
        this.layout = layout;
        // The list is kept by reference, so changes made to it by the caller show up in getCount
        // and getView.
        this.item = item;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.item.size();
    }

    @Override
    public Object getItem(int position) {
        return this.item.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so an id changes whenever rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        People_item item = this.item.get(position);

        // A recycled row view is reused as is. A fresh one is inflated without attaching, because
        // the list widget attaches the returned view itself.
        if ( convertView == null)
            convertView = inflater.inflate(this.layout, parent, false);

        TextView tv_name, tv_start,  tv_end, tv_work;
        // These lookups run on every call. The layout must contain all four ids, or setText below
        // fails on a null view.
        tv_name = convertView.findViewById(R.id.daily_item_name);
        tv_start = convertView.findViewById(R.id.daily_item_start);
        tv_end = convertView.findViewById(R.id.daily_item_end);
        tv_work = convertView.findViewById(R.id.daily_item_work);

        tv_name.setText(item.getDate());
        tv_start.setText(item.getStartTime());
        tv_end.setText(item.getEndTime());
        tv_work.setText(item.getWorkTime());

        return convertView;
    }
}
