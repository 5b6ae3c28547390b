/*
 * Manages two GoogleApiClient connections in one shared instance: a Google Sign-In client that
 * yields an ID token (mGoogleApiClient) and a Play Games client (mGamesGoogleApiClient). Both
 * clients report to the same onConnected and onConnectionFailed, which tell them apart only by the
 * flags and the pending-operation code held in fields. Each public Games call stores its arguments
 * and a playGamesStatus code, then runs at once if connected or connects first; onConnected later
 * dispatches on that code. Results reach callers through three listener types, with quest data
 * packed as JSON, and the host activity must forward onActivityResult here, since sign-in,
 * resolution and Games screen results arrive there by request code. Because every request and
 * listener sits in a single field, a new call replaces any earlier pending one.
 */
package com.galvano.platform.account.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Milestone;
import com.google.android.gms.games.quest.Quest;
import com.google.android.gms.games.quest.QuestBuffer;
import com.google.android.gms.games.quest.Quests;
import com.galvano.platform.JR;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.internal.JoypleSharedPreferenceManager;
import com.galvano.platform.account.internal.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both connection interfaces so that connect and gamesConnect can register the
 * singleton itself on either client; the callbacks below therefore cannot tell from their
 * arguments which client fired and rely on the sign-in and sign-out flags instead.
 */
public class JoypleGPGHelper implements GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks{

	private static final String TAG = "[JoypleGPGHelper]";

	/**
	 * Request codes passed to startActivityForResult and startResolutionForResult and matched in
	 * onActivityResult; with RESULT_OK, any request code without its own branch there, such as
	 * 9002 or 9003, is reported to the status listener as success.
	 */
	public static final int REQUEST_CODE_GPGHELPER_GAMES_SIGNIN = 9001;
	public static final int REQUEST_CODE_GPGHELPER_LEADERBOARD = 9002;
	public static final int REQUEST_CODE_GPGHELPER_ACHIEVEMENT = 9003;
	public static final int REQUEST_CODE_GPGHELPER_QUEST = 9004;
	public static final int REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN = 9005;

    /**
     * Compared against resultCode, not requestCode, in onActivityResult: 10001 clears the stored
     * Games permission and 10002 reports CONNECTION_ERROR to the sign listener.
     */
    public static final int RESPONSE_CODE_GPGHELPER_LOGOUT = 10001;
    public static final int RESPONSE_CODE_GPGHELPER_SIGN_FAILED = 10002;

	/**
	 * Written as the "status" of the quest JSON when the Games client fails to connect while a
	 * fetch, quests screen or milestone claim is pending.
	 */
	public static final int GOOGLEAPICLIENT_CONNECTION_FAILED = -9999;
	/**
	 * Request code handed to the Play Services error dialog in checkGooglePlayServicesAvailable.
	 */
	public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 3001;

	/**
	 * Each listener field keeps only the most recent one passed in; the response listener serves
	 * the quest calls, the status listener the leaderboard, score and achievement calls.
	 */
	private JoypleGPGResponseListener mJoypleGPGResponseListener = null;
	private JoypleGPGStatusListener mJoypleGPGStatusListener = null;
	/**
	 * Set only by methods that take an Activity; calls that take none, such as reportProgress,
	 * incrementEvent and submitScore, build clients and write preferences with whichever activity
	 * was stored last.
	 */
	private Activity mActivity;

	//google
	GoogleApiClient mGoogleApiClient = null;
	/**
	 * Set only when googleSignOut has to connect first; onConnected then routes into disconnect()
	 * and onConnectionFailed reports a sign-out failure, and both of those paths reset it.
	 */
	private boolean isGoogleSignOut;
	/**
	 * Shared by the Google and Games sign-in and sign-out flows; every sign-out outcome clears it
	 * after reporting, while a successful sign-in leaves it set.
	 */
	private JoypleGPGSignListener mSignListener;

	// these are the clients requested for which connections will be made
	static public int mRequestedClients = 0;
	/**
	 * Bit flags for mRequestedClients; only the CLIENT_GAMES bit is read, by connect to add the
	 * Games scope and by saveGamesScope to decide what is persisted.
	 */
	public static final int CLIENT_NONE = 0x00;
	public static final int CLIENT_GAMES = 0x01;
	public static final int CLIENT_SNAPSHOT = 0x08;

	/**
	 * 0x01 | 0x08 gives 0x09.
	 */
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_SNAPSHOT;

	// GamesClient GoogleApiClient
	GoogleApiClient mGamesGoogleApiClient;
	/**
	 * Reused by gamesConnect between calls; both Games sign-out paths set it to null so the next
	 * gamesConnect creates a new builder.
	 */
	GoogleApiClient.Builder mGamesGoogleApiClientBuilder = null;
	/**
	 * Copy of mRequestedClients taken in saveGamesScope; initGamesScope clears only its
	 * CLIENT_GAMES bit, so 0x09 becomes 0x08.
	 */
	int mCurrentClientsScope = CLIENT_NONE;
	/**
	 * Set by signIn; while it is true, onConnected reports a Games sign-in or performs a Games
	 * sign-out, and onConnectionFailed resolves with request code 9001.
	 */
	private boolean isOnlyGamesSign;
	/**
	 * Set by signOut so that the next onConnected signs out instead of dispatching an operation,
	 * and a failed connect reports onSignOutResult(false).
	 */
	private boolean isOnlyGamesSignOut;
	/**
	 * Filled only by a successful Google sign-in result; it is null until then, and no sign-out
	 * path clears it.
	 */
	private String idToken;

	// pending Play Games operations
	private static final int PLAY_GAMES_SHOWLEADERBOARDUI = 1;
	/**
	 * Codes 1 to 8 stored in playGamesStatus for an operation waiting on the Games connection; 0,
	 * equal to CLIENT_NONE, means nothing is pending, which is also the condition onConnected uses
	 * to report a Games-only sign-in.
	 */
	private static final int PLAY_GAMES_REPORTSCORE = 2;
	private static final int PLAY_GAMES_SHOWACHIEVEMENTSUI = 3;
	private static final int PLAY_GAMES_REPORTPROGRESS = 4;
	private static final int PLAY_GAMES_INCREMENTEVENT = 5;
	private static final int PLAY_GAMES_FETCH = 6;
	private static final int PLAY_GAMES_SHOWALLQUESTSUI = 7;
	private static final int PLAY_GAMES_CLAIMMILESTONE = 8;

