/*
 * Shows the result screen after a boost, junk clean, CPU cooling or notification clean, and then
 * leads the user to an ad or to other tools. onCreate reads the freed amount and the source page
 * from the intent and starts a one-second entry animation. When it ends, showCleanedInfo counts
 * the amount up, and its end starts the star spin and the rocket float and posts an early ad
 * check. When the float ends, loadAd runs again and shows the ad or, failing that, the guide
 * entries. showContent sets the shared finished flag, so the float's end does not replace content
 * already shown; the listener classes hold the activity and call back into it.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.animal.BearSMg;
import com.ralrobex.booster.security.battery.memory.animal.FoxLCN;
import com.ralrobex.booster.security.battery.memory.animal.FoxLF;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;
import com.ralrobex.booster.security.battery.memory.event.BoostFinishEvent;
import com.ralrobex.booster.security.battery.memory.event.CoolerExitEvent;
import com.ralrobex.booster.security.battery.memory.util.AppDialogs;
import com.ralrobex.booster.security.battery.memory.util.BoosterUtils;
import com.ralrobex.booster.security.battery.memory.util.QuartOutInterpolator;
import com.ralrobex.booster.security.battery.memory.util.StatsTracker;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.config.AdSourceConfig;
import com.fw.basemodules.ad.config.PageAdConfig;
import com.fw.basemodules.ad.loader.AdLoaderManager;
import com.fw.basemodules.ad.loader.AdWrapper;
import com.fw.basemodules.ad.loader.FacebookAdWrapper;
import com.fw.basemodules.ad.stats.AdStats;
import com.fw.basemodules.ad.strategy.CtaStrategy;
import com.fw.basemodules.ad.view.AdFullScreenStyle;
import com.fw.basemodules.ad.view.AdViewListener;
import com.fw.basemodules.ad.view.DelayedAdTask;
import com.fw.basemodules.util.AdFlags;
import com.fw.basemodules.util.ChargeLockSettings;
import com.fw.basemodules.view.RobotoTextView;
import com.fw.basemodules.view.ShimmerFrameLayout;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.squareup.picasso.Picasso;

import android.support.v4.content.ContextCompat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity moves through fixed phases: entry animation, amount count-up, float with an early
 * ad check, then a final content view chosen by showContent.
 */
public class BoostFinishActivity extends BaseActivity {
    /**
     * Values the caller puts in the PAGE_FROM extra; they pick the title, icons, ad page code,
     * summary text and guide entries.
     */
    private static final String PAGE_BOOST = "PAGE_BOOST";
    private static final String PAGE_HOME = "PAGE_HOME";
    private static final String PAGE_COOLER = "PAGE_COOLER";
    private static final String PAGE_CLEAN = "PAGE_CLEAN";
    private static final String PAGE_NOTIFICATION_CLEAN = "PAGE_NOTIFICATION_CLEAN";

    /**
     * Intent extra keys read in onCreate.
     */
    private static final String TOTAL_BOOSTED_MEMORY = "TOTAL_BOOSTED_MEMORY";
    private static final String PAGE_FROM = "PAGE_FROM";
    private static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";

    /**
     * Stored in GuideEntry.type; the adapter below binds icon, texts, colour and listener, and
     * does not read the type.
     */
    private static final int ENTRY_CHARGE = 0;
    private static final int ENTRY_CLEAN = 0;
    private static final int ENTRY_IGNORE_LIST = 2;
    private static final int ENTRY_BOOST = 3;
    private static final int ENTRY_LARGE_FILE = 4;

    /**
     * The content showContent puts in place of the animation.
     */
    private static final int CONTENT_ENTRY = 0;
    private static final int CONTENT_AD = 1;
    private static final int CONTENT_LOCK_SCREEN = 2;

    private Toolbar toolbar;
    private View boostCompleteLayout;
    ImageView rocket;
    View rocketTail;
    ImageView star1;
    ImageView star2;
    ImageView star3;
    View cleanedSizeInfo;
    TextView cleanedSize;
    TextView cleanedInfoSummary;
    private LinearLayout completeLayout;
    ListView listView;
    private AdFullScreenStyle adLayout;
    private ImageView adFlagImage;
    private TextView filesSizeText;
    private TextView tipText;

    LayoutInflater inflater;
    private LinearLayout headerContainer;

    /**
     * Ad page id passed to AdLoaderManager, AdConfigLoader and AdStats, and used to find the
     * loaders that onDestroy destroys.
     */
    private int pageCode;
    /**
     * Pixel offsets read from dimens: the rocket rises from rocketTranslation below its place, and
     * the stars drop from starTranslation above theirs.
     */
    private int rocketTranslation;
    private int starTranslation;

    /**
     * String resource shown under the counted amount, chosen in showCleanedInfo from pageFrom.
     */
    int summaryTextRes;
    /**
     * Guide entries built by createEntries; the adapter is created from this list when the content
     * fade-in starts.
     */
    List entries;
    long totalBoostedMemory;
    String pageFrom;
    boolean isFromNotification;

    private AdLoaderManager adManager;
    private AdWrapper adItem;
    NativeAd nativeAd;
    /**
     * Placement id of the page's first ad placement; it stays empty when the loader has no
     * placements, and is passed to AdStats and DelayedAdTask.
     */
    private String adKey = "";

    boolean isDirectFinish = false;
    /**
     * Set by showContent, so FloatAnimListener does not show a second result after the early ad
     * check has already shown one.
     */
    boolean finished = false;

