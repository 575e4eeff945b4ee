/*
 * Tests the floating overlay service. start builds the service, runs its start command and keeps
 * the four windows it adds to the WindowManager. The tests tap, drag and rotate those views, then
 * check which activity was started, whether the service stopped itself and which "local" hint
 * counters were tracked. setUp resets the static state the alarm would leave, so each start shows
 * the plain hint with no badge.
 */
package in.mellavo.wordtrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import in.mellavo.AlarmReceiver;
import in.mellavo.Track;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingNotifServiceTest {
    private Application app;
    private ServiceController<FloatingNotifService> controller;
    private List<View> views; // head, badge, drag target, message box, in the order they are added

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Track needs the application context before any counter can be logged.
        Track.setContext(app);
        // What the alarm left: the day it tracked, and what it asked the overlay to show.
        AlarmReceiver.setTrackDayValue("L3");
        FloatingNotifService.setShouldShowDailyBonusText(false);
        FloatingNotifService.setShouldAddChatHeadCloseButton(false);
        FloatingNotifService.orientationChanged = false;
        FloatingNotifService.onLeftEnd = false;
        // The log is cleared so tracked() sees only this test's lines.
        ShadowLog.clear();
    }

    private FloatingNotifService start() {
        controller = Robolectric.buildService(FloatingNotifService.class, new Intent(app, FloatingNotifService.class));
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The shadow window manager keeps views from earlier starts, so only the ones added after
        // this count are kept.
        int before = wm.getViews().size();
        FloatingNotifService service = controller.create().startCommand(0, 1).get();
        // The looper is idled so work the start command posted runs before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        views = wm.getViews().subList(before, wm.getViews().size());
        return service;
    }

    private static boolean tracked(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.equals("Track counter:[\"local\",\"" + event + "\",\"L3\",\"hint\",\"\",\"floating_notif\",\"\",\"1\",\"\"]"))
                return true;
        return false;
    }

    private void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    @Test
    public void overlayShowsAndItsMessageOpensTheGame() {
        FloatingNotifService service = start();
        assertEquals(4, views.size());
        // Clicking the message box opens the game's AppActivity, stops the service and tracks
        // "click".
        views.get(3).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.AppActivity", opened.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(tracked("click"));
    }

    @Test
    public void messageAndBadgeShowOnlyWhenAsked() {
        // A rotation rebuilds the overlay without its message box; the next start shows it again.
        start().onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        controller.destroy();
        start();
        assertEquals(4, views.size());
        TextView txt1 = views.get(3).findViewById(R.id.txt1);
        // With both alarm flags off, the box shows the plain hint and the badge is GONE.
        assertEquals(app.getString(R.string.notif_hint), txt1.getText().toString());
        assertEquals(View.GONE, views.get(1).getVisibility());
        controller.destroy();

        // With both flags on, the box shows the two daily bonus lines and the badge is visible.
        FloatingNotifService.setShouldShowDailyBonusText(true);
        FloatingNotifService.setShouldAddChatHeadCloseButton(true);
        start();
        assertEquals(app.getString(R.string.daily_bonus1_floating), ((TextView) views.get(3).findViewById(R.id.txt1)).getText().toString());
        assertEquals(app.getString(R.string.daily_bonus2_floating), ((TextView) views.get(3).findViewById(R.id.txt2)).getText().toString());
        assertEquals(View.VISIBLE, views.get(1).getVisibility());
    }

    @Test
    public void headTapOpensTheGameAndBadgeOnlyCloses() {
        FloatingNotifService service = start();
        View head = views.get(0);
        // A down and an up 5 px apart still count as a tap, so the game opens and "click" is
        // tracked.
        touch(head, MotionEvent.ACTION_DOWN, 200, 100);
        touch(head, MotionEvent.ACTION_UP, 205, 95);
        assertEquals("org.cocos2dx.javascript.AppActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(tracked("click"));

        controller.destroy();
        service = start();
        // The badge only closes the overlay: nothing is started and "cross" is tracked.
        views.get(1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(tracked("cross"));
    }

    @Test
    public void dragSnapsToTheNearerEdgeOrClosesOverTheTarget() {
        FloatingNotifService service = start();
        View head = views.get(0), target = views.get(2);
        touch(head, MotionEvent.ACTION_DOWN, 250, 100);
        // Holding the head down for a second raises the drag target above its resting y, which is
        // height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(lp(target).y < FloatingNotifService.height);
        // Released at x 100, the head snaps to the left edge (x 0), the target drops back to
        // height, "drag" is tracked and the service keeps running.
        touch(head, MotionEvent.ACTION_MOVE, 100, 150);
        touch(head, MotionEvent.ACTION_UP, 100, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, lp(head).x);
        assertEquals(FloatingNotifService.height, lp(target).y);
        assertTrue(tracked("drag"));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Dragged onto the raised target and released there: closed, nothing opened.
        int dx = FloatingNotifService.crossButtonXPos - lp(head).x, dy = FloatingNotifService.crossButtonYPos - lp(head).y;
        touch(head, MotionEvent.ACTION_DOWN, 50, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(head, MotionEvent.ACTION_MOVE, 50 + dx, 50 + dy);
        touch(head, MotionEvent.ACTION_UP, 50 + dx, 50 + dy);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(tracked("close"));
    }
}
