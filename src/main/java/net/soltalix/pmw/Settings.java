/*
 * Settings screen with a two-page ViewPager named by a TitlePageIndicator. The "About App" page
 * shows HTML text and three buttons that open outside links. The "Legal Information" page is a
 * WebView filled from a string resource. Both pages are inflated once when Pager is built and
 * reused; any action-bar item closes the screen.
 */
package net.soltalix.pmw;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

public class Settings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        General.setSystemTheme(getWindow());
        setContentView(R.layout.settings);
        ViewPager pager=findViewById(R.id.pager);
        pager.setAdapter(new Pager());
        TitlePageIndicator titles=findViewById(R.id.titles);
        titles.setViewPager(pager);
        titles.setTextColor(Color.WHITE);
        titles.setSelectedColor(Color.WHITE);
        titles.setSelectedBold(true);
        // This assumes the theme supplies an action bar, because the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Settings");
        actionBar.setSubtitle("Parliamentary Watch App");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#8b0000")));
    }

    /**
     * Every item finishes the activity, including the home-as-up arrow, because no item id is
     * checked.
     */
    @Override    public boolean onOptionsItemSelected(MenuItem item)
    {
        finish();
        return super.onOptionsItemSelected(item);
    }

    class Pager extends PagerAdapter{
        /**
         * Indexes match pages, so getPageTitle(0) names the about page.
         */
        String[] titles={"About App","Legal Information"};
        /**
         * Holds the only two page views. instantiateItem adds these same objects back instead of
         * inflating new ones.
         */
        View[] pages=new View[2];

        public Pager(){
            LayoutInflater inflater=getLayoutInflater();

            // With a null parent, the root's layout_ attributes are ignored, and the views stay
            // detached until the pager adds them.
            pages[0]=inflater.inflate(R.layout.about,null);
            // The terms layout's root must itself be a WebView, because pages[1] is cast to one.
            pages[1]=inflater.inflate(R.layout.terms,null);

            // All three buttons share one listener, which tells them apart by view id.
            pages[0].findViewById(R.id.b1).setOnClickListener(onButtonClick);
            pages[0].findViewById(R.id.b2).setOnClickListener(onButtonClick);
            pages[0].findViewById(R.id.b3).setOnClickListener(onButtonClick);

            ((TextView)pages[0].findViewById(R.id.title)).setText(Html.fromHtml(getString(R.string.about)));

            ((WebView)pages[1]).loadDataWithBaseURL(null,getString(R.string.legal),null,null,null);
        }

        @Override
        public int getCount() {
            // Always 2, one for each inflated page.
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key, so isViewFromObject can compare by
            // identity.
            container.addView(pages[position],0);
            return pages[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view clears its parent, so a later instantiateItem can add the same
            // view again without error.
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        /**
         * Field initializers run before the constructor body, so this listener is already set when
         * the constructor attaches it.
         */
        private View.OnClickListener onButtonClick=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id that matches no case does nothing.
                switch(v.getId()){
                    case R.id.b1:
                        // Opens the app's store page through a market: URI. b2 and b3 open web
                        // pages with ACTION_VIEW.
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=net.soltalix.pmw")));
                        break;
                    case R.id.b2:
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/exampledeveloper?ref=hl")));
                        break;
                    case R.id.b3:
                        v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://web.facebook.com/Parliament.of.Ghana/?_rdc=1&_rdr")));
                        break;
                }
            }
        };
    }
}
