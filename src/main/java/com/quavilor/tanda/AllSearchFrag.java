/*
 * Fetches records for a chosen date range from the server and shows them as a paged list grouped
 * by day, with collapsible date headers and a type filter. The search button resets all paging
 * state and requests page 1. search parses each response, appends its raw rows to rows, and adds
 * to list a header item for each new day followed by one item per record, all sharing a key for
 * that day. The more button requests the next page and passes it through search again. applyFilter
 * rebuilds either filteredList (rows of the chosen type only) or list from rows, and
 * onListItemClick folds headers, recording filtered folds in folding so they survive those
 * rebuilds.
 */
package com.quavilor.tanda;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.itemlist.All_Adapter;
import com.quavilor.tanda.itemlist.All_item;
import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.Utils;
import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link ListFragment} subclass.
 * Use the {@link AllSearchFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AllSearchFrag extends ListFragment {
    Utils util;
    JsonGenerator jsonGen;
    private OnFragmentInteractionListener mListener;
    ConstraintLayout morebtn;
    TextView searchBtn;
    All_Adapter allAdapter;
    /**
     * Items for the "전체" view: a layout "1" header at each new day, then one layout "2" item per
     * record. search appends to it across pages.
     */
    ArrayList<All_item> list;
    /**
     * Items for a filtered view. Only applyFilter fills it, clearing and rebuilding it completely
     * each time.
     */
    ArrayList<All_item> filteredList;
    /**
     * Raw detail objects of every page fetched since the last search, in arrival order. It is the
     * only source applyFilter rebuilds from, and each search replaces it with a new list.
     */
    ArrayList<JSONObject> rows;
    /**
     * Scratch calendar used only to build the start picker's minimum date.
     */
    Calendar calendar = Calendar.getInstance();

    TextView start;
    TextView end;
    TextView total;

    private Spinner spinner; //spinner 아이디(콤보박스)
    private ConstraintLayout date1;
    private ConstraintLayout date2;

    Parcelable state;

    //날짜 및 시간 세팅
    ArrayList<String> day = new ArrayList<>();
    /**
     * Positions in filteredList of headers folded while a filter is active. A new search or
     * spinner change clears it.
     */
    ArrayList<Integer> folding = new ArrayList<>();
    /**
     * Day (yyyyMMdd) and key of the last header that search added to list. They carry over between
     * pages, so a day that continues onto the next page gets no second header.
     */
    private String currentDay = "";
    /**
     * The same grouping state for applyFilter's rebuilds. It is reset at the start of every
     * rebuild.
     */
    private String currentDay2 = "";
    private int currentKey = 0;
    private int currentKey2 = 0;
    /**
     * Start and end of the range. Both begin at the current date and time, so the time of day also
     * takes part when start is compared with end.
     */
    Calendar dateAndTime=Calendar.getInstance();
    Calendar dateAndTime2=Calendar.getInstance();
    MyApplication myApp;
    String name;
    String id;
    String startTime;
    String endTime;

    final String row="15";
    final String TAG="##### AllFrag";
    /**
     * Shared by the date, search and more buttons, so a tap on any of them is ignored if it comes
     * within 1000 ms of an accepted tap on another. Example: a date field tapped at 10.0 s and
     * search at 10.6 s drops the search.
     */
    private long mLastClickTime = 0;

    /**
     * Context for the date dialogs, chosen by API level in onCreateView.
     */
    private Context context;
    /**
     * Page last requested. It is 1 after a search, the more button raises it, and a failed search
     * sets it to -1.
     */
    int currentPage;
    String maxPage;
    /**
     * Type code for the selected spinner label, set in applyFilter and compared with each row's
     * "type".
     */
    String save_type;

    private All_Adapter filteredAdapter;

    String userName;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public AllSearchFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AllSearchFrag.
     */
    public static AllSearchFrag newInstance(String param1, String param2) {
        AllSearchFrag fragment = new AllSearchFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.all_data_check, container, false);
        MainActivity.appTitle.setText(getString(R.string.all_search_title));
        // The cast requires the application object to be a MyApplication. It supplies the session
        // and getIp values sent with each request.
        myApp=(MyApplication)getActivity().getApplicationContext();
        jsonGen = new JsonGenerator();
        util = new Utils();

        searchBtn = v.findViewById(R.id.all_data_search);

        start = v.findViewById(R.id.editText4);
        end = v.findViewById(R.id.editText5);

        total = v.findViewById(R.id.textView41);

        total.setText(getString(R.string.total_count));

        morebtn = v.findViewById(R.id.all_more_data);

        date1 = v.findViewById(R.id.allDateLeft);
        date2 = v.findViewById(R.id.allDateRight);

        list = new ArrayList<>();
        filteredList = new ArrayList<>();

        // Two adapters over separate lists. The list view switches between them instead of
        // refilling one adapter.
        allAdapter = new All_Adapter(getContext(), R.layout.all_item_layout,list);

        filteredAdapter = new All_Adapter(getContext(), R.layout.all_item_layout, filteredList);

        setListAdapter(allAdapter);

        String[] filters = {"전체","출근","퇴근","출입"}; //아이템 배열

        // These labels must match the strings compared in applyFilter, onListItemClick and search.
        spinner = v.findViewById(R.id.textView42); //스피너아이디
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_item,filters);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //스핀어 아이템 선택 이벤트 처리
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A new filter starts with nothing folded, because stored positions refer to the
                // previous filteredList.
                folding.clear();
                applyFilter(false, "");

            }

            //아무것도 선택 되지 않았을 때 처리 이벤트
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Below API level N the dialogs get a Holo light dialog theme. From N on, the fragment's
        // own context is used.
        context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            context = getContext();
        }

        date1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only the date matters here, because set keeps the calendar's current time of
                // day. The result becomes the earliest date the start picker allows.
                calendar.set(2010, 0, 1);

                DatePickerDialog dd = new DatePickerDialog(context, datepickerListener,
                        dateAndTime.get(Calendar.YEAR),
                        dateAndTime.get(Calendar.MONTH),
                        dateAndTime.get(Calendar.DAY_OF_MONTH));

                dd.getDatePicker().setMinDate(calendar.getTimeInMillis());
                dd.getDatePicker().setMaxDate(System.currentTimeMillis());

                    dd.show();


            }
        });

        date2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                mLastClickTime = SystemClock.elapsedRealtime();

                DatePickerDialog dd = new DatePickerDialog(context, datepickerListener2,
                        dateAndTime2.get(Calendar.YEAR),
                        dateAndTime2.get(Calendar.MONTH),
                        dateAndTime2.get(Calendar.DAY_OF_MONTH));
                    // End cannot come before the chosen start or after now. The picker opens at
                    // the current end date.
                    dd.getDatePicker().setMinDate(dateAndTime.getTimeInMillis());
                    dd.getDatePicker().setMaxDate(System.currentTimeMillis());

                    dd.show();
                }
        });


        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;

                folding.clear();
                mLastClickTime = SystemClock.elapsedRealtime();
                // Both lists are emptied and the more button hidden before the request, so a
                // failed search leaves an empty view instead of old results.
                list.clear();
                filteredList.clear();
                morebtn.setVisibility(View.GONE);

                // In "전체" the all adapter is attached again. Otherwise the filtered adapter stays
                // attached and is only told that its now-empty list changed.
                if(spinner.getSelectedItem().equals("전체")){
                    setListAdapter(allAdapter);
                }
                else{
                    filteredAdapter.notifyDataSetChanged();
                    filteredAdapter.notifyDataSetInvalidated();
                }
                getListView().invalidateViews();
                // The fields hold yyyy-MM-dd text written by updateDateAndTime, and the request
                // needs yyyyMMdd.
                startTime = util.parseDate(start.getText().toString(),"yyyy-MM-dd","yyyyMMdd");
                endTime = util.parseDate(end.getText().toString(),"yyyy-MM-dd","yyyyMMdd");
                // Grouping state is reset so the first row of the new result opens a header with
                // key 0.
                currentDay = "";
                currentKey = 0;
                currentPage = 1;
                Log.d("#####", "onClick: start : " + start.getText().toString());


                    // Requests page "1". The more button sends the same request with its page
                    // counter in that argument.
                    JSONObject json = jsonGen.generate("4", startTime, endTime, row, "1", "", "");
                    String result = util.sendToServer("4", json.toString(), myApp.getSession(), myApp.getIp());

                    // A fresh rows list, so search appends only this result's records.
                    rows = new ArrayList<>();

                    // search runs before the status checks below. Those checks then only choose
                    // between an error toast (setting currentPage to -1) and refreshing the list
                    // scrolled to the top.
                    search(result);
                    if (!getNetWorkInfo()){
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                    } else if (result.equals("timeout")) {
                        Toast.makeText(myApp,R.string.pc_network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                    } else if (result.equals("network_error")) {
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                } else {
                        allAdapter.notifyDataSetChanged();
                        getListView().setSelection(0);
                    }

            }
        });

        // Writes both calendars into the fields, so both show the current date until a picker
        // changes them.
        updateDateAndTime();
        updateDateAndTime2();

        return v;
    }

    /**
     * Rebuilds the shown list from rows for the spinner's current label. retryPage true keeps the
     * scroll position across the rebuild, and fold_check "1" folds the headers stored in folding
     * again. Spinner changes and first-page results call it with (false, ""). Each extra page in
     * filtered mode calls it with (true, "1").
     */
    private void applyFilter(boolean retryPage, String fold_check) {
        Log.d(TAG, "applyFilter: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 여긴 언제 타는거지");
        filteredList.clear();

        // Saved before the adapter swap so it can be restored when retryPage is set.
        state = getListView().onSaveInstanceState();

        myApp.setCheckText(spinner.getSelectedItem().toString());
        // Maps the spinner label to the row type code compared in the loop below. "전체" has no
        // break, so it falls into default and save_type ends as "0". That value is never read,
        // because the filter below is skipped for "전체".
        switch (spinner.getSelectedItem().toString()) {
            case "전체":
                save_type = "4";
                // no break: falls through to default
            default:
                save_type = "0";
                break;
            case "출근":
                save_type = "1";
                break;
            case "퇴근":
                save_type = "2";
                break;
            case "출입":
                save_type = "3";
                break;
        }

        // Grouping restarts for every rebuild, so keys count from 0 in the rebuilt list.
        currentDay2="";

        if(!spinner.getSelectedItem().toString().equals("전체")) {

            try {

                // Each kept row is compared only with the previous kept row's day, so rows of one
                // day must be adjacent to share a header. Example: kept days A, A, B, A give keys
                // 0, 0, 1, 2 and two headers for A.
                for (JSONObject obj : rows) {

                    // Rows of other types are skipped, so a day with none of the chosen type gets
                    // no header.
                    if(obj.get("type").equals(save_type)){

                        if (currentDay2.equals("")) {
                            Log.d(TAG, "search: ################### 초기화 ##################");
                            currentDay2 = util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                            currentKey2 = 0;
                            day.add(currentDay2);
                            filteredList.add(new All_item("1", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey2));
                            filteredList.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                        }
                        else {
                            // Same day as the previous kept row: only a record item is added,
                            // under the current key.
                            if (currentDay2.equalsIgnoreCase(util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd"))) {
                                filteredList.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                            } else {
                                Log.d(TAG, "search: ################### 갱신 ##################");
                                currentDay2 = util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                                // A new day raises the key, so each header shares its key with the
                                // records below it.
                                currentKey2++;
                                day.add(currentDay2);
                                filteredList.add(new All_item("1", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey2));
                                filteredList.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                            }
                        }
                    }

                }
            }catch (Exception e){
                // A failure while parsing ends the loop, and filteredList keeps the items built
                // before it.
                e.printStackTrace();
            }

            // folding holds filteredList positions of collapsed date headers. They are reapplied
            // only on a more-page reload ("1"). rows only grows at its end, so filteredList is
            // rebuilt with earlier rows at the same indices and the stored positions still hit the
            // same headers.
            if(fold_check.equals("1")) {
                for (int i : folding) {
                    filteredList.get(i).setHide(true);
                }
            }

                // The filtered adapter is attached every time, because the spinner may have just
                // left "전체".
                setListAdapter(filteredAdapter);
                filteredAdapter.notifyDataSetChanged();
                filteredAdapter.notifyDataSetInvalidated();
                getListView().postInvalidate();
        }
        else {
            try {
                // list is rebuilt from rows with new items, so headers folded before a switch to a
                // filter come back unfolded. If no search has run yet, rows is null, the loop
                // throws, and the catch leaves list empty.
                list.clear();
                for (JSONObject obj : rows) {
                    if (currentDay2.equals("")) {
                        Log.d(TAG, "search: ################### 초기화 ##################");
                        currentDay2 = util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                        currentKey2 = 0;
                        day.add(currentDay2);
                        list.add(new All_item("1", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey2));
                        list.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                    }else {
                        if (currentDay2.equalsIgnoreCase(util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd"))) {
                            list.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                        } else {
                            Log.d(TAG, "search: ################### 갱신 ##################");
                            currentDay2 = util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                            currentKey2++;
                            day.add(currentDay2);
                            list.add(new All_item("1", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey2));
                            list.add(new All_item("2", util.parseDate(obj.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), obj.getString("name"), resultCalc(obj.getString("result"), obj.getString("type")), currentKey2));
                        }
                    }
                }
            }catch (Exception e){Log.d(TAG, "applyFilter: @@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@ 퀴ㅋㅋ");}

            setListAdapter(allAdapter);
            allAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetInvalidated();
            getListView().postInvalidate();

        }
        // After paging, a fling still running is stopped first so it cannot move the list away
        // from the restored position.
        if(retryPage){
            stopScroll(getListView());
            getListView().onRestoreInstanceState(state);
        }
    }

    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        // Only header rows (layout "1") toggle. In "전체" mode the hidden flag lives only on the
        // items in list. In filtered mode the position is also recorded in folding, because
        // filteredList is rebuilt on paging and would lose the flag.
        if(spinner.getSelectedItem().equals("전체")) {
            if (list.get(position).getLayoutType().equalsIgnoreCase("1")) {
                if (list.get(position).isHide()) {
                    list.get(position).setHide(false);
                } else {
                    list.get(position).setHide(true);
                }
                getListView().invalidateViews();

                allAdapter.notifyDataSetChanged();
                allAdapter.notifyDataSetInvalidated();
            }
        }
        else {
            if (filteredList.get(position).getLayoutType().equalsIgnoreCase("1")) {
                if (filteredList.get(position).isHide()) {
                    filteredList.get(position).setHide(false);
                    // Unfolding removes every stored copy of this position from folding.
                    deleteElement(position);
                } else {
                    filteredList.get(position).setHide(true);
                    // The position is added on fold and removed on unfold, so folding follows the
                    // header's hidden flag.
                    folding.add(position);
                }
                getListView().invalidateViews();

                filteredAdapter.notifyDataSetChanged();
                filteredAdapter.notifyDataSetInvalidated();
            }
            // Hiding and then showing the list view forces a new layout with the changed header
            // state. This runs on every tap in filtered mode, whether or not a header was tapped.
            getListView().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    DatePickerDialog.OnDateSetListener datepickerListener=new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Log.d(TAG, "onDateSet: @@@@@@@@@@ 1");

            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // If the new start is later than the end, the end moves to the same instant and its
            // field is redrawn, so start never ends up after end. Example: end on day 5 with start
            // picked as day 9 moves end to day 9.
            if (dateAndTime.getTimeInMillis() > dateAndTime2.getTimeInMillis()) {
                Log.d(TAG, "onDateSet: @@@@@@@@@@@ 2");
                dateAndTime2.setTimeInMillis(dateAndTime.getTimeInMillis());
                updateDateAndTime2();
            }

                updateDateAndTime();
            }
        };

    /**
     * Does not compare against the start date. It relies on the end picker's minimum date to keep
     * end at or after start.
     */
    DatePickerDialog.OnDateSetListener datepickerListener2 = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime2.set(Calendar.YEAR, year);
            dateAndTime2.set(Calendar.MONTH, monthOfYear);
            dateAndTime2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateAndTime2();
        }
    };

    /**
     * The text written here must match the "yyyy-MM-dd" pattern that the search button parses.
     * Locale.KOREA keeps the digits in that form regardless of device locale.
     */
    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);

        /**
         * Only the date part of the calendar reaches the field.
         */
        private void updateDateAndTime(){
            start.setText(simpleFormat.format(dateAndTime.getTime()));
        }
        private void updateDateAndTime2(){
            end.setText(simpleFormat.format(dateAndTime2.getTime()));
        }

        DateFormat dfDateAndTime = DateFormat.getDateTimeInstance();

        /**
         * Handles one server response page. For result_code "0" it shows the total, shows or hides
         * the more button, and appends each detail row to rows and list. For any other code it
         * shows the session-end toast, sets the retry flag on the application object and finishes
         * the activity.
         */
        public void search(String result)
        {

            try {
                Log.d(TAG, "search: 현재페이지 : " + currentPage);
                // The body passes through util.parseJson before parsing, and all fields are read
                // from its "response" object.
                JSONObject json = new JSONObject(util.parseJson(result));
                json = json.getJSONObject("response");
                Log.d(TAG, "search: response : " + json);

                if (json.getString("result_code").compareTo("0") == 0) {
                    JSONArray details = json.getJSONArray("detail");
                    Log.d(TAG, "##### search: count : " + details.length());
                    // An empty first page and an empty later page get different toasts. Both hide
                    // the more button.
                    if (details.length() == 0 && currentPage <= 1) {
                        Log.d(TAG, "search: !!!");
                        Toast.makeText(myApp, R.string.no_info, Toast.LENGTH_SHORT).show();
                        morebtn.setVisibility(View.GONE);
                    } else if (details.length() == 0 && currentPage > 1) {
                        morebtn.setVisibility(View.GONE);
                        Toast.makeText(myApp, R.string.no_info2, Toast.LENGTH_SHORT).show();
                    }

                    total.setText("총 검색 " + json.getString("total_count") + "건");

                    // More pages remain only while max_page is greater than currentPage. With
                    // max_page "3", the button shows after pages 1 and 2 and hides after page 3. A
                    // non-numeric max_page throws into the catch below before any rows are added.
                    if (Integer.parseInt(json.getString("max_page")) <= currentPage) {
                        morebtn.setVisibility(View.GONE);
                    } else {
                        morebtn.setVisibility(View.VISIBLE);
                        // Each page sets a new listener, replacing the old one. It reads the
                        // shared fields at click time.
                        morebtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) return;
                                mLastClickTime = SystemClock.elapsedRealtime();
                                // The page is raised before the request and lowered again on any
                                // failure, so the next tap asks for the same page.
                                currentPage++;

                                JSONObject json = jsonGen.generate("4", startTime, endTime, row, String.valueOf(currentPage), "", "");
                                String result = util.sendToServer("4", json.toString(), myApp.getSession(), myApp.getIp());

                                if (!getNetWorkInfo()) {
                                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                                    currentPage--;
                                } else if (result.equals("timeout")) {
                                    Toast.makeText(myApp, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
                                    currentPage--;
                                } else if (result.equals("network_error")) {
                                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                                    currentPage--;
                                } else {
                                    // In "전체" mode search has already appended to the attached
                                    // list. A filter needs a full rebuild that keeps folds and the
                                    // scroll position.
                                    search(result);
                                    if(!spinner.getSelectedItem().equals("전체")){
                                        Log.d(TAG, "onClick: 언제 나오니 @@@@@ 1");
                                        applyFilter(true, "1");
                                    }
                                }
                            }
                        });
                    }

                    JSONArray array = json.getJSONArray("detail");
                    // currentDay and currentKey carry over from the previous page. If page 1 ends
                    // with day A and page 2 starts with day A, page 2's A records go under the
                    // existing header with the same key.
                    for (int i = 0; i < array.length(); i++) {
                        json = array.getJSONObject(i);


                        // The row enters rows before grouping, so filter rebuilds see it even if
                        // grouping below throws.
                        rows.add(json);
                        if (currentDay.equals("")) {
                            Log.d(TAG, "search: ################### 초기화 ##################");
                            currentDay = util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                            currentKey = 0;
                            day.add(currentDay);
                            list.add(new All_item("1", util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey));
                            list.add(new All_item("2", util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), json.getString("name"), resultCalc(json.getString("result"), json.getString("type")), currentKey));
                        } else {
                            if (currentDay.equalsIgnoreCase(util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd"))) {
                                list.add(new All_item("2", util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), json.getString("name"), resultCalc(json.getString("result"), json.getString("type")), currentKey));
                            } else {
                                Log.d(TAG, "search: ################### 갱신 ##################");
                                currentDay = util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                                currentKey++;
                                day.add(currentDay);
                                list.add(new All_item("1", util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey));
                                list.add(new All_item("2", util.parseDate(json.getString("datetime"), "yyyyMMddHHmmss", "HH:mm"), json.getString("name"), resultCalc(json.getString("result"), json.getString("type")), currentKey));
                            }
                        }
                        // With a filter selected, the filtered list is rebuilt from rows on the
                        // first page. Later pages rebuild it through the more button handler
                        // instead.
                        if (!spinner.getSelectedItem().toString().equals("전체") && currentPage <= 1){
                            Log.d(TAG, "search: 넌 언제 나오니 @@@@@ 2");
                            applyFilter(false, "");
                        }
                        // The all adapter is notified after every row, even while the filtered
                        // adapter is attached.
                        allAdapter.notifyDataSetChanged();
                        getListView().invalidateViews();
                    }
                } else if(json.getString("result_code").equalsIgnoreCase("2")) {

                    // Code "2" and every other non-zero code follow the same path.
                    Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                    myApp.setRetry(true);
                    getActivity().finish();
                }
                else {
                    Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                    myApp.setRetry(true);
                    getActivity().finish();
                }
            }catch(NullPointerException e){
                // The failure is logged with the raw response. rows and list keep whatever was
                // appended before it.
                Crashlytics.log("json 값 에러 지점1 " + result);
                Crashlytics.logException(e);
                e.printStackTrace();
            } catch (Exception e) {
                Crashlytics.log("json 값 에러 지점2 " + result);
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }

        /**
         * Maps a result code and type code to a label, treating an empty type as "4". Result "1"
         * gives labels for types 1 to 3 and "값없음" for 4. Result "0" gives failure labels for types
         * 1 to 3 and "Err3" otherwise. Any other result gives "Err2" without reading type.
         * Example: ("1", "") gives "값없음" and ("0", "") gives "Err3". Non-numeric codes throw
         * NumberFormatException to the caller.
         */
        public String resultCalc(String result, String type)
        {
            String ret = "";
            if(type.equalsIgnoreCase("")){
                type = "4";
            }
            switch (Integer.parseInt(result))
            {
                case 0:
                {
                    switch (Integer.parseInt(type))
                    {
                        case 1:
                            ret = "출근(실패)";
                            break;
                        case 2:
                            ret = "퇴근(실패)";
                            break;
                        case 3:
                            ret = "출입(실패)";
                            break;
                        default:
                            ret = "Err3";
                            break;
                    }
                }
                break;
                case 1:
                {
                    switch (Integer.parseInt(type))
                    {
                        case 1:
                            ret = "출근";
                            break;
                        case 2:
                            ret = "퇴근";
                            break;
                        case 3:
                            ret = "출입";
                            break;
                        case 4:
                            ret = "값없음";
                            break;
                        default:
                            ret = "Err1";
                            break;
                    }
                }
                break;
                default:
                    ret = "Err2";
                    break;
            }
            return ret;
        }

        /**
         * Forwards to the host activity while attached. After onDetach it does nothing.
         */
        public void onButtonPressed(Uri uri) {
            if (mListener != null) {
                mListener.onFragmentInteraction(uri);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host must implement OnFragmentInteractionListener. Otherwise attaching fails
            // with a RuntimeException.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            mListener = null;
        }

        /**
         * This interface must be implemented by activities that contain this
         * fragment to allow an interaction in this fragment to be communicated
         * to the activity and potentially other fragments contained in that
         * activity.
         */
        public interface OnFragmentInteractionListener {
            void onFragmentInteraction(Uri uri);
        }

        @Override
        public void onResume() {
            super.onResume();
            try{
                // homeBtn is a static view on MainActivity. Any failure reaching it is only
                // printed.
                MainActivity.homeBtn.setVisibility(View.VISIBLE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    /**
     * True whenever the system reports an active network, and getActiveNetworkInfo returns null
     * when there is none. It is called after the request has already been sent, only to pick the
     * error toast.
     */
    private boolean getNetWorkInfo()
    {
        ConnectivityManager manager = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null)
            return true;
        else
            return false;
    }

    /**
     * Ends a fling in progress by reaching AbsListView's private mFlingRunnable and calling its
     * endFling through reflection. If the field or method is missing, the exception is swallowed
     * and the list is left as it is.
     */
    private void stopScroll(AbsListView listView) {
        try {
            Field f;
            f = AbsListView.class.getDeclaredField("mFlingRunnable");
            f.setAccessible(true);
            Object flingRunnable = f.get(listView);
            if (flingRunnable != null) {
                Method m = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
                m.setAccessible(true);
                m.invoke(flingRunnable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes every entry equal to arrayIndex from folding. Using the iterator's remove allows
     * entries to be dropped during the walk without a ConcurrentModificationException.
     */
    private void deleteElement(int arrayIndex){
            // 이터레이터를 세팅한다.
            // 아래와 같이 하면 디폴트로 0번째 인덱스 전,
            // 즉 맨처음 위치하게 된다.
            Iterator<Integer> iter = folding.listIterator();
            // hasNext() 이용해서 반복문 수행
            while(iter.hasNext()){
                // next()로 현재 값을 읽고 포인터를 다음으로 옮긴다.
                // 이 상태에서 remove를 하면 방금 읽은 값을 지운다.

                int tempInt = iter.next();

            if(arrayIndex == tempInt) {
                // iter 내부 현재 포인터를 중심으로 데이터를 지우는 함수
                iter.remove();
            }
        }
    }
}
