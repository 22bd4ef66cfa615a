/*
 * Shows a list of web pages one after another in a WebView; the list arrives as the "URL_LIST"
 * string-list extra. onCreate loads the first page, and each tap on the single button loads the
 * next one. After the last page is loaded, the button turns into a close button that returns
 * "WEBVIEW_FINISH" with RESULT_OK. urlCount, shared by onCreate and onClick, is the index of the
 * next page to load. While resumed, the activity takes NFC foreground dispatch, and a
 * "com.priralio.smarttag.ACTION_DESTROY" broadcast finishes it at any time.
 */
package com.priralio.smarttag.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.priralio.smarttag.R;
import com.priralio.smarttag.util.Utility;

import java.util.ArrayList;

public class SmartTagWebViewActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;    
    private Intent urlIntent;
    private ArrayList<String> urlList;
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private DestroyReceiver destroyReceiver;
    private ProgressBar webViewProgressBar;
    private Bundle extraBundle;
    private Intent intent;
    private Button webViewButton;

    private int urlListSize = 0;
    private int urlCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 컨텐츠 뷰 설정 (웹 뷰 액티비티)
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.smarttag_webview_activity);

        // 화면 전환 시, destroy 등 액티비티를 종료하게 해주는 브로드 캐스트 수신자
        IntentFilter filter = new IntentFilter();
        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity. This holds even when an empty list makes onCreate finish at once.
        destroyReceiver = new DestroyReceiver();
        filter.addAction("com.priralio.smarttag.ACTION_DESTROY");
        registerReceiver(destroyReceiver, filter);

        // 사용자가 선택한 태그를 읽었을때 전달하는 URL 리스트를 전달받음
        urlIntent = this.getIntent();

        // 웹뷰로 갈 (next-action) url 받기
        urlList = urlIntent.getStringArrayListExtra("URL_LIST");

        // 받은 url이 없을경우 토스트 메시지 output하고, 액티비티 종료
        if (urlList == null || urlList.size() < 1) {
            // In this branch the web view, button and progress bar stay unbound and the activity
            // only finishes.
            Utility.showToast(this, getResources().getString(R.string.empty_url_error), Toast.LENGTH_LONG);
            finish();
        } else {
            // url 리스트 사이즈를 구함
            urlListSize = urlList.size();

            mWebView = (WebView) findViewById(R.id.contentWebView);

            // 줌 컨트롤 허용 및 zoom in, zoom out 허용
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);

            // 웹뷰의 wide viewport setting 활성화 (화면에 html 전체 문서를 출력)
            mWebView.getSettings().setUseWideViewPort(true);

            // 웹 뷰 초기 스케일 설정
            mWebView.setInitialScale(1);

            webViewButton = (Button) findViewById(R.id.webViewButton);
            webViewButton.setBackgroundResource(R.drawable.smarttag_webview_next_button_selector);

            // 웹 뷰가 처음 보여지는 url를 loading
            mWebView.loadUrl(urlList.get(urlCount));
            // Example with three URLs: this load leaves urlCount at 1. The first tap loads index
            // 1, and the second tap loads index 2 and brings the count to 3, which switches the
            // button to close. The third tap returns the result.
            urlCount += 1;

            // A list with one URL gets the close button immediately.
            if (urlListSize == urlCount) {
                webViewButton.setBackgroundResource(R.drawable.smarttag_webview_close_button_selector);
            }

            // 웹뷰에서 발생하는 여러 이벤트들이 발생시 할 일을 정의
            mWebView.setWebViewClient(new NFCWebViewClient());

            // 웹뷰에서의 non-page(ex: progress)를 제어
            mWebView.setWebChromeClient(new NFCWebViewChromeClient());

            webViewProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            webViewButton.setOnClickListener(this);
        }
    }

    /**
     * 종료 액션을 받으면 액티비티를 종료하는 브로드 캐스트 수신자
     */
    private class DestroyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // destroy 액션을 전송 받았을때 activity 종료 메소드 호출
            if (intent.getAction().equals("com.priralio.smarttag.ACTION_DESTROY")) {
                finish();
            }
        }
    }

    private class NFCWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in this same view and returning true keeps navigation inside the
            // activity instead of handing it to another app.
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The bar is shown at each page start and hidden again in onPageFinished; the chrome
            // client below fills in its progress.
            webViewProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webViewProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    private class NFCWebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
            // The WebView reports progress from 0 to 100, and the bar shows that value while it is
            // visible.
            webViewProgressBar.setProgress(progress);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Back first walks the WebView's history. Only when there is no history does it fall
        // through to the default handling, which ends in onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (destroyReceiver != null) {
            destroyReceiver.clearAbortBroadcast();

            unregisterReceiver(destroyReceiver);
            destroyReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAdapter = NfcAdapter.getDefaultAdapter(this);
        // FLAG_ACTIVITY_SINGLE_TOP makes tag intents come back to this running instance rather
        // than start a new one.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

        if (mAdapter != null) {
            // Null filters and tech lists route every discovered tag to this activity while it is
            // in the foreground. Foreground dispatch may only be enabled while the activity is
            // resumed, which is why it is paired with onPause.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mAdapter != null) {
            // Dispatch must be released before the activity leaves the foreground.
            mAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == webViewButton) {
            webViewButton.getText().toString();

            // 웹뷰 종료 버튼
            if (urlListSize == urlCount) {
                extraBundle = new Bundle();
                extraBundle.putString("returnKey", "WEBVIEW_FINISH");    // 번들에 있는 웹뷰 종료라는 명령어와 함께 return reaultCode 설정

                intent = new Intent();
                intent.putExtras(extraBundle);

                setResult(RESULT_OK, intent); // 웹뷰 종료 인텐트와 RESULT_OK 상태 반환

                finish();
            }
            // 웹뷰 다음 페이지 로딩 버튼
            else {
                mWebView.loadUrl(urlList.get(urlCount));
                urlCount += 1;

                if (urlListSize == urlCount) {
                    webViewButton.setBackgroundResource(R.drawable.smarttag_webview_close_button_selector);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        extraBundle = new Bundle();
        extraBundle.putString("returnKey", "WEBVIEW_FINISH");

        // Back always reports RESULT_CANCELED with no data, unlike the close button.
        setResult(RESULT_CANCELED); // 뒤로가기 키를 눌렀을 경우 변경 상태

        finish();
    };
}
