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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.event.BoostFinishEvent;
import com.ralrobex.booster.security.battery.memory.event.CoolerFinishEvent;
import com.ralrobex.booster.security.battery.memory.util.ActionTracker;
import com.ralrobex.booster.security.battery.memory.util.AppLockPrefs;
import com.ralrobex.booster.security.battery.memory.util.BoostHistory;
import com.ralrobex.booster.security.battery.memory.util.DefaultInterpolator;
import com.facebook.ads.NativeAd;
import com.fw.basemodules.ad.config.AdConfigLoader;
import com.fw.basemodules.ad.config.AdPlacement;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Result screen shown after a boost, junk clean or CPU cool. It reads its inputs from the
 * launching intent, plays an entry animation, then fills the page with one of three contents:
 * guide entries, a native ad, or the lock-screen guide.
 */
public class BoostFinishActivity extends BaseActivity {
    private static final String PAGE_BOOST = "PAGE_BOOST";
    private static final String PAGE_HOME = "PAGE_HOME";
    private static final String PAGE_COOLER = "PAGE_COOLER";
    private static final String PAGE_CLEAN = "PAGE_CLEAN";

    private static final String TOTAL_BOOSTED_MEMORY = "TOTAL_BOOSTED_MEMORY";
    private static final String PAGE_FROM = "PAGE_FROM";
    private static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";

    private static final int ENTRY_CHARGE = 0;
    private static final int ENTRY_CLEAN = 0;
    private static final int ENTRY_IGNORE_LIST = 2;
    private static final int ENTRY_BOOST = 3;
    private static final int ENTRY_LARGE_FILE = 4;

    /**
     * These values are passed to showContent, which tests the literals 1 and 2 for the ad and
     * lock-screen branches. Keep these constants equal to those literals.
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
     * Ad page code derived from PAGE_FROM: boost 10, home 1, cooler 5, clean 9. It stays 0 when
     * PAGE_FROM is absent or unknown. The same code is used to look up the loader, config and
     * stats, and to pick which loaders onDestroy destroys.
     */
    private int pageCode;
    private int rocketTranslation;
    private int starTranslation;

    int summaryTextRes;
    List entries;
    long totalBoostedMemory;
    String pageFrom;
    boolean isFromNotification;

    private AdLoaderManager adManager;
    private AdWrapper adItem;
    NativeAd nativeAd;
    /**
     * Stays empty unless the loader config has at least one placement.
     */
    private String adKey = "";

    boolean isDirectFinish = false;
    /**
     * Set to true as soon as showContent runs, whichever content it shows.
     */
    boolean finished = false;