	//작업 플래그
	private int playGamesStatus;

	// leaderboard
	private String mGamesLdId;

	// event
	private String mGamesEventId;
	/**
	 * Step count handed unchanged to Games.Events.increment.
	 */
	private int mGamesStep;

	// score
	private long mGamesScore;
	/**
	 * Leaderboard for submitScore, kept apart from mGamesLdId, which selects the leaderboard
	 * screen.
	 */
	private String mGamesLeaderBoardId;

	// achievement
	private String mGamesAchId;
	/**
	 * Read by setAchievementValue as a percentage: 100 or more unlocks a standard achievement, and
	 * for an incremental one it is scaled against total steps.
	 */
	private double mGamesProgress;

	// quest
	private String mGamesQuestId;

	// claim milestone
	private String mGamesMilestoneId;

	/**
	 * The JVM runs the holder's static initializer once, on the first getInstance call, so the
	 * helper is built lazily without explicit locking.
	 */
	private static final class JoypleGPGHolder {
		public static final JoypleGPGHelper instance = new JoypleGPGHelper();
	}

	/**
	 * connect and gamesConnect register this same instance as the connection listener, so all
	 * callbacks land on the state stored here.
	 */
	public static JoypleGPGHelper getInstance() {
		return JoypleGPGHolder.instance;
	}

	/**
	 * Receives quest results as JSON whose "status" is 0 on success; any other value is a failure
	 * code and comes without quest fields.
	 */
	public interface JoypleGPGResponseListener {
		public void onResponse(JSONObject response);
	}

	/**
	 * Gets a single true/false outcome for leaderboard, score and achievement calls and for the
	 * screens they open.
	 */
	public interface JoypleGPGStatusListener{
		public void onResult(boolean result);
	}

	/**
	 * Used by both the Google and the Games flows; failures carry a JoypleException template,
	 * successes pass null.
	 */
	public interface JoypleGPGSignListener {
		void onSignInResult(boolean result, JoypleException error);
		void onSignOutResult(boolean result, JoypleException error);
	}

	//Google
	public void googleSignIn(Activity mActivity, JoypleGPGSignListener mSignListener){
		// A non-null mGoogleApiClient counts as signed in, even when it is not connected. Sign-in
		// is skipped, and the listener is never called in that case. A cancelled or failed
		// sign-in drops the client.
		if (mGoogleApiClient != null){
			Logger.d(TAG + " Google signIn already connected");
		} else {
			Logger.d(TAG + "signIn");
			// Requests CLIENT_GAMES, so connect asks for the Games scope together with the ID
			// token and email, and a successful result persists the Games permission.
			setScopeSignListener(mActivity, CLIENT_GAMES, mSignListener);
			connect();
		}
	}

	/**
	 * Games-only sign-in: the outcome arrives through onConnected, which reports success when no
	 * operation is pending, or through onConnectionFailed, which may launch a resolution whose
	 * RESULT_OK reconnects the Games client in onActivityResult.
	 */
	public void signIn(Activity mActivity, JoypleGPGSignListener mSignListener){
		Logger.d(TAG + " Games signIn");

		this.mActivity = mActivity;
		this.mSignListener = mSignListener;
		// mRequestedClients is static and shared with the Google flow; setting CLIENT_GAMES here
		// makes gamesConnect persist the Games permission as allowed.
		this.mRequestedClients= CLIENT_GAMES;
		isOnlyGamesSign = true;
		gamesConnect();

	}

	public void googleSignOut(Activity mActivity, JoypleGPGSignListener mSignListener){
		Logger.d(TAG + " googleSignOut!!!");
		this.mSignListener = mSignListener;
		// When the client is not connected, sign-out waits for onConnected, which runs
		// disconnect() because isGoogleSignOut is set.
		if (mGoogleApiClient != null) {
			if (!mGoogleApiClient.isConnected()) {
				Logger.d(TAG + " googleSignOut try connect()!!!");
				isGoogleSignOut = true;
				mGoogleApiClient.connect();
			} else {
				Logger.d(TAG + " googleSignOut Already connected()!!!!!!!!!");
				disconnect();
			}
		} else {
			// With no client nothing was signed in, so failure is reported immediately and the
			// listener is released.
			mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
			this.mSignListener = null;
		}
		if (mGoogleApiClient != null) {
			Logger.d(TAG + " googleSignOut mGoogleApiClient.isConnected():mGoogleApiClient.isConnecting()::::"
					+ mGoogleApiClient.isConnected() + "::::" + mGoogleApiClient.isConnecting());
		}
	}

	/**
	 * Games-only sign-out: a connected client is signed out and torn down immediately, while an
	 * unconnected one is connected first and onConnected performs the same teardown, provided
	 * isOnlyGamesSign is also set; resetting playGamesStatus drops any pending operation so it is
	 * not run on that connection.
	 */
	public void signOut(Activity mActivity, JoypleGPGSignListener mSignOutListener){
		Logger.d(TAG + " signOut!!!");
		this.mSignListener = mSignOutListener;
		isOnlyGamesSignOut = true;
		playGamesStatus = CLIENT_NONE;
		if (mGamesGoogleApiClient != null) {
			if (!mGamesGoogleApiClient.isConnected()) {
				Logger.d(TAG + " SignOut try connect()!!!");
				mGamesGoogleApiClient.connect();
			} else {
				Logger.d(TAG + " SignOut Already connected()!!!!!!!!!");
				// Games.signOut needs a connected client, so it runs before disconnect(); the
				// builder is then dropped so a later gamesConnect starts fresh.
				Games.signOut(mGamesGoogleApiClient);
				initGamesScope();
				mGamesGoogleApiClient.disconnect();
				mGamesGoogleApiClientBuilder = null;
				mSignListener.onSignOutResult(true, null);
				mSignListener = null;
				isOnlyGamesSign = false;
				isOnlyGamesSignOut = false;
			}
		} else {
			mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
			mSignListener = null;
		}
	}

	/**
	 * Clears the Games bit and stores false in preferences, after which hasGamesScope and
	 * isConnectedGames return false and setAchievementValue sends nothing.
	 */
	public void initGamesScope() {
		Logger.d(TAG+"initAllowedGamesScope!!!");
		 this.mCurrentClientsScope = this.mCurrentClientsScope & ~(CLIENT_GAMES);
		JoypleSharedPreferenceManager.setAllowedPlayGames(mActivity, false);
	}

