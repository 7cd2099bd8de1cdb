/*
 * Shows a remote list of popular places in a WebView, with three overlapping panels (progress,
 * error, web content) switched by showPanel. onCreate sets up cookies and WebView settings,
 * installs PageClient to drive the panels from page start, finish and error events and to route
 * link clicks, and exposes JsBridge to page script. The shared loadSucceeded flag is set true when
 * a page starts, cleared by load errors, and read when the page finishes to pick the web or error
 * panel. The reload button and pull-to-refresh both show the progress panel and then reload after
 * a delay. syncCookies persists cookies after every finished page and on request from script.
 */
package info.simpleapi.altimeter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PopularActivity extends AppCompatActivity {
	
	public WebView webView;
	Boolean pageAlertToast = false;
	public SwipeRefreshLayout refreshLayout;
	public RelativeLayout webLayout, errorLayout, progressLayout;
	
	/**
	 * Guards syncCookies so that it does nothing until onCreate has set up cookie handling; on the
	 * pre-Lollipop path, CookieSyncManager.getInstance may only be used after createInstance has
	 * run.
	 */
	public Boolean cookiesReady = false;
	/**
	 * Shared by PageClient across one page load: reset to true in onPageStarted, set false by
	 * markLoadFailed, and read in onPageFinished.
	 */
	public boolean loadSucceeded = true;
	
	/**
	 * Accepts 1 for progress, 2 for error and 3 for web content; any other value changes no
	 * visibility. Each branch hides the other two layouts, so exactly one is visible afterwards.
	 * The layout fields must already be assigned when this is called.
	 */
	public void showPanel(int panel) {
		
		if( panel==1 ) {
			webLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		if( panel==2 ) {
			webLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
		
		if( panel==3 ) {
			errorLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			webLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popular);
		
		setTitle("პოპულარული ადგილები");
        
		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        webView = findViewById(R.id.mainWebView);
        
        // From Lollipop on, third-party cookies are enabled per WebView. Older versions use
        // CookieSyncManager, which has to be created here before syncCookies can call its
        // getInstance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		} else {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
		}
		
		cookiesReady = true;
        
        webView.getSettings().setJavaScriptEnabled(true);
        // Publishes the @JavascriptInterface methods of JsBridge to page script as the global
        // object android_interface.
        webView.addJavascriptInterface(new JsBridge(this), "android_interface");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		
		webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
        
        webView.setWebViewClient(new PageClient());
        
        webView.setWebChromeClient(new ChromeClient());
        // The current time in milliseconds makes each start URL unique, so a cached copy of the
        // page is not reused.
        webView.loadUrl("https://appsite.example/apps/altimeter/places/popular/?noCache="+System.currentTimeMillis());
		pageAlertToast = true;
		
		// These lookups come after loadUrl, which still works because loading is asynchronous.
		// PageClient callbacks that call showPanel are delivered on the UI thread only after
		// onCreate returns, so the fields are set by then.
		webLayout = findViewById(R.id.webLayout);
		errorLayout = findViewById(R.id.errorLayout);
		progressLayout = findViewById(R.id.progressLayout);
		
		ImageView reloadBtn = findViewById(R.id.reloadBtn);
		
		reloadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showPanel(1);
				// The 500 ms delay lets the progress panel appear before reload; reload then fires
				// onPageStarted, which shows panel 1 again.
				final Handler reloadHandler = new Handler();
				reloadHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						webView.reload();
					}
				}, 500);
			}
		});
		
		refreshLayout = findViewById(R.id.pullToRefresh);
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// Two chained 500 ms delays: after the first, the swipe spinner is stopped and the
				// progress panel shown; the reload runs 500 ms after that, about one second after
				// the swipe.
				final Handler refreshHandler = new Handler();
				refreshHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showPanel(1);
						refreshLayout.setRefreshing(false);
						final Handler reloadHandler = new Handler();
						reloadHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								webView.reload();
							}
						}, 500);
					}
				}, 500);
				
			}
		});
        
	}
	
	/**
	 * Treats the action-bar up arrow as the back button.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Every link click is either loaded inside this WebView or handed to another app, and the
	 * panels follow each page load.
	 */
	public class PageClient extends WebViewClient {
		
		public final void markLoadFailed() {
			loadSucceeded = false;
		}
		
		private String inAppUrl(Uri uri) {
			if( "http".equals(uri.getScheme()) ) {
				return uri.buildUpon().scheme("https").build().toString();
			}
			return uri.toString();
		}
		
		@Override
		public void onPageStarted(WebView webView, String url, Bitmap favicon) {
			super.onPageStarted(webView, url, favicon);
			// Resetting on each new load stops an earlier failure from showing the error panel for
			// a later, successful page.
			loadSucceeded = true;
			showPanel(1);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			syncCookies();
			
			// For example, a main-frame error between start and finish leaves loadSucceeded false,
			// so panel 2 (error) is shown instead of 3.
			showPanel(loadSucceeded ? 3 : 2);
		}
		
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// This callback also fires for subresources, so only a main-frame failure marks the
			// load failed; a broken image alone still ends on the web panel.
			if(request.isForMainFrame() == true) {
				markLoadFailed();
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// This older callback marks the load failed for every error it reports, without a
			// main-frame check.
			markLoadFailed();
		}
		
		/**
		 * The three checks run in order, and once one sets openBrowser the rest are skipped. For
		 * example, tel: links fail the scheme check, https links to another domain fail the host
		 * check, and links on the app domain or its subdomains load here through inAppUrl. Because
		 * this always returns true, the WebView never navigates by itself. An external link that
		 * no app can resolve is ignored.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			String webUrl = inAppUrl(uri);
			String webHost = uri.getHost();
			String webScheme = uri.getScheme();
			
			// links marked with openBrowser=1, non-web schemes and foreign hosts open outside the app
			boolean openBrowser = false;
			String webQuery = uri.getQuery();
			if( webQuery!=null ) {
				// A plain substring test on the raw query, so a=2&openBrowser=1 matches.
				if(webQuery.contains("openBrowser=1")) {
					openBrowser = true;
				}
			}
			
			if( openBrowser==false && webScheme!=null ) {
				if( !(webScheme.equals("http") || webScheme.equals("https") || webScheme.equals("file")) ) {
					openBrowser = true;
				}
			}
			
			if( openBrowser==false && webHost!=null ) {
				// The leading dot in the suffix means a subdomain such as www matches, while a
				// longer name that merely ends with the same letters does not.
				if( !(webHost.equals("appsite.example")||webHost.endsWith(".appsite.example") ) ) {
					openBrowser = true;
				}
			}
			
			if(openBrowser==true) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			} else {
				view.loadUrl(webUrl);
			}
			
			return true;
		}
		
		/**
		 * Older-API overload with the same routing rules, applied to a URL string parsed into a
		 * Uri.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			String webUrl = inAppUrl(uri);
			String webHost = uri.getHost();
			String webScheme = uri.getScheme();
			
			// links marked with openBrowser=1, non-web schemes and foreign hosts open outside the app
			boolean openBrowser = false;
			String webQuery = uri.getQuery();
			if( webQuery!=null ) {
				if(webQuery.contains("openBrowser=1")) {
					openBrowser = true;
				}
			}
			
			if( openBrowser==false && webScheme!=null ) {
				if( !(webScheme.equals("http") || webScheme.equals("https") || webScheme.equals("file")) ) {
					openBrowser = true;
				}
			}
			
			if( openBrowser==false && webHost!=null ) {
				if( !(webHost.equals("appsite.example")||webHost.endsWith(".appsite.example") ) ) {
					openBrowser = true;
				}
			}
			
			if(openBrowser==true) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
			} else {
				view.loadUrl(webUrl);
			}
			
			return true;
		}
		
	}
	
	public class ChromeClient extends WebChromeClient {
		
	}
	
	public class JsBridge {
		
		public Context context;
		
		public JsBridge(Context context) {
			this.context = context;
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void makeToast(String toastString) {
			Toast.makeText(context, toastString, Toast.LENGTH_LONG).show();
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void sync_cookies() {
			// Lets the page ask for cookies to be persisted right away instead of waiting for
			// onPageFinished.
			syncCookies();
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void simpleDialog(String title, String message) {
			// Builds a dialog with a single Ok button that only dismisses it; it is shown only
			// when the dialog has a window.
			AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			    	   dialog.dismiss();
			       }
			   }).create();
			
			Window window = alertDialog.getWindow();
			if ( window != null ) {
				window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
				alertDialog.show();
			}
			
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public boolean isAppInstalled(String appName) {
			
			try {
				// Looks the name up as a package name; a NameNotFoundException means not installed
				// and gives false.
				context.getPackageManager().getApplicationInfo(appName, 0);
				return true;
			}
			catch (PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			
			return false;
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public boolean isAppEnabled(String appName) {
			try {
				// Returns the package's enabled flag; an unknown package gives false, just as it
				// does in isAppInstalled.
				return context.getPackageManager().getApplicationInfo(appName, 0).enabled;
			}
			catch (PackageManager.NameNotFoundException e){
				e.printStackTrace();
			}
			return false;
		}
		
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void openWeb(String url) {
			// Passes any URL string to whichever app handles ACTION_VIEW; if none resolves,
			// nothing happens.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Lollipop and later write cookies to storage with flush; older versions use
	 * CookieSyncManager.sync. Both are skipped until cookiesReady is true.
	 */
	public void syncCookies() {
		
		if( cookiesReady==false ) {
			return;
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}
		
	}
	
}
