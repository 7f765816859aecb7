/*
 * Shows the device's status values, which it reads from static fields on App, in a fragment with
 * three collapsible sections. onCreateView inflates the layout, binds the annotated views and
 * registers with App.eventBus; onActivityCreated then reveals the panels and fills in the text.
 * UiUpdateEvent posts refresh the panels or the text, and taps on a section header hide or show
 * that section's detail layout. onStop unregisters from the bus and onDestroyView releases the
 * bindings, so handlers only reach views while the view exists.
 */
package com.quabetia.gboxtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.gboxTools.config.R;
import com.quabetia.gboxtools.base.App;
import com.quabetia.gboxtools.base.AppLog;
import com.quabetia.gboxtools.event.UiUpdateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 状态相关
 */
public class ContactFragment extends BaseFragment {

    private View rootView;
    Unbinder unbinder;
    /**
     * Static, so one flag is shared by every instance. onResume sets it true and onPause sets it
     * false.
     */
    private static boolean resumed = false;

    @BindView(R.id.ll4GSta)
    LinearLayout ll4GSta;
    @BindView(R.id.llGNSSSta)
    LinearLayout llGNSSSta;
    @BindView(R.id.llGNSSStaDetail)
    LinearLayout llGNSSStaDetail;
    @BindView(R.id.tv_sta_GNSS_value)
    TextView tv_sta_GNSS_value;
    @BindView(R.id.tv_sta_view_star)
    TextView tv_sta_view_star;
    @BindView(R.id.tv_sta_GNSS_45dB)
    TextView tv_sta_GNSS_45dB;
    @BindView(R.id.tv_sta_GNSS_40dB)
    TextView tv_sta_GNSS_40dB;
    @BindView(R.id.tv_sta_GNSS_48dB)
    TextView tv_sta_GNSS_48dB;
    @BindView(R.id.tv_sta_GNSS_50dB)
    TextView tv_sta_GNSS_50dB;
    @BindView(R.id.ll4gStaDetail)
    LinearLayout ll4gStaDetail;
    @BindView(R.id.lldevSta)
    LinearLayout lldevSta;
    @BindView(R.id.lldevStaDetail)
    LinearLayout lldevStaDetail;
    @BindView(R.id.tv_sta_imei)
    TextView tv_sta_imei;
    @BindView(R.id.tv_sta_iccid)
    TextView tv_sta_iccid;
    @BindView(R.id.tv_sta_imsi)
    TextView tv_sta_imsi;
    @BindView(R.id.tv_sta_sn)
    TextView tv_sta_sn;
    @BindView(R.id.tv_sta_swver)
    TextView tv_sta_swver;


    /**
     * Each flag records whether its detail layout is shown, and onViewClicked reads it to decide
     * which way to toggle. They start true, so the first tap on a header hides its detail layout.
     */
    private boolean lldevDetailShown = true;
    private boolean ll4GDetailShown = true;
    private boolean gnssDetailShown = true;

    private String sn = "";


    public ContactFragment() {
    }

    /**
     * Called from onActivityCreated right after initView; its body does nothing.
     */
    public void loadData() {


    }


    /**
     * Copies values held in App onto the text views. It returns early when isVisible() is false, so the
     * views are only written in that state.
     */
    private void updateStatusText() {

        AppLog.debug("ContactFragment", "displayText：" + isVisible());

        if (!isVisible()) {
            return;
        }
        // Appending "" or " " turns each App value into a String for setText; a reference that is
        // null is written as "null".
        tv_sta_GNSS_value.setText(App.gnssCardNumber + " ");
        tv_sta_view_star.setText(App.totalViewStars + "");
        tv_sta_GNSS_40dB.setText(App.satInfo_Star40 + "");
        tv_sta_GNSS_45dB.setText(App.satInfo_Star45 + "");
        tv_sta_GNSS_48dB.setText(App.satInfo_Star48 + "");
        tv_sta_GNSS_50dB.setText(App.satInfo_Star50 + "");
        tv_sta_imei.setText(App.imei + "");
        tv_sta_iccid.setText(App.iccid + "");
        tv_sta_imsi.setText(App.imsi + "");
        // These two values go to setText unchanged, with no concatenation.
        tv_sta_sn.setText(App.devSn);
        tv_sta_swver.setText(App.swVersion);

    }

    /**
     * 显示状态信息面板
     */
    private void showStatusPanels() {
        // Same visibility guard as updateStatusText, so a call made while the fragment is hidden
        // changes nothing.
        if (!isVisible()) {
            return;
        }
        //4G信号
        ll4GSta.setVisibility(View.VISIBLE);
        // Only the 4G and GNSS detail layouts are forced visible here; the device section keeps
        // whatever state its last tap left it in.
        ll4gStaDetail.setVisibility(View.VISIBLE);
        // The flag is set together with the visibility so that the next header tap hides the
        // section and does not show it again.
        ll4GDetailShown = true;
        //GNSS信号
        llGNSSSta.setVisibility(View.VISIBLE);
        llGNSSStaDetail.setVisibility(View.VISIBLE);
        gnssDetailShown = true;

    }

