/*
 * GPU stand-in, part 1 of 3: Robolectric has no GPU, so this shadow tells the app that the device
 * supports OpenGL ES 2.0, unless a configuration was set through setDeviceConfigurationInfo.
 */
package standin;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGpuActivityManager extends ShadowActivityManager {
	@Implementation
	@Override
	protected ConfigurationInfo getDeviceConfigurationInfo() {
		final ConfigurationInfo info = super.getDeviceConfigurationInfo();
		if (info.reqGlEsVersion == 0) {
			info.reqGlEsVersion = 0x20000;
		}
		return info;
	}
}
