/*
 * Hosts a WebView that loads a page from SITE with JavaScript on, exposes a WebAppInterface to it
 * as "Android", and talks back to the page by loading "javascript:" URLs into the same view.
 * onCreate reads the "creds" preference to choose the query string, then loads the page. A
 * WebViewClient records each page start in pageUrl, which the bridge checks before handing over
 * credentials. A layout listener reports the share of the root view hidden below the visible frame
 * through output, and back presses go to the page's caniexit.
 */
package com.example.goose.browsertest;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

    static final String SITE = "https://browsertest.example:10000/";
    public WebView myWebView = null;
    public SharedPreferences datasettings = null;
    /** Address of the page in the WebView, kept on the UI thread for the bridge */
    public volatile String pageUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        datasettings = getApplicationContext().getSharedPreferences("creds", MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs as each navigation starts, so checkthecreds judges the address now loading.
                pageUrl = url;
            }
        });
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge's methods under this name, e.g. Android.checkthecreds().
        myWebView.addJavascriptInterface(new WebAppInterface(this,datasettings), "Android");
        String murl = "s_login";
        try {
            String str_user =  datasettings.getString("creds", "");
            if(!str_user.isEmpty()){
               // the page takes the saved credentials from Android.checkthecreds()
               murl = "login&pass";
            }
            // Logs only the piece count: "" gives 1, "ann&pw" gives 2. If the stored value is not
            // a String, getString throws, the message is printed and murl stays "s_login".
            System.out.println("Credentials: " + str_user.split("&").length);
        } catch (Exception ex ) {
            System.out.println(ex.getMessage());
        }

        myWebView.loadUrl(SITE + "?"+murl);



        final View webView = findViewById(R.id.webview);
        // Report the share of the screen covered by the soft keyboard to the page
        webView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        webView.getWindowVisibleDisplayFrame(r);
                        // Root height minus the visible frame's bottom, e.g. 2000 - 1400 = 600, so
                        // prop is 0.3.
                        int heightDiff = webView.getRootView().getHeight() - r.bottom;
                        double prop = ((double)heightDiff/webView.getRootView().getHeight());
                        System.out.println("23r23r4ewfwefwef: "+ heightDiff + " : "+ webView.getRootView().getHeight() + " : "+ r.bottom + " : "+ prop);
                        // A zero or negative difference is sent to the page as 0.
                        if (heightDiff > 0) {
                            System.out.println("23r23r4ewfwefwef: 1" );
                            output(prop);
                        }else{
                            System.out.println("23r23r4ewfwefwef: 0" );
                            output(0);
                        }
                    }
                });
    }
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        System.out.println(w +" : "+oldw+" : "+h +" : "+oldh);
        View v = getWindow().getDecorView();

}


    void output(double i){
        // The double is pasted into the script as text, e.g. 0.3 gives
        // "javascript:nameless_2(0.3)".
        myWebView.loadUrl("javascript:nameless_2("+i+")");
    }
    void login(String creds){
        System.out.println("autologin!");
        // creds is pasted in unquoted, so it must already be a valid JavaScript argument.
        myWebView.loadUrl("javascript:autologin("+creds+")");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays open; the page decides whether to leave, e.g.
        // through the bridge's jsreturn(1) or exitapp.
        myWebView.loadUrl("javascript:caniexit()");

    }
}
