/*
 * Runs a floating "chat head" overlay that invites the player back into the app. onCreate inflates
 * four overlay windows, adds them through WindowManager and wires the listeners. The windows are
 * the draggable icon, a small badge kept 160 px right of it, a message box that pops in beside it
 * and hides after 7 s, and a close target parked below the screen that slides up during a drag.
 * Sizes are only known after layout, so posted runnables measure each view and reposition the
 * windows, keeping results in static fields. A tap opens the app's launch activity and stops the
 * service, a drop on the close target stops it, and any other release snaps the icon to the nearer
 * side. onConfigurationChanged rebuilds everything by calling onDestroy then onCreate on the live
 * instance.
 */
package in.mellavo.wordtrip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import in.mellavo.AlarmReceiver;
import in.mellavo.Constants;
import in.mellavo.Track;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * A started (not bound) service; every overlay window is created in onCreate and removed in
 * onDestroy, and the touch listener mutates the window LayoutParams captured there.
 */
public class FloatingNotifService extends Service {


    /**
     * Animation lengths in milliseconds, passed to setDuration on ValueAnimator and on
     * ViewPropertyAnimator.
     */
    public static final int CLOSE_ICON_TRANSLATE_UP_ANIM_DURATION = 500;
    public static final int CLOSE_ICON_TRANSLATE_DOWN_ANIM_DURATION = 500;
    public static final int CHAT_HEAD_TRANSLATION_ANIM_DURATION = 500;
    public static final int CHAT_HEAD_MOVE_TO_CLOSE_ICON_ANIM_DURATION = 10;
    public static final int MSG_BOX_SCALE_UP_ANIM_DURATION = 250;
    public static final int CHAT_HEAD_SCALE_UP_ANIM_DURATION = 500;
    public static final int MSG_BOX_SCALE_DOWN_ANIM_DURATION = 200;
    public static final int CHAT_HEAD_SCALE_DOWN_ANIM_DURATION = 500;

    private WindowManager windowManager;
    /**
     * The draggable icon window; its LayoutParams are the reference position the badge and message
     * box follow.
     */
    private View chatHead;
    /**
     * Badge window, always placed at the icon's x + 160 and y + 10; it is added even when hidden
     * so the follow-up layout updates always have a window.
     */
    private View chatHeadClose;
    private View msgBox;
    /**
     * Drag drop target; it rests at y == height, below the visible screen, and that equality is
     * what the touch code tests for "parked".
     */
    private View closeButton;
    /**
     * Vertical animator for the close target; kept in a field so onDestroy can cancel it. Each
     * call replaces it.
     */
    public ValueAnimator translateAnimNew = null;
    /**
     * Horizontal snap animator for the icon and badge; also cancelled in onDestroy.
     */
    public ValueAnimator translateAnim = null;
    /**
     * onLeftEnd remembers which edge the icon last snapped to; being static, it survives the
     * rotation rebuild, where the measure runnable reads it.
     */
    public static boolean onLeftEnd, animRunning;
    /**
     * True only while onConfigurationChanged runs onCreate, which then skips the message box and
     * the entrance animation.
     */
    public static boolean orientationChanged = false;
    public static int orientation;
    /**
     * Screen size and measured view sizes, all static and 0 until first measured, so a new
     * instance starts from the previous instance's measurements. After the close target is
     * measured, height also includes that target's height.
     */
    public static int width, height, iconWidth, iconHeight, msgBoxIconWidth, msgBoxIconHeight;
    /**
     * Close target geometry: crossButtonXPos and crossButtonYPos are its raised resting spot, and
     * crossIcon* are its measured size.
     */
    public static int crossIconWidth ,crossIconHeight, crossButtonXPos, crossButtonYPos;
    public static boolean insideBoundingArea;
    /**
     * x the icon snaps to on release: 0 for the left edge, width - iconWidth for the right.
     */
    public static int xFinal;
    /**
     * Read from AlarmReceiver in each onCreate and passed as the third argument of every tracking
     * call.
     */
    public static String trackDay = "";
    /**
     * Both flags are read only inside onCreate, so setting them affects the next creation (or the
     * rebuild on rotation), not views already shown.
     */
    private static boolean shouldShowDailyBonusText = false;
    private static boolean shouldAddChatHeadCloseButton = false;

