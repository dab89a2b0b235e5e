package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.lifekit.entity.WifiConfigInfo;

/**
 * Stand-in for the LifeKit host app's screens (package com.meizu.lifekit; LifeKitHost.install
 * registers this activity for the actions host.MAIN, host.UserGuide, host.PhotoPreview and
 * host.WifiConfig). It shows the action and the extras it was sent. As the Wi-Fi config screen it
 * asks for a network name and password and returns them as the "wifi_info" extra with RESULT_OK;
 * leaving it with back returns RESULT_CANCELED.
 */
public class HostActivity extends Activity {
    public static final String WIFI_CONFIG_ACTION = "com.meizu.lifekit.host.WifiConfig";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView sent = new TextView(this);
        Bundle extras = getIntent().getExtras();
        sent.setText(getIntent().getAction() + (extras == null ? "" : " " + extras));
        layout.addView(sent);
        if (WIFI_CONFIG_ACTION.equals(getIntent().getAction())) {
            final EditText ssid = new EditText(this);
            final EditText password = new EditText(this);
            ssid.setHint("SSID");
            password.setHint("Password");
            Button ok = new Button(this);
            ok.setText("OK");
            ok.setOnClickListener(v -> {
                WifiConfigInfo info = new WifiConfigInfo();
                info.setSsid(ssid.getText().toString());
                info.setPassword(password.getText().toString());
                setResult(RESULT_OK, new Intent().putExtra("wifi_info", info));
                finish();
            });
            layout.addView(ssid);
            layout.addView(password);
            layout.addView(ok);
        }
        setContentView(layout);
    }
}