	/**
	 * Returns the Games client, not the sign-in client; it is null until a Games call or signIn
	 * has run gamesConnect.
	 */
	public GoogleApiClient getGoogleApiClient(){
		if (mGamesGoogleApiClient != null) {
			Logger.d(TAG + " getGoogleApiClient() mGamesGoogleApiClient.isConnected():::" + mGamesGoogleApiClient.isConnected());
		}
		return mGamesGoogleApiClient;
	}

	/**
	 * Reads mActivity and mRequestedClients, so setScopeSignListener (as googleSignIn does) must
	 * run first; the two option sets differ only in the Games scope.
	 */
	public void connect(){
		GoogleSignInOptions gso;

		// Bit test: with mRequestedClients 0x09 or 0x01 the Games scope is requested, with 0x08 or
		// 0 it is not.
		if((this.mRequestedClients & CLIENT_GAMES) != 0) {
			Logger.d(TAG + " GoogleSignInOptions GAMES!!!!!!!!!!!!!!!!!!!!!!");
				gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(mActivity.getString(JR.string("server_client_id")))
					.requestEmail()
					.requestScopes(new Scope(Scopes.GAMES), new Scope[0])
					.build();
		} else {
			Logger.d(TAG + " GoogleSignInOptions !!!!!!!!!!!!!!!!!!!!!!");
			gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestIdToken(mActivity.getString(JR.string("server_client_id")))
			   		.requestEmail()
			   		.build();
		}

		// The client is stored on the singleton and registers the singleton as its callback
		// listener. It is connected so that signOut and revokeAccess can use it later; the
		// sign-in intent drives the flow and its result comes back through onActivityResult with
		// REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN.
		getInstance().mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
			   	.addConnectionCallbacks(getInstance())
				.addOnConnectionFailedListener(getInstance())
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		getInstance().mGoogleApiClient.connect();
		Intent singInIntent = Auth.GoogleSignInApi.getSignInIntent(getInstance().mGoogleApiClient);
		mActivity.startActivityForResult(singInIntent, REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN);
	}

	public void gamesConnect(){

		// The builder is reused across calls. Each call adds the callbacks, API and scope to it
		// again before building, and sign-out sets it back to null so the next build starts fresh.
		// A client built before is disconnected, so that only the new one reports.
		if (mGamesGoogleApiClient != null) {
			mGamesGoogleApiClient.disconnect();
		}
		if (mGamesGoogleApiClientBuilder == null){
			Logger.d(TAG+" gamesConnect() mGamesGoogleApiClientBuilder null!!!");
			mGamesGoogleApiClientBuilder = new GoogleApiClient.Builder(mActivity);
		}

		// Persists the Games permission from mRequestedClients before the connection result is
		// known; a failed Games-only sign-in clears it again in onConnectionFailed, and if nothing
		// has set mRequestedClients it is 0 and false is stored.
		saveGamesScope();
		mGamesGoogleApiClient = mGamesGoogleApiClientBuilder
			   	.addConnectionCallbacks(getInstance())
				.addOnConnectionFailedListener(getInstance())
				.addApi(Games.API, Games.GamesOptions.builder().build())
				.addScope(Games.SCOPE_GAMES)
				.build();

		mGamesGoogleApiClient.connect();

	}

