/*
 * Shows a swipeable pager of dashboard pages, built one of two ways depending on RenreZo's
 * default-user flag. For the default user, seven FragmentDashboard pages are made from
 * Utils.timestampSeconds offsets 0 to 6, and the refresh icon owned by ActivityMain is shown and
 * wired to refreshDiet. Otherwise the icon is hidden, and pages are built from a meal map that
 * GetAllDataASync fetches or that is restored from saved state. currentPage links the pager to
 * refreshDiet and OnDataChanged, which reload data and rebuild the seven timestamp pages.
 */
package pl.renrezo.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.NetworkUtil;
import pl.renrezo.OnDataChanged;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.objects.diet.Meal;

public class FragmentDashboardPager extends Fragment implements OnDataChanged {

    /**
     * Meal lists for a non-default user, keyed by String.valueOf of a Utils.timestampSeconds
     * value. The fetch callback or the saved bundle fills it, and onSaveInstanceState stores it so
     * a recreated view skips the network call.
     */
    private HashMap<String, ArrayList<Meal>> familyUserData;
    private ViewPager pager;
    /**
     * Icon belongs to ActivityMain and other screens hide it, so its visibility and listener are
     * set again on every view creation. Here it is both the refresh button and the spinning busy
     * indicator.
     */
    private ImageView refresh;
    /**
     * Index of the page the pager last settled on. Only the default-user branch registers the
     * listener that updates it, so on the other branch it stays 0.
     */
    private int currentPage = 0;

    public static FragmentDashboardPager newInstance() {

        return new FragmentDashboardPager();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_pager_dashboard, container, false);

        pager = v.findViewById(R.id.viewpager);

