/*
 * Builds the settings screen with one switch bound to MyApplication's push flag, and sets
 * MainActivity's static title and home button while it is shown. Attaching requires the host
 * activity to implement OnFragmentInteractionListener.
 */
package com.quavilor.tanda;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * The settings screen: turns push notifications on and off (MyApplication's usePush).
 */
public class SettingFrag extends Fragment {

    private OnFragmentInteractionListener mListener;
    private MyApplication myApp;

    public SettingFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting, container, false);
        // MainActivity.appTitle is static, so this line depends on MainActivity having set it up.
        MainActivity.appTitle.setText(getString(R.string.nav_menu_setting));
        // The cast throws if the application class is not MyApplication.
        myApp = (MyApplication) getActivity().getApplicationContext();

        Switch pushSwitch = v.findViewById(R.id.pushSwitch);
        // The switch gets its stored state before the listener is attached, so loading the screen
        // does not write the value back.
        pushSwitch.setChecked(myApp.isUsePush());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each toggle is stored at once; there is no separate save step.
                myApp.setUsePush(b);
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time rather than later.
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
        // Dropping the reference keeps the fragment from holding the activity after it is
        // detached.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from touching the static button is printed and ignored, so resuming the
        // screen does not fail here.
        try {
            MainActivity.homeBtn.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
