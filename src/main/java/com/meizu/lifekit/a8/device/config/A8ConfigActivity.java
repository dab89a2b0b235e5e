/*
 * Screen built on A8BaseVolumnActivity that shows the activity_a8_config layout, titled with the
 * enter-configuration-state string.
 */
package com.meizu.lifekit.a8.device.config;

import android.os.Bundle;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.device.A8BaseVolumnActivity;

public class A8ConfigActivity extends A8BaseVolumnActivity {

	
	@Override
	public void initTitleBar() {
		setDeviceName(R.string.enter_configuration_state);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_a8_config);
	}
	
}
