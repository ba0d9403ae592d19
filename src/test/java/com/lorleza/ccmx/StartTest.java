/*
 * Starts MainActivity as a launcher would, from the package's launch intent, and checks what
 * start-up hands to the game; launch is also used by PurchaseAndExitTest. The sound hook chosen at
 * each start is expected to follow GameInterface's music flag, which teardown sets back to true.
 */
package com.lorleza.ccmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cmgame.billing.api.GameInterface;

import com.peldeto.ccmx.CmgameApplication;
import com.peldeto.ccmx.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the launcher does, from its manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class StartTest {

	static MainActivity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the activity through create, start and resume, so its start-up work is done
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@After
	public void reset() {
		GameInterface.setMusicEnabled(true);
		ShadowMainActivity.toGame.clear();
	}

	@Test
	public void startsTheGameWithItsMusicSetting() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		Activity activity = launch();
		// cppCall must return the activity that was just launched.
		assertSame(activity, MainActivity.cppCall());
		GameInterface.setMusicEnabled(false);
		launch();
		// Two launches, two entries in order: music on gives soundOn, then off gives soundOff.
		assertEquals(Arrays.asList("soundOn", "soundOff"), ShadowMainActivity.toGame);
	}
}
