/*
 * Drives SystemMgr through FanRun, which fakes the system on a temporary sysfs folder, and checks
 * its two listeners: one says whether the app in front is a game scene, the other whether a
 * benchmark app is running. setUp registers two game apps, one with flag 1 and one with flag 0,
 * and a shortcut with task hash 4242, all before init. Each resume reports an activity coming to
 * the front and then idles the main looper. Work posted to the main-looper Handler given to
 * SystemMgr has therefore run before the listener fields are read.
 */
package cn.dradaria.fan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import cn.dradaria.fan.FanRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SystemMgrTest {
    @Rule
    public TemporaryFolder sysfs = new TemporaryFolder();

    /**
     * These hold the last values the listeners passed; both stay false until a callback sets them.
     */
    private boolean gameScene;
    private boolean running;

    @Before
    public void setUp() {
        // Each test gets a fresh FanRun rooted in its own temporary folder; finish in tearDown
        // ends it.
        FanRun.reset(sysfs.getRoot());
        FanRun.addGameApp("com.game.auto", 1);
        FanRun.addGameApp("com.game.plain", 0);
        FanRun.addGameShortcut("com.cloud.player", "Cloud race", 4242, 1);
        SystemMgr mgr = new SystemMgr(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        mgr.setOnGameSceneListener(isGameScene -> gameScene = isGameScene);
        mgr.setOnRunningListener(isRunning -> running = isRunning);
        mgr.init();
        // Lets the work posted by init finish, so the tests start from a settled state.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        FanRun.finish();
    }

    /**
     * Passes 0 as FanRun.resume's fourth argument; the freeform test calls FanRun.resume directly
     * where it needs 1 there.
     */
    private void resume(String pkg, String cls, int windowingMode, int taskId, int taskHash) {
        FanRun.resume(pkg, cls, windowingMode, 0, taskId, taskHash);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void onlyGamesMarkedAutoFanAndTheirShortcutsAreGameScenes() {
        // A game registered with flag 0 is not a game scene; only the flag-1 game is, and the
        // launcher ends the scene again.
        resume("com.game.plain", "com.game.plain.Main", 1, 3, 0);
        assertFalse(gameScene);
        resume("com.game.auto", "com.game.auto.Main", 1, 3, 0);
        assertTrue(gameScene);
        resume("com.android.launcher", "com.android.launcher.Home", 1, 3, 0);
        assertFalse(gameScene);

        // a shortcut task matches by its task hash, whatever app hosts it
        resume("com.cloud.player", "com.cloud.player.Main", 1, 3, 4242);
        assertTrue(gameScene);
        assertTrue(SystemMgr.isShortcut());
        assertEquals("Cloud race", SystemMgr.getCurTaskLabel());
        // The same package under task hash 77 no longer matches the 4242 shortcut, so the scene
        // ends.
        resume("com.cloud.player", "com.cloud.player.Main", 1, 3, 77);
        assertFalse(gameScene);
    }

    @Test
    public void markingTheGameInFrontTakesEffectWithoutANewResume() {
        // The package is unknown when it resumes. Registering it with flag 1 afterwards must
        // re-check the front app once the looper runs, with no new resume.
        resume("com.game.later", "com.game.later.Main", 1, 3, 0);
        assertFalse(gameScene);
        FanRun.addGameApp("com.game.later", 1);
        ShadowLooper.idleMainLooper();
        assertTrue(gameScene);
    }

    @Test
    public void freeformOtherDisplaysAndWhiteListedWindowsKeepTheGameScene() {
        resume("com.game.auto", "com.game.auto.Main", 1, 3, 0);
        // a freeform window (mode 5) leaves the full-screen game in place, whatever its task id
        resume("com.chat.app", "com.chat.app.Main", 5, 1, 0);
        assertTrue(gameScene);
        assertEquals("com.game.auto", SystemMgr.getCurFullscreenPackage());
        // A full-screen launcher in the game's task id 3, with 1 as the fourth argument, does not
        // end the game scene.
        FanRun.resume("com.android.launcher", "com.android.launcher.Home", 1, 1, 3, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(gameScene);
        // The game assistant panel and the system UI's screen-capture permission activity come to
        // the front without ending the scene.
        resume("cn.dradaria.gameassist", "cn.dradaria.gameassist.Panel", 1, 3, 0);
        resume("com.android.systemui", "com.android.systemui.media.MediaProjectionPermissionActivity", 1, 3, 0);
        assertTrue(gameScene);
        // A full-screen non-game window in a different task, 9, ends the scene.
        resume("com.chat.app", "com.chat.app.Main", 1, 9, 0);
        assertFalse(gameScene);
    }

    @Test
    public void benchmarkAppsAreMatchedExactly() {
        // The match is by the exact package name: the name ending in 6 counts as running, while
        // the shorter name it starts with does not.
        resume("com.primatelabs.geekbench6", "com.primatelabs.geekbench6.Main", 1, 3, 0);
        assertTrue(running);
        resume("com.primatelabs.geekbench", "com.primatelabs.geekbench.Main", 1, 3, 0);
        assertFalse(running);
    }
}
