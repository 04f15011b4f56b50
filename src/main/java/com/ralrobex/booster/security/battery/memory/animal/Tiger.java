/*
 * Shows the notifications this app has intercepted, lets the user open or swipe away single ones,
 * and runs an animated bulk clean that ends on a result page. A background task builds the row
 * list (an optional guide row plus stored notifications) and hands it to the adapter; a native ad
 * row may then be inserted at the top. Pressing the clean button locks swiping and scrolling,
 * starts the vacuum and particle animators, dismisses everything, then after three seconds
 * collapses the visible rows into the vacuum, fades out and finishes. The cleaning flag and
 * remainingCount are shared by the button, the adapter callbacks, the event handler and the
 * result-page launch.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.AggregateNotificationHelper;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationAggregator;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationDismisser;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationEvent;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationItem;
import com.ralrobex.booster.security.battery.memory.notification.aggregation.NotificationMonitorService;
import com.ralrobex.booster.security.battery.memory.traffic.YuTongRCPV;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.EventLogger;
import com.squareup.picasso.Picasso;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.b.AdResult;
import com.fw.basemodules.ad.core.AdItem;
import com.fw.basemodules.ad.e.AdLoadListener;
import com.fw.basemodules.ad.core.AdManager;
import com.fw.basemodules.ad.core.NativeAdWrapper;
import com.fw.basemodules.ad.report.AdReporter;
import com.fw.basemodules.ad.loader.AdLoader;
import com.fw.basemodules.utils.OmAsyncTask;

import de.greenrobot.event.EventBus;
import swipe.item.touch.helper.SwipeAdapter;
import swipe.item.touch.helper.SwipeCallback;
import swipe.item.touch.helper.SwipeViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Registers with EventBus in onCreate and unregisters in onDestroy, so NotificationEvent posts
 * reach onEventMainThread only while the activity exists.
 */
public class Tiger extends BaseActivity {
    
    RecyclerView notificationList; 
    /**
     * Its scrollEnabled flag is turned off when cleaning starts so the visible range read three
     * seconds later still matches what is on screen.
     */
    ScrollControlLayoutManager layoutManager;
    NotificationAdapter adapter;
    /**
     * Kept so the clean button can detach it from the list, which stops swipe-to-dismiss during
     * the clean animation.
     */
    ItemTouchHelper swipeHelper;
    
    ImageView vacuumImage;
    ImageView vacuumHandlerImage;
    YuTongRCPV particlesView;
    ValueAnimator particleAnimator;
    AnimatorSet vacuumAnimatorSet;
    /**
     * Holds every row collapse animation built for the clean so onDestroy can cancel them and drop
     * their listeners.
     */
    List<AnimationSet> itemAnimations;
    ObjectAnimator alphaAnimator;
    
    /**
     * Set true by the clean button and reset to false by each completed load; it blocks a second
     * clean, event-driven reloads and row taps while set.
     */
    boolean cleaning;
    /**
     * Stops the delayed collapse runnable from building row animations twice for one clean.
     */
    boolean itemsAnimating;
    /**
     * Target point for particles and collapsing rows, measured once after the vacuum image's first
     * layout; it stays 0 until then.
     */
    int centerX; 
    int centerY;
    /**
     * Height of the particle area, measured once after first layout; half of it sets the particle
     * start ranges.
     */
    int particlesHeight;

    /**
     * Number of loaded rows, guide row included, set from the list size on each load; the ad row
     * is added later and is never counted, and the value is passed to the result page.
     */
    int remainingCount;
    
    private View cleanButton;
    View cleanButtonLayout;
    private View listLayout;
    private Toolbar toolbar;
    private View progressLayout;
    private View emptyLayout;
    View animationLayout;
    
    private AdManager adManager;
    NativeAd nativeAd;
    /**
     * Request id of the loaded ad, sent along with each impression report for the ad row.
     */
    String adRequestId;

    /**
     * True on the first visit to this screen or when the launching intent forces it; it adds the
     * guide row and suppresses the ad request.
     */
    private boolean firstTimeUse = false;
    
