/*
 * Builds a swipeable pager of shopping-list pages, with up to one page per day offset from 0 to 6.
 * The default user also gets one page that spans the whole range. A non-default user's pages come
 * from the "getShop" background task, whose result maps each truncated date string to that day's
 * categories. The default user's pages come from the local Categories table, and the refresh
 * button runs a "refreshShop" task whose callback rebuilds the shared page list. Every path ends
 * in initView, which puts a new adapter over that list on the layout's ViewPager.
 */
package pl.renrezo.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.renrezo.RenreZo;
import pl.renrezo.NetworkUtil;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.objects.shop.Categories;

public class FragmentShoppingListPager extends Fragment {

    public static FragmentShoppingListPager newInstance() {
        return new FragmentShoppingListPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_pager_shop, container, false);

        // The initial load appends to this list; a refresh callback clears it before adding the
        // new pages.
        final ArrayList<FragmentShoppingList> list = new ArrayList<FragmentShoppingList>();

        // The refresh icon is owned by the hosting activity, so the host must be ActivityMain for
        // this cast. Its visibility is set again each time this view is created.
        final ImageView refresh = ((ActivityMain) getActivity()).getRefresh();

        if (RenreZo.getInstance().isDefaultUser()) {
            refresh.setVisibility(View.VISIBLE);
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final ProgressDialog ringProgressDialog = new ProgressDialog(
                            getContext());
                    ringProgressDialog.setIndeterminate(true);
                    ringProgressDialog.setCancelable(false);

                    ringProgressDialog.show();

                    // The pivot is at half the icon's own width and height, so it spins around its
                    // centre. It makes one full turn per second and repeats until clearAnimation
                    // is called.
                    RotateAnimation rotate = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    rotate.setDuration(1000);
                    rotate.setRepeatCount(Animation.INFINITE);
                    refresh.startAnimation(rotate);

                    GetAllDataASync task = new GetAllDataASync(getActivity());
                    task.setOnSeeded(new GetAllDataASync.RestData<Boolean>() {
                        @Override
                        public void onSeeded(Boolean result) {
                            list.clear();
                            List<Categories> categories = new Select().from(Categories.class).execute();
                            // i runs from 0 to 6 inclusive, which gives seven day pages when the
                            // table has any rows. With an empty table no day page is added.
                            for (int i = 0; i <= 6; i++) {
                                String date = String.valueOf(Utils.dateTimeStamp(i));
                                // The last three characters of the timestamp's decimal form are
                                // cut off, so "123456789" becomes "123456". The same cut is used
                                // everywhere a date is built in this class.
                                date = date.substring(0, (date.length()-3));
                                if(categories.size() > 0) {
                                    String[] dates = {date, date};
                                    list.add(FragmentShoppingList.newInstance(categories, dates, false));
                                }
                            }

                            String dateFrom = String.valueOf(Utils.dateTimeStamp(0));
                            dateFrom = dateFrom.substring(0, (dateFrom.length()-3));
                            String dateTo = String.valueOf(Utils.dateTimeStamp(6));
                            dateTo = dateTo.substring(0, (dateTo.length()-3));
                            String[] dates = {dateFrom, dateTo};
                            // The range page runs from offset 0 to offset 6 and is flagged true.
                            // It is added even when categories is empty, so after a refresh the
                            // pager has at least one page.
                            list.add(FragmentShoppingList.newInstance(categories, dates, true));

                            // initView installs a fresh adapter, so the pager shows the rebuilt
                            // list. The dialog and the rotation stop only after that.
                            initView(v, list);
                            ringProgressDialog.dismiss();
                            refresh.clearAnimation();
                        }
                    });
                    // The dialog and the rotation start before this check, so the offline branch
                    // has to dismiss and stop them itself.
                    int status = NetworkUtil.getConnectivityStatus(getActivity());
                    if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                        // The dialog was made non-cancelable, so on this path only the dismiss
                        // inside onSeeded closes it.
                        task.execute("refreshShop");
                    } else {
                        ringProgressDialog.dismiss();
                        refresh.clearAnimation();
                        Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // Non-default users get no refresh button. Their pages are loaded once, from getShop.
            refresh.setVisibility(View.GONE);
        }

        if (!RenreZo.getInstance().isDefaultUser()) {
            GetAllDataASync task = new GetAllDataASync(getActivity());
            task.setOnSeeded(new GetAllDataASync.RestData<Map<String, List<Categories>>>() {
                @Override
                public void onSeeded(Map<String, List<Categories>> categoriesByDate) {
                    for (int i = 0; i <= 6; i++) {
                        String date = String.valueOf(Utils.dateTimeStamp(i));
                        date = date.substring(0, (date.length()-3));
                        // The map is looked up with the same truncated string, so its keys must be
                        // cut the same way. This path adds no combined range page.
                        List<Categories> categories = categoriesByDate.get(date);
                        String[] dates = {date, date};
                        if(categories.size() > 0) {
                            list.add(FragmentShoppingList.newInstance(categories, dates, false));
                        }
                    }

                    initView(v, list);
                }
            });
            task.execute("getShop");
        } else {
            // The default user's pages are built synchronously from local rows. Every day page
            // gets the same full categories list, unlike the per-day lists from getShop.
            List<Categories> categories = new Select().from(Categories.class).execute();
            for (int i = 0; i <= 6; i++) {
                String date = String.valueOf(Utils.dateTimeStamp(i));
                date = date.substring(0, (date.length()-3));
                if(categories.size() > 0) {
                    String[] dates = {date, date};
                    list.add(FragmentShoppingList.newInstance(categories, dates, false));
                }
            }

            String dateFrom = String.valueOf(Utils.dateTimeStamp(0));
            dateFrom = dateFrom.substring(0, (dateFrom.length()-3));
            String dateTo = String.valueOf(Utils.dateTimeStamp(6));
            dateTo = dateTo.substring(0, (dateTo.length()-3));
            String[] dates = {dateFrom, dateTo};
            list.add(FragmentShoppingList.newInstance(categories, dates, true));

            initView(v, list);
        }

        return v;
    }

    private void initView(View view, final ArrayList<FragmentShoppingList> list) {
        String dateFrom = String.valueOf(Utils.dateTimeStamp(0));
        dateFrom = dateFrom.substring(0, (dateFrom.length() - 3));
        String dateTo = String.valueOf(Utils.dateTimeStamp(6));
        dateTo = dateTo.substring(0, (dateTo.length() - 3));

        List<Categories> categories = new Select().from(Categories.class).where("dateFrom >= ? AND dateFrom <= ?", dateFrom, dateTo).execute();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Only the visible page is moved to the resumed state; the other pages stay at started.
        // getItem hands back the instances already built, by position, so the page count and order
        // follow the list.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }

            @Override
            public int getCount() {
                return list.size();
            }
        });
    }
}
