/*
 * Edits the user's birthday and gender and posts them to the additional-info endpoint.
 * onCreateView seeds both from the "DATA" argument, the date picker and the radio rows change
 * them, and the confirm row checks and sends them; 0 in either field means not chosen. The
 * birthday is kept as one yyyyMMdd integer, so it can be checked against today with a plain
 * integer comparison. After a successful post the profile is reloaded, and the settings page
 * replaces this one whether or not that reload succeeds.
 */
package com.galvano.platform.account.ui.view.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.JR;
import com.galvano.platform.account.api.JoypleEvent;
import com.galvano.platform.account.api.JoypleEventReceiver;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.AsyncErrorDialog;
import com.galvano.platform.account.net.JoypleApp;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Birthday and gender of the user, sent to the contents server. "DATA" is
 * "birth|gender|..." (birth yyyyMMdd or "null", gender 1 male, 2 female).
 */
public class GalvanoAddInfoFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Gender codes as sent to the server; 0, the field default, means none chosen.
     */
    private static final int GENDER_MEN = 1, GENDER_WOMEN = 2;

    private RelativeLayout backBtn, birthBtn, menRadio, womenRadio, confirmBtn;
    private TextView birthText, errText;
    /**
     * yyyyMMdd as an int, e.g. 19900307; 0 until a date is set.
     */
    private int birthday;
    private int gender;

    public GalvanoAddInfoFragment() {
        fragmentType = FragmentType.ADDINFO_INFO_FRAGMENT;
        layoutId = JR.layout("galvano_setting_addinfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        backBtn = (RelativeLayout) rootView.findViewById(JR.id("addinfo_back_btn"));
        birthBtn = (RelativeLayout) rootView.findViewById(JR.id("addinfo_birth_btn"));
        menRadio = (RelativeLayout) rootView.findViewById(JR.id("addinfo_men_radio"));
        womenRadio = (RelativeLayout) rootView.findViewById(JR.id("addinfo_women_radio"));
        confirmBtn = (RelativeLayout) rootView.findViewById(JR.id("addinfo_confirm_btn"));
        birthText = (TextView) rootView.findViewById(JR.id("addinfo_birth_value_tv"));
        errText = (TextView) rootView.findViewById(JR.id("addinfo_err_text"));
        backBtn.setOnClickListener(this);
        birthBtn.setOnClickListener(this);
        menRadio.setOnClickListener(this);
        womenRadio.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        // The pipe is a regex metacharacter, so it is escaped as a character class. With
        // "null|0|null|-1|null" from the enroll page, "null" fails the eight-digit test and "0"
        // fails [12], so both values stay unset.
        String[] values = getArguments().getString("DATA").split("[|]");
        // For "19900307": year 1990, month 03 minus 1 gives index 2 as DatePicker uses it, and day
        // 7. onDateSet adds the 1 back, which restores 19900307 and fills the label.
        if (values[0].matches("\\d{8}")) {
            onDateSet(null, Integer.parseInt(values[0].substring(0, 4)), Integer.parseInt(values[0].substring(4, 6)) - 1, Integer.parseInt(values[0].substring(6, 8)));
        }
        // Any other gender value, or a missing second field, becomes 0, which also paints both
        // radios off.
        setGender(values.length > 1 && values[1].matches("[12]") ? Integer.parseInt(values[1]) : 0);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == backBtn.getId()) {
            back();
        } else if (viewId == birthBtn.getId()) {
            // The picker opens on today's date, not on the stored birthday.
            Calendar c = Calendar.getInstance();
            new DatePickerDialog(activity, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        } else if (viewId == menRadio.getId()) {
            setGender(GENDER_MEN);
        } else if (viewId == womenRadio.getId()) {
            setGender(GENDER_WOMEN);
        } else if (viewId == confirmBtn.getId()) {
            Calendar today = Calendar.getInstance();
            // Uses the same yyyyMMdd form as birthday, with Calendar's zero-based month raised by
            // one, so a later day is always a larger number.
            int todayValue = today.get(Calendar.YEAR) * 10000 + (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
            // An unset birthday is 0 and always passes; only a date after today is refused.
            if (birthday > todayValue) {
                errText.setText(JR.string("errorui_common_invaildbirth_label_title"));
                errText.setVisibility(View.VISIBLE);
                return;
            }
            errText.setVisibility(View.GONE);
            // With nothing chosen, no request is sent and the page just goes back.
            if (gender == 0 && birthday == 0) {
                back();
                return;
            }
            callAdditionalChangeAPI();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so year 1990, index 2 and day 7 give 19900000 + 300 + 7 =
        // 19900307.
        birthday = year * 10000 + (monthOfYear + 1) * 100 + dayOfMonth;
        // The label shows month and day without zero padding, e.g. "1990 . 3 . 7".
        birthText.setText(String.format("%d . %d . %d", year, monthOfYear + 1, dayOfMonth));
    }

    /**
     * Stores the code and repaints both radios; passing 0 turns both off.
     */
    private void setGender(int gender) {
        this.gender = gender;
        menRadio.setBackgroundResource(JR.drawable(gender == GENDER_MEN ? "galvano_radio_on_orange_btn" : "galvano_radio_off_gray_btn"));
        womenRadio.setBackgroundResource(JR.drawable(gender == GENDER_WOMEN ? "galvano_radio_on_orange_btn" : "galvano_radio_off_gray_btn"));
    }

    /** Sends only what was chosen; afterwards the profile is read again and settings shown. */
    private void callAdditionalChangeAPI() {
        // Progress stays up through both the post and the profile reload that follows it.
        showProgress();
        JoypleAppRequest request = new JoypleAppRequest(JoypleApp.ADDITIONAL_INFO_CHANGE_URI);
        // Unset values are left out, so the server gets only the fields that were chosen.
        if (gender != 0) {
            request.addParameter("gender", gender);
        }
        if (birthday != 0) {
            request.addParameter("birthday", birthday);
        }
        request.post(new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject json, Response response) throws JSONException {
                // Reloads the profile after the change; both outcomes switch to settings, so a
                // failed reload does not keep the user here.
                Profile.requestProfileUserInfoServices(new JoypleEventReceiver() {
                    @Override
                    public void onSuccessEvent(JoypleEvent event, JSONObject json) {
                        hideProgress();
                        fragmentAware.fragmentSwitch(GalvanoAddInfoFragment.this, new GalvanoSettingFragment());
                    }

                    @Override
                    public void onFailedEvent(JoypleEvent event, int errorCode, String errorType, int status) {
                        hideProgress();
                        fragmentAware.fragmentSwitch(GalvanoAddInfoFragment.this, new GalvanoSettingFragment());
                    }
                });
            }

            @Override
            public void onError(Response response) {
                hideProgress();
                new AsyncErrorDialog(activity, JR.string("ui_main_default_error")).show();
            }
        });
    }
}
