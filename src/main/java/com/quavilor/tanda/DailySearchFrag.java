/*
 * Shows attendance records between two user-picked dates as a paged list grouped by day. Two
 * DatePickerDialogs write into dateAndTime and dateAndTime2, and the start and end TextViews
 * mirror them. The search button reads those texts back as yyyyMMdd, requests page 1 through
 * Utils.sendToServer and hands the reply to search. search adds one header row for each new day,
 * then a detail row for each record, and wires the more button to fetch the next page and call
 * search again. currentDay, currentKey and currentPage carry grouping and paging state across
 * these calls, so each new search resets them before requesting page 1.
 */
package com.quavilor.tanda;

import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.itemlist.Daily_Adapter;
import com.quavilor.tanda.itemlist.Daily_item;
import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailySearchFrag extends ListFragment {
    /**
     * Adapter bound to list; list changes show up only after notifyDataSetChanged.
     */
    Daily_Adapter da;
    ArrayList<Daily_item> list;
    TextView searchBtn;
    ConstraintLayout morebtn;
    /**
     * Rows per page, sent as a string in every request.
     */
    final String row = "15";
    final String TAG = "##### DailyFrag";
    Context context;
    /**
     * Holds the fixed earliest date the start picker allows; it is set just before each start
     * dialog opens.
     */
    Calendar c = Calendar.getInstance();
    TextView start, end;
    JsonGenerator jsonGen = new JsonGenerator();
    Utils util = new Utils();
    /**
     * Gets one yyyyMMdd entry each time search opens a new day group.
     */
    ArrayList<String> day = new ArrayList<String>();
    /**
     * Empty means no day header has been written yet, so the next record opens a group with key 0.
     */
    private String currentDay = "";
    /**
     * Group index given to a header and to all detail rows under it; it rises by one for each new
     * day.
     */
    private int currentKey = 0, currentSubKey = 0;
    /**
     * startTime and endTime keep the range of the last search so that more-page requests ask for
     * the same range.
     */
    String startTime, endTime, maxPage;
    MyApplication myApp;
    /**
     * One-based page of the current search; the more button advances it.
     */
    int currentPage;

    /**
     * Start date in dateAndTime and end date in dateAndTime2; both begin at the current moment.
     */
    Calendar dateAndTime = Calendar.getInstance();
    Calendar dateAndTime2 = Calendar.getInstance();
    DateFormat dfDateAndTime = DateFormat.getDateTimeInstance();
    /**
     * Writes the yyyy-MM-dd text that the search button parses back with the same pattern, so the
     * two patterns must match.
     */
    SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    // the callback received when the user "sets" the date in the dialog
    DatePickerDialog.OnDateSetListener datepickerListener = new DatePickerDialog.OnDateSetListener() {
        // Sets the start date and keeps end no earlier than start. For example, picking the 5th
        // while the end is the 3rd moves the end to the 5th and refreshes its text as well.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            if(dateAndTime.getTimeInMillis()>dateAndTime2.getTimeInMillis()) {
                dateAndTime2.setTimeInMillis(dateAndTime.getTimeInMillis());
                updateDateAndTime2();
            }
            updateDateAndTime();
        }
    };
    DatePickerDialog.OnDateSetListener datepickerListener2 = new DatePickerDialog.OnDateSetListener() {
        // No check against the start date is needed here, because the end dialog's minimum date is
        // the current start.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            dateAndTime2.set(Calendar.YEAR, year);
            dateAndTime2.set(Calendar.MONTH, monthOfYear);
            dateAndTime2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            updateDateAndTime2();
        }
    };
    /**
     * Shared by all click handlers, so a click on any of them blocks every other handler for 1000
     * ms.
     */
    private long mLastClickTime;

    /**
     * Use the {@link DailySearchFrag#newInstance} factory method to
     * create an instance of this fragment.
     */
    public DailySearchFrag() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DailySearchFrag.
     */
    public static DailySearchFrag newInstance(String param1, String param2) {
        DailySearchFrag fragment = new DailySearchFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment is built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.daily_data_check2, container, false);

        getActivity().setTitle("일자별 근태조회");
        MainActivity.appTitle.setText("일자별 근태조회");

        // The application object supplies the session and server address for each request.
        myApp = (MyApplication) getActivity().getApplicationContext();
        searchBtn = rootView.findViewById(R.id.daily_data_search);
        morebtn = rootView.findViewById(R.id.daily_more_data);

        ConstraintLayout dailyData1 = rootView.findViewById(R.id.dailyData1);
        ConstraintLayout dailyData2 = rootView.findViewById(R.id.dailyData2);

        start = rootView.findViewById(R.id.textView43);
        end = rootView.findViewById(R.id.textView44);

        list = new ArrayList<Daily_item>();

        da = new Daily_Adapter(getContext(), R.layout.all_item_layout, list);
        setListAdapter(da);

        // Below Android N the dialogs use a Holo light dialog theme; from N on they use the
        // fragment's own context.
        context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = getContext();
        }

        dailyData1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Resets c before each dialog so the minimum date stays fixed even if c changed
                // elsewhere.
                c.set(2010, 0, 1);

                DatePickerDialog dateDialog = new DatePickerDialog(context, datepickerListener, dateAndTime.get(Calendar.YEAR), dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                // The start date can range from the value in c up to now.
                dateDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dateDialog.show();
            }
        });

        dailyData2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                DatePickerDialog dateDialog2 = new DatePickerDialog(context, datepickerListener2, dateAndTime2.get(Calendar.YEAR), dateAndTime2.get(Calendar.MONTH), dateAndTime2.get(Calendar.DAY_OF_MONTH));
                // The end dialog cannot go below the start date or past now.
                dateDialog2.getDatePicker().setMinDate(dateAndTime.getTimeInMillis());
                dateDialog2.getDatePicker().setMaxDate(System.currentTimeMillis());
                dateDialog2.show();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 클릭 방지 시간 설정
                if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Clears earlier results and hides the more button until search decides whether
                // another page exists.
                list.clear();
                da.notifyDataSetChanged();
                morebtn.setVisibility(View.GONE);

                // Turns the displayed yyyy-MM-dd text into the yyyyMMdd form the request carries.
                startTime = util.parseDate(start.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");
                endTime = util.parseDate(end.getText().toString(), "yyyy-MM-dd", "yyyyMMdd");

                // Clearing currentDay makes the first record of the new result open a header with
                // key 0.
                currentDay = "";
                currentKey = 0;
                currentPage = 1;

                JSONObject sendJson = jsonGen.generate("5", startTime, endTime, row, String.valueOf(currentPage), "", "");

                // Besides a JSON reply, the result is compared with the strings "timeout" and
                // "network_error", each of which gets its own toast.
                String receive = util.sendToServer("5", sendJson.toString(), myApp.getSession(), myApp.getIp());
                Log.d(TAG, "onClick: util.parseJson(receive) : " +util.parseJson(receive));

                if(!getNetWorkInfo()) {
                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(receive.equals("timeout")) {
                    Toast.makeText(myApp, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(receive.equals("network_error")) {
                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Fills list from page 1 and may show the more button.
                search(receive);

                if(!getNetWorkInfo()) {
                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                    currentPage = -1;
                    return;
                }
                if(receive.equals("timeout")) {
                    Toast.makeText(myApp, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
                    currentPage = -1;
                    return;
                }
                if(receive.equals("network_error")) {
                    Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                    currentPage = -1;
                    return;
                }

                // Rebinds the adapter and scrolls back to the top for the fresh result.
                setListAdapter(da);
                da.notifyDataSetChanged();

                getListView().setSelection(0);
            }
        });
        updateDateAndTime();
        updateDateAndTime2();

        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if(list.get(position).getLayoutType().equalsIgnoreCase("1")) {
            if (list.get(position).isHide()) {
                list.get(position).setHide(false);
            } else {
                list.get(position).setHide(true);
            }

            // Invalidating, notifying and toggling visibility together make the list redraw every
            // row after the flag change.
            getListView().invalidateViews();
            da.notifyDataSetChanged();
            da.notifyDataSetInvalidated();

            getListView().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    private void updateDateAndTime() {
        start.setText(simpleFormat.format(dateAndTime.getTime()));
    }

    private void updateDateAndTime2() {
        end.setText(simpleFormat.format(dateAndTime2.getTime()));
    }

    /**
     * Parses one page of the reply and appends rows to list. On result_code "0" it builds rows.
     * Code "2" and any other code both show the session-end toast, set the retry flag and finish
     * the activity. An exception during parsing is printed; rows added before it stay in the list.
     */
    public void search(String json) {
        try {
            Log.d(TAG, "search: 현재페잊디 : " + currentPage);
            // The raw reply goes through util.parseJson before the "response" object is read.
            JSONObject obj = new JSONObject(util.parseJson(json));
            obj = obj.getJSONObject("response");

            if(obj.getString("result_code").compareTo("0") == 0){
                JSONArray jArray = obj.getJSONArray("detail");

                Log.d(TAG, "##### search: count : " +jArray.length());

                // An empty page 1 means there are no results; an empty later page means there are
                // no more.
                if(jArray.length() == 0 && currentPage <= 1) {
                    Log.d(TAG, "search: !!!");
                    Toast.makeText(myApp, R.string.no_info, Toast.LENGTH_SHORT).show();
                    morebtn.setVisibility(View.GONE);
                }else if(jArray.length() == 0 && currentPage > 1){
                    morebtn.setVisibility(View.GONE);
                    Toast.makeText(myApp, R.string.no_info2, Toast.LENGTH_SHORT).show();
                }

                // Hides the more button once currentPage reaches max_page. For example, with
                // max_page 3, pages 1 and 2 show the button and page 3 hides it.
                if(Integer.parseInt(obj.getString("max_page")) <= currentPage){
                    morebtn.setVisibility(View.GONE);
                }else{
                    morebtn.setVisibility(View.VISIBLE);

                    // A new listener replaces the old one on each page, and it reads the shared
                    // currentPage when clicked.
                    morebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 중복 클릭 방지 시간 설정
                            if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            // Advances the page before sending, so each failure branch below steps
                            // it back and the next click asks for the same page.
                            currentPage++;

                            JSONObject sendJson = jsonGen.generate("5", startTime, endTime, row, String.valueOf(currentPage), "", "");

                            String receive = util.sendToServer("5", sendJson.toString(), myApp.getSession(), myApp.getIp());

                            if(!getNetWorkInfo()) {
                                Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                                currentPage--;
                                return;
                            }
                            if(receive.equals("timeout")) {
                                Toast.makeText(myApp, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
                                currentPage--;
                                return;
                            }
                            if(receive.equals("network_error")) {
                                Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
                                currentPage--;
                                return;
                            }

                            // Appends the new page to the rows already shown, continuing the
                            // current day group across pages.
                            search(receive);
                        }
                    });
                }

                JSONArray detail = obj.getJSONArray("detail");

                for(int i=0 ; i<detail.length() ; i++){

                    JSONObject sub = detail.getJSONObject(i);

                    // Records are grouped by consecutive day. Days D1, D1, D2 give a header with
                    // key 0, two rows, a header with key 1 and one row. A day that comes back
                    // after another day starts a new header.
                    if(currentDay.equals("")){
                        Log.d(TAG, "search: ################### 초기화 ##################");
                        currentDay = util.parseDate(sub.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                        currentKey = 0;
                        day.add(currentDay);
                        list.add(new Daily_item("1", util.parseDate(sub.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"),currentKey));
                        // A work_time of "00:00" is shown as "-"; start and end times are shown as
                        // HH:mm.
                        list.add(new Daily_item("2", sub.getString("name"),util.parseDate(sub.getString("start_time"),"yyyyMMddHHmmss","HH:mm"), util.parseDate(sub.getString("end_time"),"yyyyMMddHHmmss","HH:mm"), (sub.getString("work_time").equals("00:00")?"-":sub.getString("work_time")) ,currentKey));
                    }else {
                        // Compares days in yyyyMMdd form, so records with different times on the
                        // same day share one header.
                        if (currentDay.equalsIgnoreCase((util.parseDate(sub.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd")))) {
                            list.add(new Daily_item("2", sub.getString("name"),util.parseDate(sub.getString("start_time"),"yyyyMMddHHmmss","HH:mm"), util.parseDate(sub.getString("end_time"),"yyyyMMddHHmmss","HH:mm"), (sub.getString("work_time").equals("00:00")?"-":sub.getString("work_time")) ,currentKey));
                        } else {
                            Log.d(TAG, "search: ################### 갱신 ##################");
                            currentDay = util.parseDate(sub.getString("datetime"), "yyyyMMddHHmmss", "yyyyMMdd");
                            currentKey = currentKey + 1;
                            day.add(currentDay);
                            list.add(new Daily_item("1", util.parseDate(sub.getString("datetime"), "yyyyMMddHHmmss", "yyyy. MM. dd"), currentKey));
                            list.add(new Daily_item("2", sub.getString("name"),util.parseDate(sub.getString("start_time"),"yyyyMMddHHmmss","HH:mm"), util.parseDate(sub.getString("end_time"),"yyyyMMddHHmmss","HH:mm"), (sub.getString("work_time").equals("00:00")?"-":sub.getString("work_time")) ,currentKey));
                        }
                    }

                    da.notifyDataSetChanged();
                }
            }else if(obj.getString("result_code").equalsIgnoreCase("2")){
                Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                myApp.setRetry(true);
                getActivity().finish();
            }else{
                Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                myApp.setRetry(true);
                getActivity().finish();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        Log.d(TAG, "search: currentPage : "+currentPage);

        // Scrolls to the top only for the first page, so loading more pages keeps the current
        // scroll position.
        if(currentPage == 1)
            getListView().setSelection(0);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
        // RuntimeException.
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

    @Override
    public void onResume() {
        super.onResume();

        // homeBtn is a static field of MainActivity; any exception from it is printed and ignored.
        try {
            MainActivity.homeBtn.setVisibility(View.VISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True when an active network exists; its connection state is not checked.
     */
    private boolean getNetWorkInfo(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null){
            return true;
        }else{
            return false;
        }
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
}
