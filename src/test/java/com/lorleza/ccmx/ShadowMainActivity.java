/*
 * Replaces MainActivity's static game hooks under Robolectric so that each call is appended to the
 * shared list toGame, letting tests check what the game was handed and in what order. An entry is
 * the hook's name, followed by a space and the count for item purchases; nothing here clears the
 * list.
 */
package com.lorleza.ccmx;

import com.peldeto.ccmx.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the game's native library: records what MainActivity hands to the game.
 */
@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity {
	/**
	 * Static, so it keeps its entries across tests until a test clears it.
	 */
	public static final List<String> toGame = new ArrayList<>();

	@Implementation
	protected static void setStartSoundOn() {
		toGame.add("soundOn");
	}

	@Implementation
	protected static void setStartSoundOff() {
		toGame.add("soundOff");
	}

	@Implementation
	protected static void buyMagneticSuccess(int count) {
		toGame.add("magnetic " + count);
	}

	@Implementation
	protected static void buyShadowSuccess(int count) {
		toGame.add("shadow " + count);
	}

	@Implementation
	protected static void buySkipSuccess(int count) {
		toGame.add("skip " + count);
	}

	@Implementation
	protected static void buyChapterSuccess() {
		toGame.add("chapter");
	}
}
