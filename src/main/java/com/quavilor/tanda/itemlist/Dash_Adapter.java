/*
 * Supplies ListView rows from Dash_item entries using one layout, which is inflated only when no
 * recycled view is given and is rebound on every call. Type "1" entries show the name on the left
 * and the date on the right; every other type shows only the name.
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

public class Dash_Adapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;

    ArrayList<Dash_item> item;
    int layout;

    public Dash_Adapter(Context context, int layout, ArrayList<Dash_item> item) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dash_item dash_item = item.get(position);

        // Unlike the other adapters, convertView is reused, so each branch sets the right text's
        // visibility again for the row bound to that view.
        if(convertView == null){
            convertView = inflater.inflate(layout, parent, false);
        }

        // Compared with "1".equals, so a null layout type falls into the name-only branch instead
        // of throwing.
        if("1".equals(dash_item.getLayoutType())) {
            TextView tv = convertView.findViewById(R.id.dashLeft);
            TextView tv1 = convertView.findViewById(R.id.dashRight);
            tv.setText(dash_item.getName());
            tv1.setText(dash_item.getDate());
            tv1.setVisibility(View.VISIBLE);
        } else {
            TextView tv = convertView.findViewById(R.id.dashLeft);
            TextView tv1 = convertView.findViewById(R.id.dashRight);
            tv.setText(dash_item.getName());
            // INVISIBLE hides the date text but keeps its space in the layout, unlike GONE.
            tv1.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
