/*
 * Shows one employee's attendance records for a chosen date range, fetched page by page from a
 * server and listed through People_Adapter. onCreateView fills a spinner from the application's
 * people map, using the map's values as names and its keys as the userId sent in requests, and
 * sets up two date fields driven by DatePickerDialogs. The search button clears the list, requests
 * page 1 and passes the reply to search, which parses it, appends rows and decides whether the
 * "more" button shows. That button raises currentPage and calls search again on the next reply.
 * startTime, endTime, userId, userName and currentPage are fields shared by these handlers, and
 * mLastClickTime is one debounce clock for every button.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.itemlist.People_Adapter;
import com.quavilor.tanda.itemlist.People_item;
import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.Utils;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ListFragment whose list adapter is pa over the list field; the host activity must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
public class PeopleSearchFrag extends ListFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    MyApplication myApp;
    public PeopleSearchFrag() {
    }

    /**
     * Shared by the start-date, end-date, search and more handlers, so a click on any of them
     * within 1000 ms of an accepted click on another is also ignored.
     */
    private long mLastClickTime;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    ConstraintLayout morebtn;
    /**
     * Sent as the row value of every request built by jsonGen.generate, for the first page and for
     * each later page alike.
     */
    private static final String row = "15";
    TextView searchBtn;
    Spinner spinner;
    LinkedHashMap<String,String> map;
    TextView start;
    TextView end;
    ArrayAdapter<String> spinnerArrayAdapter;
    private static final String TAG = "##### LisgFrag";
    String name;
    String maxPage;
    /**
     * Only holds the earliest selectable start date, reset to the fixed year, month and day before
     * each start dialog opens.
     */
    Calendar c = Calendar.getInstance();
    JsonGenerator jsonGen = new JsonGenerator();
    ArrayList<People_item> list;
    People_Adapter pa;
    Utils util = new Utils();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.people_data_check2, container, false);
        // appTitle is a static view on MainActivity, so this assumes that activity has already set
        // it up.
        MainActivity.appTitle.setText(getString(R.string.nav_menu_people));
        myApp  = (MyApplication) getActivity().getApplicationContext();
        v.findViewById(R.id.spinner_overlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the hint is still selected, index 0 is selected first so the opened dropdown
                // starts from the first real name.
                if( spinner.getSelectedItem().equals("직원 이름을 선택하세요.")) {
                    spinner.setSelection(0);
                }
                spinner.performClick();
            }
        });
        // The iteration order of this LinkedHashMap fixes the spinner order, and findId relies on
        // walking the map in that same order.
        map = myApp.getPeopleDb();

        Log.d(TAG, "onCreateView: map size : "+map.size());
        String[] names = new String[map.size()];
        int i =0;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.d("#####", "key : "+entry.getKey()+"   value : "+entry.getValue());
            // Values are copied in iteration order; for example {"a1"→"Kim", "b2"→"Lee"} gives
            // names ["Kim", "Lee"].
            names[i] = entry.getValue();
            i++;
        }
        nameList = new ArrayList<>(Arrays.asList(names));
        // The hint goes last so the real names keep indices 0 to n-1, which match the map
        // positions findId walks.
        nameList.add("직원 이름을 선택하세요.");

        spinner = v.findViewById(R.id.editText3);
        spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, nameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                try {
                    TextView tv = (TextView) v;
                    // The hint's index is n for n names, equal to getCount() because getCount
                    // hides it, so only the closed spinner view can reach it, through the
                    // selection made below.
                    if(position==getCount()) {
                        // Show the hidden last item as a hint
                        tv.setText("");
                        tv.setHint(getItem(getCount()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return v;
            }

            @Override
            public int getCount() {
                return super.getCount()-1; // you dont display last item. It is used as hint.
            }

        };

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // getCount() returns n here, so this selects the hint entry as the starting value.
        spinner.setSelection(spinnerArrayAdapter.getCount());



        spinner.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "onTouch: v :"+v+"    event : "+event.getAction());
                Log.d(TAG, "onTouch: spinner.getSelectedItem() : "+spinner.getSelectedItem());
                // Acts only on ACTION_UP; returning false leaves the spinner's own touch handling
                // in place, so it still opens.
                if (spinner.getSelectedItem().equals("직원 이름을 선택하세요.") && event.getAction() == MotionEvent.ACTION_UP) {
                    spinner.setSelection(0);
                }
                return false;
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(TAG, "onItemSelected: item : " + spinner.getSelectedItemPosition()+" | i : "+i+" | l : "+spinner.getSelectedItem());
                userName = (String) spinner.getSelectedItem();
                // The position maps to a key only because nameList was filled by iterating the
                // same LinkedHashMap in the same order. For the hint position, findId finds no
                // entry and returns "ERROR".
                userId = findId(map,i);
                Log.d(TAG, "onItemSelected: userId : "+userId+"       userName : "+userName);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        searchBtn = v.findViewById(R.id.textView40);
        start = v.findViewById(R.id.editText6);
        end = v.findViewById(R.id.editText7);
        ConstraintLayout dateLeft = v.findViewById(R.id.peopleDataLeft);
        ConstraintLayout dateRight = v.findViewById(R.id.peopleDateRight);
        morebtn = v.findViewById(R.id.people_more_data);
        list = new ArrayList<People_item>();
        pa = new People_Adapter(getContext(),R.layout.daily_item_layout,list);
        setListAdapter(pa);

        // Below Android N the dialogs use the Holo light dialog theme; from N on they use the
        // fragment's own context.
        context = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light_Dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = getContext();
        }

        dateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Calendar months are zero-based, so month 0 is January; the time of day in c is
                // left as it was.
                c.set(2010,0,1);
                DatePickerDialog dDialog = new DatePickerDialog(context,datepickerListener,dateAndTime.get(Calendar.YEAR),dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
                // The start range runs from the fixed earliest day set on c up to the current
                // moment.
                dDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                dDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dDialog.show();
            }
        });

        dateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                DatePickerDialog tDialog = new DatePickerDialog(context, datepickerListener2,dateAndTime2.get(Calendar.YEAR),dateAndTime2.get(Calendar.MONTH),dateAndTime2.get(Calendar.DAY_OF_MONTH));
                // The end date can't be picked before the current start, and neither date can be
                // in the future.
                tDialog.getDatePicker().setMinDate(dateAndTime.getTimeInMillis());
                tDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                tDialog.show();
            }
        });

        idName = "";
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The spinner still showing the hint text means no employee was picked, so no
                // request is sent.
                if(spinner.getSelectedItem().toString().equals("직원 이름을 선택하세요.")){
                    Toast.makeText(myApp,"검색할 직원명을 선택해 주세요.",Toast.LENGTH_SHORT).show();
                }else{
                    // The list is emptied before the request so a new search never appends to old
                    // rows; the more button stays hidden until search decides.
                    list.clear();
                    pa.notifyDataSetChanged();
                    morebtn.setVisibility(View.GONE);
                    // The fields hold yyyy-MM-dd as written by the update methods, and are
                    // converted to yyyyMMdd for the request.
                    startTime = util.parseDate(start.getText().toString(),"yyyy-MM-dd","yyyyMMdd");
                    endTime = util.parseDate(end.getText().toString(),"yyyy-MM-dd","yyyyMMdd");
                    // Reset to 1 so paging starts fresh. startTime, endTime, userId and userName
                    // stay in fields so the more handler can reuse them.
                    currentPage = 1;
                    JSONObject job = jsonGen.generate("5",startTime,endTime,row,String.valueOf(currentPage),userId,userName);
                    // The reply is compared below against "timeout" and "network_error", each of
                    // which gets its own toast.
                    String receive = util.sendToServer("5",job.toString(),myApp.getSession(),myApp.getIp());
                    Log.d(TAG, "onClick: util.parseJson(receive) : "+util.parseJson(receive));

                    // The connectivity check comes first, so with no active network the
                    // network-error toast is shown whatever the reply holds.
                    if(!getNetWorkInfo()){
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        return;
                    }else if(receive.equals("timeout")){
                        Toast.makeText(myApp,R.string.pc_network_error,Toast.LENGTH_SHORT).show();
                        return;
                    }else if(receive.equals("network_error")){
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        return;
                    }else{
                        search(receive);
                    }
                    // After search has run, the same checks guard the final step; on success the
                    // adapter is set again, notified, and the list scrolled to its first row.
                    if(!getNetWorkInfo()){
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                        return;
                    }else if(receive.equals("timeout")){
                        Toast.makeText(myApp,R.string.pc_network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                        return;
                    }else if(receive.equals("network_error")){
                        Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                        currentPage = -1;
                        return;
                    } else{
                        setListAdapter(pa);
                        pa.notifyDataSetChanged();
                        getListView().setSelection(0);
                    }

                }
            }
        });


        updateDateAndTime();
        updateDateAndTime2();

        return v;
    }


    // 날짜 설정 과련
    DateFormat dfDateAndTime = DateFormat.getDateTimeInstance();
    SimpleDateFormat simpleFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    Calendar dateAndTime = Calendar.getInstance();
    Calendar dateAndTime2 = Calendar.getInstance();
    List<String> nameList;
    Context context;
    /**
     * Both update methods write their calendar as yyyy-MM-dd (Korean locale) into the text views,
     * which are the only place the search reads dates from.
     */
    private void updateDateAndTime() {
        start.setText(simpleFormat.format(dateAndTime.getTime()));
    }
    private void updateDateAndTime2() {
        end.setText(simpleFormat.format(dateAndTime2.getTime()));
    }
    String startTime;
    String endTime;
    private String userId;
    String userName;
    int currentPage;
    DatePickerDialog.OnDateSetListener datepickerListener
            = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
            Log.d(TAG, "onDateSet: @@@@@@@@@@ 1");
            dateAndTime.set(Calendar.YEAR, year);
            dateAndTime.set(Calendar.MONTH, monthOfYear);
            dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Keeps start at or before end: if the new start is after the current end, end is
            // moved to the same instant and its field refreshed. For example, with end on the 5th
            // and start set to the 9th, end becomes the 9th.
            if(dateAndTime.getTimeInMillis() > dateAndTime2.getTimeInMillis()){
                Log.d(TAG, "onDateSet: @@@@@@@@@@@ 2");
                dateAndTime2.setTimeInMillis(dateAndTime.getTimeInMillis());
                updateDateAndTime2();
            }
            updateDateAndTime();
        }
    };
    DatePickerDialog.OnDateSetListener datepickerListener2
            = new DatePickerDialog.OnDateSetListener() {
        // No clamping is done here; the end dialog's minimum date already keeps the end at or
        // after the start.
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
            dateAndTime2.set(Calendar.YEAR, year);
            dateAndTime2.set(Calendar.MONTH, monthOfYear);
            dateAndTime2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDateAndTime2();
        }
    };

    /**
     * Parses one server reply and updates the list and the more button. result_code "0" appends
     * rows; "2" shows a session-end toast, sets the retry flag and finishes the activity; any
     * other code finishes the activity. Parse errors are logged to Crashlytics and swallowed, so
     * the list keeps what it had.
     */
    public void search(String reply){
        try {
            Crashlytics.log("test 지점1 "+reply);
            JSONObject json = new JSONObject(util.parseJson(reply));
            JSONObject response = json.getJSONObject("response");
            Log.d(TAG, "search: response.getString(\"row_count\").compareTo(\"0\") : "+response.getString("row_count").compareTo("0"));
            Log.d(TAG, "search: response.getString(\"max_page\").compareTo(\"0\")  : "+response.getString("max_page").compareTo("0"));
            if(response.getString("result_code").compareTo("0")==0) {
                JSONArray jsonArray2 = response.getJSONArray("detail");
                Log.d(TAG, "##### search: count : " + jsonArray2.length());
                // An empty detail on page 1 means there are no records at all; on a later page it
                // means there are no more. Both cases hide the more button.
                if (jsonArray2.length() == 0 && currentPage <= 1) {
                    Log.d(TAG, "search: !!!");
                    Toast.makeText(myApp, R.string.no_info, Toast.LENGTH_SHORT).show();
                    morebtn.setVisibility(View.GONE);
                } else if (jsonArray2.length() == 0 && currentPage > 1) {
                    morebtn.setVisibility(View.GONE);
                    Toast.makeText(myApp,R.string.no_info2,Toast.LENGTH_SHORT).show();
                }
                // Example: with max_page "3", the button shows on page 1 or 2 and is hidden once
                // currentPage reaches 3. A non-numeric max_page makes parseInt throw, which is
                // caught below.
                if (Integer.parseInt(response.getString("max_page")) <= currentPage) {
                    morebtn.setVisibility(View.GONE);
                } else {
                    morebtn.setVisibility(View.VISIBLE);

                    // The listener is replaced on each reply that leaves the button visible, so
                    // only one is active, and it reads currentPage at click time.
                    morebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();

                            // The page is raised before the request so it asks for the next page;
                            // each failure branch lowers it again so a retry asks for the same
                            // page.
                            currentPage += 1;
                            JSONObject job = jsonGen.generate("5", startTime, endTime, row, String.valueOf(currentPage), userId, userName);
                            String receive = util.sendToServer("5", job.toString(),myApp.getSession(),myApp.getIp());
                            if(!getNetWorkInfo()){
                                Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                                currentPage -= 1;
                                return;
                            }else if(receive.equals("timeout")){
                                Toast.makeText(myApp,R.string.pc_network_error,Toast.LENGTH_SHORT).show();
                                currentPage -= 1;
                                return;
                            }else if(receive.equals("network_error")){
                                Toast.makeText(myApp,R.string.network_error,Toast.LENGTH_SHORT).show();
                                currentPage -= 1;
                                return;
                            }else{
                                // The recursive call appends the new page's rows to the list,
                                // since only the search button clears it.
                                search(receive);
                            }
                        }
                    });
                }
                JSONArray jsonArray = response.getJSONArray("detail");

                People_item peo;
                JSONObject people;
                for (int s = 0; s < jsonArray.length(); s++) {

                    // 출퇴근 날짜 관련
                    people = jsonArray.getJSONObject(s);
                    // datetime is reduced to MM.dd and start_time and end_time to HH:mm, all read
                    // as yyyyMMddHHmmss. A work_time of "00:00" is shown as "-". The first
                    // argument is always "1".
                    peo = new People_item("1",
                            util.parseDate(people.getString("datetime"),"yyyyMMddHHmmss","MM.dd"),
                            util.parseDate(people.getString("start_time"),"yyyyMMddHHmmss","HH:mm"),
                            util.parseDate(people.getString("end_time"),"yyyyMMddHHmmss","HH:mm"),
                            (people.getString("work_time").equals("00:00")) ? "-" : (people.getString("work_time")));
                    list.add(peo);
                }
                // One notify after the loop refreshes the list once per page.
                pa.notifyDataSetChanged();
            }else if(response.getString("result_code").equalsIgnoreCase("2")){
                Toast.makeText(myApp,R.string.session_end,Toast.LENGTH_SHORT).show();
                // The retry flag is set on the application before the activity is finished.
                myApp.setRetry(true);
                getActivity().finish();
            }else{
                getActivity().finish();
            }
        }catch (NullPointerException npe){
            Crashlytics.log("json 값 에러 지점1 "+reply);
            Crashlytics.logException(npe);
            npe.printStackTrace();
        }catch (JSONException je){
            Crashlytics.log("json 값 에러 지점2 "+reply);
            Crashlytics.logException(je);
            je.printStackTrace();
        }catch (Exception e){
            Crashlytics.log("json 값 에러 지점3 "+reply);
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        Log.d(TAG, "@@@@@: Current : "+currentPage);
    }


    /**
     * Forwards uri to the host only while attached; mListener is set in onAttach and cleared in
     * onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    // 네트워크 체크 확인
    private boolean getNetWorkInfo(){
        boolean check = false;
        // Returns true whenever ConnectivityManager reports an active network; it doesn't test
        // whether the server can be reached.
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null){
            check= true;
        }

        return check;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Returns the first key, in the map's iteration order, whose value equals value, or null if
     * there is none.
     */
    public Object getKey(HashMap<String,String> map, Object value){
        for (Object o : map.keySet()) {
            if (map.get(o).equals(value)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the key at the given zero-based position in iteration order, or "ERROR" when
     * position is at least the map size. Example: for {"a1"→"Kim", "b2"→"Lee"}, position 1 gives
     * "b2" and the hint at 2 gives "ERROR".
     */
    public String findId(LinkedHashMap<String,String> map, int position){
        int i=0;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Log.d("#####", "key : "+entry.getKey()+"   value : "+entry.getValue());
            if(i==position){
                return  entry.getKey();
            }
            i++;
        }
        return "ERROR";
    }

    String idName;
    @Override
    public void onResume() {
        super.onResume();
        try{
            // homeBtn is static on MainActivity; any exception while showing it is printed and
            // ignored, so the fragment still resumes.
            MainActivity.homeBtn.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
