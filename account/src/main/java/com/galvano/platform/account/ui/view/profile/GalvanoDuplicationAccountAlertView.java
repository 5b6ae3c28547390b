/*
 * Shows an alert view with cancel and confirm buttons and reports each tap as one event to a
 * single registered listener. The constructor builds the view, and both buttons share this view's
 * onClick. Confirm sends a select event and cancel sends a cancel event.
 */
package com.galvano.platform.account.ui.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvano.platform.JR;
import com.galvano.platform.account.ui.common.GalvanoViewEventListener;

public class GalvanoDuplicationAccountAlertView extends RelativeLayout implements View.OnClickListener {

	private Context mContext;
	private RelativeLayout cancelBtn;
	private RelativeLayout confirmBtn;
	private GalvanoViewEventListener mGalvanoViewEventListener;

	public void setOnGalvanoViewEvent(GalvanoViewEventListener listener){
		mGalvanoViewEventListener = listener;
	}

	public GalvanoDuplicationAccountAlertView(Context context){
		super(context);
		this.mContext = context;
		createView();
	}

	private void createView(){
		LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true for attachToRoot makes the inflated layout's children part of this view, so
		// the findViewById calls below can find the two buttons.
		inflater.inflate(JR.layout("joyple_duplication_account_alert"), this, true);

		cancelBtn = (RelativeLayout)findViewById(JR.id("duplication_alert_cancel_ly"));
		confirmBtn = (RelativeLayout)findViewById(JR.id("duplication_alert_confirm_ly"));

		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();

		// Taps are matched by view id, so the two button ids must differ. A click from any other
		// view is ignored.
		if(viewId == confirmBtn.getId()){
			doConfirm();
		}else if(viewId == cancelBtn.getId()){
			doCancel();
		}
	}

	private void doConfirm(){
		// setOnGalvanoViewEvent must be called before any tap, since the listener field is never
		// checked for null.
		mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.DUPLICATION_ACCOUNT_SELECT);
	}

	private void doCancel(){
		mGalvanoViewEventListener.onReceiveEvent(GalvanoViewEventListener.GalvanoViewEvent.DUPLICATION_ACCOUNT_CANCEL);
	}
}
