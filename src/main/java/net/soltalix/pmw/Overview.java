/*
 * Shows six pages of stored HTML text in a ViewPager, with a TitlePageIndicator naming each page.
 * onActivityCreated finds the pager and the indicator in the activity's views and attaches a new
 * OverviewPager. When the 'par' value in the others table is longer than ten characters, it also
 * writes that value into session1. The pager's constructor inflates and loads all six WebViews up
 * front. It needs getActivity(), so it is built only once the fragment is attached.
 * instantiateItem and destroyItem then only add and remove those same views.
 */
package net.soltalix.pmw;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;

public class Overview extends Fragment {

    public Overview() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in the whole activity, not just in the layout that onCreateView
        // inflated.
        ViewPager vp = getActivity().findViewById(R.id.pager);
        vp.setAdapter(new OverviewPager());
        TitlePageIndicator titleIndicator = getActivity().findViewById(R.id.titles);
        titleIndicator.setViewPager(vp);
        titleIndicator.setTextColor(Color.WHITE);
        titleIndicator.setSelectedColor(Color.WHITE);
        titleIndicator.setSelectedBold(true);
        try {
            // The same query can run three times. A null value or one of ten characters or fewer
            // leaves session1 unchanged. Any Throwable, such as the one thrown when session1 is
            // absent, is swallowed.
            if (General.getMainDB(getActivity()).fetchSingle("select val from others where item='par'") != null && General.getMainDB(getActivity()).fetchSingle("select val from others where item='par'").length() > 10) {
                ((TextView) getActivity().findViewById(R.id.session1)).setText(General.getMainDB(getActivity()).fetchSingle("select val from others where item='par'"));
            }
        } catch (Throwable e) {
        }
    }

    class OverviewPager extends PagerAdapter {
        /**
         * titles and pages are parallel arrays. getCount uses pages.length and getPageTitle
         * indexes titles, so the two lengths must stay equal.
         */
        String[] titles = {"Overview", "History", "Functions of Parliament", "Duties of an MP",
                "Parliamentary Service", "Contact"};
        WebView[] pages = new WebView[6];

        public OverviewPager() {
            LayoutInflater l = getActivity().getLayoutInflater();
            String key;
            DB db = General.getMainDB(getActivity());
            for (int i = 0; i < pages.length; i++) {
                // The layout is inflated with no parent, and its root must be a WebView for the
                // cast; the pager adds it later.
                pages[i] = (WebView) l.inflate(R.layout.terms, null);

                // Maps each index to a row key in others: 0 overview, 1 his, 2 func, 3 duites, 4
                // service, 5 contact. With six pages, the empty-key branch is never reached.
                if (i == 0)
                    key = "overview";
                else if (i == 1)
                    key = "his";
                else if (i == 2)
                    key = "func";
                else if (i == 3)
                    key = "duites";
                else if (i == 4)
                    key = "service";
                else if (i == 5)
                    key = "contact";
                else
                    key = "";

                try {
                    // If loading fails, that page stays empty. It also gets none of the zoom or
                    // scrollbar settings, because those come after loadDataWithBaseURL in the same try.
                    pages[i].loadDataWithBaseURL(null, style(db.fetchSingle("select val from others where item='" + key + "'")), "text/html", "utf-8", null);
                    pages[i].getSettings().setBuiltInZoomControls(true);
                    pages[i].setVerticalScrollbarOverlay(true);
                    pages[i].getSettings().setLightTouchEnabled(true);
                } catch (Exception e) {
                }

            }

        }

        /**
         * Literal text replacement recolours the stored HTML for a white page. For example,
         * "color:white;line-height" becomes "color:#505050;line-height". Because the last replace
         * also matches inside longer names, "background-color:yellow" becomes
         * "background-color:green". A null input throws, and the constructor's catch absorbs it.
         */
        private String style(String input) {
            return input.replace("color:white;line", "color:#505050;line").
                    replace("background-color:black", "background-color:white").replace("color:yellow", "color:green");
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Pages are created once and reused. If addView throws, for example when the WebView
            // still has a parent, null is returned as the key.
            try {
                ((ViewPager) container).addView(pages[position], 0);
            }catch(Exception e){
                return null;
            }
            return pages[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == o;
        }

        @Override
        public void finishUpdate(View container) {
            super.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public void startUpdate(View container) {
            super.startUpdate(container);
        }
    }
}
