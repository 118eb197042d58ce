/*
 * Menu screen of seven rows, each of which opens a different activity. The layout is inflated in
 * onCreateView. In onViewCreated the rows are looked up and given this fragment as their click
 * listener. onClick compares the clicked view by identity with the stored rows to pick the target
 * activity, which it starts through the host activity's toActivity.
 */
package com.example.eric.oscar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.example.eric.oscar.R;
import com.example.eric.oscar.activity.OAboutActivity;
import com.example.eric.oscar.activity.OAddOscoreActivity;
import com.example.eric.oscar.activity.OAllscoreBill;
import com.example.eric.oscar.activity.OChangeCard_activity;
import com.example.eric.oscar.activity.OModiPaswdActivity;
import com.example.eric.oscar.activity.OOscarRechargeActivity;
import com.example.eric.oscar.activity.OServiceOnlineActivity;
import com.example.eric.oscar.common.BaseActivity;

public class OMoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled in initialize from the current view, so they are bound again each time the view is
     * created.
     */
    private RelativeLayout oscarRecharge_rl, myOscar_rl, addOscar_rl, changeCard_rl,
            serviceOnline_rl, passwd_rl, about_rl;

    public OMoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_omore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before listeners are set, since setListner dereferences these
        // fields.
        initialize(view);
        setListner();
    }

    private void initialize(View view) {
        oscarRecharge_rl = (RelativeLayout) view.findViewById(R.id.oscarRecharge_rl);
        myOscar_rl = (RelativeLayout) view.findViewById(R.id.myOscar_rl);
        addOscar_rl = (RelativeLayout) view.findViewById(R.id.addOscar_rl);
        changeCard_rl = (RelativeLayout) view.findViewById(R.id.changeCard_rl);
        serviceOnline_rl = (RelativeLayout) view.findViewById(R.id.serviceOnline_rl);
        passwd_rl = (RelativeLayout) view.findViewById(R.id.passwd_rl);
        about_rl = (RelativeLayout) view.findViewById(R.id.about_rl);
    }

    private void setListner() {
        oscarRecharge_rl.setOnClickListener(this);
        myOscar_rl.setOnClickListener(this);
        addOscar_rl.setOnClickListener(this);
        changeCard_rl.setOnClickListener(this);
        serviceOnline_rl.setOnClickListener(this);
        passwd_rl.setOnClickListener(this);
        about_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Requires the host activity to extend BaseActivity; any other host throws
        // ClassCastException here.
        BaseActivity activity = (BaseActivity) getActivity();
        // Reference comparison works because v is the same object the listener was set on. A click
        // from any other view matches no branch and does nothing.
        if (v == oscarRecharge_rl) {
            activity.toActivity(OOscarRechargeActivity.class);
        } else if (v == myOscar_rl) {
            activity.toActivity(OAllscoreBill.class);
        } else if (v == addOscar_rl) {
            activity.toActivity(OAddOscoreActivity.class);
        } else if (v == changeCard_rl) {
            activity.toActivity(OChangeCard_activity.class);
        } else if (v == serviceOnline_rl) {
            activity.toActivity(OServiceOnlineActivity.class);
        } else if (v == passwd_rl) {
            activity.toActivity(OModiPaswdActivity.class);
        } else if (v == about_rl) {
            activity.toActivity(OAboutActivity.class);
        }
    }
}