    GuideEntryAdapter entryAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the window transition, so the page's own animation is the
        // first thing seen.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_boost_finish_new);

        inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Without an extra, the amount defaults to 0, which skips the count-up, the recorded
            // session and the amount text.
            totalBoostedMemory = intent.getLongExtra(TOTAL_BOOSTED_MEMORY, 0);
            pageFrom = intent.getStringExtra(PAGE_FROM);
            isFromNotification = intent.getBooleanExtra(IS_FROM_NOTIFICATION, false);
            // Maps the source page to an ad page code, for example PAGE_CLEAN gives 9;
            // PAGE_NOTIFICATION_CLEAN and other values leave pageCode at its default 0.
            if (pageFrom != null && pageFrom.equals(PAGE_BOOST)) {
                pageCode = 10;
            }
			else if (pageFrom != null && pageFrom.equals(PAGE_HOME)) {
				pageCode = 1;
			}
            else if (pageFrom != null && pageFrom.equals(PAGE_COOLER)) {
                pageCode = 5;
            }
            else if (pageFrom != null && pageFrom.equals(PAGE_CLEAN)) {
                pageCode = 9;
            }

            isDirectFinish = getIntent().getBooleanExtra("IS_DIRECT_FINISH", false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // Exact, case-sensitive matches set the title; PAGE_BOOST, PAGE_HOME and any other value
        // fall through to the phone boost title.
        if (pageFrom.equals(PAGE_COOLER)) {
            setTitle(getString(R.string.cpu_cooler));
        }
		else if (pageFrom.equals(PAGE_CLEAN)){
            setTitle(getString(R.string.junk_clean));
        }
        else if (pageFrom.equals(PAGE_NOTIFICATION_CLEAN)) {
            setTitle(getString(R.string.notification_cleaner));
        }
        else{
            setTitle(getString(R.string.phone_boost));
        }

        listView = (ListView) findViewById(R.id.clean_complete_lv);
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
        completeLayout = (LinearLayout) findViewById(R.id.id_clean_complete_layout);
        filesSizeText = (TextView) findViewById(R.id.clean_files_size);
        tipText = (TextView) findViewById(R.id.clean_complete_tip);

        // The result area and its size text scroll as the list's header, above the entry rows.
        ((ViewGroup) headerContainer.getParent()).removeView(headerContainer);
        // The header container is first removed from its layout parent, because a view can have
        // only one parent; ListView needs its header before an adapter is set on older platforms,
        // and the adapter is set later in ContentFadeInListener.
        listView.addHeaderView(headerContainer);

		adFlagImage = (ImageView) findViewById(R.id.ad_flag_img);
		adLayout = (AdFullScreenStyle) findViewById(R.id.ad_layout);

        listView = (ListView) findViewById(R.id.clean_complete_lv);

        boostCompleteLayout = findViewById(R.id.boost_complete_layout);
        rocketTail = findViewById(R.id.rocket_tail);
        rocket = (ImageView) findViewById(R.id.rocket);
        star1 = (ImageView) findViewById(R.id.star1);
        star2 = (ImageView) findViewById(R.id.star2);
        star3 = (ImageView) findViewById(R.id.star3);
        cleanedSizeInfo = findViewById(R.id.cleaned_size_info);
        cleanedSize = (TextView) findViewById(R.id.cleaned_size);
        cleanedInfoSummary = (TextView) findViewById(R.id.cleaned_info_summary);

        // Pixel sizes are taken once here, because createStarAnimator reads starTranslation while
        // the entry set is being built just below.
        rocketTranslation = getResources().getDimensionPixelSize(R.dimen.rocket_translation);
        starTranslation = getResources().getDimensionPixelSize(R.dimen.star_translation);

        // Cooler runs get snowflakes, clean runs a broom, and boost or home runs a rocket; for the
        // notification page the layout's own images stay.
        if (pageFrom.equalsIgnoreCase(PAGE_COOLER)) {
            rocket.setImageResource(R.drawable.ic_complete_big_snowflake);
            star1.setImageResource(R.drawable.ic_complete_small_snowflake);
            star2.setImageResource(R.drawable.ic_complete_small_snowflake);
            star3.setImageResource(R.drawable.ic_complete_small_snowflake);
        } else if (pageFrom.equalsIgnoreCase(PAGE_CLEAN)) {
            rocket.setImageResource(R.drawable.ic_complete_broom);
            star1.setImageResource(R.drawable.ic_complete_star);
            star2.setImageResource(R.drawable.ic_complete_star);
            star3.setImageResource(R.drawable.ic_complete_star);
        } else if (pageFrom.equalsIgnoreCase(PAGE_BOOST) || pageFrom.equalsIgnoreCase(PAGE_HOME)) {
            rocket.setImageResource(R.drawable.ic_complete_rocket);
            star1.setImageResource(R.drawable.ic_complete_star);
            star2.setImageResource(R.drawable.ic_complete_star);
            star3.setImageResource(R.drawable.ic_complete_star);
        }


        // Any click on the ad closes this page through AdClickListener.
        adLayout.setOnAdClickedListener(new AdClickListener(this));

        // The rocket and its tail slide up from rocketTranslation to 0 while fading in, and the
        // three stars fall into place and spin, all in one 1000 ms set.
        AnimatorSet enterAnimationSet = new AnimatorSet();
        ObjectAnimator rocketSlide = ObjectAnimator.ofFloat(rocket, "translationY", rocketTranslation, 0f);
        ObjectAnimator tailSlide = ObjectAnimator.ofFloat(rocketTail, "translationY", rocketTranslation, 0f);
        ObjectAnimator rocketFade = ObjectAnimator.ofFloat(rocket, "alpha", 0f, 1f);
        ObjectAnimator tailFade = ObjectAnimator.ofFloat(rocketTail, "alpha", 0f, 1f);
        // Only star1 turns clockwise; star2 and star3 turn the other way.
        AnimatorSet star1AnimSet = createStarAnimator(star1, true);
        AnimatorSet star2AnimSet = createStarAnimator(star2, false);
        AnimatorSet star3AnimSet = createStarAnimator(star3, false);
        // The end of this set starts the next phase in showCleanedInfo.
        enterAnimationSet.addListener(new EnterAnimationListener(this));
        enterAnimationSet.playTogether(rocketSlide, rocketFade, tailSlide, tailFade,
                star1AnimSet, star2AnimSet, star3AnimSet);
        enterAnimationSet.setDuration(1000L);
        enterAnimationSet.setInterpolator(new QuartOutInterpolator());

        enterAnimationSet.start();

        // 保存这次释放的内存
        if (totalBoostedMemory > 0
                && (pageFrom.equalsIgnoreCase(PAGE_CLEAN)
					|| pageFrom.equalsIgnoreCase(PAGE_BOOST)
					|| pageFrom.equalsIgnoreCase(PAGE_HOME))) {

            // Only clean, boost and home runs with a positive amount are recorded; cooler and
            // notification runs are not.
            AppDialogs.recordCleanSession(this, totalBoostedMemory);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true keeps an empty options menu, so the toolbar shows
        // only the back icon.
        menu.clear();
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's navigation icon arrives as android.R.id.home and closes the page.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Builds the entry rows in display order: the charge entry first when ChargeLockSettings is
     * off, then the entries for tools other than the one just run. For example, from PAGE_COOLER
     * with the lock off the list is charge, junk clean and boost, three rows; from PAGE_CLEAN it
     * is charge, large files and boost; from PAGE_BOOST it is charge, ignore list and junk clean.
     */
    final List createEntries() {
        List entries = new ArrayList();

        // 充电引导入口
        if (!ChargeLockSettings.isEnabled(this)) {
            // The charge entry is the only one marked highlighted, which gives its button the
            // highlighted background.
            GuideEntry chargeEntry = new GuideEntry();
            chargeEntry.type = ENTRY_CHARGE;
            chargeEntry.iconRes = R.drawable.ic_guide_charge;
            chargeEntry.title = getResources().getString(R.string.charge_function_entry_title);
            chargeEntry.summary = getResources().getString(R.string.charge_function_entry_summary);
            chargeEntry.actionText = getResources().getString(R.string.enable);
            chargeEntry.highlighted = true;
            chargeEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_battery_image_bg);
            chargeEntry.clickListener = new ChargeEntryClickListener(this);
            entries.add(chargeEntry);
        }

        // Large files are offered only after a junk clean.
        if (pageFrom.equals(PAGE_CLEAN)) {
            // 大文件入口
            GuideEntry largeFileEntry = new GuideEntry();
            largeFileEntry.type = ENTRY_LARGE_FILE;
            largeFileEntry.iconRes = R.drawable.ic_guide_large_file;
            largeFileEntry.title = getResources().getString(R.string.large_files);
            largeFileEntry.summary = getResources().getString(R.string.large_file_function_entry_summary);
            largeFileEntry.actionText = getResources().getString(R.string.clean);
            largeFileEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            largeFileEntry.clickListener = new LargeFileClickListener(this);
            entries.add(largeFileEntry);
        }

        // The ignore list is offered only after a boost started from the boost or home page.
        if (pageFrom.equals(PAGE_BOOST) || pageFrom.equals(PAGE_HOME)) {
            // 忽略列表入口
            GuideEntry ignoreListEntry = new GuideEntry();
            ignoreListEntry.type = ENTRY_IGNORE_LIST;
            ignoreListEntry.iconRes = R.drawable.ic_guide_ignore_list;
            ignoreListEntry.title = getResources().getString(R.string.ignore_list_function_entry_title);
            ignoreListEntry.summary = getResources().getString(R.string.ignore_list_function_entry_summary);
            ignoreListEntry.actionText = getResources().getString(R.string.add);
            ignoreListEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            ignoreListEntry.clickListener = new IgnoreListClickListener(this);
            entries.add(ignoreListEntry);
        }


        // Every page except the clean page gets the junk clean entry.
        if (!pageFrom.equals(PAGE_CLEAN)) {
            // 垃圾清理入口
            GuideEntry junkCleanEntry = new GuideEntry();
            junkCleanEntry.type = ENTRY_CLEAN;
            junkCleanEntry.iconRes = R.drawable.ic_guide_junk_clean;
            junkCleanEntry.title = getResources().getString(R.string.clean_function_entry_title);
            junkCleanEntry.summary = getResources().getString(R.string.clean_function_entry_summary);
            junkCleanEntry.actionText = getResources().getString(R.string.clean);
            junkCleanEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_clean_image_bg);
            junkCleanEntry.clickListener = new CleanClickListener(this);
            entries.add(junkCleanEntry);
        }

        // Every page except boost and home gets the boost entry, so cooler and notification pages
        // get both junk clean and boost.
        if (!pageFrom.equals(PAGE_BOOST) && !pageFrom.equals(PAGE_HOME)) {
            // 手机加速入口
            GuideEntry boosterEntry = new GuideEntry();
            boosterEntry.type = ENTRY_BOOST;
            boosterEntry.iconRes = R.drawable.ic_guide_booster;
            boosterEntry.title = getResources().getString(R.string.boost_function_entry_title);
            boosterEntry.summary = getResources().getString(R.string.boost_function_entry_summary);
            boosterEntry.actionText = getResources().getString(R.string.boost);
            boosterEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_clean_image_bg);
            boosterEntry.clickListener = new BoostClickListener(this);
            entries.add(boosterEntry);
        }
        return entries;
    }

    /**
     * Loads a view animation and repeats it without end; a null view or an id of 0 or less does
     * nothing, and a load that throws leaves the view without the animation.
     */
    private void startInfiniteAnimation(View v, int resId) {
        if (v == null || resId <= 0) return;

        try {
            Animation anim = AnimationUtils.loadAnimation(this, resId);
            // The repeat count set here overrides whatever count the animation resource declares.
            anim.setRepeatCount(Animation.INFINITE);
            v.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    /**
     * Spins a star one full turn, clockwise or counterclockwise, while it drops from
     * starTranslation above its place down to it, linearly over 1000 ms.
     */
    private AnimatorSet createStarAnimator(View view, boolean rotateClockwise) {
        AnimatorSet starAnimatorSet = new AnimatorSet();
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, rotateClockwise ? 360f : -360f);
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", -starTranslation, 0f);
        starAnimatorSet.playTogether(rotation, translation);
        starAnimatorSet.setInterpolator(new LinearInterpolator());
        starAnimatorSet.setDuration(1000L);
        return starAnimatorSet;
    }

    /**
     * Hides the completion animation and stops every view animation on it before showing the final
     * content. CONTENT_AD reads nativeAd without a null check; loadAd only passes CONTENT_AD after
     * confirming the ad is non-null.
     */
    private void showContent(int type) {
        // The animated views keep running their repeating spin until cleared, so each is cleared
        // here along with the hidden layout.
        boostCompleteLayout.setVisibility(View.GONE);
        rocket.clearAnimation();
        rocketTail.clearAnimation();
        star1.clearAnimation();
        star2.clearAnimation();
        star3.clearAnimation();
        cleanedSize.clearAnimation();
        // Set before any content is built, so a FloatAnimListener firing later sees the result as
        // shown.
        finished = true;


        if (type == CONTENT_AD) {
            AdFullScreenStyle style = adLayout;
            NativeAd ad = nativeAd;
            int page = pageCode;
            String key = adKey;
            // The AdFullScreenStyle view fields are filled here from its own layout before any of
            // them is used below.
            style.rootLayout = (RelativeLayout) style.findViewById(com.fw.basemodules.R.id.root_layout);
            style.rootLayout.setBackgroundColor(R.color.theme_color_primary);
            style.image1 = (ImageView) style.findViewById(com.fw.basemodules.R.id.image1);
            style.image2 = (ImageView) style.findViewById(com.fw.basemodules.R.id.image2);
            style.adIcon = (ImageView) style.findViewById(com.fw.basemodules.R.id.ad_icon);
            style.title = (TextView) style.findViewById(com.fw.basemodules.R.id.title);
            style.summary = (TextView) style.findViewById(com.fw.basemodules.R.id.summary);
            style.adOpen = (RobotoTextView) style.findViewById(com.fw.basemodules.R.id.ad_open);
            style.imageLayout = (FrameLayout) style.findViewById(com.fw.basemodules.R.id.image_layout);
            style.adDetail = (LinearLayout) style.findViewById(com.fw.basemodules.R.id.ad_detail);
            style.adContentLayout = (RelativeLayout) style.findViewById(com.fw.basemodules.R.id.ad_layout);
            style.adOpenLayout = (ShimmerFrameLayout) style.findViewById(com.fw.basemodules.R.id.ad_open_layout);
            // The call-to-action wrapper shimmers at 0.8 base alpha, 0.1 dropoff and a 45 degree
            // tilt.
            style.adOpenLayout.useDefaults();
            style.adOpenLayout.setBaseAlpha(0.8f);
            style.adOpenLayout.setDropoff(0.1f);
            style.adOpenLayout.setTilt(45);
            style.adOpenLayout.startShimmerAnimation();

            // 按封面图比例计算图片尺寸
            if (ad.getAdCoverImage() != null) {
                ImageView coverImage1 = style.image1;
                ImageView coverImage2 = style.image2;
                int width = ad.getAdCoverImage().getWidth();
                int height = ad.getAdCoverImage().getHeight();
                FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverImage1.getLayoutParams();
                int imageWidth = style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.boost_finish_ad_image_width)
                        - style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.margin_5) * 2;
                // A landscape cover keeps its ratio at the fixed width: for example a 1200 by 628
                // cover with imageWidth 300 gets 628 * 300 / 1200 = 157 px; a square or portrait
                // cover gets the fixed ad image height minus two margins.
                int imageHeight = (float) width / height > 1.0f ? height * imageWidth / width
                        : style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.boost_finish_ad_image_height)
                        - style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.margin_5) * 2;
                // Both cover views share the same layout params object, so they end up the same
                // size.
                if (coverParams != null) {
                    coverParams.width = imageWidth;
                    coverParams.height = imageHeight;
                    coverImage1.setLayoutParams(coverParams);
                    coverImage2.setLayoutParams(coverParams);
                }
                // The same cover URL goes into image1 and image2, so the two views show one
                // picture.
                Picasso.with(style.getContext()).load(ad.getAdCoverImage().getUrl()).into(style.image1, null);
                Picasso.with(style.getContext()).load(ad.getAdCoverImage().getUrl()).into(style.image2, null);
            }
            if (ad.getAdIcon() != null) {
                Picasso.with(style.getContext()).load(ad.getAdIcon().getUrl()).into(style.adIcon, null);
            }
            style.title.setText(ad.getAdTitle());
            // Focus and selection let the title scroll when its layout sets marquee ellipsizing.
            style.title.requestFocus();
            style.title.setSelected(true);
            String adBody = ad.getAdBody();
            // The summary uses the ad body, then the social context if the body is empty, then the
            // subtitle if both are empty.
            if (TextUtils.isEmpty(adBody)) {
                adBody = ad.getAdSocialContext();
            }
            String summaryText = TextUtils.isEmpty(adBody) ? ad.getAdSubtitle() : adBody;
            style.summary.setText(summaryText);
            style.adOpen.setText(ad.getAdCallToAction());
            style.adOpen.setTextColor(style.getResources().getColor(com.fw.basemodules.R.color.white));
            // Unregistering first clears earlier interaction bindings before the views are
            // registered again below.
            ad.unregisterView();
            List clickableViews = new ArrayList();

            // 0: 整个布局可点击, 1: 按配置限定点击区域, 2: 默认
            int clickMode;
            // Click mode 0 makes the whole layout clickable, 1 takes the click area from page
            // config, and 2 is the default; with the CTA strategy off the mode is 0, and a CTA
            // text missing from ctaClickModes gives 2.
            if (AdFlags.ctaStrategyEnabled) {
                if (ad != null && ad.getAdCallToAction() != null
                        && CtaStrategy.ctaClickModes != null) {
                    Integer mode = CtaStrategy.ctaClickModes.get(ad.getAdCallToAction());
                    clickMode = mode == null ? 2 : mode.intValue();
                } else {
                    clickMode = 2;
                }
            } else {
                clickMode = 0;
            }
            // Only mode 1 reads the page config: click area 1 registers both images and the
            // button, 2 the button alone, and other values register nothing.
            if (clickMode == 1) {
                PageAdConfig pageConfig = AdConfigLoader.load(style.getContext(), page, null);
                if (pageConfig != null) {
                    switch (pageConfig.sources.get(0).clickArea) {
                        case 1:
                            clickableViews.add(style.image1);
                            clickableViews.add(style.image2);
                            clickableViews.add(style.adOpenLayout);
                            break;
                        case 2:
                            clickableViews.add(style.adOpenLayout);
                            break;
                        default:
                            break;
                    }
                }
            }
            // An empty list, as in modes 0 and 2, makes the whole root layout the click target.
            if (clickableViews.size() > 0) {
                ad.registerViewForInteraction(style.rootLayout, clickableViews);
            } else {
                ad.registerViewForInteraction(style.rootLayout);
            }
            // The impression is recorded and a listener is attached with the same key and page
            // code used for this ad.
            AdStats.record(style.getContext(), ad, key, page, 1);
            AdStats.registerListener(style.getContext(), ad, key, page, new AdViewListener(style));
            // When the style allows it, DelayedAdTask runs 800 ms after the ad is bound.
            if (style.delayedTaskEnabled) {
                style.rootLayout.postDelayed(new DelayedAdTask(style, ad, key, page), 800L);
            }

            // These overrides run after the binding above, so the theme background, button
            // background and white text are what the ad finally shows.
            adLayout.rootLayout.setBackgroundResource(R.color.theme_color_primary);
            adLayout.adOpen.setBackgroundResource(R.drawable.guide_start_btn_bg);
            adLayout.adOpen.setTextColor(ContextCompat.getColor(this, R.color.white));

            // The ad slides up from the bottom over 600 ms.
            YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInUp);
            composer.duration(600L);
            composer.interpolate(new AccelerateDecelerateInterpolator());
            composer.playOn(adLayout);
        }

        else {

            // Entries are built here so their count can size the result area below.
            if (type == CONTENT_ENTRY) {
                entries = createEntries();
                completeLayout.setVisibility(View.VISIBLE);

                // 如果有释放的内存，显示释放的数字+单位，否则显示固定的文字
                if (totalBoostedMemory > 0) {
                    // The notification cleaner passes a count of notifications, not bytes.
                    String[] sizeParts = pageFrom.equals(PAGE_NOTIFICATION_CLEAN)
                            ? new String[]{String.valueOf(totalBoostedMemory), getString(R.string.notifications)}
                            : BoosterUtils.splitFileSize(totalBoostedMemory);
                    // For example a notification run with amount 12 gives "12" plus the
                    // notifications string; for other pages the two parts come from
                    // BoosterUtils.splitFileSize, and only the first part is coloured.
                    String completeTextUncolored = sizeParts[0] + " " + sizeParts[1];
                    BoosterUtils.setHighlightText(this, filesSizeText, 1.0f, sizeParts[0], completeTextUncolored, R.color.theme_color_accent);
                    // A notification run reads as cleaned; the other pages read as released.
                    tipText.setText(pageFrom.equals(PAGE_NOTIFICATION_CLEAN) ? R.string.cleaned : R.string.released);
                }
                else {
                    // With nothing freed the size line is hidden and the tip, allowed two lines,
                    // takes a fixed message for the cooler, clean or other page.
                    filesSizeText.setVisibility(View.GONE);
                    tipText.setMaxLines(2);
                    if (pageFrom.equals(PAGE_COOLER)) {
                        tipText.setText(R.string.cooling_completed);
                    } else if (pageFrom.equals(PAGE_CLEAN)) {
                        tipText.setText(R.string.junk_files_cleaned);
                    } else {
                        tipText.setText(R.string.process_clean_done_title2);
                    }
                }

                // The result area fills what the screen leaves after the action bar, the entry
                // rows, one margin and the status bar: for example with a 1920 px screen, 112 px
                // bar, three 200 px rows, 16 px margin and 48 px status bar it gets 1144 px.
                int deviceHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) completeLayout.getLayoutParams();
                int statusBarHeight = BoosterUtils.getStatusBarHeight(this);
                int otherHeight = deviceHeight - getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                        - entries.size() * getResources().getDimensionPixelSize(R.dimen.boost_finish_entry_item_height)
                        - getResources().getDimensionPixelSize(R.dimen.margin_8) - statusBarHeight;
                int completeAreaMinHeight = getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
                // A small screen or many rows cannot shrink it below the
                // guide_file_translation_distance dimen.
                if (otherHeight < completeAreaMinHeight) {
                    lp.height = completeAreaMinHeight;
                } else {
                    lp.height = otherHeight;
                }
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                completeLayout.setLayoutParams(lp);

                // The adapter is attached by the listener when this one-second fade starts, so the
                // rows appear with the result area.
                YoYo.AnimationComposer composer = YoYo.with(Techniques.FadeIn);
                composer.duration(1000L);
                composer.withListener(new ContentFadeInListener(this))
                        .playOn(completeLayout);
            }

            else if ((type == CONTENT_LOCK_SCREEN) && (adLayout != null)) {

                // The ad layout is reused with fixed charge-lock content and no ad flag; nothing
                // here binds an ad.
                adLayout.setVisibility(View.VISIBLE);
                adFlagImage.setVisibility(View.GONE);

                RelativeLayout rootLayout = (RelativeLayout) adLayout.findViewById(R.id.root_layout);

                ImageView image1 = (ImageView) adLayout.findViewById(R.id.image1);
                ImageView image2 = (ImageView) adLayout.findViewById(R.id.image2);
                ImageView icon = (ImageView) adLayout.findViewById(R.id.ad_icon);
                TextView title = (TextView) adLayout.findViewById(R.id.title);
                TextView summary = (TextView) adLayout.findViewById(R.id.summary);
                TextView adOpen = (RobotoTextView) adLayout.findViewById(R.id.ad_open);
                ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) adLayout.findViewById(R.id.ad_open_layout);
                shimmerFrameLayout.useDefaults();
                shimmerFrameLayout.setBaseAlpha(0.8f);
                shimmerFrameLayout.setDropoff(0.1f);
                shimmerFrameLayout.setTilt(45);
                shimmerFrameLayout.startShimmerAnimation();

                // Both images and the icon use local drawables, so no network image is loaded on
                // this path.
                image1.setImageResource(R.drawable.ic_finish_page_ad_charge);
                image2.setImageResource(R.drawable.ic_finish_page_ad_charge);
                icon.setImageResource(R.drawable.ic_finish_page_ad_charge_circle);
                title.setText(R.string.smart_lock);
                summary.setText(R.string.finish_ad_page_charge_summary);
                adOpen.setText(R.string.ok);

                rootLayout.setBackgroundResource(R.color.theme_color_primary);
                adOpen.setBackgroundResource(R.drawable.guide_start_btn_bg);
                adOpen.setTextColor(ContextCompat.getColor(this, R.color.white));

                // Only the root layout gets a click listener; clicks there start FoxLCN through
                // LockScreenClickListener.
                rootLayout.setOnClickListener(new LockScreenClickListener(this));

                YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInUp);
                composer.duration(600L);
                composer.interpolate(new AccelerateDecelerateInterpolator());
                composer.playOn(adLayout);

                // Logs that the lock screen guide was shown on the clean finish page.
                StatsTracker.getInstance(this).track("lockscreen_guide", "clean_finish", "show");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the ad view binding, destroys the loaders for this page code, and tells
        // listeners on the default EventBus that the cooler or boost flow has ended.
        super.onDestroy();
        if (nativeAd != null){
            nativeAd.unregisterView();
        }
        if (adManager != null){
            // 销毁当前页面的所有广告加载器
            if (adManager.loaders != null && adManager.loaders.size() > 0) {
                // Loaders are grouped by page code; only this page's group is destroyed, each
                // loader in turn.
                HashMap<String, AdWrapper> pageLoaders = adManager.loaders.get(pageCode);
                if (pageLoaders != null && pageLoaders.size() > 0) {
                    for (AdWrapper loader : pageLoaders.values()) {
                        loader.destroy();
                    }
                }
            }
        }

        // Cooler pages post CoolerExitEvent, boost and home pages post BoostFinishEvent; clean and
        // notification pages post nothing.
        if (pageFrom.equalsIgnoreCase(PAGE_COOLER)) {
            EventBus.getDefault().post(new CoolerExitEvent());
        }
		else if (pageFrom.equalsIgnoreCase(PAGE_BOOST)
			|| pageFrom.equalsIgnoreCase(PAGE_HOME)) {

            EventBus.getDefault().post(new BoostFinishEvent());
        }
    }

    /**
     * A zero delay still defers the check to a later message on this thread's looper, after the
     * current animation callback returns.
     */
    void postResultTask() {
        new Handler().postDelayed(new ResultDelayTask(this), 0L);
    }

    void showCleanedInfo() {
        // Picks the text under the amount: released for boost and home, cleaned for clean and
        // notification pages, a waiting tip for the cooler, and released for anything else.
        summaryTextRes = R.string.released;
        if (!pageFrom.equalsIgnoreCase(PAGE_BOOST) && !pageFrom.equalsIgnoreCase(PAGE_HOME)) {
            if (pageFrom.equalsIgnoreCase(PAGE_CLEAN) || pageFrom.equalsIgnoreCase(PAGE_NOTIFICATION_CLEAN)) {
                summaryTextRes = R.string.cleaned;
            } else if (pageFrom.equalsIgnoreCase(PAGE_COOLER)) {
                summaryTextRes = R.string.cpu_cooler_waiting_tips;
            }
        } else {
            summaryTextRes = R.string.released;
        }
        AnimatorSet infoAnimSet = new AnimatorSet();
        ObjectAnimator infoFade = ObjectAnimator.ofFloat(cleanedSizeInfo, "alpha", 0f, 1f);
        infoFade.setDuration(600L);
        infoFade.setInterpolator(new AccelerateDecelerateInterpolator());
        // With a positive amount, the 600 ms fade runs together with a 1500 ms count-up, so the
        // set ends after 1500 ms; with zero only the fade runs and the summary text is not set.
        if (totalBoostedMemory > 0) {
            cleanedInfoSummary.setText(summaryTextRes);
            // 数字滚动 0 -> 100
            ValueAnimator counter = new ValueAnimator();
            // The counter runs from 0 to 100; CleanedSizeUpdateListener turns each value into a
            // share of the amount.
            counter.setObjectValues(new Object[]{Integer.valueOf(0), Integer.valueOf(100)});
            counter.setDuration(1500L);
            counter.addUpdateListener(new CleanedSizeUpdateListener(this));
            infoAnimSet.playTogether(infoFade, counter);
        } else {
            infoAnimSet.playTogether(new Animator[]{infoFade});
        }
        // Its end starts the float phase and the early ad check.
        infoAnimSet.addListener(new CleanedInfoAnimListener(this));
        infoAnimSet.start();
    }

    void startStarRotation() {
        // star1 spins one way and star2 and star3 the other, matching their directions in the
        // entry animation.
        startInfiniteAnimation(star1, R.anim.snow_rotate_anim);
        startInfiniteAnimation(star2, R.anim.snow_rotate_reverse_anim);
        startInfiniteAnimation(star3, R.anim.snow_rotate_reverse_anim);
    }

    void startFloatAnimation() {
        // The rocket and tail rise linearly from 0 to -50 px over 4000 ms; the end of this float
        // is when the final content is shown if the early check showed nothing.
        AnimatorSet floatAnimSet = new AnimatorSet();
        floatAnimSet.playTogether(ObjectAnimator.ofFloat(rocket, "translationY", 0f, -50f),
                ObjectAnimator.ofFloat(rocketTail, "translationY", 0f, -50f));
        floatAnimSet.setDuration(4000L);
        floatAnimSet.addListener(new FloatAnimListener(this));
        floatAnimSet.setInterpolator(new LinearInterpolator());
        floatAnimSet.start();
    }

    /**
     * Shows the charge-lock promotion through the CONTENT_LOCK_SCREEN branch of showContent.
     */
    void showLockScreenGuide() {
        showContent(CONTENT_LOCK_SCREEN);
    }

    /**
     * Looks up the loader for pageCode and shows its ad if one is loaded. With shouldShowStatusBar
     * false, as from ResultDelayTask, a missing ad shows nothing and the float continues; with
     * true, as from FloatAnimListener, a missing loader or ad shows the guide entries.
     */
    public final void loadAd(boolean shouldShowStatusBar) {
        adManager = AdLoaderManager.getInstance(getApplicationContext());
        adItem = adManager.getLoader(pageCode);

        if (adItem != null) {

            AdSourceConfig configBean = adItem.getConfig();
            if (configBean != null) {
                if (configBean.placements != null && configBean.placements.size() > 0) {
                    // Only the first placement's id is used as the ad key.
                    adKey = configBean.placements.get(0).placementId;
                }
            }

            // The loader is read as a FacebookAdWrapper to get its NativeAd; a null ad counts as
            // not loaded.
            nativeAd = ((FacebookAdWrapper) adItem).getNativeAd();
            if (nativeAd != null) {
                adFlagImage.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);

                showContent(CONTENT_AD);
            }
            else if (shouldShowStatusBar) {
                // A loader without an ad falls back to the entries only when called after the
                // float.
                showContent(CONTENT_ENTRY);
            }
        }
        else if (shouldShowStatusBar) {
            showContent(CONTENT_ENTRY);
        }
    }

    /**
     * One row of the result page's entries to the other tools.
     */
    static final class GuideEntry {
        /**
         * Holds one row's display data and its click listener; filled in createEntries and read by
         * GuideEntryAdapter.
         */
        int type;
        int iconRes;
        int iconBgColor;
        String title;
        String summary;
        String actionText;
        /**
         * True only for the charge entry, which picks the highlighted button background in the
         * adapter.
         */
        boolean highlighted;
        View.OnClickListener clickListener;
    }

    /**
     * Binds the GuideEntry list to rows; it holds the list given to it, so changes to that list
     * show after the next data refresh.
     */
    static final class GuideEntryAdapter extends BaseAdapter {
        final LayoutInflater inflater;
        final List entries;

        GuideEntryAdapter(Context context, List entries) {
            this.inflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound in full, so no field from an earlier entry is left
            // showing.
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.boost_finish_entry_item, parent, false);
            GuideEntry entry = (GuideEntry) entries.get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.entry_icon);
            TextView title = (TextView) view.findViewById(R.id.entry_title);
            TextView summary = (TextView) view.findViewById(R.id.entry_summary);
            TextView action = (TextView) view.findViewById(R.id.entry_action);
            icon.setImageResource(entry.iconRes);
            icon.setBackgroundColor(entry.iconBgColor);
            title.setText(entry.title);
            summary.setText(entry.summary);
            action.setText(entry.actionText);
            // A highlighted entry's button stands out in green.
            action.setBackgroundResource(entry.highlighted ? R.drawable.entry_action_highlighted_bg
                    : R.drawable.guide_start_btn_bg);
            // The row and its button share one listener, so a tap on either starts the same
            // action.
            view.setOnClickListener(entry.clickListener);
            action.setOnClickListener(entry.clickListener);
            return view;
        }
    }

    /**
     * The rocket and stars are in place: count up the freed amount.
     */
    static final class EnterAnimationListener implements Animator.AnimatorListener {
        final BoostFinishActivity activity;

        EnterAnimationListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Starts the count-up phase once the rocket and stars have settled.
            activity.showCleanedInfo();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Turns the 0 to 100 counter into the share of the freed amount shown so far.
     */
    static final class CleanedSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final BoostFinishActivity activity;

        CleanedSizeUpdateListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Multiplying before dividing keeps small amounts exact: 150 notifications at counter
            // 33 give 150 * 33 / 100 = 49, where dividing first would give 1 * 33 = 33.
            long amount = activity.totalBoostedMemory * (Integer) animation.getAnimatedValue() / 100;
            if (PAGE_NOTIFICATION_CLEAN.equals(activity.pageFrom)) {
                activity.cleanedSize.setText(amount + " " + activity.getString(R.string.notifications));
            } else {
                // Byte amounts are formatted by BoosterUtils.formatFileSize; the notification page
                // shows a plain count with its label.
                activity.cleanedSize.setText(BoosterUtils.formatFileSize(amount));
            }
        }
    }

    /**
     * The freed amount is shown: the rocket floats while the page's content gets ready.
     */
    static final class CleanedInfoAnimListener implements Animator.AnimatorListener {
        final BoostFinishActivity activity;

        CleanedInfoAnimListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The star spin, the float and the early ad check start together, so an ad that is
            // ready replaces the float at once.
            activity.startStarRotation();
            activity.startFloatAnimation();
            activity.postResultTask();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * An ad that is already loaded replaces the animation at once; otherwise the float runs on.
     */
    static final class ResultDelayTask implements Runnable {
        final BoostFinishActivity activity;

        ResultDelayTask(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A page already closing skips the ad lookup.
            if (!activity.isFinishing()) {
                activity.loadAd(false);
            }
        }
    }

    /**
     * When the float ends with nothing shown yet, the ad or the guide entries take its place.
     */
    static final class FloatAnimListener implements Animator.AnimatorListener {
        final BoostFinishActivity activity;

        FloatAnimListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // finished stays false if the early check found no ad, which is the only case where
            // the float's end shows content.
            if (!activity.finished && !activity.isFinishing()) {
                activity.loadAd(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * The result area fades in together with the guide entries below it.
     */
    static final class ContentFadeInListener implements Animator.AnimatorListener {
        final BoostFinishActivity activity;

        ContentFadeInListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // The adapter is built from the entries made by showContent and set at the start of
            // the fade, so the rows fade in with the result area.
            activity.entryAdapter = new GuideEntryAdapter(activity, activity.entries);
            activity.listView.setAdapter(activity.entryAdapter);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Clicking the ad closes this page.
     */
    static final class AdClickListener implements AdFullScreenStyle.OnAdClickedListener {
        final BoostFinishActivity activity;

        AdClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAdClicked() {
            activity.finish();
        }
    }

    /**
     * Opens the charge lock prompt, which turns the charging lock screen on.
     */
    static final class ChargeEntryClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        ChargeEntryClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Starts FoxLCN and, unlike most entries, leaves this page open.
            activity.startActivity(new Intent(activity, FoxLCN.class));
        }
    }

    /**
     * Handles taps on the charge-lock promotion root and starts FoxLCN without closing this page.
     */
    static final class LockScreenClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        LockScreenClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, FoxLCN.class));
        }
    }

    static final class LargeFileClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        LargeFileClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Starts FoxLF and closes this page.
            activity.startActivity(new Intent(activity, FoxLF.class));
            activity.finish();
        }
    }

    static final class IgnoreListClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        IgnoreListClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, BearSMg.class);
            // BearSMg is started with PAGE_TARGET 1, and this page is closed.
            intent.putExtra("PAGE_TARGET", 1);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    static final class CleanClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        CleanClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Starts HorseJC and closes this page.
            activity.startActivity(new Intent(activity, HorseJC.class));
            activity.finish();
        }
    }

    static final class BoostClickListener implements View.OnClickListener {
        final BoostFinishActivity activity;

        BoostClickListener(BoostFinishActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Starts HorseBt and closes this page.
            activity.startActivity(new Intent(activity, HorseBt.class));
            activity.finish();
        }
    }

}
