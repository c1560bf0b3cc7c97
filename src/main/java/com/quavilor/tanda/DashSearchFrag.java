/*
 * Lists the people in one attendance category using JSON arrays already held by MyApplication,
 * with no request to the server. mParam1, passed through newInstance and read in onCreate, selects
 * which of four arrays from myApp to show, along with the screen title and the right-hand column
 * header. onCreateView then turns each array entry into a Dash_item and fills the list in one
 * pass.
 */
package com.quavilor.tanda;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavilor.tanda.itemlist.Dash_Adapter;
import com.quavilor.tanda.itemlist.Dash_item;
import com.quavilor.tanda.network.JsonGenerator;
import com.quavilor.tanda.network.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use the {@link DashSearchFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DashSearchFrag extends ListFragment {

    /**
     * Adapter bound to list; it is filled once, in onCreateView.
     */
    Dash_Adapter adapter;
    ArrayList<Dash_item> list;

    final String TAG = "#####";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    JsonGenerator jsonGen = new JsonGenerator();
    Utils util = new Utils();
    MyApplication myApp;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public DashSearchFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashSearchFrag.
     */
    public static DashSearchFrag newInstance(String param1, String param2) {
        // param1 must be the text of an integer, because onCreateView parses it.
        DashSearchFrag fragment = new DashSearchFrag();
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
        View rootView = inflater.inflate(R.layout.dash_data_check, container, false);
        // Gives access to the arrays that hold each category's entries.
        myApp = (MyApplication) getActivity().getApplicationContext();
        TextView rightTitle = rootView.findViewById(R.id.dashRightTitle);

        list = new ArrayList<Dash_item>();

        adapter = new Dash_Adapter(getContext(), R.layout.dash_item_layout, list);

        setListAdapter(adapter);

        JSONArray sendJson = new JSONArray();

        // Integer.parseInt throws for a null or non-numeric mParam1. A number other than 1 to 4
        // leaves sendJson empty, so the list stays empty.
        if(Integer.parseInt(mParam1) == 1) {
            sendJson = myApp.getAttendJson();
            Log.d(TAG, "onCreateView: 출근 : " + sendJson.toString());
            MainActivity.appTitle.setText(getString(R.string.start_all_search));
            rightTitle.setText(getString(R.string.start_time));
        } else if(Integer.parseInt(mParam1) == 2) {
            sendJson = myApp.getAbsenceJson();
            Log.d(TAG, "onCreateView: 결근 : " + sendJson.toString());
            MainActivity.appTitle.setText(getString(R.string.absence_all_search));
            // This category has no time column, so the right-hand header is blanked.
            rightTitle.setText("");
        } else if(Integer.parseInt(mParam1) == 3) {
            sendJson = myApp.getLateJson();
            MainActivity.appTitle.setText(getString(R.string.late_all_search));
            rightTitle.setText(R.string.late_time);
        } else if(Integer.parseInt(mParam1) == 4) {
            sendJson = myApp.getLeaveJson();
            MainActivity.appTitle.setText(getString(R.string.end_all_search));
            rightTitle.setText(getString(R.string.end_time));
        }

        try{
            for(int i=0 ; i<sendJson.length() ; i++){
                JSONObject sub = sendJson.getJSONObject(i);
                // The title set above picks the row type. The absence title gives a name-only type
                // "2" row; any other gives a type "1" row with event_time shown as HH:mm.
                if(MainActivity.appTitle.getText().equals(getString(R.string.absence_all_search))){
                    list.add(new Dash_item("2", sub.getString("name")));
                } else {
                    list.add(new Dash_item("1", sub.getString("name"), util.parseDate(sub.getString("event_time"), "yyyyMMddHHmmss", "HH:mm")));
                }
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

        return rootView;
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
