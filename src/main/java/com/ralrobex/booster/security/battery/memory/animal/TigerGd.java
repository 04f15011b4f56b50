/*
 * Guide screen for the notification cleaner. It plays a short demo in which three sample
 * notifications slide into a group and are replaced by message icons with a growing count. Tapping
 * the screen or the go button opens the cleaner at once if notification access is already granted.
 * Otherwise it opens the system notification listener settings and shows a hint overlay over them
 * for a few seconds. When the user comes back with access granted, onActivityResult starts Tiger,
 * enables NotificationAggregator and finishes this screen.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.traffic.NotificationAccessHintPopup;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.fw.basemodules.event.AchievementEvent;

import de.greenrobot.event.EventBus;

public class TigerGd extends BaseActivity implements View.OnClickListener {
    /**
     * Created on each tap made without access; its view is attached 600 ms later and removed at
     * 6000 ms, on resume or on destroy.
     */
    private NotificationAccessHintPopup overlayHelper;

    /**
     * Source page from the "page_from" extra, passed with every guide log event.
     */
    private String pageFrom;
    private Toolbar toolbar;
    private TextView titleView;
    private TextView descView;
    View msgIcon1;
    View msgIcon2;
    View msgIcon3;
    private View goButton;
    /**
     * Pixel size of margin_10, added to a notification's height to get the spacing between stacked
     * notifications.
     */
    private int itemMargin;
    ImageView exampleNotification1;
    ImageView exampleNotification2;
    ImageView exampleNotification3;
    RelativeLayout collectGroup;
    TextView msgTitle;
    TextView msgTitleDefault;
    /**
     * Created with the activity on the main thread, so posted steps run on the UI thread and can
     * touch views.
     */
    Handler handler = new Handler();
    /**
     * On animation end, pops in the first icon, switches from the default title to the counted one
     * and sets the count to 1.
     */
    private Animator.AnimatorListener firstIconListener = new Animator.AnimatorListener() {
        public final void onAnimationStart(Animator animator) {
        }

        public final void onAnimationEnd(Animator animator) {
            TigerGd.this.popIn(TigerGd.this.msgIcon1);
            TigerGd.this.msgTitle.setVisibility(View.VISIBLE);
            TigerGd.this.msgTitleDefault.setVisibility(View.GONE);
            TigerGd.this.exampleNotification3.setVisibility(View.INVISIBLE);
            TigerGd.this.updateJunkCount(1);
        }

        public final void onAnimationCancel(Animator animator) {
        }

        public final void onAnimationRepeat(Animator animator) {
        }
    };
    /**
     * On end, pops in the second icon, sets the count to 2 and hides the second sample
     * notification.
     */
    private Animator.AnimatorListener secondIconListener = new Animator.AnimatorListener() {
        public final void onAnimationStart(Animator animator) {
        }

        public final void onAnimationEnd(Animator animator) {
            TigerGd.this.popIn(TigerGd.this.msgIcon2);
            TigerGd.this.updateJunkCount(2);
            TigerGd.this.exampleNotification2.setVisibility(View.INVISIBLE);
        }

        public final void onAnimationCancel(Animator animator) {
        }

        public final void onAnimationRepeat(Animator animator) {
        }
    };
    private Animator.AnimatorListener thirdIconListener = new Animator.AnimatorListener() {
        public final void onAnimationStart(Animator animator) {
        }

        public final void onAnimationEnd(Animator animator) {
            TigerGd.this.popIn(TigerGd.this.msgIcon3);
            TigerGd.this.updateJunkCount(3);
            // After the third icon, the group slides up by twice its height, e.g. 160 px for an 80
            // px group, after a 400 ms delay over 500 ms.
            ObjectAnimator slideOut = ObjectAnimator.ofFloat(TigerGd.this.collectGroup, "translationY", new float[]{0.0f, (float) (-(TigerGd.this.collectGroup.getHeight() * 2))});
            slideOut.setInterpolator(new AccelerateDecelerateInterpolator());
            slideOut.setStartDelay(400);
            slideOut.setDuration(500);
            slideOut.start();
            TigerGd.this.exampleNotification1.setVisibility(View.INVISIBLE);
        }

        public final void onAnimationCancel(Animator animator) {
        }

        public final void onAnimationRepeat(Animator animator) {
        }
    };

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notification_cleaner_guide);
        this.pageFrom = getIntent().getStringExtra("page_from");
        EventLogger.logNotificationCleanGuide(this, "show", this.pageFrom);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.notification_cleaner));
        this.exampleNotification1 = (ImageView) findViewById(R.id.example_ntf_1);
        this.exampleNotification2 = (ImageView) findViewById(R.id.example_ntf_2);
        this.exampleNotification3 = (ImageView) findViewById(R.id.example_ntf_3);
        this.collectGroup = (RelativeLayout) findViewById(R.id.example_ntf_collect_group);
        this.msgIcon1 = findViewById(R.id.msg_icon_1);
        this.msgIcon2 = findViewById(R.id.msg_icon_2);
        this.msgIcon3 = findViewById(R.id.msg_icon_3);
        this.msgTitleDefault = (TextView) findViewById(R.id.msg_title_default);
        this.msgTitle = (TextView) findViewById(R.id.msg_title);
        this.titleView = (TextView) findViewById(R.id.title);
        this.descView = (TextView) findViewById(R.id.desc);
        this.goButton = findViewById(R.id.btn_go);
        this.itemMargin = getResources().getDimensionPixelSize(R.dimen.margin_10);
        this.goButton.setOnClickListener(this);
        findViewById(R.id.activity_notification_cleaner_guide).setOnClickListener(this);
        // Example notifications slide up into the group, then the collected icons pop in one by one.
        this.handler.postDelayed(new Runnable() {
            public final void run() {
                // Each notification moves up by height times its index, so with a height of 100 px
                // they travel 100, 200 and 300 px.
                final int height = TigerGd.this.exampleNotification1.getHeight() + TigerGd.this.itemMargin;
                TigerGd.slideUp(TigerGd.this.exampleNotification1, height, 1);
                TigerGd.slideUp(TigerGd.this.exampleNotification2, height, 2);
                TigerGd.slideUp(TigerGd.this.exampleNotification3, height, 3);
                // The 980 ms wait covers the slowest slide, which ends 832 ms after the slides
                // start.
                TigerGd.this.handler.postDelayed(new Runnable() {
                    public final void run() {
                        TigerGd.this.exampleNotification1.setVisibility(View.GONE);
                        TigerGd.this.exampleNotification2.setVisibility(View.GONE);
                        TigerGd.this.exampleNotification3.setVisibility(View.GONE);
                        TigerGd.this.msgTitle.setVisibility(View.VISIBLE);
                        TigerGd.this.msgTitleDefault.setVisibility(View.GONE);
                        TigerGd.this.exampleNotification3.setVisibility(View.INVISIBLE);
                        // Icons appear at 0, 300 and 600 ms with counts 1, 2 and 3, and each pop
                        // takes 200 ms.
                        TigerGd.this.updateJunkCount(1);
                        TigerGd.this.popIn(TigerGd.this.msgIcon1);
                        TigerGd.this.handler.postDelayed(new Runnable() {
                            public final void run() {
                                TigerGd.this.updateJunkCount(2);
                                TigerGd.this.popIn(TigerGd.this.msgIcon2);
                            }
                        }, 300);
                        TigerGd.this.handler.postDelayed(new Runnable() {
                            public final void run() {
                                TigerGd.this.updateJunkCount(3);
                                TigerGd.this.popIn(TigerGd.this.msgIcon3);
                            }
                        }, 600);
                        // The group pulses to 1.26 times its size and back. The 860 ms delay
                        // starts the pulse after the third icon's pop, which ends at 800 ms.
                        Animator scaleX = ObjectAnimator.ofFloat(TigerGd.this.collectGroup, "scaleX", new float[]{1.0f, 1.26f, 1.0f});
                        Animator scaleY = ObjectAnimator.ofFloat(TigerGd.this.collectGroup, "scaleY", new float[]{1.0f, 1.26f, 1.0f});
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(new Animator[]{scaleX, scaleY});
                        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                        animatorSet.setStartDelay(860);
                        animatorSet.setDuration(600);
                        animatorSet.start();
                    }
                }, 980);
            }
        }, 1000);
    }

    /**
     * Moves the view up by distance times index while fading it to 70% alpha. The delay is (3 -
     * index) * 260 * 1.1 ms and the duration index * 260 ms, so index 1 runs 572 + 260 ms, index 2
     * 286 + 520 ms and index 3 0 + 780 ms. Views that travel farther start earlier, and all three
     * end between 780 and 832 ms.
     */
    private static void slideUp(View view, int distance, int index) {
        Animator translate = ObjectAnimator.ofFloat(view, "translationY", new float[]{0.0f, (float) (-(distance * index))});
        Animator fade = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0f, 0.7f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{translate, fade});
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setStartDelay(Float.valueOf(((float) ((3 - index) * 260)) * 1.1f).intValue());
        animatorSet.setDuration((long) (index * 260));
        animatorSet.start();
    }

    protected void onResume() {
        super.onResume();
        // Returning from the settings screen removes the hint overlay before its 6000 ms timeout.
        if (this.overlayHelper != null) {
            this.overlayHelper.dismiss();
        }
    }

    /**
     * Drops the queued demo and overlay steps, and removes the overlay they would have removed.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeCallbacksAndMessages(null);
        if (this.overlayHelper != null) {
            this.overlayHelper.dismiss();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only whether notification access is now granted decides
        // whether the cleaner opens.
        if (NotificationAggregator.isAccessGranted(this)) {
            openNotificationCleaner();
        }
    }

    /**
     * Marks first use with an extra for Tiger, switches aggregation on with the application
     * context, logs the grant and the open, then finishes, so back does not return to the guide.
     */
    private void openNotificationCleaner() {
        Intent intent = new Intent(this, Tiger.class);
        intent.putExtra("first_time_use_notification_clean", true);
        startActivity(intent);
        NotificationAggregator.setEnabled(getApplicationContext(), true);
        EventLogger.logNotificationAggregation(this, "notification_access_permission_on", "");
        EventLogger.logNotificationCleanGuide(this, "open", this.pageFrom);
        finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Taps on the whole screen and on the go button both lead here.
            case R.id.activity_notification_cleaner_guide:
            case R.id.btn_go:
                if (NotificationAggregator.isAccessGranted(getApplicationContext())) {
                    openNotificationCleaner();
                } else {
                    // If the notification listener settings screen cannot be resolved, security
                    // settings open instead. If neither exists, no screen opens, and the overlay
                    // is still scheduled.
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 0);
                    } catch (ActivityNotFoundException e) {
                        try {
                            startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 0);
                        } catch (ActivityNotFoundException e2) {
                        }
                    }
                    this.overlayHelper = new NotificationAccessHintPopup(this, getWindowManager());
                    // The overlay view is added 600 ms later. The attached flag keeps it from
                    // being added twice, and any addView failure is ignored.
                    this.handler.postDelayed(new Runnable() {
                        public final void run() {
                            NotificationAccessHintPopup overlayHelper = TigerGd.this.overlayHelper;
                            try {
                                if (!overlayHelper.attached) {
                                    overlayHelper.windowManager.addView(overlayHelper.hintView, overlayHelper.layoutParams);
                                    overlayHelper.attached = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, 600);
                    // Dismissed after 6000 ms at the latest; onResume and onDestroy may remove it
                    // earlier.
                    this.handler.postDelayed(new Runnable() {
                        public final void run() {
                            TigerGd.this.overlayHelper.dismiss();
                        }
                    }, 6000);
                    // An AchievementEvent is posted on the default EventBus each time access is
                    // requested.
                    EventBus.getDefault().post(new AchievementEvent("fb_mobile_initiated_checkout"));
                }
                // The click is logged whether or not access was already granted.
                EventLogger.logNotificationCleanGuide(this, "click", this.pageFrom);
                return;
            default:
                return;
        }
    }

    /**
     * Scales the view from zero to full size in 200 ms. The view is made visible only when the
     * animation starts, so a pop scheduled for later does not show the icon early.
     */
    private void popIn(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0f, 1.0f})});
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            public final void onAnimationEnd(Animator animator) {
            }

            public final void onAnimationCancel(Animator animator) {
            }

            public final void onAnimationRepeat(Animator animator) {
            }
        });
        animatorSet.start();
    }

    final void updateJunkCount(int count) {
        // Counts above 1 use the plural string. The count is formatted into the string and the
        // result is parsed as HTML, so 3 gives the plural text with 3 filled in.
        this.msgTitle.setText(Html.fromHtml(getString(count > 1 ? R.string.how_many_junk_notifications : R.string.how_many_junk_notification, new Object[]{Integer.valueOf(count)})));
    }
}