    /**
     * Reused list handed to the native ad as its clickable views; each ad bind resets it to hold
     * only the action button.
     */
    private List<View> adClickViews = new ArrayList<View>();
    
    private ObjectAnimator fadeOutAnimator;

    /**
     * Marker placed in NotificationItem.key to tell the synthetic ad row apart from real
     * notifications in binding and dismissal.
     */
    private static final String AD_ITEM_KEY = "SSSS_AD_ITEM_KEY";  

    /**
     * Marker for the synthetic guide row, which carries only this key and a timestamp.
     */
    private static final String GUIDE_ITEM_KEY = "SSSS_GUIDE_ITEM_KEY";  

    
    /**
     * Builds the views, wires swipe and the clean button, then starts the first load at the end so
     * every view the task touches already exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        
        setContentView(R.layout.activity_notifications_clean);
        
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        setTitle(getString(R.string.notification_cleaner));
        
        // Example: launched without the extra on a first run, the preference is absent, so the
        // default true makes this a first use; the flag is then written false so the next launch
        // reads false and skips the guide row.
        firstTimeUse = getIntent().getBooleanExtra("first_time_use_notification_clean", false);
        if (!firstTimeUse) {
            firstTimeUse = getSharedPreferences("BC", Context.MODE_PRIVATE)
                    .getBoolean("first_time_use_notification_clean", true);
        }
        if (firstTimeUse) {
            getSharedPreferences("BC", Context.MODE_PRIVATE).edit().putBoolean("first_time_use_notification_clean", false).apply();
        }
        
        notificationList = (RecyclerView) findViewById(R.id.notifications_list);
        layoutManager = new ScrollControlLayoutManager(this);
        notificationList.setLayoutManager(layoutManager);
        adapter = new NotificationAdapter();
        notificationList.setAdapter(adapter);
        
        cleanButtonLayout = findViewById(R.id.clean_btn_layout);
        cleanButton = findViewById(R.id.clean_btn);
        listLayout = findViewById(R.id.list_layout);
        progressLayout = findViewById(R.id.progress_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        animationLayout = findViewById(R.id.animation_layout);
        
        vacuumImage = (ImageView) findViewById(R.id.vacuum_img);
        vacuumHandlerImage = (ImageView) findViewById(R.id.vacuum_handler_img);
        particlesView = (YuTongRCPV) findViewById(R.id.particles_view);
        // Reads the vacuum's position only after layout, when getLeft/getRight/getTop hold real
        // values, and removes itself so the center is computed once; e.g. left 200 and right 400
        // give centerX 300, and top 150 gives centerY 250.
        vacuumImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                centerX = (vacuumImage.getLeft() + vacuumImage.getRight())/2;
                centerY = vacuumImage.getTop() + 100;
                // The removal method was renamed in Jelly Bean, so older releases need the old
                // name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vacuumImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vacuumImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Same one-shot layout pattern as above; the height is read once the particle view has
        // been measured.
        particlesView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public final void onGlobalLayout() {
                particlesHeight = particlesView.getHeight();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    particlesView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    particlesView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // The adapter implements SwipeAdapter and the holder implements SwipeViewHolder, which is
        // how this callback reaches onItemDismiss and the highlight methods.
        SwipeCallback callback = new SwipeCallback(adapter);
        swipeHelper = new ItemTouchHelper(callback);
        swipeHelper.attachToRecyclerView(notificationList);
        
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once true, cleaning stays set until a later load resets it, so repeated clicks
                // start nothing new.
                if (!cleaning) {
                    cleanButtonLayout.setVisibility(View.GONE);
                    cleaning = true;
                    // Detaching swipe and freezing scroll keeps rows from being removed or shifted
                    // while their collapse animations are being computed.
                    swipeHelper.attachToRecyclerView(null);
                    layoutManager.scrollEnabled = false;
                    
                    // The body and handle share the same horizontal keyframes so they sway
                    // together, while only the body also bobs vertically; with infinite repeats
                    // this set ends only through cancel in fadeOutAndFinish or onDestroy.
                    ObjectAnimator vacuumOAnimator = ObjectAnimator.ofFloat(vacuumImage, "translationX", 
                            0, -25, -40, -25, -20, 0, 20, 25, 40, 25, 0);
                    vacuumOAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    ObjectAnimator vacuumOAnimator2 = ObjectAnimator.ofFloat(vacuumImage, "translationY", 
                            0, -12, -25, -12, 0, 0, 0, -12, -25, -12, 0);
                    vacuumOAnimator2.setRepeatCount(ValueAnimator.INFINITE);
                    ObjectAnimator vacuumHOAnimator = ObjectAnimator.ofFloat(vacuumHandlerImage, "translationX", 
                            0, -25, -40, -25, -20, 0, 20, 25, 40, 25, 0);
                    vacuumHOAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    vacuumAnimatorSet = new AnimatorSet();
                    vacuumAnimatorSet.play(vacuumOAnimator).with(vacuumOAnimator2).with(vacuumHOAnimator);
                    vacuumAnimatorSet.setDuration(500);
                    vacuumAnimatorSet.setStartDelay(200);
                    vacuumAnimatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Reveals the animation overlay and fades it in from 0.2 to full alpha
                            // over 400 ms so it does not pop in.
                            animationLayout.setVisibility(View.VISIBLE);
                            
                            alphaAnimator = ObjectAnimator.ofFloat(animationLayout, "alpha", 0.2f, 1f).setDuration(400);
                            alphaAnimator.start();
                        }
                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            
                        }
                    });
                    vacuumAnimatorSet.start();
                    // Particles start 400 ms after the click, after the vacuum sway has begun.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startParticles();
                        }
                    }, 400);

                    new AdLoader(Tiger.this, 1).load();
                    // The service cache is cleared before all notifications are dismissed and the
                    // aggregate notification is refreshed.
                    if (NotificationMonitorService.cachedNotifications != null) {
                        NotificationMonitorService.cachedNotifications.clear();
                    }
                    NotificationDismisser.clearAll(Tiger.this);
                    AggregateNotificationHelper.updateNotification(Tiger.this);
                    
                    // The row collapse waits 3000 ms so the vacuum and particles run first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (!itemsAnimating) {
                                        itemsAnimating = true;
                                        itemAnimations = new ArrayList<AnimationSet>();
                                        
                                        LinearLayoutManager lm = (LinearLayoutManager) notificationList
                                                .getLayoutManager();
                                        final int firstPos = lm
                                                .findFirstVisibleItemPosition();
                                        final int lastPos = lm
                                                .findLastVisibleItemPosition();
                                        // Walks the visible rows bottom to top; with an empty list
                                        // both positions are RecyclerView.NO_POSITION (-1),
                                        // findViewByPosition(-1) returns null, and no animation is
                                        // added.
                                        for (int i = lastPos; i >= firstPos; i--) {
                                            View v = lm.findViewByPosition(i);
                                            if (v != null) {
                                                // Each row shrinks to nothing about its own center
                                                // while moving that center vertically onto centerY,
                                                // so it appears to be pulled into the vacuum.
                                                int visibleCenter = (v.getTop() + v
                                                        .getBottom()) / 2;
                                                ScaleAnimation a = new ScaleAnimation(1,
                                                        0, 1, 0, Animation.RELATIVE_TO_SELF,
                                                        0.5f, Animation.RELATIVE_TO_SELF,
                                                        0.5f);
                                                TranslateAnimation a2 = new TranslateAnimation(
                                                        0, 0, 0, centerY - visibleCenter);
                                                AnimationSet as = new AnimationSet(true);
                                                as.addAnimation(a);
                                                as.addAnimation(a2);
                                                // The top three visible rows take 300 ms and any
                                                // lower rows 150 ms.
                                                as.setDuration(i - firstPos < 3 ? 300 : 150);
                                                // Fill-after keeps each collapsed row hidden until
                                                // the items are cleared.
                                                as.setFillAfter(true);
                                                // Example with rows 0 to 4 visible: row 4 starts at
                                                // 0 ms, row 3 at 150, row 2 at 300, row 1 at
                                                // 450+150=600 and row 0 at 600+300=900, so the top
                                                // row ends last at 1200 ms.
                                                int offset = (lastPos - i) * 150;
                                                if (i == firstPos && i != lastPos) {
                                                    offset += 300;
                                                } else if (i - firstPos == 1) {
                                                    offset += 150;
                                                }
                                                as.setStartOffset(offset);
                                                itemAnimations.add(as);
                                                v.startAnimation(as);
                                            }
                                        }
                                        // Attached only to the last animation added, the top row,
                                        // whose end normally comes after every other row's end, so
                                        // the list is emptied once everything has collapsed.
                                        Animation.AnimationListener listener = new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation arg0) {
                                            }
                                            @Override
                                            public void onAnimationRepeat(Animation arg0) {
                                            }
                                            @Override
                                            public void onAnimationEnd(Animation arg0) {
                                                adapter.clearItems();
                                                adapter.notifyDataSetChanged();
                                                fadeOutAndFinish();
                                            }
                                        };
                                        // With no visible rows nothing would fire the listener, so
                                        // the list is cleared and the fade-out starts at once.
                                        int count = itemAnimations.size();
                                        if (count > 0) {
                                            itemAnimations.get(count - 1).setAnimationListener(listener);
                                        } else {                                            
                                            adapter.clearItems();
                                            adapter.notifyDataSetChanged();
                                            fadeOutAndFinish();
                                        }
                                    }
                                }
                            });
                        }
                    }, 3000);
                }
            }
        });
        loadNotifications();
    }

    /**
     * Each call runs a new task; it is called from onCreate and from onEventMainThread when not
     * cleaning.
     */
    private void loadNotifications() {
        (new LoadNotificationsTask()).execute();
    }

