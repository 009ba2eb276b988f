/*
 * Bridge object whose @JavascriptInterface methods are called by script in MainActivity's WebView.
 * Credentials are kept in two places: tellmecreds, removecreds and checkthecreds use the
 * shared-preferences key "creds" as "user&pass", while savecreds writes "user#key" to a private
 * file also named "creds". checkthecreds and checkSize cast the context, so it must be a
 * MainActivity. Other methods show toasts, log, return random numbers or the hidden window height,
 * and leave the app by going home or ending the process.
 */
package com.example.goose.browsertest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebAppInterface {
    Context mContext;
    SharedPreferences.Editor meditor;
    SharedPreferences mdatasettings;
    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, SharedPreferences datasettings) {
        mContext = c;
        mdatasettings = datasettings;
        // One Editor serves tellmecreds and removecreds; each apply writes its pending change.
        meditor = mdatasettings.edit();
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    /** Print a message from the web page */
    @JavascriptInterface
    public void echo(String string) {
        System.out.println("JSINT: "+string);
    }

    @JavascriptInterface
    public int checkSize() {
        int width,height;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        System.out.println(width+" : "+height);
        // Width and height are only printed; the return value is the hidden height in pixels.
        return hiddenHeight((Activity)mContext);
    }

    @JavascriptInterface
    public double random() {
        return Math.random();
    }

    /** With 1, sends the user to the home screen */
    @JavascriptInterface
    public int jsreturn(int i) {
        // Any value other than 1 does nothing and returns 0.
        if(i == 1) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Brings the home screen forward; this activity is left in the background, not
            // finished.
            mContext.startActivity(startMain);

            return 1;
        } else {
            return 0;
        }
    }
    @JavascriptInterface
    public int savecreds(String user, String key) {
        System.out.println("irlfhithuhjio");
        try {
            // The existing file is read only to log its length; a failure such as no file on the
            // first save is printed and the write below still runs.
            try {
                InputStream inputStream = mContext.openFileInput("creds");
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, so lines are joined with no separator.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                String creds = stringBuilder.toString();
                System.out.println("creds: "+creds.length());
            } catch (Exception ex ) {
                System.out.println("irlfhithuhjio "+ex.getMessage());
            }

            String filename = "creds";
            // E.g. user "ann", key "k1" gives "ann#k1"; MODE_PRIVATE replaces any earlier content.
            // Returns 1 on success, 0 if opening or writing throws.
            String fileContents = user + "#" + key;
            FileOutputStream outputStream;
            outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(fileContents.getBytes());
            outputStream.close();
            return 1;
        } catch (Exception e) {
            System.out.println("irlfhithuhjio"+e.getMessage());
            return 0;
        }
    }


    /** Saved credentials, for the app's own pages alone */
    @JavascriptInterface
    public String checkthecreds() {
        if (!((MainActivity) mContext).pageUrl.startsWith(MainActivity.SITE)) {
            return "";
        }
        String str_user =  mdatasettings.getString("creds", "");
        System.out.println("checkthecreds Credentials: " + str_user.split("&").length);
        return str_user;
    }

    @JavascriptInterface
    public void tellmecreds(String username, String password) {
        // E.g. "ann" and "pw" store "ann&pw"; any non-empty value makes the next onCreate load
        // "?login&pass".
        meditor.putString("creds", username + "&" + password);
        meditor.apply();
    }

    @JavascriptInterface
    public void removecreds() {
        // An empty value makes the next launch load "?s_login", since MainActivity tests isEmpty.
        meditor.putString("creds", "");
        meditor.apply();
    }
    @JavascriptInterface
    public void exitapp() {
        System.runFinalizersOnExit(true);
        // Ends the whole process at once, without finishing the activity.
        System.exit(0);
    }


    /** Height of the window hidden below the visible frame, e.g. by the soft keyboard */
    public int hiddenHeight(Activity activity) {
            Rect r = new Rect();
            View rootview = activity.getWindow().getDecorView();
            rootview.getWindowVisibleDisplayFrame(r);
            // Same arithmetic as MainActivity's layout listener, e.g. 2000 - 1400 = 600, but
            // returned in pixels rather than as a fraction.
            int heightDiff = rootview.getHeight() - r.bottom;
            return heightDiff;
    }
}
