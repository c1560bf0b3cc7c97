/*
 * Shows today's attendance figures in four tiles (attendance, absence, late, leave) plus a member
 * count, loaded from the server by refresh(). refresh() sends request code "3" and sorts the
 * reply's detail entries by their numeric type. It stores one list per type on MyApplication, then
 * fills and colours the tiles. Tapping a tile replaces the frame with DashSearchFrag for the
 * matching type string, and the refresh icon reloads the data. All five click handlers share one
 * timestamp, so any tap within a second of the last accepted tap is dropped. A non-zero result
 * code sets the application's retry flag and finishes the host activity.
 */
package com.quavilor.tanda;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DashboardFrag.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DashboardFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashboardFrag extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate; in this class they are only written to the log in
     * onCreateView.
     */
    private String mParam1;
    private int[] mParam2;
    final String TAG = "##### DashFrag";

    TextView absenceTxt;
    TextView leaveTxt;
    TextView attendTxt;
    TextView lateTxt;
    TextView memberTxt;
    TextView todayTxt;
    TextView updateTxt;

    ImageView refreshBtn;

    /**
     * One shared debounce time for the four tiles and the refresh icon, taken from
     * SystemClock.elapsedRealtime(). It starts at 0, so the first tap is measured against device
     * boot time.
     */
    private long mLastClickTime;


    /**
     * Counts per entry type: index 0 holds type 1 (attend), 1 holds type 2 (absence), 2 holds type
     * 3 (late), 3 holds type 4 (leave).
     */
    int[] type = {0,0,0,0};
    /**
     * Comes from the reply's user_count when present, otherwise from the application's stored
     * member count.
     */
    String userCount;
    private OnFragmentInteractionListener mListener;
    private JsonGenerator jsonGen;
    private Utils util;
    private MyApplication myApp;

    public DashboardFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashboardFrag.
     */
    public static DashboardFrag newInstance(String param1, int[] param2) {
        DashboardFrag fragment = new DashboardFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        // The array goes into the Bundle as is, so a null array is also stored as null.
        args.putIntArray(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getIntArray(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: 여기 다시 그리나? ##################");
        // Inflate the layout for this fragment
        View dashboardView = inflater.inflate(R.layout.dashboard_main, container, false);
        // Writes to a static title view owned by MainActivity, so the activity must have set it
        // before this view is created.
        MainActivity.appTitle.setText(getString(R.string.adt_title));
        util = new Utils();
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Clears the retry flag each time the view is built; refresh() sets it back to true just
        // before finishing the activity on a failed result code.
        myApp.setRetry(false);
        jsonGen = new JsonGenerator();

        absenceTxt = dashboardView.findViewById(R.id.textView31);
        leaveTxt = dashboardView.findViewById(R.id.textView33);
        attendTxt = dashboardView.findViewById(R.id.textView35);
        lateTxt = dashboardView.findViewById(R.id.textView37);
        memberTxt = dashboardView.findViewById(R.id.textView39);
        todayTxt = dashboardView.findViewById(R.id.textView26);

        updateTxt = dashboardView.findViewById(R.id.textView29);
        refreshBtn = dashboardView.findViewById(R.id.imageView12);

        // The date and zero counts are set before refresh() runs, so they stay on screen if the
        // request or parsing fails. The zeros also keep the parseInt colour checks below from
        // meeting empty text.
        todayTxt.setText(util.nowDate("yyyy년 MM월 dd일"));
        updateTxt.setText("");
        absenceTxt.setText("0");
        leaveTxt.setText("0");
        attendTxt.setText("0");
        lateTxt.setText("0");
        memberTxt.setText("0");

        ConstraintLayout absense = dashboardView.findViewById(R.id.dash_absense);
        ConstraintLayout leave = dashboardView.findViewById(R.id.dash_leave);
        ConstraintLayout attend = dashboardView.findViewById(R.id.dash_attendance);
        ConstraintLayout late = dashboardView.findViewById(R.id.dash_late);

        absense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores this tap if fewer than 1000 ms have passed since the last accepted tap
                // on any of the five controls.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Type "2" matches the absence entries that refresh() counts into type[1].
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state.
                transaction.replace(R.id.frame, DashSearchFrag.newInstance("2", ""), "absense");
                transaction.commitAllowingStateLoss();
                // Logs the first stored absence entry after navigation is already committed. Any
                // failure here, such as an empty list where get(0) throws, is caught and only
                // printed.
                try {
                    JSONArray absence = myApp.getAbsenceJson();
                    Log.d(TAG, "onClick: absence : " + absence.get(0));
                    Log.d(TAG, "onClick: absence : " + absence.getString(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Type "4" is the leave category, counted in type[3].
                transaction.replace(R.id.frame, DashSearchFrag.newInstance("4", ""), "leave");
                transaction.commitAllowingStateLoss();
            }
        });
        attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Type "1" is the attendance category, counted in type[0].
                transaction.replace(R.id.frame, DashSearchFrag.newInstance("1", ""), "attendance");
                transaction.commitAllowingStateLoss();
            }
        });
        late.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Type "3" is the late category, counted in type[2].
                transaction.replace(R.id.frame, DashSearchFrag.newInstance("3", ""), "late");
                transaction.commitAllowingStateLoss();
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                                                  return;
                                              }
                                              mLastClickTime = SystemClock.elapsedRealtime();
                                              // A manual reload shares the one-second debounce
                                              // with the tiles.
                                              refresh();
                                          }
                                      });

        Log.d("#####", "onCreateView: 1 : " + mParam1 + " 2 : " + mParam2);
        // The view always loads data on creation, whatever the arguments.
        refresh();

        // Absence and late turn red when above zero and black otherwise. After a failed refresh
        // the text is still "0", so both end up black.
        if(Integer.parseInt(absenceTxt.getText().toString()) > 0){
            absenceTxt.setTextColor(getResources().getColor(R.color.dashRed));
        } else {
            absenceTxt.setTextColor(getResources().getColor(R.color.dashBlack));
        }
        if(Integer.parseInt(lateTxt.getText().toString()) > 0){
            lateTxt.setTextColor(getResources().getColor(R.color.dashRed));
        } else {
            lateTxt.setTextColor(getResources().getColor(R.color.dashBlack));
        }
        return dashboardView;
    }

    /**
     * Builds and sends request "3", parses the reply and, on result code "0", updates the stored
     * lists and the tiles. Failures end in a toast, an activity finish or only a log entry,
     * depending on where they occur.
     */
    private void refresh(){
        // The same code "3" is passed to sendToServer as the request type.
        JSONObject req = jsonGen.generate("3");

        String res = util.sendToServer("3", req.toString(), myApp.getSession(), myApp.getIp());
        JSONObject reply;
        try {
            // If the reply can't be parsed as JSON, the JSONException handler below picks a
            // message from the raw res string.
            reply = new JSONObject(util.parseJson(res));
            if (reply.getJSONObject("response").getString("result_code").equalsIgnoreCase("0")) {
                JSONArray detail = reply.getJSONObject("response").getJSONArray("detail");
                try {
                    // Has its own try, so a bad user_count does not stop the counts and lists from
                    // being updated; userCount then keeps its earlier value.
                    if(reply.getJSONObject("response").has("user_count")){
                        userCount = reply.getJSONObject("response").getString("user_count");
                    } else {
                        userCount = String.valueOf(myApp.getMemberCount());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d(TAG, "refresh: Error");
                }
                // Counts are reset on every successful reply so repeated refreshes don't add up.
                type = new int[]{0,0,0,0};

                JSONArray attend = new JSONArray();
                JSONArray absence = new JSONArray();
                JSONArray late = new JSONArray();
                JSONArray leave = new JSONArray();

                // Each entry's "type" is a string parsed as an int. Values outside 1 to 4 are
                // skipped. A non-numeric type throws NumberFormatException, which reaches the
                // generic catch before any list or tile is updated.
                for(int i = 0; i < detail.length(); i++){
                    if(Integer.parseInt(detail.getJSONObject(i).getString("type")) == 1){
                        type[0]++;
                        attend.put(detail.getJSONObject(i));
                    } else if(Integer.parseInt(detail.getJSONObject(i).getString("type")) == 2){
                        type[1]++;
                        absence.put(detail.getJSONObject(i));
                    } else if(Integer.parseInt(detail.getJSONObject(i).getString("type")) == 3){
                        type[2]++;
                        late.put(detail.getJSONObject(i));
                    } else if(Integer.parseInt(detail.getJSONObject(i).getString("type")) == 4){
                        type[3]++;
                        leave.put(detail.getJSONObject(i));
                    }
                }
                // The four lists hold the entries of type 1 to 4 in that order. DashSearchFrag is
                // opened with the matching type string.
                myApp.setAttendJson(attend);
                myApp.setAbsenceJson(absence);
                myApp.setLateJson(late);
                myApp.setLeaveJson(leave);

                // Tiles are not in type order. For example, types 1,1,2,3 give attendTxt=2,
                // absenceTxt=1, lateTxt=1 and leaveTxt=0.
                absenceTxt.setText(String.valueOf(type[1]));
                leaveTxt.setText(String.valueOf(type[3]));
                attendTxt.setText(String.valueOf(type[0]));
                lateTxt.setText(String.valueOf(type[2]));
                memberTxt.setText(userCount);

                // Same red/black rule as in onCreateView, now applied to the freshly set counts.
                if(Integer.parseInt(absenceTxt.getText().toString()) > 0){
                    absenceTxt.setTextColor(getResources().getColor(R.color.dashRed));
                } else {
                    absenceTxt.setTextColor(getResources().getColor(R.color.dashBlack));
                }
                if(Integer.parseInt(lateTxt.getText().toString()) > 0){
                    lateTxt.setTextColor(getResources().getColor(R.color.dashRed));
                } else {
                    lateTxt.setTextColor(getResources().getColor(R.color.dashBlack));
                }
                todayTxt.setText(util.nowDate("yyyy년 MM월 dd일"));
                // The last-update stamp changes only when a reply with result code "0" has been
                // applied.
                updateTxt.setText(util.nowDate("최근 업데이트 yyyy.MM.dd HH:mm:ss"));
                Log.d(TAG, "refresh: ????");

            } else if(reply.getJSONObject("response").getString("result_code").equalsIgnoreCase("2")){
                Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                myApp.setRetry(true);
                getActivity().finish();
            } else {
                Toast.makeText(myApp, R.string.session_end, Toast.LENGTH_SHORT).show();
                myApp.setRetry(true);
                getActivity().finish();
            }
        } catch (JSONException e) {
            Log.d(TAG, "refresh: JSON 부");
            e.printStackTrace();
            if(!getNetWorkInfo()){
                Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
            } else if(res.equals("timeout")){
                Toast.makeText(myApp, R.string.pc_network_error, Toast.LENGTH_SHORT).show();
            } else if (res.equals("network_error")){
                Toast.makeText(myApp, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e){
            Log.d(TAG, "refresh: 공통부 : ");
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the ConnectivityManager reports an active network, judged only by
     * whether getActiveNetworkInfo returns non-null.
     */
    private boolean getNetWorkInfo() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the URI to the host activity only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface fails at once with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Hides MainActivity's static home button on every resume; an exception here, for
            // example when the button is not set, is printed and ignored.
            MainActivity.homeBtn.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener makes onButtonPressed a no-op after detach and releases the
        // reference to the activity.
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
}