    private void initExtras() {

    }

    /**
     * Runs from onActivityCreated, after onCreateView has bound the views, so the bound fields are
     * set when it runs.
     */
    private void initView() {
        AppLog.debug("ContactFragment", "initView：enter");
        // Panels first, then text. Both return early unless isVisible() is true.
        showStatusPanels();
        updateStatusText();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView and sets the bound view fields to null.
        // Calling it a second time throws IllegalStateException, so it must run once per
        // onCreateView.
        unbinder.unbind();

    }

    @Override
    public void onPause() {
        AppLog.debug("ContactFragment", "onPause");
        // Cleared before super.onPause, so the flag is already false while the superclass pause
        // runs.
        resumed = false;
        super.onPause();
        AppLog.debug("ContactFragment123", "onPause");
    }

    @Override
    public void onResume() {
        AppLog.debug("ContactFragment", "onResume");
        resumed = true;

        super.onResume();
        // Checked before register(this) so that running onResume again does not register twice.
        // onCreateView uses the same guard.
        if (!App.eventBus.isRegistered(this)) {
            App.eventBus.register(this);
            AppLog.debug("ContactFragment", "-----App.BUS.register");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Every start while visible reopens the 4G and GNSS details, so a section the user
        // collapsed is open again after the fragment returns from being stopped.
        if (isVisible()) {
            showStatusPanels();
        }
        AppLog.debug("ContactFragment123", "onStart");

    }


    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onResume or onCreateView. Events stop until onResume
        // registers again.
        if (App.eventBus.isRegistered(this)) {
            App.eventBus.unregister(this);
            AppLog.debug("ContactFragment", "-----App.BUS.unregister");
        }
        AppLog.error("ContactFragment123", "onStop");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug("ContactFragment", "onActivityCreated");
        // initView runs first so the panels and text are filled before loadData and initExtras are
        // called.
        initView();
        loadData();
        initExtras();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_page3_state, container, false);
        // Binding must come before any method touches the @BindView fields. The returned unbinder
        // is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        // 界面更新 EventBus注册
        if (!App.eventBus.isRegistered(this)) {
            // Registering here lets events arrive before onResume. The same isRegistered guard
            // stops onResume from registering a second time.
            App.eventBus.register(this);
        }

        return rootView;
    }


    /**
     * Delivered on the main thread, which the view calls here require. Type 4 reshows the panels,
     * and types 2, 15 and 23 refresh the text. Any other type is ignored, as is any event while
     * isVisible() is false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateUi(UiUpdateEvent event) {
        if (!isVisible()) {
            return;
        }
        // The type checks are separate ifs, not else-ifs; because the values 4, 2, 15 and 23
        // differ, each event matches at most one branch.
        if (4 == event.type) {
            showStatusPanels();
        }
        // 初始化状态信息

        if (2 == event.type) {
            updateStatusText();
            AppLog.debug("ContactFragment", "MESSAGE_UI_UPDATE_INIT_STA： isVisible()=" + isVisible());

        }
        if (15 == event.type) {
            updateStatusText();
        }
        if (23 == event.type) {
            updateStatusText();
        }


    }

    @OnClick({R.id.ll4GSta, R.id.llGNSSSta, R.id.lldevSta})
    public void onViewClicked(View view) {
        // Each header id flips its own flag and its detail layout. For example, with
        // ll4GDetailShown true, a tap on ll4GSta hides ll4gStaDetail and sets the flag false, and
        // a second tap shows it again.
        switch (view.getId()) {
            case R.id.ll4GSta:
                if (ll4GDetailShown) {
                    ll4gStaDetail.setVisibility(View.GONE);
                    ll4GDetailShown = false;
                } else {
                    ll4gStaDetail.setVisibility(View.VISIBLE);
                    ll4GDetailShown = true;
                }
                break;
            case R.id.llGNSSSta:
                if (gnssDetailShown) {
                    llGNSSStaDetail.setVisibility(View.GONE);
                    gnssDetailShown = false;
                } else {
                    llGNSSStaDetail.setVisibility(View.VISIBLE);
                    gnssDetailShown = true;
                }
                break;
            case R.id.lldevSta:
                if (lldevDetailShown) {
                    lldevStaDetail.setVisibility(View.GONE);
                    lldevDetailShown = false;
                } else {
                    lldevStaDetail.setVisibility(View.VISIBLE);
                    lldevDetailShown = true;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug("ContactFragment", "onDestroy");
    }

}
