/*
 * Robolectric test that makes a fake game package look installed, then checks that startgame opens
 * its launcher activity and adds account and password extras only after both are set.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private static final ComponentName GAME = new ComponentName("com.example.game", "com.example.game.Main");

	@Test
	public void opensInstalledGameWithAccountOnlyWhenLoggedIn() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the component together with a MAIN/LAUNCHER filter makes the package
		// resolvable as an installed, launchable app, so startgame is expected to launch it.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(GAME);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(GAME, launcher);

		// Empty credentials: the started intent must carry no extras bundle at all, not just empty
		// strings.
		AppActivity.account = "";
		AppActivity.password = "";
		AppActivity.gameUpdate.startgame(GAME.getPackageName(), "http://127.0.0.1/unused");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GAME, started.getComponent());
		assertNull(started.getExtras());

		// Credentials set: the same launch must now carry them as the account and password string
		// extras.
		AppActivity.account = "player";
		AppActivity.password = "secret";
		AppActivity.gameUpdate.startgame(GAME.getPackageName(), "http://127.0.0.1/unused");
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GAME, started.getComponent());
		assertEquals("player", started.getStringExtra("account"));
		assertEquals("secret", started.getStringExtra("password"));
	}
}