    GuideEntryAdapter entryAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disables the window transition so only the in-layout entry animation is seen.
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_boost_finish_new);

        inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        if (intent != null) {
            totalBoostedMemory = intent.getLongExtra(TOTAL_BOOSTED_MEMORY, 0);
            pageFrom = intent.getStringExtra(PAGE_FROM);
            isFromNotification = intent.getBooleanExtra(IS_FROM_NOTIFICATION, false);
            // Anything other than the four known page names leaves pageCode at 0.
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

            // Read from the same intent that was null-checked above.
            isDirectFinish = getIntent().getBooleanExtra("IS_DIRECT_FINISH", false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.actionbar_back);
        // From here on pageFrom is dereferenced with no null check, so callers must always pass
        // PAGE_FROM. Home falls through to the phone boost title.
        if (pageFrom.equals(PAGE_COOLER)) {
            setTitle(getString(R.string.cpu_cooler));
        }
		else if (pageFrom.equals(PAGE_CLEAN)){
            setTitle(getString(R.string.junk_clean));
        }
        else{
            setTitle(getString(R.string.phone_boost));
        }

        listView = (ListView) findViewById(R.id.clean_complete_lv);
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
        completeLayout = (LinearLayout) findViewById(R.id.id_clean_complete_layout);
        filesSizeText = (TextView) findViewById(R.id.clean_files_size);
        tipText = (TextView) findViewById(R.id.clean_complete_tip);

        f.a.i
                .a(listView)
                .a(headerContainer)
                .b()
                .a();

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

        rocketTranslation = getResources().getDimensionPixelSize(R.dimen.rocket_translation);
        starTranslation = getResources().getDimensionPixelSize(R.dimen.star_translation);

        // An unknown page keeps whatever images the layout declares.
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


        adLayout.setOnAdClickedListener(new AdClickListener(this));

        // The rocket and its tail move on translationY from rocketTranslation to 0 and on alpha
        // from 0 to 1. Each star rotates a full turn while dropping from -starTranslation to 0.
        com.e.a.d_2 enterAnimationSet = new com.e.a.d_2();
        com.e.a.t rocketSlide = com.e.a.t.a(rocket, "translationY", rocketTranslation, 0f);
        com.e.a.t tailSlide = com.e.a.t.a(rocketTail, "translationY", rocketTranslation, 0f);
        com.e.a.t rocketFade = com.e.a.t.a(rocket, "alpha", 0f, 1f);
        com.e.a.t tailFade = com.e.a.t.a(rocketTail, "alpha", 0f, 1f);
        com.e.a.d_2 star1AnimSet = createStarAnimator(star1, true);
        com.e.a.d_2 star2AnimSet = createStarAnimator(star2, false);
        com.e.a.d_2 star3AnimSet = createStarAnimator(star3, false);
        enterAnimationSet.a(new EnterAnimationListener(this));
        enterAnimationSet.a(rocketSlide, rocketFade, tailSlide, tailFade,
                star1AnimSet, star2AnimSet, star3AnimSet);
        enterAnimationSet.b(1000L);
        enterAnimationSet.a(new DefaultInterpolator());

        enterAnimationSet.a();

        // 保存这次释放的内存
        if (totalBoostedMemory > 0
                && (pageFrom.equalsIgnoreCase(PAGE_CLEAN)
					|| pageFrom.equalsIgnoreCase(PAGE_BOOST)
					|| pageFrom.equalsIgnoreCase(PAGE_HOME))) {

            BoostHistory.init(this);
            BoostHistory.save(this, totalBoostedMemory);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Leaves the action bar without items. Returning true still lets the menu be displayed.
        menu.clear();
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar back icon finishes the page. The event is still passed to super.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Builds the guide rows in display order: charge (only while charge lock is off, and
     * highlighted), large files (clean only), ignore list (boost/home), junk clean (all but
     * clean), boost (all but boost/home). Example: from PAGE_COOLER with charge lock on, you get
     * junk clean then boost. The row count feeds the height calculation in showContent.
     */
    final List createEntries() {
        List entries = new ArrayList();

        // 充电引导入口
        if (!ChargeLockSettings.isEnabled(this)) {
            GuideEntry jcEntry = new GuideEntry(this);
            jcEntry.type = ENTRY_CHARGE;
            jcEntry.iconRes = R.drawable.ic_guide_charge;
            jcEntry.title = getResources().getString(R.string.charge_function_entry_title);
            jcEntry.summary = getResources().getString(R.string.charge_function_entry_summary);
            jcEntry.actionText = getResources().getString(R.string.enable);
            jcEntry.highlighted = true;
            jcEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_battery_image_bg);
            jcEntry.clickListener = new ChargeEntryClickListener(this);
            entries.add(jcEntry);
        }

        if (pageFrom.equals(PAGE_CLEAN)) {
            // 大文件入口
            GuideEntry largeFileEntry = new GuideEntry(this);
            largeFileEntry.type = ENTRY_LARGE_FILE;
            largeFileEntry.iconRes = R.drawable.ic_guide_large_file;
            largeFileEntry.title = getResources().getString(R.string.large_files);
            largeFileEntry.summary = getResources().getString(R.string.large_file_function_entry_summary);
            largeFileEntry.actionText = getResources().getString(R.string.clean);
            largeFileEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            largeFileEntry.clickListener = new LargeFileClickListener(this);
            entries.add(largeFileEntry);
        }

        if (pageFrom.equals(PAGE_BOOST) || pageFrom.equals(PAGE_HOME)) {
            // 忽略列表入口
            GuideEntry ignoreListEntry = new GuideEntry(this);
            ignoreListEntry.type = ENTRY_IGNORE_LIST;
            ignoreListEntry.iconRes = R.drawable.ic_guide_ignore_list;
            ignoreListEntry.title = getResources().getString(R.string.ignore_list_function_entry_title);
            ignoreListEntry.summary = getResources().getString(R.string.ignore_list_function_entry_summary);
            ignoreListEntry.actionText = getResources().getString(R.string.add);
            ignoreListEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_ignore_list_image_bg);
            ignoreListEntry.clickListener = new IgnoreListClickListener(this);
            entries.add(ignoreListEntry);
        }


        if (!pageFrom.equals(PAGE_CLEAN)) {
            // 垃圾清理入口
            GuideEntry junkCleanEntry = new GuideEntry(this);
            junkCleanEntry.type = ENTRY_CLEAN;
            junkCleanEntry.iconRes = R.drawable.ic_guide_junk_clean;
            junkCleanEntry.title = getResources().getString(R.string.clean_function_entry_title);
            junkCleanEntry.summary = getResources().getString(R.string.clean_function_entry_summary);
            junkCleanEntry.actionText = getResources().getString(R.string.clean);
            junkCleanEntry.iconBgColor = getResources().getColor(R.color.boost_finish_entry_clean_image_bg);
            junkCleanEntry.clickListener = new CleanClickListener(this);
            entries.add(junkCleanEntry);
        }

        if (!pageFrom.equals(PAGE_BOOST) && !pageFrom.equals(PAGE_HOME)) {
            // 手机加速入口
            GuideEntry boosterEntry = new GuideEntry(this);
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

    private void startInfiniteAnimation(View v, int resId) {
        // A null view or a non-positive resource id is a silent no-op. Load failures are
        // swallowed, because this animation is only decoration.
        if (v == null || resId <= 0) return;

        try {
            Animation anim = AnimationUtils.loadAnimation(this, resId);
            anim.setRepeatCount(Animation.INFINITE);
            v.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    /**
     * Clockwise spins from 0 to 360 degrees, otherwise from 0 to -360. The star starts
     * starTranslation pixels above its resting place.
     */
    private com.e.a.d_2 createStarAnimator(View view, boolean rotateClockwise) {
        com.e.a.d_2 starAnimatorSet = new com.e.a.d_2();
        com.e.a.t rotation = com.e.a.t.a(view, "rotation", 0f, rotateClockwise ? 360f : -360f);
        com.e.a.t translation = com.e.a.t.a(view, "translationY", -starTranslation, 0f);
        starAnimatorSet.a(rotation, translation);
        starAnimatorSet.a(new LinearInterpolator());
        starAnimatorSet.b(1000L);
        return starAnimatorSet;
    }

    /**
     * Hides the completion animation and stops every view animation on it before showing the final
     * content. Type 1 reads nativeAd without a null check; loadAd only passes CONTENT_AD after
     * confirming the ad is non-null.
     */
    private void showContent(int type) {
        boostCompleteLayout.setVisibility(View.GONE);
        rocket.clearAnimation();
        rocketTail.clearAnimation();
        star1.clearAnimation();
        star2.clearAnimation();
        star3.clearAnimation();
        cleanedSize.clearAnimation();
        finished = true;


        if (type == 1) {
            AdFullScreenStyle style = adLayout;
            NativeAd ad = nativeAd;
            int page = pageCode;
            String key = adKey;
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
                int imageHeight = (float) width / height > 1.0f ? height * imageWidth / width
                        : style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.boost_finish_ad_image_height)
                        - style.getResources().getDimensionPixelSize(com.fw.basemodules.R.dimen.margin_5) * 2;
                // Both images share one LayoutParams object, so they always get the same size.
                if (coverParams != null) {
                    coverParams.width = imageWidth;
                    coverParams.height = imageHeight;
                    coverImage1.setLayoutParams(coverParams);
                    coverImage2.setLayoutParams(coverParams);
                }
                com.f.a.ao.a(style.getContext()).a(ad.getAdCoverImage().getUrl()).a(style.image1, null);
                com.f.a.ao.a(style.getContext()).a(ad.getAdCoverImage().getUrl()).a(style.image2, null);
            }
            if (ad.getAdIcon() != null) {
                com.f.a.ao.a(style.getContext()).a(ad.getAdIcon().getUrl()).a(style.adIcon, null);
            }
            style.title.setText(ad.getAdTitle());
            style.title.requestFocus();
            style.title.setSelected(true);
            // Summary falls back from body to social context, then to subtitle.
            String adBody = ad.getAdBody();
            if (TextUtils.isEmpty(adBody)) {
                adBody = ad.getAdSocialContext();
            }
            String summaryText = TextUtils.isEmpty(adBody) ? ad.getAdSubtitle() : adBody;
            style.summary.setText(summaryText);
            style.adOpen.setText(ad.getAdCallToAction());
            style.adOpen.setTextColor(style.getResources().getColor(com.fw.basemodules.R.color.white));
            // Drops any earlier view registration before the ad is registered again below.
            ad.unregisterView();
            List clickableViews = new ArrayList();
            style.getContext();

            // 0: 整个布局可点击, 1: 按配置限定点击区域, 2: 默认
            int clickMode;
            if (AdFlags.ctaStrategyEnabled) {
                if (ad != null && ad.getAdCallToAction() != null
                        && CtaStrategy.ctaClickModes != null) {
                    Integer mode = (Integer) CtaStrategy.ctaClickModes.get(ad.getAdCallToAction());
                    clickMode = mode == null ? 2 : mode.intValue();
                } else {
                    clickMode = 2;
                }
            } else {
                clickMode = 0;
            }
            // Only mode 1 consults the page config. It uses the click area of the first source: 1
            // means the images plus the button, 2 means the button only. Any other value adds
            // nothing. The config's source list must be non-empty here.
            if (clickMode == 1) {
                PageAdConfig pageConfig = AdConfigLoader.load(style.getContext(), page, null);
                if (pageConfig != null) {
                    switch (((AdSourceConfig) pageConfig.sources.get(0)).clickArea) {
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
            // An empty list registers the whole root layout as clickable.
            if (clickableViews.size() > 0) {
                ad.registerViewForInteraction(style.rootLayout, clickableViews);
            } else {
                ad.registerViewForInteraction(style.rootLayout);
            }
            AdStats.record(style.getContext(), ad, key, page, 1);
            AdStats.registerListener(style.getContext(), ad, key, page, new AdViewListener(style));
            if (style.delayedTaskEnabled) {
                // Runs only when the style enables it, 800 ms after the ad is bound.
                style.rootLayout.postDelayed(new DelayedAdTask(style, ad, key, page), 800L);
            }

            // Applies the app theme over the ad style after binding, so these lines must stay
            // after the binding block.
            adLayout.rootLayout.setBackgroundResource(R.color.theme_color_primary);
            adLayout.adOpen.setBackgroundResource(R.drawable.guide_start_btn_bg);
            adLayout.adOpen.setTextColor(android.support.v4.b.a_2.b(this, R.color.white));

            com.c.a.a.d_2 composer = com.c.a.a.c_2.a(com.c.a.a.b_2.SlideInUp);
            composer.c = 600L;
            composer.e = new AccelerateDecelerateInterpolator();
            composer.a(adLayout);
        }

        else {

            if (type == CONTENT_ENTRY) {
                entries = createEntries();
                completeLayout.setVisibility(View.VISIBLE);

                // 如果有释放的内存，显示释放的数字+单位，否则显示固定的文字
                if (totalBoostedMemory > 0) {
                    String[] tempString = AppLockPrefs.formatSize(totalBoostedMemory);
                    String completeTextUncolored = tempString[0] + " " + tempString[1];
                    AppLockPrefs.setColoredText(this, filesSizeText, 1.0f, tempString[0], completeTextUncolored, R.color.theme_color_accent);
                    tipText.setText(R.string.released);
                }
                else {
                    // With nothing freed, the size line is hidden and the tip gets two lines of
                    // page-specific text.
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

                // The result area takes whatever height is left after the action bar, the entry
                // rows, margin_8 and the status bar. Example: 1920 - 168 - 3*216 - 24 - 72 = 1008.
                // The height never drops below guide_file_translation_distance, so with many rows
                // the list scrolls instead. This must run after createEntries, because it uses
                // entries.size().
                int deviceHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) completeLayout.getLayoutParams();
                int statusBarHeight = AppLockPrefs.getStatusBarHeight(this);
                int otherHeight = deviceHeight - getResources().getDimensionPixelSize(R.dimen.actionbar_height)
                        - entries.size() * getResources().getDimensionPixelSize(R.dimen.boost_finish_entry_item_height)
                        - getResources().getDimensionPixelSize(R.dimen.margin_8) - statusBarHeight;
                int completeAreaMinHeight = getResources().getDimensionPixelSize(R.dimen.guide_file_translation_distance);
                if (otherHeight < completeAreaMinHeight) {
                    lp.height = completeAreaMinHeight;
                } else {
                    lp.height = otherHeight;
                }
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                completeLayout.setLayoutParams(lp);

                com.c.a.a.d_2 composer = com.c.a.a.c_2.a(com.c.a.a.b_2.FadeIn);
                composer.c = 1000L;
                composer.a(new ContentFadeInListener(this))
                        .a(completeLayout);
            }

            else if ((type == 2) && (adLayout != null)) {

                // Shows fixed lock-screen promotion content in the ad frame, without the ad flag.
                // The whole root layout is the click target, and each showing is tracked.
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

                image1.setImageResource(R.drawable.ic_finish_page_ad_charge);
                image2.setImageResource(R.drawable.ic_finish_page_ad_charge);
                icon.setImageResource(R.drawable.ic_finish_page_ad_charge_circle);
                title.setText(R.string.smart_lock);
                summary.setText(R.string.finish_ad_page_charge_summary);
                adOpen.setText(R.string.ok);

                rootLayout.setBackgroundResource(R.color.theme_color_primary);
                adOpen.setBackgroundResource(R.drawable.guide_start_btn_bg);
                adOpen.setTextColor(android.support.v4.b.a_2.b(this, R.color.white));

                rootLayout.setOnClickListener(new LockScreenClickListener(this));

                com.c.a.a.d_2 composer = com.c.a.a.c_2.a(com.c.a.a.b_2.SlideInUp);
                composer.c = 600L;
                composer.e = new AccelerateDecelerateInterpolator();
                composer.a(adLayout);

                ActionTracker.getInstance(this).track("lockscreen_guide", "clean_finish", "show");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad's view registration before the page goes away.
        if (nativeAd != null){
            nativeAd.unregisterView();
        }
        if (adManager != null){
            // 销毁当前页面的所有广告加载器
            if (adManager.loaders != null && adManager.loaders.size() > 0) {
                // Only loaders stored under this page's code are destroyed; other pages' loaders
                // are left alone.
                HashMap pageLoaders = (HashMap) adManager.loaders.get(pageCode);
                if (pageLoaders != null && pageLoaders.size() > 0) {
                    for (AdWrapper loader : (Collection<AdWrapper>) pageLoaders.values()) {
                        loader.destroy();
                    }
                }
            }
        }

        // Cooler posts CoolerFinishEvent, boost and home post BoostFinishEvent, and clean posts
        // nothing.
        if (pageFrom.equalsIgnoreCase(PAGE_COOLER)) {
            de.a.a.c_2.a().c(new CoolerFinishEvent());
        }
		else if (pageFrom.equalsIgnoreCase(PAGE_BOOST)
			|| pageFrom.equalsIgnoreCase(PAGE_HOME)) {

            de.a.a.c_2.a().c(new BoostFinishEvent());
        }
    }

    void postResultTask() {
        // A zero delay still defers ResultDelayTask to a later pass of this thread's looper, after
        // the current callback returns. It must be called on a thread with a looper.
        new Handler().postDelayed(new ResultDelayTask(this), 0L);
    }

    void showCleanedInfo() {
        summaryTextRes = R.string.released;
        // Clean shows "cleaned", cooler shows the cooler tip, and boost, home or any unknown page
        // keeps "released".
        if (!pageFrom.equalsIgnoreCase(PAGE_BOOST) && !pageFrom.equalsIgnoreCase(PAGE_HOME)) {
            if (pageFrom.equalsIgnoreCase(PAGE_CLEAN)) {
                summaryTextRes = R.string.cleaned;
            } else if (pageFrom.equalsIgnoreCase(PAGE_COOLER)) {
                summaryTextRes = R.string.cpu_cooler_waiting_tips;
            }
        } else {
            summaryTextRes = R.string.released;
        }
        com.e.a.d_2 infoAnimSet = new com.e.a.d_2();
        com.e.a.t infoFade = com.e.a.t.a(cleanedSizeInfo, "alpha", 0f, 1f);
        infoFade.b(600L);
        infoFade.a(new AccelerateDecelerateInterpolator());
        // The counter runs only when something was freed; otherwise just the fade-in plays.
        if (totalBoostedMemory > 0) {
            cleanedInfoSummary.setText(summaryTextRes);
            // 数字滚动 0 -> 100
            com.e.a.an counter = new com.e.a.an();
            counter.a(new Object[]{Integer.valueOf(0), Integer.valueOf(100)});
            counter.c(1500L);
            counter.a(new CleanedSizeUpdateListener(this));
            infoAnimSet.a(infoFade, counter);
        } else {
            infoAnimSet.a(new com.e.a.a_2[]{infoFade});
        }
        infoAnimSet.a(new CleanedInfoAnimListener(this));
        infoAnimSet.a();
    }

    void startStarRotation() {
        // Star 1 spins the opposite way to stars 2 and 3, matching the directions of the entry
        // animation.
        startInfiniteAnimation(star1, R.anim.snow_rotate_anim);
        startInfiniteAnimation(star2, R.anim.snow_rotate_reverse_anim);
        startInfiniteAnimation(star3, R.anim.snow_rotate_reverse_anim);
    }

    void startFloatAnimation() {
        com.e.a.d_2 floatAnimSet = new com.e.a.d_2();
        // The rocket and its tail rise 50 px together so they stay aligned.
        floatAnimSet.a(com.e.a.t.a(rocket, "translationY", 0f, -50f),
                com.e.a.t.a(rocketTail, "translationY", 0f, -50f));
        floatAnimSet.b(4000L);
        floatAnimSet.a(new FloatAnimListener(this));
        floatAnimSet.a(new LinearInterpolator());
        floatAnimSet.a();
    }

    void showLockScreenGuide() {
        showContent(CONTENT_LOCK_SCREEN);
    }

    /**
     * Looks up the loader by pageCode and takes its first placement id as adKey. The loader for
     * these pages must be a FacebookAdWrapper. A loaded ad is shown regardless of the flag.
     * Without an ad, the guide entries appear only when shouldShowStatusBar is true; otherwise
     * nothing is shown here.
     */
    public final void loadAd(boolean shouldShowStatusBar) {
        adManager = AdLoaderManager.getInstance(getApplicationContext());
        adItem = adManager.getLoader(pageCode);

        if (adItem != null) {

            AdSourceConfig configBean = adItem.getConfig();
            if (configBean != null) {
                if (configBean.placements != null && configBean.placements.size() > 0) {
                    adKey = ((AdPlacement) configBean.placements.get(0)).placementId;
                }
            }

            nativeAd = ((FacebookAdWrapper) adItem).getNativeAd();
            if (nativeAd != null) {
                // Both views are made visible before showContent binds into them.
                adFlagImage.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);

                showContent(CONTENT_AD);
            }
            else if (shouldShowStatusBar) {
                showContent(CONTENT_ENTRY);
            }
        }
        else if (shouldShowStatusBar) {
            showContent(CONTENT_ENTRY);
        }
    }

}
