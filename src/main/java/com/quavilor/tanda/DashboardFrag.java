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
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private int[] mParam2;
    final String TAG = "##### DashFrag";

    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;
    TextView todayTxt;
    TextView updateTxt;

    ImageView refreshBtn;

    private long mLastClickTime;


    int[] type = {0,0,0,0};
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
        // Both values go into the argument Bundle so they survive fragment recreation. onCreate
        // reads them back.
        DashboardFrag fragment = new DashboardFrag();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putIntArray(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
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
        MainActivity.appTitle.setText(getString(R.string.adt_title));
        util = new Utils();
        myApp = (MyApplication) getActivity().getApplicationContext();
        // Cleared each time the view is built. refresh sets it back to true when the session ends.
        myApp.setRetry(false);
        jsonGen = new JsonGenerator();

        txt1 = dashboardView.findViewById(R.id.textView31);
        txt2 = dashboardView.findViewById(R.id.textView33);
        txt3 = dashboardView.findViewById(R.id.textView35);
        txt4 = dashboardView.findViewById(R.id.textView37);
        txt5 = dashboardView.findViewById(R.id.textView39);
        todayTxt = dashboardView.findViewById(R.id.textView26);

        updateTxt = dashboardView.findViewById(R.id.textView29);
        refreshBtn = dashboardView.findViewById(R.id.imageView12);

        // Tiles start at "0" so the colour checks below can parse them even if refresh fails
        // before writing.
        todayTxt.setText(util.nowDate("yyyy년 MM월 dd일"));
        updateTxt.setText("");
        txt1.setText("0");
        txt2.setText("0");
        txt3.setText("0");
        txt4.setText("0");
        txt5.setText("0");

        ConstraintLayout absense = dashboardView.findViewById(R.id.dash_absense);
        ConstraintLayout leave = dashboardView.findViewById(R.id.dash_leave);
        ConstraintLayout attend = dashboardView.findViewById(R.id.dash_attendance);
        ConstraintLayout late = dashboardView.findViewById(R.id.dash_late);

        absense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mLastClickTime is shared by all five listeners, so any tap within 1000 ms of the
                // previous accepted tap is dropped, even on a different tile.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame, DashSearchFrag.newInstance("2", ""), "absense");
                // This commit does not throw if the activity has already saved its state, but the
                // replacement can then be lost on restore.
                transaction.commitAllowingStateLoss();
                // Index 0 of list 2 throws on an empty list. It is caught here, after the
                // transaction is committed, so navigation still happens.
                try {
                    JSONArray test1 = myApp.getJson2();
                    Log.d(TAG, "onClick: test1.toString(); : " + test1.get(0));
                    Log.d(TAG, "onClick: test1.toString(); : " + test1.getString(0));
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
                                              refresh();
                                          }
                                      });

        Log.d("#####", "onCreateView: 1 : " + mParam1 + " 2 : " + mParam2);
        // The view always loads data on creation, whatever the arguments.
        refresh();

        // When refresh stops early, the tiles still hold "0" and end up black. On success this
        // matches the colours refresh already set.
        if(Integer.parseInt(txt1.getText().toString()) > 0){
            txt1.setTextColor(getResources().getColor(R.color.dashRed));
        } else {
            txt1.setTextColor(getResources().getColor(R.color.dashBlack));
        }
        if(Integer.parseInt(txt4.getText().toString()) > 0){
            txt4.setTextColor(getResources().getColor(R.color.dashRed));
        } else {
            txt4.setTextColor(getResources().getColor(R.color.dashBlack));
        }
        return dashboardView;
    }

    /**
     * Runs synchronously on the calling thread. Any result_code other than "0" shows the
     * session_end message, marks retry and finishes the host activity. For result_code "0", the
     * detail entries are split by their "type" field: 1, 2, 3 and 4 each go to their own list and
     * counter, and other numbers are ignored. A non-numeric type throws before any list or text is
     * stored, so the screen keeps its previous values.
     */
    private void refresh(){
        JSONObject req = jsonGen.JsonGenerator("3");

        String res = util.sendToServer("3", req.toString(), myApp.getSession(), myApp.getIp());
        JSONObject test2;
        try {
            test2 = new JSONObject(util.parseJson(res));
            if (test2.getJSONObject("response").getString("result_code").equalsIgnoreCase("0")) {
                JSONArray json2 = test2.getJSONObject("response").getJSONArray("detail");
                try {
                    // When the response has no user_count, the count stored in the application is
                    // shown instead.
                    if(test2.getJSONObject("response").has("user_count")){
                        userCount = test2.getJSONObject("response").getString("user_count");
                    } else {
                        userCount = String.valueOf(myApp.getMemberCount());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Log.d(TAG, "refresh: Error");
                }
                // Counters restart at zero on every successful response, so repeated refreshes
                // never accumulate.
                type = new int[]{0,0,0,0};

                JSONArray in = new JSONArray();
                JSONArray out = new JSONArray();
                JSONArray late = new JSONArray();
                JSONArray leave = new JSONArray();

                for(int i = 0; i < json2.length(); i++){
                    if(Integer.parseInt(json2.getJSONObject(i).getString("type")) == 1){
                        type[0]++;
                        in.put(json2.getJSONObject(i));
                    } else if(Integer.parseInt(json2.getJSONObject(i).getString("type")) == 2){
                        type[1]++;
                        out.put(json2.getJSONObject(i));
                    } else if(Integer.parseInt(json2.getJSONObject(i).getString("type")) == 3){
                        type[2]++;
                        late.put(json2.getJSONObject(i));
                    } else if(Integer.parseInt(json2.getJSONObject(i).getString("type")) == 4){
                        type[3]++;
                        leave.put(json2.getJSONObject(i));
                    }
                }
                // Lists 1 to 4 hold the entries of type 1 to 4 in that order. DashSearchFrag is
                // opened with the matching type string.
                myApp.setJson1(in);
                myApp.setJson2(out);
                myApp.setJson3(late);
                myApp.setJson4(leave);

                // Tiles are not in type order. txt1 shows type 2, txt2 type 4, txt3 type 1 and
                // txt4 type 3. For example, types 1,1,2,3 give txt3=2, txt1=1, txt4=1 and txt2=0.
                txt1.setText(String.valueOf(type[1]));
                txt2.setText(String.valueOf(type[3]));
                txt3.setText(String.valueOf(type[0]));
                txt4.setText(String.valueOf(type[2]));
                txt5.setText(userCount);

                // Only the type 2 and type 3 tiles turn red, and only when their count is above
                // zero.
                if(Integer.parseInt(txt1.getText().toString()) > 0){
                    txt1.setTextColor(getResources().getColor(R.color.dashRed));
                } else {
                    txt1.setTextColor(getResources().getColor(R.color.dashBlack));
                }
                if(Integer.parseInt(txt4.getText().toString()) > 0){
                    txt4.setTextColor(getResources().getColor(R.color.dashRed));
                } else {
                    txt4.setTextColor(getResources().getColor(R.color.dashBlack));
                }
                todayTxt.setText(util.nowDate("yyyy년 MM월 dd일"));
                updateTxt.setText(util.nowDate("최근 업데이트 yyyy.MM.dd HH:mm:ss"));
                Log.d(TAG, "refresh: ????");

            } else if(test2.getJSONObject("response").getString("result_code").equalsIgnoreCase("2")){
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
     * Returns true whenever any active network exists. Whether it is actually connected is not
     * checked.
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

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws at once.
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
            // The home button is hidden each time this screen resumes. Failures are only logged so
            // the resume still completes.
            MainActivity.homeBtn.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onButtonPressed does nothing until the fragment is attached again.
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
