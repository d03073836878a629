/*
 * Runs a five-page introduction as swipeable fragments, with dot indicators and a title that
 * follow the current page. Swipes and the Next button both change the ViewPager's page, and
 * onPageSelected keeps the page field and the UI in step through showPage. Skip and Finish both
 * store a completion flag in default shared preferences and replace this activity with
 * EagleEyeConnectionMain.
 */
package soltetec.viavi.com.eagleeye.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import soltetec.viavi.com.eagleeye.R;

public class OnBoardingActivity extends AppCompatActivity {
    /**
     * Completion is saved as the string value below, not as a boolean.
     */
    private static final String PREF_ONBOARDING_DONE = "isonboarding";
    private static final String PREF_ONBOARDING_DONE_VALUE = "1";
    /**
     * PAGE_COUNT sizes the indicator array, the title array and the adapter. It must match the
     * five views and strings wired in onCreate and the five BACKGROUNDS entries.
     */
    private static final int PAGE_COUNT = 5;
    private static final int LAST_PAGE_INDEX = PAGE_COUNT - 1;

    private ViewPager mViewPager;
    private final ImageView[] indicators = new ImageView[PAGE_COUNT];
    private final String[] indicators_title = new String[PAGE_COUNT];
    private ImageButton mNextBtn;
    private Button mSkipBtn, mFinishBtn;
    private TextView tv_title;
    /**
     * 0-based index of the page on screen; after onCreate it changes only in onPageSelected.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LAYOUT_FULLSCREEN lets content draw behind the status bar, and LAYOUT_STABLE keeps the
        // insets fixed; the status bar is then tinted translucent black.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.black_trans80));

        setContentView(R.layout.activity_on_boarding);

        tv_title = (TextView) findViewById(R.id.tv_onboarding_title);
        tv_title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
        mNextBtn = (ImageButton) findViewById(R.id.intro_btn_next);
        mSkipBtn = (Button) findViewById(R.id.intro_btn_skip);
        mFinishBtn = (Button) findViewById(R.id.intro_btn_finish);

        // Array positions must match page positions, because showPage indexes the indicators and
        // the titles by page.
        indicators[0] = (ImageView) findViewById(R.id.intro_indicator_0);
        indicators[1] = (ImageView) findViewById(R.id.intro_indicator_1);
        indicators[2] = (ImageView) findViewById(R.id.intro_indicator_2);
        indicators[3] = (ImageView) findViewById(R.id.intro_indicator_3);
        indicators[4] = (ImageView) findViewById(R.id.intro_indicator_4);

        indicators_title[0] = getString(R.string.onboarding_Easily);
        indicators_title[1] = getString(R.string.onboarding_Optimum);
        indicators_title[2] = getString(R.string.onboarding_Finding);
        indicators_title[3] = getString(R.string.onboarding_Powerful);
        indicators_title[4] = getString(R.string.onboarding_Upload);

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));

        // showPage is called directly because the listener is not registered yet, so this initial
        // selection never reaches onPageSelected.
        mViewPager.setCurrentItem(page);
        showPage(page);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                page = position;
                showPage(page);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is hidden on the last page, so page + 1 never passes the last index. The
                // move comes back through onPageSelected, which updates page.
                mViewPager.setCurrentItem(page + 1, true);
            }
        });

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnBoarding();
            }
        });

        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnBoarding();
            }
        });
    }

    /**
     * The Skip and Finish buttons share this path. Calling finish() removes the onboarding screen,
     * so pressing Back on the main screen does not return here.
     */
    private void finishOnBoarding() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(PREF_ONBOARDING_DONE, PREF_ONBOARDING_DONE_VALUE);
        ed.apply();

        startActivity(new Intent(this, EagleEyeConnectionMain.class));
        finish();
    }

    private void showPage(int page) {
        // page must lie between 0 and PAGE_COUNT - 1; the ViewPager supplies only such positions.
        tv_title.setText(indicators_title[page]);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(i == page ? R.drawable.indicator_selected : R.drawable.indicator_unselected);
        }
        // On the last page Next gives way to Finish; Skip's visibility is never changed here.
        mNextBtn.setVisibility(page == LAST_PAGE_INDEX ? View.GONE : View.VISIBLE);
        mFinishBtn.setVisibility(page == LAST_PAGE_INDEX ? View.VISIBLE : View.GONE);
    }

    /**
     * Wraps the drawable so tinting works across API levels. SRC_IN keeps the drawable's alpha
     * shape and replaces its colour with the given one.
     */
    private Drawable tintMyDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem runs
     * only for a page whose fragment does not exist yet.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            // Section numbers are 1-based, so position 0 becomes section 1.
            return OnBoardingPageFragment.newInstance(position + 1);
        }
        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * Public and static with a no-argument constructor so the framework can recreate it. The page
     * number travels in the arguments bundle, which survives recreation.
     */
    public static class OnBoardingPageFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        private static final int[] BACKGROUNDS = new int[]{
                R.drawable.onboarding_01, R.drawable.onboarding_02, R.drawable.onboarding_03, R.drawable.onboarding_04, R.drawable.onboarding_05
        };

        public static OnBoardingPageFragment newInstance(int sectionNumber) {
            OnBoardingPageFragment fragment = new OnBoardingPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_pager, container, false);

            ImageView imageView = (ImageView) view.findViewById(R.id.section_img);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setAdjustViewBounds(true);
            // Converts back to a 0-based index: section 1 shows onboarding_01 and section 5 shows
            // onboarding_05.
            imageView.setImageResource(BACKGROUNDS[getArguments().getInt(ARG_SECTION_NUMBER) - 1]);

            return view;
        }
    }
}