    // Sets up the particles flowing into the vacuum and keeps them moving on every animator repeat
    @SuppressWarnings("deprecation")
    private void startParticles() {
        // Cancelling any earlier animator keeps two tick loops from driving the same particle set.
        if (particleAnimator != null) {
            particleAnimator.cancel();
            particleAnimator = null;
        }
        YuTongRCPV view = particlesView;
        // Copies the measured center and height into the view; both are 0 if the layout listeners
        // have not run yet.
        view.centerX = centerX;
        view.centerY = centerY;
        view.areaHeight = particlesHeight;
        particlesView.setColor(getResources().getColor(R.color.particle_color));
        particlesView.setParticlesCount(30);
        particlesView.setMinStep(16);
        particlesView.setStartAlpha(200);
        particlesView.setOutStartRange(particlesHeight / 2);
        particlesView.setInOutStartRange(particlesHeight / 2);
        // Zero alpha and angle steps make each particle move straight toward the center at
        // constant alpha, since each tick subtracts 0 from alpha and adds 0 to angle.
        particlesView.setAlphaStep(0);
        particlesView.setAngleStep(0.0);
        particlesView.setParticleRadiusSingle(2);
        view = particlesView;
        // Keeps calling createParticle until the set holds particlesCount entries, skipping null
        // results.
        view.particles = new HashSet<YuTongRCPV.Particle>(view.particlesCount);
        while (view.particles.size() < view.particlesCount) {
            YuTongRCPV.Particle particle = view.createParticle();
            if (particle != null) {
                view.particles.add(particle);
            }
        }
        // The 6 ms infinitely repeating animator serves as a frame tick: each onAnimationRepeat
        // advances every particle one step.
        particleAnimator = ValueAnimator.ofInt(0, 1);
        particleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        particleAnimator.setDuration(6);
        particleAnimator.setInterpolator(new LinearInterpolator());
        particleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                particlesView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Example: centerX 300, centerY 400, distance 100, step 16 gives distance 84; a
                // TOP_RIGHT particle at angle π/4 lands at x=(int)(300+59.4)=359,
                // y=(int)(400-59.4)=340.
                YuTongRCPV rcpv = particlesView;
                rcpv.removedCount = 0;
                Iterator<YuTongRCPV.Particle> iterator = rcpv.particles.iterator();
                while (iterator.hasNext()) {
                    YuTongRCPV.Particle particle = iterator.next();
                    int distance = particle.distance - particle.step;
                    int alpha = particle.alpha - rcpv.alphaStep;
                    double angle = particle.angle;
                    // particles that reached the center are replaced below
                    if (distance <= 0) {
                        iterator.remove();
                        rcpv.removedCount++;
                        continue;
                    }
                    double newAngle = angle + rcpv.angleStep;
                    int x;
                    int y;
                    // Top quadrants subtract the sine term because screen y grows downward; left
                    // quadrants subtract the cosine term.
                    if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_RIGHT) {
                        x = (int) (rcpv.centerX + Math.cos(newAngle) * distance);
                        y = (int) (rcpv.centerY - Math.sin(newAngle) * distance);
                    } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.TOP_LEFT) {
                        x = (int) (rcpv.centerX - Math.cos(newAngle) * distance);
                        y = (int) (rcpv.centerY - Math.sin(newAngle) * distance);
                    } else if (particle.quadrant == YuTongRCPV.Particle.Quadrant.BOTTOM_LEFT) {
                        x = (int) (rcpv.centerX - Math.cos(newAngle) * distance);
                        y = (int) (rcpv.centerY + Math.sin(newAngle) * distance);
                    } else {
                        x = (int) (rcpv.centerX + Math.cos(newAngle) * distance);
                        y = (int) (rcpv.centerY + Math.sin(newAngle) * distance);
                    }
                    particle.x = x;
                    particle.y = y;
                    particle.distance = distance;
                    particle.alpha = alpha;
                    particle.angle = newAngle;
                }
                // Refills one new particle per removed one, retrying on null, so the count stays
                // at particlesCount.
                while (rcpv.removedCount > 0) {
                    YuTongRCPV.Particle particle = rcpv.createParticle();
                    if (particle != null) {
                        rcpv.particles.add(particle);
                        rcpv.removedCount--;
                    }
                }
                // postInvalidate requests a redraw of the moved particles.
                rcpv.postInvalidate();
            }
        });
        particleAnimator.start();
    }
    
    /**
     * doInBackground builds the row list off the main thread; onPreExecute and onPostExecute
     * update the views on the main thread.
     */
    final class LoadNotificationsTask extends OmAsyncTask {

        @Override
        protected final Object doInBackground(Object... params) {
            return queryNotifications();
        }
        
        private List<NotificationItem> queryNotifications() {
            List<NotificationItem> ret = new ArrayList<NotificationItem>();
            // The guide row goes first so it shows at the top, stamped with the current time.
            if (firstTimeUse) { 
                NotificationItem guideItem = new NotificationItem();
                guideItem.key = GUIDE_ITEM_KEY;
                guideItem.time = System.currentTimeMillis();
                ret.add(guideItem);
            }
            // A failed read is ignored, leaving just the guide row or an empty list.
            try {
                List<NotificationItem> list = NotificationDismisser.getNotifications(Tiger.this);
                if (list != null) {
                    ret.addAll(list);
                }
            } catch (Exception e) {
            }
            return ret;
        }

        @Override
        protected final void onPreExecute() {
        	progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected final void onPostExecute(Object result) {
            List<NotificationItem> list = (List<NotificationItem>) result;
            // No views are touched once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Counts the guide row too, so a first-use screen with no notifications still shows
            // the list.
            remainingCount = list == null ? 0 : list.size();
            progressLayout.setVisibility(View.GONE);
            if (remainingCount == 0) {
                //show empty layout
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                //show notification list layout
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                // Replaces the rows wholesale, which drops any ad row inserted by an earlier ad
                // load.
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
            }

            // Every completed load re-enables the clean button, event reloads and row taps.
            cleaning = false;
            itemsAnimating = false;
            // An ad is requested for id 19 only when rows exist and this is not a first use;
            // onDestroy removes this listener and releases that id.
            if (list != null && list.size() > 0 && !firstTimeUse) {
                if (!isFinishing()) {
                    adManager = AdManager.getInstance(Tiger.this);
                    adManager.addListener(19, adListener); 
                    adManager.loadAd(19);
                }
            }
        }
        
    }
    
    /**
     * On load, the result is cast to NativeAdWrapper, its ad and request id are stored, and an ad
     * row is inserted at the top of a non-empty list.
     */
    AdLoadListener adListener = new AdLoadListener() {

        @Override
        public final void onLoadStart() {
        }

        @Override
        public final void onLoadError(AdResult arg0) {
        }

        @Override
        public final void onAdLoaded(AdItem arg0) {
            nativeAd = ((NativeAdWrapper)arg0).getNativeAd(); 
            adRequestId = arg0.getRequestId();
            if (nativeAd != null) {
               adapter.setAd(); 
               adapter.notifyDataSetChanged();
            }
        }

		@Override
		public final void onAdClicked(AdItem arg0) {
		}
    };
    
    @SuppressWarnings("deprecation")
	final void fadeOutAndFinish() {
        fadeOutAnimator = ObjectAnimator.ofFloat(animationLayout, "alpha", 1f, 0f).setDuration(300);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                animationLayout.setVisibility(View.GONE);
                if (particleAnimator != null) {
                    // Listeners are removed before cancel so no particle callback runs while the
                    // animator is torn down.
                    particleAnimator.removeAllListeners();
                    particleAnimator.cancel();
                }
                particlesView.clearAnimation();
                if (vacuumAnimatorSet != null) {
                    vacuumAnimatorSet.cancel();
                }
                vacuumImage.clearAnimation();
                vacuumHandlerImage.clearAnimation();

                BoosterUtils.startBoostResultPage(Tiger.this, remainingCount, "PAGE_NOTIFICATION_CLEAN", true);
                finish();
            }
            @Override
            public final void onAnimationCancel(Animator animation) {
            }
            @Override
            public final void onAnimationRepeat(Animator animation) {
            }
            @Override
            public final void onAnimationStart(Animator animation) {
            }
        });
        fadeOutAnimator.start();
    }
    
    /**
     * Gates vertical scrolling on a flag the clean button turns off.
     */
    final class ScrollControlLayoutManager extends LinearLayoutManager {

        boolean scrollEnabled = true;
        
        public ScrollControlLayoutManager(Context context) {
            super(context);
        }
        
        @Override
        public boolean canScrollVertically() {
            return scrollEnabled && super.canScrollVertically();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notification_cleaner_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        final int id = item.getItemId();
        // Home finishes the screen; the settings item opens TigerBL.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.notification_clean_setting) {
            startActivity(new Intent(this, TigerBL.class));
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so this may
     * touch views directly.
     */
    public void onEventMainThread(NotificationEvent event) {
        // Skipped during a clean so rows being collapsed are not replaced by a fresh load.
        if (!cleaning) {
            //right now we need reload the notification list
            loadNotifications();
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        // Listeners are removed before each cancel so end callbacks, such as the one that opens
        // the result page and finishes, do not fire during destruction.
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.removeAllListeners();
            fadeOutAnimator.cancel();
        }
        animationLayout.clearAnimation();
        if (vacuumAnimatorSet != null) {
            vacuumAnimatorSet.cancel();
        }
        vacuumImage.clearAnimation();
        vacuumHandlerImage.clearAnimation();
        if (particleAnimator != null) {
            particleAnimator.removeAllListeners();
            particleAnimator.cancel();
        }
        particlesView.clearAnimation();
        // Clearing these listeners stops a cancelled collapse from calling fadeOutAndFinish.
        if (itemAnimations != null) {
            for (AnimationSet as : itemAnimations) {
                as.cancel();
                as.setAnimationListener(null);
            }
        }
        if (notificationList != null && adapter != null) {
            for(int i=0; i<adapter.getItemCount(); i++){
                View v = notificationList.getChildAt(i);
                 if (v != null) {
                    v.clearAnimation();
                }
            }
        }
        // Undoes the listener registration made in onPostExecute and releases ad id 19.
        if (adManager != null) {
            adManager.removeListener(19, adListener);
            adManager.release(19);
        }
        super.onDestroy();
        // Unregistering here stops NotificationEvent delivery to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds three kinds of row, told apart by item key: the ad row, the guide row and real
     * notifications.
     */
    public final class NotificationAdapter extends RecyclerView.Adapter implements SwipeAdapter {

        List<NotificationItem> items = new ArrayList<NotificationItem>();
        
        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            NotificationViewHolder vh = (NotificationViewHolder) holder;

            // The blank spacer shows only above the first row.
            vh.blankView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            
            final NotificationItem item = items.get(position);
            if (item != null) {
                if (item.key != null && item.key.equals(AD_ITEM_KEY)) {
                    vh.adChoicesContainer.setVisibility(View.VISIBLE);
                    vh.adTagView.setVisibility(View.VISIBLE);
                    
                    // The container is emptied before adding a new AdChoicesView so a rebind
                    // leaves only one.
                    AdChoicesView adChoicesView = new AdChoicesView(Tiger.this, nativeAd, true);
                    vh.adChoicesContainer.removeAllViews();
                    vh.adChoicesContainer.addView(adChoicesView);    

                    vh.titleView.setSingleLine(true);
                    vh.titleView.setText(nativeAd.getAdTitle());
                    vh.subtitleView.setVisibility(View.VISIBLE);
                    vh.subtitleView.setText(nativeAd.getAdBody());
                    vh.timeView.setVisibility(View.GONE);
                    Picasso.with(getApplication()).load(nativeAd.getAdIcon().getUrl()).into(vh.appIconView, null);
                    vh.appIconView.setTag(AD_ITEM_KEY);
                    vh.guideIconLayout.setVisibility(View.GONE);
                    vh.actionView.setVisibility(View.VISIBLE);
                    vh.actionView.setText(nativeAd.getAdCallToAction());

                    // Unregisters the ad from its previous views before registering the current
                    // content layout, with only the action button in the click list.
                    nativeAd.unregisterView();
                    if (adClickViews.size() > 0) {
                        adClickViews.clear();
                    }
                    adClickViews.add(vh.actionView);
                    nativeAd.registerViewForInteraction(vh.contentLayout, adClickViews);
                    
				       // An impression is reported each time the ad row is bound.
				       AdReporter.reportImpression(Tiger.this, nativeAd, adRequestId, 19); 
                    // Removes any click listener left from a recycled notification row so the ad's
                    // own registration handles clicks.
                    vh.contentLayout.setOnClickListener(null);
                } else if (item.key != null && item.key.equals(GUIDE_ITEM_KEY)) {
                    vh.adChoicesContainer.setVisibility(View.GONE);
                    vh.adTagView.setVisibility(View.GONE);
                    
                    vh.titleView.setSingleLine(false);
                    vh.titleView.setMaxLines(2);
                    vh.titleView.setText(R.string.notification_guide_msg);
                    vh.subtitleView.setVisibility(View.GONE);
                    vh.timeView.setVisibility(View.VISIBLE);
                    vh.timeView.setText(BoosterUtils.formatTime(item.time));
                    vh.appIconView.setImageResource(R.drawable.ic_notify_aggregation);
                    vh.appIconView.setTag(GUIDE_ITEM_KEY);
                    vh.guideIconLayout.setVisibility(View.VISIBLE);
                    vh.actionView.setVisibility(View.GONE);
                    
                    // An empty listener keeps the guide row clickable without acting on taps.
                    vh.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                        }
                    });
                } else {
                    vh.adChoicesContainer.setVisibility(View.GONE);
                    vh.adTagView.setVisibility(View.GONE);
                    
                    vh.titleView.setSingleLine(true);
                    vh.titleView.setText(item.title);
                    // A recycled guide or ad row may have hidden the subtitle or the time.
                    vh.subtitleView.setVisibility(View.VISIBLE);
                    vh.subtitleView.setText(item.text);
                    vh.timeView.setVisibility(View.VISIBLE);
                    vh.timeView.setText(BoosterUtils.formatTime(item.time));
                    vh.guideIconLayout.setVisibility(View.GONE);
                    vh.actionView.setVisibility(View.GONE);
                    // The icon is reloaded only when the tag differs; ad and guide rows set their
                    // own keys as tags, so a holder recycled from them always reloads, while one
                    // already showing the same package does not.
                    if (vh.appIconView.getTag() == null || !vh.appIconView.getTag().equals(item.packageName)) {
                        Picasso.with(getApplication()).load("pkg://" + item.packageName)
                                .placeholder(R.drawable.icon_app).into(vh.appIconView, null);
                        vh.appIconView.setTag(item.packageName);
                    }
                    vh.contentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // A tap passes the notification to the aggregator with true, removes
                            // the row, decrements the count and logs the event; when the count
                            // reaches 0 the screen finishes without the result page.
                            if (!cleaning && position <= items.size() - 1) {
                                NotificationAggregator.handleNotification(Tiger.this, item.packageName, item.id, item.tag, item.time, true);
                                items.remove(position);
                                remainingCount --;
                                notifyDataSetChanged();
                                EventLogger.logNotificationAggregation(Tiger.this,
                                        "open_intercepted_notification", item.packageName);
                                        
                                if (remainingCount == 0) {
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.notification_list_item, null);
            return new NotificationViewHolder(view);
        }

        /**
         * Swiping a real notification hands it to the aggregator with false; guide and ad rows are
         * just removed.
         */
        @Override
        public final void onItemDismiss(int position) {
            NotificationItem item = items.get(position);
            if (item.key == null || (!item.key.equals(GUIDE_ITEM_KEY) && !item.key.equals(AD_ITEM_KEY))) {
                NotificationAggregator.handleNotification(Tiger.this, item.packageName, item.id, item.tag, item.time, false);
            }
            items.remove(position);
            notifyDataSetChanged();
            // The ad row is not in the count, so dismissing it leaves the count alone.
            if (item.key != null && item.key.equals(AD_ITEM_KEY)) {
                return;
            }
            // Dismissing the last counted row opens the result page with the count still 1 and
            // finishes; otherwise, e.g. 3 becomes 2.
            if (remainingCount == 1) {
                new AdLoader(Tiger.this, 1).load();
                BoosterUtils.startBoostResultPage(Tiger.this, Tiger.this.remainingCount, "PAGE_NOTIFICATION_CLEAN", true);
                finish();
            } else {
                remainingCount--;
            }
        }

        /**
         * Called when the clean collapse ends, before the fade-out.
         */
        public final void clearItems() {
            items.clear();
        }
        
        /**
         * Inserts one ad row at position 0 only when rows exist and the top row is not already the
         * ad, so repeated ad loads do not stack ad rows.
         */
        public void setAd() {
            if (items.size() > 0) {
                NotificationItem previous = items.get(0);
                if (previous.key == null || !previous.key.equals(AD_ITEM_KEY)) {
                    NotificationItem adItem = new NotificationItem();
                    adItem.key = AD_ITEM_KEY;
                    items.add(0, adItem);
                }
            }
        }
    }
    
    /**
     * Caches the row's subviews once per holder so binding does no lookups; highlight and
     * unhighlight swap the content background.
     */
    final static class NotificationViewHolder extends RecyclerView.ViewHolder implements SwipeViewHolder {

        View blankView;
        View contentLayout;
        TextView titleView;
        TextView subtitleView;
        TextView timeView;
        ImageView appIconView;
        TextView actionView;
        View guideIconLayout;
        
        LinearLayout adChoicesContainer;
        TextView adTagView;
        
        public NotificationViewHolder(View itemView) {
            super(itemView);
            blankView = itemView.findViewById(R.id.blank_view);
            contentLayout = itemView.findViewById(R.id.content_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
            timeView = (TextView) itemView.findViewById(R.id.time);
            appIconView = (ImageView) itemView.findViewById(R.id.app_icon);
            actionView = (TextView) itemView.findViewById(R.id.ad_action);
            guideIconLayout = itemView.findViewById(R.id.guide_icon_layout);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            adTagView = (TextView) itemView.findViewById(R.id.ad_tag);
        }

        @Override
        public final void highlight() {
            contentLayout.setBackgroundResource(R.drawable.corners_bg_p);
        }

        @Override
        public final void unhighlight() {
            contentLayout.setBackgroundResource(R.drawable.notification_item_bg);
            
        }
        
    }

}
