/*
 * Reads the Google advertising ID info on a background thread, since AdvertisingIdClient blocks.
 * On success, onPostExecute stores the info on the Joyple singleton from the main thread and then
 * sends RESULT_SUCCEEE to the listener. Failures are reported from doInBackground instead.
 * setGalvanoAsyncResultListener must be called before execute, because both paths call the
 * listener without a null check.
 */
package com.galvano.platform.account.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GoogleAdvertisingInfoAsyncTask extends AsyncTask<Object, Object, AdvertisingIdClient.Info> {
    private final String TAG = "[GoogleAdvertisingInfoAsyncTask]";
    private GalvanoAsyncResultListener mGalvanoAsyncResultListener;
    private Context mContext;

    public GoogleAdvertisingInfoAsyncTask(Context context) {
        mContext = context;
    }

    /**
     * Must be set before execute; every outcome calls this listener without a null check.
     */
    public void setGalvanoAsyncResultListener(GalvanoAsyncResultListener galvanoAsyncResultListener) {
        mGalvanoAsyncResultListener = galvanoAsyncResultListener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Object... params) {

        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking call, which is why it runs in doInBackground and not on the main thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        } catch (IOException e) {
            // On failure the listener gets RESULT_FAIL from the background thread, and
            // onPostExecute then keeps the last advertising info and sends nothing more.
            mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_FAIL);
            e.printStackTrace();
        }
        Log.d(TAG, "GoogleAdvertisingInfoAsyncTask doInBackground end");
        return adInfo;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info advertisingIdInfo) {

        super.onPostExecute(advertisingIdInfo);
        if (advertisingIdInfo == null) {
            return;
        }
        // The field is written only here, on the main thread, before the listener is told of
        // success.
        Joyple.getInstance().advertisingInfo = advertisingIdInfo;
        mGalvanoAsyncResultListener.onReceiveEvent(GalvanoAsyncResultListener.GalvanoAsyncResultEvent.RESULT_SUCCEEE);
    }
}