        refresh = ((ActivityMain)getActivity()).getRefresh();
        if (RenreZo.getInstance().isDefaultUser()) {

            refresh.setVisibility(View.VISIBLE);

            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    refreshDiet(null);
                }
            });

        } else {
            refresh.setVisibility(View.GONE);
        }



        if(RenreZo.getInstance().isDefaultUser()){

            final ArrayList<FragmentDashboard> fragments = new ArrayList<>();

            // Pages come from timestamps rather than loaded data, so this branch always has
            // exactly seven pages, at offsets 0 through 6.
            for(int i = 0; i<=6; i++){

               fragments.add(FragmentDashboard.newInstance(Utils.timestampSeconds(i)));

            }

            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state while its neighbours stay started. getItem serves the prebuilt instances from
            // the list.
            pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                @Override
                public FragmentDashboard getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {


                    return fragments.size();
                }
            });

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    // An offset of 0 means the pager rests exactly on position, so mid-swipe
                    // reports are ignored. For example, swiping from page 2 to 3 reports position
                    // 2 with offsets between 0 and 1, then position 3 with offset 0, and only then
                    // does currentPage become 3.
                    if(positionOffset==0){
                        currentPage = position;
                        Log.d("Scrolled", currentPage+"");
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {


                }
            });

        } else {

            final GetAllDataASync getAllDataASync = new GetAllDataASync(getActivity());

            getAllDataASync.setOnSeeded(new GetAllDataASync.RestData<HashMap<String, ArrayList<Meal>>>() {

                @Override
                public void onSeeded(HashMap<String, ArrayList<Meal>> result) {
                    // A pager that was shown again by the back stack pop of a family switch and
                    // replaced at once is gone when its result arrives.
                    if (!isAdded())
                        return;
                    familyUserData = result;

                    final ArrayList<FragmentDashboard> fragments = new ArrayList<>();

                    // Offsets whose meal list is empty get no page, so this pager can hold fewer
                    // than seven pages and page indexes need not match offsets. For example, with
                    // offset 1 empty, page 1 shows offset 2.
                    for (int i = 0; i <= 6; i++) {

                        List<Meal> currDayMeals = result.get(String.valueOf(Utils.timestampSeconds(i)));
                        if(currDayMeals.size() > 0){

                            fragments.add(FragmentDashboard.newInstance(currDayMeals));
                        }


                    }

                    pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                        @Override
                        public FragmentDashboard getItem(int position) {
                            return fragments.get(position);
                        }

                        @Override
                        public int getCount() {


                            return fragments.size();
                        }
                    });
                }
            });


            // A map saved by an earlier instance is reused, so the network fetch in the else
            // branch runs only when none was saved.
            if(savedInstanceState != null && savedInstanceState.getSerializable("familyUserData") != null){

                // The unchecked cast relies on onSaveInstanceState having stored this same map
                // type under this key.
                familyUserData = (HashMap<String, ArrayList<Meal>>) savedInstanceState.getSerializable("familyUserData");
                final ArrayList<FragmentDashboard> fragments = new ArrayList<>();

                for (int i = 0; i <= 6; i++) {

                    List<Meal> currDayMeals = familyUserData.get(String.valueOf(Utils.timestampSeconds(i)));
                    if(currDayMeals.size() > 0){
                        fragments.add(FragmentDashboard.newInstance(currDayMeals));
                    }
                }

                pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                    @Override
                    public FragmentDashboard getItem(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getCount() {


                        return fragments.size();
                    }
                });

            } else {

                // The pages are built by the onSeeded callback registered above; until it runs,
                // the pager has no adapter.
                getAllDataASync.execute("getDiet");
            }


        }



        return v;
    }

    /**
     * A non-null after selects "refreshDietAndShop" with that value; null selects "refreshDiet".
     * The dialog can't be cancelled, so the screen stays blocked until the callback or the offline
     * branch dismisses it.
     */
    public void refreshDiet(String after){

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Spins the icon around its own centre (pivot at 0.5 of its size on both axes), one full
        // turn per 1000 ms, repeating until clearAnimation runs.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);

        anim.setRepeatCount(Animation.INFINITE);

        refresh.startAnimation(anim);

        // Captured before the async call so the rebuilt adapter can jump back to the same page;
        // setCurrentItem with false skips the scroll animation.
        final int pageBeforeRefesh = currentPage;

        GetAllDataASync async = new GetAllDataASync(getActivity());
        async.setOnSeeded(new GetAllDataASync.RestData<Boolean>() {
            @Override
            public void onSeeded(Boolean result) {

                // The Boolean result is not read; pages are rebuilt from timestamps, as on the
                // default-user branch.
                final ArrayList<FragmentDashboard> fragments = new ArrayList<>();

                for(int i = 0; i<=6; i++){

                    fragments.add(FragmentDashboard.newInstance(Utils.timestampSeconds(i)));

                }
                pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                    @Override
                    public FragmentDashboard getItem(int position) {
                        return fragments.get(position);
                    }

                    @Override
                    public int getCount() {


                        return fragments.size();
                    }
                });
                pager.setCurrentItem(pageBeforeRefesh, false);
                progressDialog.dismiss();
                refresh.clearAnimation();
            }
        });


        // The dialog and spin start before this check, so the offline branch must undo both itself
        // before showing the toast.
        if(NetworkUtil.getConnectivityStatus(getActivity()) != NetworkUtil.TYPE_NOT_CONNECTED) {
            if(after != null) {
                async.execute("refreshDietAndShop", after);
            } else {
                async.execute("refreshDiet");
            }
        } else {
            progressDialog.dismiss();
            refresh.clearAnimation();
            Toast.makeText(getActivity(), R.string.check_internet , Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the non-default user's map is saved, since default-user pages are rebuilt from
        // timestamps. A null map means the fetch had not returned, so nothing is stored.
        if(!RenreZo.getInstance().isDefaultUser()) {
            if(familyUserData != null) {
                outState.putSerializable("familyUserData", familyUserData);
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void OnDataChanged() {
        // Passes a value derived from the page index as after, which selects refreshDietAndShop;
        // for example, on page 3 it sends Utils.currentTimePlus(3).
        refreshDiet(Utils.currentTimePlus(currentPage));
    }
}
