package com.caltenix.ledscroller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.caltenix.ledscroller_base.LedView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ShadowGpuGLES20;

@RunWith(RobolectricTestRunner.class)
public class LedSignTest {
	@Test
	public void smoke() {
		Intent i = new Intent().putExtra("hide_settings", true);
		ActivityController<MainActivityAd> c = Robolectric.buildActivity(MainActivityAd.class, i).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (int k = 0; k < 3; k++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); android.graphics.Bitmap bb = ShadowGpuGLES20.frame(); StringBuilder s2 = new StringBuilder(); for (int x = 0; x < bb.getWidth(); x += 12) s2.append((bb.getPixel(x, 300) & 0xFF0000) > 0x800000 ? "#" : "."); System.out.println(s2); }
		System.out.println("frames " + ShadowGpuGLES20.framesDrawn() + " nano " + System.nanoTime());
		android.graphics.Bitmap b = ShadowGpuGLES20.frame();
		System.out.println("frame " + (b == null ? null : b.getWidth() + "x" + b.getHeight()));
		if (b != null) {
			StringBuilder sb = new StringBuilder();
			for (int y = 0; y < b.getHeight(); y += 12) { for (int x = 0; x < b.getWidth(); x += 12) { int p = b.getPixel(x, y); sb.append(p == 0 ? ' ' : ((p & 0xFF0000) > 0x800000 ? '#' : '.')); } sb.append('\n'); }
			System.out.println(sb);
		}
	}
}
