/*
 * Supplies ListView rows from a list of All_item entries. Entries with layout type "1" act as
 * collapsible group headers, and entries with type "2" are detail rows tied to a header through
 * their parent number. The integer list holds the parent numbers of collapsed groups: getView
 * updates it whenever it draws a header, and addList, delList and the four-argument constructor
 * let callers change or seed it. A detail row is drawn as a blank placeholder when its group is
 * collapsed; otherwise it is checked against the check text read from MyApplication on each call,
 * and only rows matching that filter word get the full three-column layout. Because the collapsed
 * set is filled while headers are drawn, a detail row only collapses after its header has been
 * drawn or after a caller has added its number.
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

import com.quavilor.tanda.MainActivity;
import com.quavilor.tanda.MyApplication;
import com.quavilor.tanda.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class All_Adapter extends BaseAdapter {

    final String TAG = "#####";
    Context context;
    LayoutInflater inflater;
    All_Adapter backup;
    /**
     * Parent numbers of collapsed groups, empty unless the four-argument constructor supplies a
     * list. getView never adds a number twice, but addList does not check, so a number added
     * through it can appear more than once.
     */
    List<Integer> list = new ArrayList<>();
    MyApplication myApp;
    /**
     * Refreshed from MyApplication at the start of every getView, so a changed filter applies the
     * next time rows are drawn.
     */
    String checkText = "";

    /**
     * Backing entries held by reference, so changes the caller makes to this ArrayList are seen
     * directly by getCount, getItem and getView.
     */
    ArrayList<All_item> item;
    /**
     * Layout resource inflated for header rows, and for any type "2" row whose check text matches
     * none of the filter words.
     */
    int layout;

    /**
     * Starts with an empty collapsed set, so every group is shown expanded until a header reports
     * itself hidden or addList is called.
     */
    public All_Adapter(Context context, int layout, ArrayList<All_item> item) {
        this.context = context;
        this.layout = layout;
        this.item = item;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Uses nums itself as the collapsed set rather than a copy, so later changes made by this
     * adapter or by the caller are visible to both. nums must accept add and remove, because
     * getView changes it.
     */
    public All_Adapter(Context context, int layout, ArrayList<All_item> item, List<Integer> nums) {
        this.context = context;
        this.layout = layout;
        this.item = item;
        this.list = nums;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts every entry, including collapsed and filtered ones, because those are still
        // returned as blank views rather than left out.
        return item.size();
    }

    @Override
    public Object getItem(int position) {
        return item.get(position);
    }

    /**
     * Returns the live collapsed set, not a copy, so callers see and can change the numbers that
     * getView adds.
     */
    public List<Integer> checkList(){
        return list;
    }

    /**
     * Appends without a duplicate check, so a number added here while already present needs two
     * delList calls, or two visible-header redraws, before it is gone.
     */
    public void addList(int parentNum){
        list.add(parentNum);
    }
    /**
     * Removes a single occurrence and logs whether the number was present. Calling it for a number
     * that is not in the set changes nothing.
     */
    public void delList(int parentNum){
        // remove by value, not by index
        if(list.remove(Integer.valueOf(parentNum))){
            Log.d(TAG, "delList: list remove : " + parentNum);
        }else{
            Log.d(TAG, "delList: list cant not remove : " + parentNum);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reaches the application through MainActivity's static context on every call, so that
        // context must be set before the list is drawn.
        myApp = (MyApplication) MainActivity.mCtx.getApplicationContext();
        checkText = myApp.getCheckText();
        backup = this;
        All_item all_item;
        // A position outside the backing list is logged and answered with null instead of a row.
        try {
            all_item = item.get(position);
        } catch (Exception e){
            Log.d(TAG, "getView: @@@@@@@@@@@@@@@@@@ : EERORRRORR");
            e.printStackTrace();
            return null;
        }
        // Keeps the collapsed set in step with header entries: a hidden type "1" entry adds its
        // parent number once, and a visible one removes it, so flipping a header's hide flag and
        // redrawing collapses or expands its rows. getLayoutType must not return null here,
        // because this check sits outside the try.
        if(all_item.isHide() && all_item.getLayoutType().equalsIgnoreCase("1")){
            if(!list.contains(all_item.getParentNum())){
                list.add(all_item.getParentNum());
            }
        }else{
            if(!all_item.isHide() && all_item.getLayoutType().equalsIgnoreCase("1")){
                if(list.contains(all_item.getParentNum())){
                    // Removes only the first matching occurrence and stops, so a duplicate added
                    // through addList survives this pass.
                    for(Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
                        int num = iterator.next();
                        if(num == all_item.getParentNum()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        // Logs the size and every entry of the collapsed set on each row draw; this is debug
        // output only.
        Log.d(TAG, "getView: list length : " + list.size());
        for(Iterator<Integer> iterator = list.iterator(); iterator.hasNext(); ) {
            int num = iterator.next();
            Log.d(TAG, "getView: list data : " + num);
        }
        // Both branches below choose the row view the same way and always inflate a new view, so a
        // recycled convertView is replaced rather than rebound.
        if(convertView == null) {
            // Collapse takes priority over filtering: a detail row whose parent number is in the
            // set is blank whatever the check text holds.
            if(all_item.getLayoutType().equals("2") && list.contains(all_item.getParentNum())){
                convertView = inflater.inflate(R.layout.blank, null);
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("출근")){
                if(all_item.getResult().contains("출근")) {
                    // Passing parent with attachToRoot false takes the row's layout parameters
                    // from the list, while the list itself attaches the view.
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    // A result containing "실패" shows all three columns in dashRed, and anything
                    // else in dashBlack; both colours are set explicitly each time.
                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else {
                    // The blank layout is inflated without a parent, so the layout parameters
                    // declared on its root element are not applied.
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("퇴근")){
                if(all_item.getResult().contains("퇴근")) {
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else {
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("출입")) {
                if(all_item.getResult().contains("출입")){
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else {
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("전체")){
                convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                TextView textView51 = convertView.findViewById(R.id.textView51);
                TextView textView52 = convertView.findViewById(R.id.textView52);
                TextView textView53 = convertView.findViewById(R.id.textView53);


                textView51.setText(all_item.getDate());
                textView52.setText(all_item.getName());
                textView53.setText(all_item.getResult());

                if(all_item.getResult().contains("실패")){
                    textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                } else {
                    textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                }
            } else {
                // Reached by header entries, by entries of any type other than "2", and by type
                // "2" rows whose check text holds none of the four words. Such a type "2" row is
                // drawn with the header layout and shows only its date.
                convertView = inflater.inflate(layout, parent, false);
                TextView tv = convertView.findViewById(R.id.all_data_check_date);
                ImageView iv = convertView.findViewById(R.id.imageView25);
                tv.setText(all_item.getDate());
                // The open icon marks a hidden group. The add below also records entries here
                // whose type is not "1", which the sync step at the top skips.
                if(all_item.isHide()){
                    iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_open));
                    if(!list.contains(all_item.getParentNum())){
                        list.add(all_item.getParentNum());
                    }
                } else {
                    iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_close));
                }
            }
        } else {
            // The recycled-view branch repeats the choice made above, step for step, so any change
            // to one branch has to be made in the other as well.
            if (all_item.getLayoutType().equals("2") && list.contains(all_item.getParentNum())){
                convertView = inflater.inflate(R.layout.blank, null);
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("출근")){
                if(all_item.getResult().contains("출근")) {
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else {
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            }else if(all_item.getLayoutType().equals("2") && checkText.contains("퇴근")){
                if(all_item.getResult().contains("퇴근")) {
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else{
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("출입")){
                if(all_item.getResult().contains("출입")) {
                    convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                    TextView textView51 = convertView.findViewById(R.id.textView51);
                    TextView textView52 = convertView.findViewById(R.id.textView52);
                    TextView textView53 = convertView.findViewById(R.id.textView53);


                    textView51.setText(all_item.getDate());
                    textView52.setText(all_item.getName());
                    textView53.setText(all_item.getResult());

                    if(all_item.getResult().contains("실패")){
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    } else {
                        textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                        textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    }
                } else{
                    convertView = inflater.inflate(R.layout.blank, null);
                }
            } else if(all_item.getLayoutType().equals("2") && checkText.contains("전체")){
                convertView = inflater.inflate(R.layout.all_item_layout2, parent, false);

                TextView textView51 = convertView.findViewById(R.id.textView51);
                TextView textView52 = convertView.findViewById(R.id.textView52);
                TextView textView53 = convertView.findViewById(R.id.textView53);


                textView51.setText(all_item.getDate());
                textView52.setText(all_item.getName());
                textView53.setText(all_item.getResult());

                if(all_item.getResult().contains("실패")){
                    textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                    textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashRed));
                } else {
                    textView51.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    textView52.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                    textView53.setTextColor(MainActivity.mCtx.getResources().getColor(R.color.dashBlack));
                }
            }else{
                // Same header fallback as in the new-view branch, including recording hidden
                // entries in the collapsed set.
                convertView = inflater.inflate(layout, parent, false);
                TextView tv = convertView.findViewById(R.id.all_data_check_date);
                ImageView iv = convertView.findViewById(R.id.imageView25);
                tv.setText(all_item.getDate());
                if(all_item.isHide()){
                    iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_open));
                    if(!list.contains(all_item.getParentNum())){
                        list.add(all_item.getParentNum());
                    }
                } else {
                    iv.setImageDrawable(MainActivity.mCtx.getResources().getDrawable(R.drawable.table_close));
                }
            }
        }
        // The result is a blank view, a detail row or a header row; null comes only from the
        // failed lookup at the top.
        return convertView;
    }
}
