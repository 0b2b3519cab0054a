/*
 * Whois lookup screen: the query button needs non-empty input and an active, connected network,
 * then shows the progress bar and starts WhoisQueryTask. Its background step calls
 * WhoisLookup.queryDomain with the domain field, and its post step hides the bar and renders the
 * returned HTML, or shows a toast when the result is null or empty. onCreate also initialises the
 * ad and offer-wall SDKs, which the offers button, the listener callbacks and onDestroy depend on.
 * Back uses a two-step exit: the first press sets exitPending and schedules ExitTimerTask to reset
 * it after two seconds, and a second press inside that window finishes the activity.
 */
package com.mj.whois.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.GALTARIO.cbsdk.ui.AdsManager;
import com.velletec.hfsdk.dao.util.DevListener;
import com.velletec.hfsdk.ui.ScoreSdk;
import com.mj.whois.R;
import com.mj.whois.lookup.WhoisLookup;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnClickListener, DevListener {
	private static final String TAG = MainActivity.class.getSimpleName();

	private EditText domainInput;
	private Button queryButton;
	private ProgressBar progressBar;
	private TextView resultView;
	/**
	 * Written on the UI thread before the task starts and read by WhoisQueryTask on its background
	 * thread; each click overwrites it.
	 */
	private String domain;

	private WhoisLookup lookup=new WhoisLookup();

	private AdsManager adControl;
	private LinearLayout adContainer;

	private ScoreSdk offersAccess;
	private Button offersButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		adContainer=findViewById(R.id.miniAdLinearLayout);
		domainInput=findViewById(R.id.whois_domainname_edt);
		queryButton=findViewById(R.id.whois_query_btn);
		progressBar=findViewById(R.id.whois_query_progressbar);
		resultView=findViewById(R.id.whois_result);
		offersButton=findViewById(R.id.appOffersButton);

		queryButton.setOnClickListener(this);
		offersButton.setOnClickListener(this);

		adControl=AdsManager.getInstance(this);
		adControl.init("YOUR_APP_ID", "木蚂蚁");
		adControl.loadPopAds(this);
		adControl.showPopAds(this, 60 * 1000);
		adControl.showBannerAds(this, adContainer);

		offersAccess=ScoreSdk.getInstance(this);
		offersAccess.init("YOUR_APP_ID", "木蚂蚁");
		offersAccess.setDefaultScore(100);
		// Registers this activity so that onDevSucceed, onDevFailed and onClose below receive the
		// offer SDK's callbacks.
		offersAccess.setListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.appOffersButton:
				offersAccess.openScoreWall();
				break;
			case R.id.whois_query_btn:
				// The previous result is cleared before validation, so a rejected query leaves the
				// view empty.
				resultView.setText("");
				domain=domainInput.getText().toString();
				// Empty input shows the hint text as a toast and stops before any network check;
				// whitespace-only input passes.
				if(domain==null || domain.equals("")){
					Toast.makeText(getApplicationContext(), R.string.whois_domainname_hint, Toast.LENGTH_SHORT).show();
					return ;
				}
				// The network counts as usable only when an active network exists, reports
				// isConnected and has state CONNECTED; any null along the way leaves netState
				// false.
				ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean netState = false;
				if (connectivityManager != null) {
					NetworkInfo networkInfo = connectivityManager
							.getActiveNetworkInfo();
					if (networkInfo != null) {
						if (networkInfo.isConnected()) {
							if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
								netState = true;
							}
						}
					}
				}
				if(!netState){
					Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
					return ;
				}
				progressBar.setVisibility(View.VISIBLE);
				// The string argument is ignored; doInBackground reads the domain field instead.
				new WhoisQueryTask().execute("");
				break;
		}
	}
	/**
	 * Raw AsyncTask: doInBackground runs the lookup off the UI thread and returns a String or
	 * null, and onPostExecute casts it back on the UI thread.
	 */
	public final class WhoisQueryTask extends AsyncTask {

		@Override
		protected final Object doInBackground(Object... params) {
			return WhoisLookup.queryDomain(domain);
		}
		@Override
		protected final void onPostExecute(Object result) {
			String queryResult =(String) result;
			progressBar.setVisibility(View.GONE);
			// Null comes back from queryDomain when stripping leaves nothing, for example when the
			// input is "www".
			if(queryResult==null||queryResult.equals("")){
				Toast.makeText(MainActivity.this, R.string.whois_error2, Toast.LENGTH_SHORT).show();
			}else{
				// The result is treated as HTML markup and rendered through Html.fromHtml.
				resultView.setText(Html.fromHtml(queryResult));
			}
		}
	}

	/**
	 * Package-private so ExitTimerTask can reset it from the Timer's thread two seconds after the
	 * first back press.
	 */
	boolean exitPending = false;
	private TimerTask exitTask;
	/**
	 * One Timer serves the whole activity lifetime; onDestroy cancels it and discards any pending
	 * reset.
	 */
	private final Timer exitTimer = new Timer();

	@Override
	public void onBackPressed() {
		if (exitPending) {
			this.finish();
		} else {
			exitPending = true;
			Toast.makeText(this, R.string.exit_msg, Toast.LENGTH_SHORT).show();
			exitTask = new ExitTimerTask(MainActivity.this);
			// Each first press schedules a new task on the same timer.
			exitTimer.schedule(exitTask, 2 * 1000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel the timer's thread ends and it cannot schedule any more tasks.
		exitTimer.cancel();
		adControl.release();
	}

	@Override
	public void onDevSucceed(int points) {
		System.out.println("积分获取成功:"+points);

	}

	@Override
	public void onDevFailed(String code) {
		System.out.println("积分获取失败:"+code);

	}

	@Override
	public void onClose(Context context) {
		((Activity)context).finish();
	}

}
