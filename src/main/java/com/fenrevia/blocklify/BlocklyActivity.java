package com.fenrevia.blocklify;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.w2.api.engine.robots.RobotManagerFactory;

import org.json.JSONObject;

import controls.RobotControl;

/**
 * The app's start: the Blockly page in a WebView, with the robot bridge added to it.
 */
public class BlocklyActivity extends Activity {
    /** The name under which the page reaches BlockyJavascriptInterface. */
    static final String BRIDGE_NAME = "Android";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blockly);

        // Made before the page is loaded below, so it already exists when page scripts first run.
        WWConstants.robotControl = new RobotControl(RobotManagerFactory.getRobotManager(this));
        WWConstants.controlLoaded = true;

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl so the "Android" object is present on the page's first load;
        // WebView only exposes such objects to pages loaded after the call.
        webView.addJavascriptInterface(new BlockyJavascriptInterface(this), BRIDGE_NAME);
        webView.loadUrl("file:///android_asset/index.html");

        // Scanning and connecting need these at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 is shared by both branches.
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    /** Shows the robot selection screen; the bridge calls this from its own thread. */
    public void gotoSelectFragment() {
        // Fragment transactions must be made on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Put on the back stack so the selection screen's done button, which pops the
                // stack, returns to the page.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new RobotSelectFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    /** Hands the chosen robots' ids, comma-separated, to the page. */
    void onRobotsSelected(String selectedRobots) {
        // quote escapes the ids into a string literal that is valid JavaScript, for example "3,7"
        // becomes setSelectedRobots("3,7").
        webView.evaluateJavascript("setSelectedRobots(" + JSONObject.quote(selectedRobots) + ")", null);
    }
}