	public void disconnect(){
		 // Reset first so that a later onConnected on this client dispatches normally instead of
		 // starting another sign-out.
		 isGoogleSignOut = false;
		if (mGoogleApiClient == null) {
			Logger.d(TAG + " disconnect() mGoogleApiClient is null!!!");
			mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
			mSignListener = null;
		} else {
			// Sign-out completes asynchronously; the client is dropped on either outcome, so
			// isSignIn returns false and googleSignIn can build a new one.
			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
							Logger.d(TAG + " signOut:onResult isSuccess:::::" + status.isSuccess());
							mGoogleApiClient = null;
							if (status.isSuccess()) {
								mSignListener.onSignOutResult(true, null);
								mSignListener = null;
							} else {
								mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
								mSignListener = null;
							}
						}
					});

		}
	}

	/**
	 * Only ConnectionResult.SUCCESS counts; every other status, including ones the user could
	 * resolve, gives false.
	 */
	public boolean isGooglePlayServicesAvailableState(Activity mActivity){
		GoogleApiAvailability objGoogleApiAvailability = GoogleApiAvailability.getInstance();
		int isGooglePlayServicesAvailable = objGoogleApiAvailability.isGooglePlayServicesAvailable(mActivity);

		if(isGooglePlayServicesAvailable == ConnectionResult.SUCCESS) {
			return true;
		}

		return false;
	}

	/**
	 * Checks only; it reports ACCESS_FAILED when Play Services is unavailable and calls nothing
	 * when it is available, so the callback never signals success.
	 */
	public void checkPlayServicesInstalled(final Activity mActivity, final JoypleSession.JoypleStatusCallback loginCallback ) {

		if(isGooglePlayServicesAvailableState(mActivity) ) {
			Logger.d(TAG + " Google Play Services installed.!!!!!!!!!!!!!!!!!!!!!!");
		} else {
			Logger.d(TAG + " Google Play Services must be installed.!!!!!!!!!!!!!!!!!!!!!!!!");
			Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();

			if(loginCallback != null) {
				loginCallback.callback(JoypleSession.getActiveSession(),JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR) ); // fail
			}

		}

	}

	/**
	 * A user-resolvable status shows the system error dialog and reports ACCESS_FAILED only if the
	 * dialog is cancelled; an unresolvable one finishes the activity; SUCCESS does nothing.
	 */
	public void checkGooglePlayServicesAvailable(final Activity mActivity, final JoypleSession.JoypleStatusCallback loginCallback ) {

		GoogleApiAvailability objGoogleApiAvailability = GoogleApiAvailability.getInstance();

		int isGooglePlayServicesAvailable = objGoogleApiAvailability.isGooglePlayServicesAvailable(mActivity);

		if(isGooglePlayServicesAvailable != ConnectionResult.SUCCESS) {
	    	  if(objGoogleApiAvailability.isUserResolvableError(isGooglePlayServicesAvailable))
	     	  {
	    		  final Dialog objDialog    = objGoogleApiAvailability.getErrorDialog(mActivity, isGooglePlayServicesAvailable, REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {
	    			   		@Override
	    			   		public void onCancel(DialogInterface dialog) {

                                Logger.d(TAG + " isGooglePlayServicesAvailable false getErrorDialog!!!!!!!!!!!!!!!!!!!!!!"+REQUEST_CODE_RECOVER_PLAY_SERVICES);
				    			Toast.makeText(mActivity, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();

				    			if(loginCallback != null) {
				    				loginCallback.callback(JoypleSession.getActiveSession(),JoypleSession.State.ACCESS_FAILED, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR) ); // fail
				    			}

	    			   		}
	    			   	} );

	    		  objDialog.show();

	     	  } else {
	    		  Toast.makeText(mActivity, "This device is not supported", Toast.LENGTH_LONG).show();
	    		  mActivity.finish();
	     	  }
		}

	}


	@Override
	public void onConnectionSuspended(int i) {
		// Only logs; playGamesStatus is kept, so a pending operation still runs at the next
		// onConnected.
		Logger.d(TAG+" onConnectionSuspended():::::::::::");
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Logger.d(TAG+" GoogleApiClient onConnected() isGoogleSignOut, isOnlyGamesSign, isOnlyGamesSignOut, playGamesStatus:::::::::::" + isGoogleSignOut + ":::" + isOnlyGamesSign + ":::" + isOnlyGamesSignOut + ":::" + playGamesStatus);

		if (isOnlyGamesSign && mGamesGoogleApiClient != null){
			if (isOnlyGamesSignOut) { // only Games SignOut
				Games.signOut(mGamesGoogleApiClient);
				mSignListener.onSignOutResult(true, null); // success
				initGamesScope();
				mSignListener = null;
				mGamesGoogleApiClient.disconnect();
				mGamesGoogleApiClientBuilder = null;
				isOnlyGamesSign = false;
				isOnlyGamesSignOut = false;
			} else if (playGamesStatus == CLIENT_NONE) { // only Games SignIn
				// Only reported when no operation is pending, so a sign-in that coincides with a
				// queued Games call is not announced here.
				mSignListener.onSignInResult(true, null);
			}
		}

		// After a Games-only sign-out, signOut has already set playGamesStatus to 0, so the switch
		// below does nothing.
		if (isGoogleSignOut) {
			disconnect();
		} else {
			// There is no default case; with status 0 nothing is dispatched.
			switch (playGamesStatus){
				case PLAY_GAMES_SHOWLEADERBOARDUI:
					showLeaderBoardById();
					break;
				case PLAY_GAMES_REPORTSCORE:
					submitScore();
					break;
				case PLAY_GAMES_SHOWACHIEVEMENTSUI:
					showAchievements();
					break;
				case PLAY_GAMES_REPORTPROGRESS:
					reportProgress();
					break;
				case PLAY_GAMES_INCREMENTEVENT:
					incrementEvent();
					break;
				case PLAY_GAMES_FETCH:
					fetchQuestById();
					break;
				case PLAY_GAMES_SHOWALLQUESTSUI:
					showAllQuestsUI();
					break;
				case PLAY_GAMES_CLAIMMILESTONE:
					claimMilestone();
					break;
			}

		}
	}

	/**
	 * connection fail Listener
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Branches are tried in order: Google sign-out, Games sign-out, pending operation, then
		// sign-in failure by error code. A pending operation therefore takes precedence, and its
		// listener, not the sign listener, receives the failure.
		Logger.d(TAG + " GoogleApiClient.OnConnectionFailedListener onConnectionFailed() ");

		if (isGoogleSignOut) {
			mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
			mGoogleApiClient = null;
			mSignListener = null;
			isGoogleSignOut = false;
		}else if(isOnlyGamesSignOut){ // only Games signOut
			mSignListener.onSignOutResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
			if (mGamesGoogleApiClient != null) {
				mGamesGoogleApiClient.disconnect();
			}
			mSignListener = null;
			isOnlyGamesSignOut = false;
		} else if (playGamesStatus > 0) {
			// PLAY_GAMES_INCREMENTEVENT has no case, so a failed connect for it reports nothing,
			// though the status is still reset below.
			switch (playGamesStatus){
				case PLAY_GAMES_SHOWLEADERBOARDUI:
				case PLAY_GAMES_REPORTSCORE:
				case PLAY_GAMES_SHOWACHIEVEMENTSUI:
				case PLAY_GAMES_REPORTPROGRESS:
					mJoypleGPGStatusListener.onResult(false);
					break;
				case PLAY_GAMES_FETCH:
				case PLAY_GAMES_SHOWALLQUESTSUI:
				case PLAY_GAMES_CLAIMMILESTONE:
					mJoypleGPGResponseListener.onResponse(convertQuestToJSONObject(GOOGLEAPICLIENT_CONNECTION_FAILED, null, null));
					break;
			}
			// Cleared so that a later successful connect does not replay the failed operation.
			playGamesStatus = 0;
		} else {
			// Stays -1 unless this is a Games-only sign-in, where 9001 routes the resolution
			// result to the reconnect branch of onActivityResult.
			int requestCode = -1;
			if (isOnlyGamesSign) { // only Games signIn
				requestCode = REQUEST_CODE_GPGHELPER_GAMES_SIGNIN;
				// Undoes the permission gamesConnect stored before connecting.
				initGamesScope();
			}

			int errorCode = connectionResult.getErrorCode();
			Logger.d(TAG +" GoogleApiClient.OnConnectionFailedListener onConnectionFailed() ERROR_CODE:::"+errorCode);

			// Transient failures get the localized network message and CONNECTION_ERROR rather
			// than GOOGLE_ERROR.
			if(errorCode == ConnectionResult.NETWORK_ERROR || errorCode == ConnectionResult.TIMEOUT) {
				String errorMsg = mActivity.getResources().getString(JR.string("joyple_alert_network_status"));

				Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();

				if( mSignListener != null ) {
					mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CONNECTION_ERROR)); // fail
				}


			} else if ( (errorCode == ConnectionResult.RESOLUTION_REQUIRED) || (errorCode == ConnectionResult.SIGN_IN_REQUIRED) ) {

				// Launches the consent or account picker; its outcome returns to onActivityResult
				// under requestCode.
				if(connectionResult.hasResolution()){
					// First launch of app / didn't sign in yet / didn't authorize the app.
					// Launch an intent to show the sign in UI / authorize dialog.
					try {
						connectionResult.startResolutionForResult(mActivity, requestCode);
					} catch (IntentSender.SendIntentException e) {
						// The intent was canceled before it was sent.  Return to the app's normal operation, then retry the sign-in process.
						Logger.d(TAG+" mConnectionResult.startResolutionForResult exception !!!!!");
						// When launching fails, the connection is retried and its outcome returns
						// to onConnected or onConnectionFailed; a connected client first clears
						// its default account so the picker is offered again.
						if (mGamesGoogleApiClient.isConnected()) {
							mGamesGoogleApiClient.clearDefaultAccountAndReconnect();
						} else {
							mGamesGoogleApiClient.connect();
						}
						// Try connecting again.
					}
				} else {
					// No resolution available: the user is told and the sign-in fails with
					// GOOGLE_ERROR.
					Toast.makeText(mActivity, "Google Access Failed. hasResolution false.", Toast.LENGTH_LONG).show();

					if( mSignListener != null ) {
						mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
					}
					Logger.d(TAG+"onConnectionFaield");

				}


			} else {
				// Any other code is shown numerically after the default error text, e.g. ":8" for
				// error code 8.
				String errorMsg = mActivity.getResources().getString(JR.string("ui_main_default_error"));
				Toast.makeText(mActivity, errorMsg+":"+errorCode, Toast.LENGTH_LONG).show();
				if( mSignListener != null ) {
					mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
				}
			}
		}
    }

	/**
	 * Stores what connect reads; googleSignIn calls it just before connect.
	 */
	public void setScopeSignListener ( Activity mActivity, int scopes, JoypleGPGSignListener mSignListener){
		Logger.d(TAG+"setScopeSignListener!!!");
		this.mSignListener = mSignListener;
		this.mActivity = mActivity;
		this.mRequestedClients = scopes;

	}

    /**
     * 접속 천체에 gs권한이 있는 지 여부 확인.
     */
	public boolean hasGamesScope() {
		// Reads the persisted flag rather than the live connection, so the value survives restarts
		// until saveGamesScope or initGamesScope overwrites it.
		return JoypleSharedPreferenceManager.getAllowedPlayGames(mActivity);
	}

	public boolean isSignIn () {
		// Non-null from connect until a sign-in is cancelled or fails or a sign-out finishes, so
		// this can be true while the client is still connecting or disconnected.
		return (mGoogleApiClient == null) ? false:true;                // 구글 접속 여부를 리턴.
	}

	public boolean isConnectedGames(){
		// Same persisted flag as hasGamesScope; it does not query mGamesGoogleApiClient.
		return hasGamesScope();
	}

	//login 기기 초기화. 즉, 구글 access 토큰 초기화.
	public void revokeAccess() {
		// Runs only on a connected client; otherwise nothing happens, and the callback only logs,
		// so callers receive no outcome and mGoogleApiClient stays set either way.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
					new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
							Logger.d(TAG + " expires() revokeAccess:OnResult::::" + status.isSuccess());
						}
					});
		}

	}

	public String getIdToken() {
		// Null until a successful Google sign-in; later sign-outs leave the last token in place.
		return idToken;
	}

	/**
	 * On success the client is kept for later signOut or revokeAccess; on failure it is dropped so
	 * googleSignIn can start over.
	 */
	private void handleSignInResult(final GoogleSignInResult result) {

		Logger.d(TAG+" handleSignInResult result.isSuccess() :::::::" +result.isSuccess());
		if (result.isSuccess()) {
			// Persists the Games permission from mRequestedClients, which googleSignIn set to
			// CLIENT_GAMES.
			saveGamesScope();
			idToken = result.getSignInAccount().getIdToken();

			mSignListener.onSignInResult(true, null);

			Logger.d(TAG+"handleSignInResult mGoogleApiClient.isConnected():mGoogleApiClient.isConnecting()::::"
					+ mGoogleApiClient.isConnected() + "::::" + mGoogleApiClient.isConnecting());

		} else {
			mGoogleApiClient = null;
			mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
		}
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
		// Branches on resultCode first and requestCode second. Example: the leaderboard screen
		// closing with RESULT_OK and request 9002 has no own branch and ends in onResult(true).
		Logger.d(TAG+" onActivityResult result :::"+requestCode+":::"+resultCode+":::"+data);

		if(resultCode == Activity.RESULT_OK) {

			if (requestCode == REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN) {
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				if (result != null) {
					handleSignInResult(result);

				} else {
					mGoogleApiClient = null;
					mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.GOOGLE_ERROR)); // fail
				}
			} else if (requestCode == REQUEST_CODE_GPGHELPER_GAMES_SIGNIN) {
				saveGamesScope();
				// The resolution granted access, so the Games client connects again and
				// onConnected then reports the sign-in.
				mGamesGoogleApiClient.connect();


			} else if (requestCode == REQUEST_CODE_GPGHELPER_QUEST) {

				// get questobject
				Quest quest = (Quest) data.getParcelableExtra("quest");
				// Status 0 equals CommonStatusCodes.SUCCESS, so convertQuestToJSONObject builds
				// the full quest and milestone object.
				if (mJoypleGPGResponseListener != null) {
					mJoypleGPGResponseListener.onResponse(convertQuestToJSONObject(0, quest, null));
				}

			} else {

				// Every other request code with RESULT_OK, including the achievement and
				// leaderboard screens, counts as success.
				if (mJoypleGPGStatusListener != null) {
					mJoypleGPGStatusListener.onResult(true);
				}

			}
		} else if(resultCode == Activity.RESULT_CANCELED) {

			// Cancelling either sign-in flow clears the stored Games permission before the cancel
			// is reported; a cancelled Google sign-in also drops its client, so that it counts as
			// signed out and googleSignIn can start again.
			if (requestCode == REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN || requestCode == REQUEST_CODE_GPGHELPER_GAMES_SIGNIN) {
				if (requestCode == REQUEST_CODE_GOOGLE_SIGNIN_ID_TOKEN) {
					mGoogleApiClient = null;
				}
				initGamesScope();
				if (mSignListener != null) {
					mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.USER_LOGIN_CANCELED));
				}

			} else {
				// Cancelling any other screen reports false to the status listener.
				if (mJoypleGPGStatusListener != null) {
					mJoypleGPGStatusListener.onResult(false);
				}
			}
		}else if (resultCode == RESPONSE_CODE_GPGHELPER_LOGOUT){
			// Result code from a Games screen; only the stored permission is cleared, the client
			// itself is left as is.
			initGamesScope();
		} else if ( resultCode == RESPONSE_CODE_GPGHELPER_SIGN_FAILED) { // Connection 실패
			// Reported to the sign listener as a connection error with the network message.
			String errorMsg = mActivity.getResources().getString(JR.string("joyple_alert_network_status"));
			Toast.makeText(mActivity, errorMsg, Toast.LENGTH_LONG).show();
			if( mSignListener != null ) {
				mSignListener.onSignInResult(false, JoypleException.getJoypleExceptionTemplate(JoypleExceptionType.CONNECTION_ERROR)); // fail
			}
		}else {
			// Any other result code goes to both listeners left from earlier calls; the quest JSON
			// carries the raw resultCode as its status.
			if (mJoypleGPGResponseListener != null) {
				mJoypleGPGResponseListener.onResponse(convertQuestToJSONObject(resultCode, null, null));
			}

			if (mJoypleGPGStatusListener != null) {
				mJoypleGPGStatusListener.onResult(false);
			}
		}
	}

	/**
	 * 이후 접속에서 ui를 띄우지 않고 shared preference 에서 권한을 꺼내서 쓸수 있게 shared preference에 저장한다
	 */
	private void saveGamesScope() {
		// Example: mRequestedClients 0x09 stores true, 0x08 stores false.
		mCurrentClientsScope = mRequestedClients;
		boolean gsOptionalScope = (( mRequestedClients & CLIENT_GAMES ) != 0);
		Logger.d(TAG+"saveGamesScope = " + Boolean.toString(gsOptionalScope));
		JoypleSharedPreferenceManager.setAllowedPlayGames(mActivity, gsOptionalScope );
	}

	/**
	 * Google plays game service achievements page Intent Show!!
	 */
	public void showAchievements(Activity mActivity, JoypleGPGStatusListener listener){

		// Every public Games call follows this pattern: record the request, then run it now if
		// connected, connect the existing client, or build one through gamesConnect; onConnected
		// resumes it after a connect.
		this.playGamesStatus = PLAY_GAMES_SHOWACHIEVEMENTSUI;
		this.mActivity = mActivity;
		this.mJoypleGPGStatusListener = listener;
		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				showAchievements();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" showAchievements mGamesGoogleApiClient null!!!");
			gamesConnect();
		}
	}

	private void showAchievements(){
		// Resetting the status before launching keeps a reconnect from reopening the screen; its
		// result returns under REQUEST_CODE_GPGHELPER_ACHIEVEMENT.
		Logger.d(TAG+" showAchievements() "+"mGoogleApiClient.isConnected()::::::"+mGamesGoogleApiClient.isConnected());
		playGamesStatus = 0;
		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGamesGoogleApiClient), JoypleGPGHelper.REQUEST_CODE_GPGHELPER_ACHIEVEMENT);
	}

	/**
	 * Google plays game service achievement progress Update!!
	 * params: achId, double progress, JoypleGPGStatusListener
	 */
	public void reportProgress(String achId, double achValue, JoypleGPGStatusListener listener){

		// Takes no Activity, so a missing client is built with the stored mActivity.
		this.playGamesStatus = PLAY_GAMES_REPORTPROGRESS;
		this.mJoypleGPGStatusListener = listener;
		this.mGamesAchId = achId;
		this.mGamesProgress = achValue;
		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				reportProgress();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" reportProgress mGamesGoogleApiClient null!!!");
			gamesConnect();
		}

	}

	/**
	 * Reloads all achievements from the server, indexes them by id for setAchievementValue, and
	 * reports its boolean; any failed load reports false.
	 */
	private void reportProgress(){
		{
			Logger.d(TAG+" reportProgress()!!!!!!!!!!!!!!");

			playGamesStatus = 0;

			PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(mGamesGoogleApiClient, true);
			result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				@Override
				public void onResult(Achievements.LoadAchievementsResult resultVar) {

					Map<String, Achievement> achievements = new HashMap<>();
					if (resultVar != null && (resultVar.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) && resultVar.getAchievements() != null) {

						AchievementBuffer achBuffers = resultVar.getAchievements();
						for (Achievement achievement : achBuffers) {
							achievements.put(achievement.getAchievementId(), achievement);

						}
						// Achievement objects come from the buffer, so setAchievementValue must
						// read them before close() releases it.
						boolean isReportProgress = setAchievementValue(mGamesAchId, mGamesProgress, achievements);
						achBuffers.close();

						//callback
						mJoypleGPGStatusListener.onResult(isReportProgress);
					}else
					{
						//callback
						mJoypleGPGStatusListener.onResult(false);
					}
				}
			});
		}

	}

	/**
	 * Google plays game service event increment!!
	 * params: eventId, int step
	 */
	public void incrementEvent(String eventId, int value){

		// Neither a listener nor an Activity is taken, and the increment's outcome is never
		// reported.
		this.playGamesStatus = PLAY_GAMES_INCREMENTEVENT;
		this.mGamesEventId = eventId;
		this.mGamesStep = value;

		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				incrementEvent();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" incrementEvent mGamesGoogleApiClient null!!!");
			gamesConnect();
		}

	}

	private void incrementEvent() {

		Logger.d(TAG+" incrementalEvent() eventId = " + mGamesEventId + " step = %d", mGamesStep);

		playGamesStatus = 0;

		// Sent without waiting for a result.
		Games.Events.increment(mGamesGoogleApiClient, mGamesEventId, mGamesStep);

	}

	/**
	 * Google plays game service ALL quests list show!!
	 *
	 */
	public void showAllQuestsUI(Activity activity, JoypleGPGResponseListener listener ){
		// Stores the Activity used to launch the quests screen once connected.
		this.playGamesStatus = PLAY_GAMES_SHOWALLQUESTSUI;
		this.mJoypleGPGResponseListener = listener;
		this.mActivity = activity;
		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				showAllQuestsUI();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" showAllQuestsUI mGamesGoogleApiClient null!!!");
			gamesConnect();
		}
	}

	private void showAllQuestsUI(){
		Logger.d(TAG+" showAllQuestsUI()!!!!!!!!!!!!!!");
		playGamesStatus = 0;
		// Lists quests in any state; the quest the user picks returns under
		// REQUEST_CODE_GPGHELPER_QUEST and is converted in onActivityResult.
		Intent questsIntent = Games.Quests.getQuestsIntent(mGamesGoogleApiClient, Quests.SELECT_ALL_QUESTS);
		mActivity.startActivityForResult(questsIntent, JoypleGPGHelper.REQUEST_CODE_GPGHELPER_QUEST);
	}

	/**
	 * Google plays game service questid fetch!!
	 * parms: questId, JoypleGPGResponseListener
	 */
	public void fetchQuestById(String questId, JoypleGPGResponseListener listener ){
		// The quest id and listener are kept until the next quest call replaces them.
		this.playGamesStatus = PLAY_GAMES_FETCH;
		this.mGamesQuestId = questId;
		this.mJoypleGPGResponseListener = listener;
		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				fetchQuestById();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" fetchQuestById mGamesGoogleApiClient null!!!");
			gamesConnect();
		}

	}

	/**
	 * Loads the one quest by id with a forced reload and sends the first match as JSON; an empty
	 * result, a non-success status and a null result all send status -2.
	 */
	private void fetchQuestById(){
		Logger.d(TAG+" fetchQuestById()!!!!!!!!!!!!!!");
		playGamesStatus = 0;
		PendingResult<Quests.LoadQuestsResult> result = Games.Quests.loadByIds(mGamesGoogleApiClient, true,
				new String[] { mGamesQuestId });
		result.setResultCallback(new ResultCallback<Quests.LoadQuestsResult>() {
			@Override
			public void onResult(Quests.LoadQuestsResult loadQuestsResult) {
				JSONObject questObject;
				if (loadQuestsResult != null){
					int statusCode = loadQuestsResult.getStatus().getStatusCode();
					if (statusCode == CommonStatusCodes.SUCCESS) {
						QuestBuffer qBuffer = loadQuestsResult.getQuests();

						Logger.d(TAG+"count ...%d", qBuffer.getCount());
						if (qBuffer.getCount() > 0) {
							Quest quest = qBuffer.get(0);

							questObject = convertQuestToJSONObject(
									CommonStatusCodes.SUCCESS, quest, null);
							mJoypleGPGResponseListener.onResponse(questObject);

						} else {
							questObject = convertQuestToJSONObject(
									-2, null, null);
							mJoypleGPGResponseListener.onResponse(questObject);
						}

						// The buffer is closed only after the quest has been converted, since the
						// Quest object reads from it.
						qBuffer.close();
						// Skips the -2 fallback below once a response has been sent.
						return;
					}
				}

				questObject = convertQuestToJSONObject(
						-2, null, null);
				mJoypleGPGResponseListener.onResponse(questObject);

			}
		});
	}


	/**
	 * Google plays game service  milestone claim!!
	 * parms: questId, milestoneId, JoypleGPGResponseListener
	 */
	public void claimMilestone(String questId, String milestoneId, JoypleGPGResponseListener listener ){
		// Stores both ids for claimMilestone(), which runs now or after onConnected.
		this.playGamesStatus = PLAY_GAMES_CLAIMMILESTONE;
		this.mJoypleGPGResponseListener = listener;
		this.mGamesQuestId = questId;
		this.mGamesMilestoneId = milestoneId;

		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				claimMilestone();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" claimMilestone mGamesGoogleApiClient null!!!");
			gamesConnect();
		}

	}

	/**
	 * A successful claim is reported with the quest and milestone returned by the claim; failures
	 * carry only a remapped status.
	 */
	private void claimMilestone(){
		Logger.d(TAG+" claimMilestone()!!!!!!!!!!!!!!");
		playGamesStatus = 0;
		PendingResult<Quests.ClaimMilestoneResult> result = Games.Quests.claim(mGamesGoogleApiClient,mGamesQuestId, mGamesMilestoneId);
		result.setResultCallback(new ResultCallback<Quests.ClaimMilestoneResult>() {
			@Override
			public void onResult(Quests.ClaimMilestoneResult loadClaimeMilestoneResult) {
				JSONObject questObject;
				Quest quest;
				Milestone milestone;
				if (loadClaimeMilestoneResult != null){
					int statusCode = loadClaimeMilestoneResult.getStatus().getStatusCode();
					if (statusCode == CommonStatusCodes.SUCCESS) {
						quest = loadClaimeMilestoneResult.getQuest();
						milestone = loadClaimeMilestoneResult.getMilestone();

						questObject = convertQuestToJSONObject(statusCode,
								quest, milestone);

						mJoypleGPGResponseListener.onResponse(questObject);
					} else {

						//convert status
						int tempStatus = 0;
						// Example: status 8000 reaches the listener as 5, 6 as 4, and any unlisted
						// code, such as 7, as 2.
						if (statusCode == 8001) {
							tempStatus = 6;
						} else if (statusCode == 8000) {
							tempStatus = 5;
						} else if (statusCode == 6) {
							tempStatus = 4;
						} else {
							tempStatus = 2;
						}

						questObject = convertQuestToJSONObject(tempStatus,
								null, null);
						mJoypleGPGResponseListener.onResponse(questObject);
					}

				}  else { // loadClaimeMilestoneResult == null
					// A null result is reported as status 2, the same value as an unlisted failure
					// code.
					questObject = convertQuestToJSONObject(2, null, null);
					mJoypleGPGResponseListener.onResponse(questObject);
				}

			}
		});
	}


	/**
	 * Google plays game service leaderbiard show
	 * param: ldId, google play game leaderboard id(optional)
	 * listener : success or failed
	 */
	public void showLeaderBoardById(Activity activity, String leaderBoardId, JoypleGPGStatusListener listener){

		// A null leaderBoardId shows the list of all leaderboards instead of one.
		this.playGamesStatus = PLAY_GAMES_SHOWLEADERBOARDUI;
		this.mActivity = activity;
		this.mGamesLdId = leaderBoardId;
		this.mJoypleGPGStatusListener = listener;
		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				showLeaderBoardById();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" showLeaderBoardById mGamesGoogleApiClient null!!!");
			gamesConnect();
		}

	}

	private void showLeaderBoardById(){
		Logger.d(TAG+" showLeaderBoardById()!!!!!!!!!!!!!!");
		playGamesStatus = 0;
		// Both screens return under REQUEST_CODE_GPGHELPER_LEADERBOARD.
		if (this.mGamesLdId == null) {
			mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGamesGoogleApiClient), JoypleGPGHelper.REQUEST_CODE_GPGHELPER_LEADERBOARD);
		} else {
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGamesGoogleApiClient, mGamesLdId), JoypleGPGHelper.REQUEST_CODE_GPGHELPER_LEADERBOARD);
		}
	}

	/**
	 * Google plays game service score update
	 * param:score, ldId, google play game leaderboard id
	 */
	public void submitScore(long score, String leaderBoardId, JoypleGPGStatusListener listener){

		// The score is sent as given; no bound or sign is checked here.
		this.playGamesStatus = PLAY_GAMES_REPORTSCORE;
		this.mGamesScore = score;
		this.mGamesLeaderBoardId = leaderBoardId;
		this.mJoypleGPGStatusListener = listener;

		if (mGamesGoogleApiClient != null) {
			if (mGamesGoogleApiClient.isConnected()) {
				submitScore();
			} else {
				mGamesGoogleApiClient.connect();
			}
		} else {
			Logger.d(TAG+" submitScore mGamesGoogleApiClient null!!!");
			gamesConnect();
		}
	}

	private void submitScore(){
		Logger.d(TAG+" submitScore()!!!!!!!!!!!!!!");
		playGamesStatus = 0;
		// True is reported as soon as this call returns; the submission's outcome is not awaited.
		Games.Leaderboards.submitScore(mGamesGoogleApiClient, mGamesLeaderBoardId,
				mGamesScore);
		if (mJoypleGPGStatusListener != null) {
			mJoypleGPGStatusListener.onResult(true);
		}
	}

	// Update Achievements
	private boolean setAchievementValue(String achId, double progress, Map<String, Achievement> mAchievement) {
		// Takes progress as a percentage and returns true only when a reveal, increment or unlock
		// was sent; nothing is sent while the persisted Games flag is false.
		boolean isValue = false;

		if ( isConnectedGames() ) {    // 게임 서비스 연결이면...
			Logger.d(TAG+"Achievement id = %s, progress = %f", achId, progress);
			Achievement ach = mAchievement.get(achId);

			// Progress at or near zero, including negative values, only reveals the achievement.
			if ( progress < 0.000001 ) {
				Games.Achievements.reveal(mGamesGoogleApiClient, achId);
				isValue = true;
			} else {
				Logger.d(TAG+"check Step");
				boolean isIncremental = false;
				int currentSteps = 0;
				int totalSteps = 0;
				// An id missing from the loaded map is treated as non-incremental, so it still
				// unlocks at 100 or more.
				if (ach == null) {
					Logger.d(TAG+"Unable to locate achievement");
				} else if (ach.getType() == Achievement.TYPE_INCREMENTAL) {
					isIncremental = true;
					currentSteps = ach.getCurrentSteps();
					totalSteps = ach.getTotalSteps();
				}

				if (isIncremental) {
					if ( (progress >= 0.0) && (progress <= 1 ) ) {
						Logger.d(TAG+"Progress" + progress
								+ "is less than or equal to 1.");
					}

					// Example: progress 50 with 10 total steps targets 5; with 3 current steps, 2
					// are added. The cast truncates, so 25 percent of 10 targets 2.
					int targetSteps = (int) ((progress / 100.0) * totalSteps);

					int numSteps = targetSteps - currentSteps;
					Logger.d(TAG+"Target steps : " + targetSteps + ", cur steps :" + currentSteps);
					Logger.d(TAG+"Steps to increment : " + numSteps);

					// A target at or below the current steps sends nothing and returns false, so
					// progress never moves backwards.
					if (numSteps > 0) {
						Games.Achievements.increment(mGamesGoogleApiClient, achId, numSteps);
						isValue = true;
					}
				} else {
					// A standard achievement has no partial progress: 100 or more unlocks it,
					// while 99.9 sends nothing and returns false.
					if (progress >= 100) {
						Logger.d(TAG+"Progress " + progress
								+ "interpreted as UNLOCK");
						Games.Achievements.unlock(mGamesGoogleApiClient, achId);
						isValue = true;
					} else {
						Logger.d(TAG+"Progress " + progress
								+ "not enough to unlock non-incremental achievement");
					}
				}
			}
		}

		return isValue;
	}

	private JSONObject convertQuestToJSONObject(int status, Quest quest, Milestone newMilestone){
		// Builds the quest JSON; the milestone is nested under "milestone" and only success
		// carries quest fields.
		JSONObject questObject = new JSONObject();
		JSONObject milestoneObject = new JSONObject();

		try
		{
			// Any status other than 0 produces an object holding "status" alone, as used for
			// connection failures and remapped claim errors.
			if ( status != CommonStatusCodes.SUCCESS ) { // 연결 실패 오류.
				questObject.put("status", status);
			} else {
				questObject.put("status", CommonStatusCodes.SUCCESS);
				questObject.put("id", quest.getQuestId());
				questObject.put("name", quest.getName());
				questObject.put("description", quest.getDescription());
				questObject.put("bannerurl", quest.getBannerImageUrl());
				questObject.put("iconurl", quest.getIconImageUrl());
				questObject.put("starttime", quest.getStartTimestamp());
				questObject.put("expirationtime",
						quest.getEndTimestamp());
				questObject.put("acceptedtime",
						quest.getAcceptedTimestamp());

				questObject.put("state", quest.getState());

				// A milestone returned by a claim takes precedence over the quest's current
				// milestone.
				Milestone milestone = (newMilestone != null ? newMilestone
						: quest.getCurrentMilestone());
				milestoneObject.put("id",
						milestone.getMilestoneId());
				milestoneObject.put("eventid",
						milestone.getEventId());
				milestoneObject.put("questid",
						quest.getQuestId());
				milestoneObject.put("currentcount",
						milestone.getCurrentProgress());
				milestoneObject.put("targetcount",
						milestone.getTargetProgress());
				// Reward bytes are turned into text with the platform default charset.
				String decodingdata = new String(milestone.getCompletionRewardData());
				milestoneObject.put("completionrewarddata", decodingdata);
				milestoneObject.put("milestonestatus",
						milestone.getState());

				questObject.put("milestone", milestoneObject);
			}
		}
		catch (JSONException e)
		{
			// On a JSONException the partly filled object is still returned.
			Logger.d(TAG+"JSONException ="+ e.getMessage());
		}

		return questObject;

	}

}