    /**
     * Returns null, so the service cannot be bound; it only runs through start requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("WordTrip", "ChatHead service on bind called");
        return null;
    }

    public static void setShouldShowDailyBonusText(boolean shouldShowText){
        shouldShowDailyBonusText = shouldShowText;
    }

    public static void setShouldAddChatHeadCloseButton(boolean shouldAddChatHeadCloseBtnLocal){
        shouldAddChatHeadCloseButton = shouldAddChatHeadCloseBtnLocal;
    }

    /**
     * Moves or resizes an overlay window that was added through windowManager, since the params
     * are cast to WindowManager.LayoutParams. A null argument leaves that field as it is. Width
     * and height are applied only when positive, so WRAP_CONTENT (-2) or 0 cannot be set here.
     * Example: (v, null, 300, null, null) moves only y to 300.
     */
    public void updateViewLayout(final View view2update, Integer x, Integer y, Integer width, Integer height){
        if(view2update != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view2update.getLayoutParams();
            if (x != null)
                lp.x = x;
            if (y != null)
                lp.y = y;
            if (width != null && width > 0)
                lp.width = width;
            if (height != null && height > 0)
                lp.height = height;

            if (view2update != null)
                windowManager.updateViewLayout(view2update, lp);
        }

    }

    /**
     * Animates only the window's y, from initialY to finalY; x and size stay unchanged. The animator goes into translateAnimNew so onDestroy can cancel it; each call
     * replaces the field.
     */
    public void translateAnimationVer(final View view2animate, int initialY, int finalY, int duration){
        // A detached view gets no animator, and translateAnimNew keeps whatever animator it held
        // before.
        if(view2animate != null && view2animate.getWindowToken() != null) {
            translateAnimNew = ValueAnimator.ofInt(initialY, finalY);


            translateAnimNew.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    // Re-checked on every frame because onDestroy can remove the window while the
                    // animation is still running.
                    if(view2animate != null && view2animate.getWindowToken() != null)
                        updateViewLayout(view2animate, null, value, null, null);
                }
            });

            translateAnimNew.setDuration(duration);
            translateAnimNew.start();
        }
    }

    /**
     * Snaps the icon's x from initialX to finalX and drags secondTarget along at x + 160, the same
     * badge offset used everywhere else. Example: 900 to 0 moves the badge from 1060 to 160. Only
     * x changes; y stays where the drag left it.
     */
    public void translateAnimationHor(final View view2animate, final View secondTarget, int initialX, int finalX, int duration) {
        if(view2animate != null && view2animate.getWindowToken() != null){
        translateAnim = ValueAnimator.ofInt(initialX, finalX);

        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                if(view2animate != null && view2animate.getWindowToken() != null)
                    updateViewLayout(view2animate, value, null, null, null);
                if(secondTarget != null && secondTarget.getWindowToken() != null)
                    updateViewLayout(secondTarget, value + 160, null, null, null);
            }
        });

        translateAnim.setDuration(duration);
        translateAnim.start();
        }
    }

    public void translateAnimation(final View view2animate, int initialX, int finalX, final int initialY, final int finalY, int duration){
        if(view2animate != null && view2animate.getWindowToken() != null) {
            translateAnim = ValueAnimator.ofInt(initialX, finalX);
            // Integer division runs before abs and the float conversion, so the factor is a whole
            // number and finalY must differ from initialY or it throws ArithmeticException.
            // Example: dx 600, dy 200 gives 3.
            final float yTranslateFactor = Math.abs((finalX - initialX) / (finalY - initialY));

            translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    // y is the whole-number factor times the current x, so it tracks x rather than
                    // running from initialY to finalY.
                    int yTransValue = (int) yTranslateFactor * value;
                    updateViewLayout(view2animate, value, yTransValue, null, null);
                }
            });

            translateAnim.setDuration(duration);
            translateAnim.start();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of raw, with corners rounded by the radius round. A
     * black rounded rectangle is drawn first as a mask, then raw is drawn through it, and raw
     * itself is left unchanged.
     */
    public Bitmap roundCornerImage(Bitmap raw, float round) {
        int width = raw.getWidth(), height = raw.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        // Clears the canvas to alpha 0, so pixels outside the rounded rectangle stay fully
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);

        Rect rectS = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rectS);
        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, which is inside
        // the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(raw, rectS, rectS, paint);
        return result;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("WordTrip", "screen orientation changed to -> " + newConfig.orientation);
        // Stored for reference only; the rebuild re-reads the display size itself.
        orientation = newConfig.orientation;
        orientationChanged = true;
        // Rebuilds every overlay window for the new screen size by running teardown and setup
        // directly, while the service instance stays alive. The rebuilt overlay skips the message
        // box and the entrance animation; the flag is then cleared so a later start shows them.
        onDestroy();
        onCreate();
        orientationChanged = false;
    }

    /**
     * Order matters here. The windows and their params are built first, and the geometry comes
     * from the current display size. Three windows are added, the message box too only on a normal
     * start, and then post() runnables fix positions once views are measured. The closures capture
     * params, paramsChatHeadClose and paramsCloseBtn, so every later move mutates these same
     * objects.
     */
    @Override
    public void onCreate() {
        super.onCreate();


        //below if is only for APIs of version 26 and 27
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1)) {
            startForeground(1, new Notification.Builder(this, Constants.NOTIFICATION_CHANNEL).setAutoCancel(true).build());
        }

        Log.i("WordTrip", "ChatHead service on create called");

        // TYPE_PHONE before API 26; from API 26 an app overlay window must use
        // TYPE_APPLICATION_OVERLAY.
        int windowType = WindowManager.LayoutParams.TYPE_PHONE;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        Cocos2dxActivity.getContext();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatHead = LayoutInflater.from(this).inflate(R.layout.chat_head, null);
        // WRAP_CONTENT sizes the window to its layout, FLAG_NOT_FOCUSABLE keeps key focus with the
        // app underneath, and TRANSLUCENT allows transparent pixels.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        chatHeadClose = LayoutInflater.from(this).inflate(R.layout.chat_head_close, null);
        final WindowManager.LayoutParams paramsChatHeadClose = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        msgBox = LayoutInflater.from(this).inflate(R.layout.msg_box, null);

        // When requested, the daily bonus strings replace the text the msg_box layout ships with.
        if(shouldShowDailyBonusText){
            ((TextView)msgBox.findViewById(R.id.txt1)).setText(R.string.daily_bonus1_floating);
            ((TextView)msgBox.findViewById(R.id.txt2)).setText(R.string.daily_bonus2_floating);
        }

        final WindowManager.LayoutParams paramsMsgBox = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        closeButton = LayoutInflater.from(this).inflate(R.layout.close_button, null);
        // FLAG_LAYOUT_NO_LIMITS lets this window sit past the screen edge, which the parked
        // position y == height needs.
        final WindowManager.LayoutParams paramsCloseBtn = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // getSize reflects the current orientation, so after a rotation width and height come out
        // swapped and all derived geometry is recomputed.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Uses the icon size stored by an earlier measurement; on the first run it is 0, so x
        // starts at width (example: 1080) until the chatHead runnable corrects it.
        params.x = width - iconWidth;
        params.y = 2*iconHeight;

        paramsChatHeadClose.gravity = Gravity.TOP | Gravity.LEFT;
        paramsChatHeadClose.x = params.x + 160;
        paramsChatHeadClose.y = params.y + 10;

        paramsMsgBox.gravity = Gravity.TOP | Gravity.LEFT;
        // Message box sits left of the icon with a 10 px gap: width - (iconWidth + msgBoxIconWidth
        // + 10).
        paramsMsgBox.x = width -(iconWidth + msgBoxIconWidth +10);
        paramsMsgBox.y = params.y;

        Log.i("WordTrip", "Height is -> " + height);
        Log.i("WordTrip", "width is -> " + width);

        // Example for a 1080x1920 screen: rest y 1920 - 295 = 1625, max y lean 96, max x lean 72,
        // snap limits 135 horizontal and 48 vertical, snap radius 154. The locals are captured by
        // the touch listener.
        crossButtonYPos = height - (2*height / 13);
        crossButtonXPos = (width/2) - (crossIconWidth /2);
        int crossButtonMaxYMoveAllowed = height / 20;
        int crossButtonMaxXMoveAllowed = width / 15;
        int minHorDistanceAllowed = width / 8;
        int minVerDistanceAllowed = height / 40;
        int radius = width / 7;

        trackDay = AlarmReceiver.getTrackDayValue();
        Log.i("WordTrip", "trackDay value is -> " + trackDay);

        Log.i("WordTrip", "closeIcon crossButtonYPos is -> " + crossButtonYPos);

        paramsCloseBtn.gravity = Gravity.TOP | Gravity.LEFT;
        paramsCloseBtn.x = crossButtonXPos;
        // Starts parked at exactly height; the ACTION_DOWN and ACTION_MOVE branches both test
        // paramsCloseBtn.y == height.
        paramsCloseBtn.y = height;

        //set for scale animation
        msgBox.setScaleX(0.0f);
        msgBox.setScaleY(0.0f);

        windowManager.addView(chatHead, params);

        windowManager.addView(chatHeadClose, paramsChatHeadClose);

        windowManager.addView(closeButton, paramsCloseBtn);

        //hide the chat head close badge unless it was requested
        if(!shouldAddChatHeadCloseButton && chatHeadClose != null)
            chatHeadClose.setVisibility(View.GONE);

        // Runs after layout, when getWidth/getHeight return real sizes instead of 0. height grows
        // by the target's height so the parked spot is fully off screen, and the rest y rises by
        // half of it. Example: a 150 px target gives height 2070 and rest y 1550.
        closeButton.post(new Runnable() {
            @Override
            public void run() {
                if(closeButton != null) {
                    crossIconWidth = closeButton.getWidth();
                    crossIconHeight = closeButton.getHeight();
                    Log.i("WordTrip", "closeIconWidth is -> " + crossIconWidth);
                    Log.i("WordTrip", "closeIconHeight is -> " + crossIconHeight);
                    height += crossIconHeight;
                    crossButtonYPos -= crossIconHeight/2;
                    crossButtonXPos = (width/2) - (crossIconWidth /2);
                    paramsCloseBtn.x = crossButtonXPos;
                    paramsCloseBtn.y = height;
                    if(closeButton.getWindowToken() != null)
                        windowManager.updateViewLayout(closeButton, paramsCloseBtn);
                }
            }
        });


        // Measures the icon, places it on the edge recorded in onLeftEnd at y = 2 * iconHeight
        // (example: 150 gives 300), and moves the badge to match. The window token check skips
        // updates if the view was already removed.
        chatHead.post(new Runnable() {
            @Override
            public void run() {
                if(chatHead != null) {
                    iconWidth = chatHead.getWidth();
                    iconHeight = chatHead.getHeight();
                    if(onLeftEnd) {
                        params.x = 0;
                    }
                    else
                        params.x = width - iconWidth;
                    params.y = 2*iconHeight;

                    paramsChatHeadClose.x = params.x + 160;
                    paramsChatHeadClose.y = params.y + 10;
                    if(chatHead.getWindowToken() != null){
                        windowManager.updateViewLayout(chatHead, params);
                        windowManager.updateViewLayout(chatHeadClose, paramsChatHeadClose);
                    }
                    Log.i("WordTrip", "iconWidth and iconHeight -> " + iconWidth +" "+ iconHeight);
                }
            }
        });

        // A start shows the message box, the pop-in and the 7 s auto-hide; the rebuild after a
        // rotation does not, and nulls msgBox, so the click listener, touch code and onDestroy
        // skip a view that was never added.
        if(!orientationChanged) {

            // The icon starts at zero scale so the animation at the end of this block can pop it
            // in.
            chatHead.setScaleY(0.0f);
            chatHead.setScaleX(0.0f);

            windowManager.addView(msgBox, paramsMsgBox);
            // Measures the message box and reapplies the width - (iconWidth + msgBoxIconWidth +
            // 10) placement with real sizes.
            msgBox.post(new Runnable() {
                @Override
                public void run() {
                    if(msgBox != null) {
                        msgBoxIconWidth = msgBox.getWidth();
                        msgBoxIconHeight = msgBox.getHeight();
                        paramsMsgBox.x = width - (iconWidth + msgBoxIconWidth + 10);
                        paramsMsgBox.y = params.y;
                        if(msgBox.getWindowToken() != null)
                            windowManager.updateViewLayout(msgBox, paramsMsgBox);
                        Log.i("WordTrip", "msgBoxiconWidth and msgBoxIconHeight are -> " + msgBoxIconWidth +" "+ msgBoxIconHeight);
                    }
                }
            });

            // Sequenced entrance: the icon grows 0→1 over 500 ms, then the message box grows 0→1
            // over 250 ms while the icon settles to 0.9, the same resting scale a drop restores.
            chatHead.animate().scaleX(1.0f).scaleY(1.0f).setDuration(CHAT_HEAD_SCALE_UP_ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(msgBox != null) {
                        msgBox.animate().scaleX(1.0f).scaleY(1.0f).setDuration(MSG_BOX_SCALE_UP_ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                    }
                    if(chatHead != null) {
                        chatHead.animate().scaleX(0.9f).scaleY(0.9f).setDuration(CHAT_HEAD_SCALE_DOWN_ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                    }
                }
            });

            // Interval equals the total, so onFinish fires once after 7000 ms and onTick does
            // nothing. onDestroy and the rebuild both null msgBox, so the checks make a late
            // finish a no-op.
            new CountDownTimer(7000, 7000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (msgBox != null && msgBox.getWindowToken() != null && msgBox.getVisibility() == View.VISIBLE){
                        msgBox.animate().scaleX(0.0f).scaleY(0.0f).setDuration(MSG_BOX_SCALE_DOWN_ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // A drag may already have set the box GONE during the 200 ms
                                // shrink.
                                if (msgBox != null && msgBox.getVisibility() == View.VISIBLE) {
                                    msgBox.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                }
            }.start();
        }
        else
            msgBox = null;


        if(msgBox != null){
            // Opens the app's launch activity, stops the overlay and tracks a "click". With no
            // launch intent the service stays up and only logs.
            msgBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent restartIntent = v.getContext().getPackageManager().getLaunchIntentForPackage("in.mellavo.wordtrip");
                    if(restartIntent != null) {
                        stopSelf();
                        startActivity(restartIntent);
                        Track.trackCounterNative("local", "click", trackDay,
                                                    "hint", "", "floating_notif", "", "1", "");
                    }
                    else
                        Log.i("WordTrip", "restartIntent is null");
                }
            });
        }

        if(chatHeadClose != null) {
            // Badge tap stops the service without opening the app and tracks "cross"; the launch
            // intent serves only as the condition.
            chatHeadClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent restartIntent = v.getContext().getPackageManager().getLaunchIntentForPackage("in.mellavo.wordtrip");
                    if (restartIntent != null) {
                        stopSelf();
                        Track.trackCounterNative("local", "cross", trackDay,
                                "hint", "", "floating_notif", "", "1", "");
                    } else
                        Log.i("WordTrip", "restartIntent is null");
                }
            });
        }

        if(chatHead != null) {
            // Gesture state lives in this listener's fields. DOWN records the start, MOVE sets
            // closeService when the icon snaps onto the target, and UP reads it to decide between
            // closing, tapping and snapping to an edge.
            chatHead.setOnTouchListener(new View.OnTouchListener() {
                private int initialX, initialY;
                private float initialTouchX, initialTouchY;
                private boolean closeService = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        // Shrinks to 0.8 as press feedback and records the window and raw touch
                        // positions. If the target is parked, it centres it and slides it up to
                        // rest y - max y lean (example: 1550 - 96 = 1454). Returning true is what
                        // delivers the MOVE and UP events.
                        case MotionEvent.ACTION_DOWN:

                            if (chatHead != null) {

                                chatHead.setScaleX(0.8f);
                                chatHead.setScaleY(0.8f);

                                chatHeadClose.setScaleX(0.8f);
                                chatHeadClose.setScaleY(0.8f);

                                initialX = params.x;
                                initialY = params.y;
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();

                                if(paramsCloseBtn.y == height) {
                                    paramsCloseBtn.x = crossButtonXPos;
                                    windowManager.updateViewLayout(closeButton, paramsCloseBtn);
                                }


                                if(paramsCloseBtn.y == height) {
                                    translateAnimationVer(closeButton, height, crossButtonYPos - crossButtonMaxYMoveAllowed, CLOSE_ICON_TRANSLATE_UP_ANIM_DURATION);
                                }

                            }

                            return true;

                        case MotionEvent.ACTION_UP:
                            if (chatHead != null) {

                                // a release within 10px of the press counts as a tap
                                boolean insideBoundingArea = (event.getRawX() >= (initialTouchX - 10) && (event.getRawX() <= (initialTouchX + 10)) &&
                                        ((event.getRawY() >= (initialTouchY - 10)) && (event.getRawY() <= (initialTouchY + 10))));
                                // A tap opens the app, matching the message box click, and is
                                // tracked as "click".
                                if (insideBoundingArea) {

                                    Intent restartIntent = v.getContext().getPackageManager().getLaunchIntentForPackage("in.mellavo.wordtrip");
                                    if (restartIntent != null) {
                                        stopSelf();
                                        startActivity(restartIntent);
                                        Track.trackCounterNative("local", "click", trackDay,
                                                                "hint", "", "floating_notif", "", "1", "");
                                    } else
                                        Log.i("WordTrip", "restartIntent is null");
                                } else {
                                    // Released while snapped onto the close target: stop and track
                                    // "close".
                                    if (closeService) {
                                        stopSelf();
                                        Track.trackCounterNative("local", "close", trackDay,
                                                                "hint", "", "floating_notif", "", "1", "");
                                    }
                                    else {
                                        chatHead.setScaleX(0.9f);
                                        chatHead.setScaleY(0.9f);

                                        chatHeadClose.setScaleX(0.9f);
                                        chatHeadClose.setScaleY(0.9f);

                                        // Snaps to the side holding the release point. Example:
                                        // width 1080, release at x 600 goes right, to 1080 -
                                        // iconWidth. The close target then slides back to height,
                                        // which makes it parked again.
                                        if (event.getRawX() <= (width / 2)) {
                                            xFinal = 0;
                                            onLeftEnd = true;
                                        } else {
                                            xFinal = width - iconWidth;
                                            onLeftEnd = false;
                                        }


                                        translateAnimationHor(chatHead, chatHeadClose, params.x, xFinal, CHAT_HEAD_TRANSLATION_ANIM_DURATION);

                                        translateAnimationVer(closeButton, paramsCloseBtn.y, height, CLOSE_ICON_TRANSLATE_DOWN_ANIM_DURATION);
                                        Track.trackCounterNative("local", "drag", trackDay,
                                                                "hint", "", "floating_notif", "", "1", "");
                                    }
                                }
                            }

                            return true;

                        // New window position is the start position plus the finger's raw travel.
                        // The first move hides the message box for good.
                        case MotionEvent.ACTION_MOVE:
                            if (chatHead != null) {
                                int x = initialX + (int) (event.getRawX() - initialTouchX);
                                int y = initialY + (int) (event.getRawY() - initialTouchY);

                                if(msgBox != null && msgBox.getVisibility() == View.VISIBLE)
                                    msgBox.setVisibility(View.GONE);

                                chatHead.setScaleX(0.8f);
                                chatHead.setScaleY(0.8f);

                                chatHeadClose.setScaleX(0.8f);
                                chatHeadClose.setScaleY(0.8f);

                                // While the target is still parked the icon just follows the
                                // finger; no snap test is made.
                                if(paramsCloseBtn.y == height) {
                                    params.x = x;
                                    params.y = y;
                                    paramsChatHeadClose.x = params.x + 160;
                                    paramsChatHeadClose.y = params.y + 10;
                                    windowManager.updateViewLayout(chatHead, params);
                                    windowManager.updateViewLayout(chatHeadClose, paramsChatHeadClose);
                                }
                                else {
                                    // The target leans toward the icon by half the horizontal
                                    // offset and a tenth of the vertical one. A lean past its
                                    // limit is not clamped; that coordinate simply keeps its last
                                    // value. Example: x 700, target 465 gives xDiff 117 > 72, so x
                                    // is unchanged.
                                    int xDiff = (int) ((x - crossButtonXPos) / 2.0);
                                    if(Math.abs(xDiff) <= crossButtonMaxXMoveAllowed)
                                        paramsCloseBtn.x = crossButtonXPos + xDiff;
                                    int yDiff = (int) ((crossButtonYPos - y) / 10.0);
                                    if(Math.abs(yDiff) <= crossButtonMaxYMoveAllowed)
                                        paramsCloseBtn.y = crossButtonYPos - yDiff;
                                    windowManager.updateViewLayout(closeButton, paramsCloseBtn);


                                    // Snap test. Example: xDiff 117 and yDiff 35 pass (117 < 135,
                                    // 35 < 48, 13689 + 1225 < 154² = 23716). The icon is then
                                    // centred on the target and shrunk to 0.5.
                                    if(Math.abs(yDiff)< minVerDistanceAllowed && Math.abs(xDiff) < minHorDistanceAllowed && xDiff*xDiff + yDiff*yDiff < radius * radius) {
                                        closeService = true;
                                        params.x = paramsCloseBtn.x + ((crossIconWidth/2) - iconWidth/2);
                                        params.y = paramsCloseBtn.y + ((crossIconHeight/2) - iconHeight/2);
                                        paramsChatHeadClose.x = params.x + 160;
                                        paramsChatHeadClose.y = params.y + 10;
                                        windowManager.updateViewLayout(chatHead, params);
                                        windowManager.updateViewLayout(chatHeadClose, paramsChatHeadClose);
                                        chatHead.setScaleX(0.5f);
                                        chatHead.setScaleY(0.5f);

                                        chatHeadClose.setScaleX(0.5f);
                                        chatHeadClose.setScaleY(0.5f);
                                    }
                                    else
                                    {
                                        // Leaving the snap zone clears closeService, so a release
                                        // there snaps to an edge instead of closing.
                                        closeService = false;
                                        params.x = x;
                                        params.y = y;
                                        paramsChatHeadClose.x = params.x + 160;
                                        paramsChatHeadClose.y = params.y + 10;
                                        windowManager.updateViewLayout(chatHead, params);
                                        windowManager.updateViewLayout(chatHeadClose, paramsChatHeadClose);
                                    }

                                }
                            }
                            return true;
                    }
                    // Other actions, such as ACTION_CANCEL, are not handled and return false.
                    return false;
                }
            });
        }

    }

    /**
     * Also called directly by onConfigurationChanged, so the instance must stay reusable by
     * onCreate afterwards. Each view still attached is removed and its field nulled, which turns
     * pending runnables, the timer and listeners into no-ops. A view with no window token keeps
     * its field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("WordTrip", "ChatHead service on destroy called");
        if(translateAnim != null)
            translateAnim.cancel();
        if(translateAnimNew != null)
            translateAnimNew.cancel();
        if (chatHead != null && chatHead.getWindowToken() != null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
        if (chatHeadClose != null && chatHeadClose.getWindowToken() != null) {
            windowManager.removeView(chatHeadClose);
            chatHeadClose = null;
        }
        Log.i("WordTrip", "removed chatHead View");
        if(closeButton != null && closeButton.getWindowToken() != null) {
            windowManager.removeView(closeButton);
            closeButton = null;
        }
        Log.i("WordTrip", "removed closeButton View");
        if(msgBox != null && msgBox.getWindowToken() != null) {
            windowManager.removeView(msgBox);
            msgBox = null;
        }
        Log.i("WordTrip", "removed messageBox View");

    }

    /**
     * START_NOT_STICKY: if the process is killed, the system does not recreate the service until
     * it is started again; the intent is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
