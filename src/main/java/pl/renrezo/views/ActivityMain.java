/*
 * Hosts the app's screens in one shared container. onCreate wires the menu toggle and the six menu
 * entries, and each entry calls showFragment, which hides the menu and replaces the container's
 * fragment with a fresh instance under a fixed tag, pushing the change onto the back stack. The
 * dashboard pager is placed first without a back-stack entry, so it is the bottom of the stack.
 * onBackPressed closes an open menu before falling back to normal Back handling. Fragments reach
 * the shared refresh icon through getRefresh, and the nested FragmentTests hides it while it
 * builds its pager of test pages from the local database or from a server fetch.
 */
package pl.renrezo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.RenreZo;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.objects.research.MedicalTest;
import pl.renrezo.objects.research.MedicalTestFields;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen: the action bar, the container the fragments replace each other in, and the ads
 * banner. toggleMenu opens the menu of screens; the dashboard is shown first.
 */
public class ActivityMain extends ActivityBase {

    /**
     * Looked up once in onCreate and handed to fragments through getRefresh, so it is null until
     * onCreate has run.
     */
    private ImageView refresh;
    /**
     * Its visibility is the only menu state: the toggle flips it, and showFragment and
     * onBackPressed set it to GONE.
     */
    private LinearLayout menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        refresh = (ImageView) findViewById(R.id.refresh);
        menu = (LinearLayout) findViewById(R.id.menu);

        findViewById(R.id.toggleMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // VISIBLE becomes GONE, and any other state (GONE or INVISIBLE) becomes VISIBLE.
                menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        findViewById(R.id.menuDashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same tag as FamilyAdapter gives the dashboard pager.
                showFragment(FragmentDashboardPager.newInstance(), "FragmentDashboard");
            }
        });
        findViewById(R.id.menuShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FragmentShoppingListPager.newInstance(), "FragmentShoppingList");
            }
        });
        findViewById(R.id.menuStatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FragmentStatistics.newInstance(), "FragmentStatistics");
            }
        });
        findViewById(R.id.menuExercise).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FragmentExercise.newInstance(), "FragmentExercise");
            }
        });
        findViewById(R.id.menuFamily).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(FragmentFamily.newInstance(), "FragmentFamily");
            }
        });
        findViewById(R.id.menuTests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built with its no-argument constructor, since the tests screen takes no
                // arguments.
                showFragment(new FragmentTests(), "FragmentTests");
            }
        });

        // On recreation the fragment manager restores the screen that was shown.
        if (savedInstanceState == null) {
            // replace without addToBackStack, so pressing Back on this first dashboard goes to the
            // activity's own handling instead of popping a fragment.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentDashboardPager.newInstance(), "FragmentDashboard")
                    .commit();
        }

        // Sent by MyErrorHandler when a request found no network.
        if (getIntent().getBooleanExtra("NoConnectivity", false)) {
            Toast.makeText(this, R.string.main_no_connectivity, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The refresh icon of the action bar; each fragment shows or hides it and sets its action.
     */
    public ImageView getRefresh() {
        return refresh;
    }

    /**
     * Menu choices go on the back stack, so Back returns to the previous screen.
     */
    private void showFragment(Fragment fragment, String tag) {
        // Hidden before the transaction, so the new screen is not left covered by the menu.
        menu.setVisibility(View.GONE);
        // Choosing the screen that is already shown still replaces it with a new instance and adds
        // another back-stack entry, so each such choice takes one more Back press to undo.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // With the menu open, Back only closes it, and a second Back pops the back stack or
        // leaves.
        if (menu.getVisibility() == View.VISIBLE) {
            menu.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Medical tests, one FragmentTest page per test: the stored tests for the default user, the
     * fetched ones (with their fields) for a family member.
     */
    public static class FragmentTests extends Fragment {

        /**
         * Created in onCreateView; setTests gives it a new adapter each time the list of tests is
         * ready.
         */
        private ViewPager pager;
        /**
         * Stacked over the pager in the same FrameLayout and shown only when there are no tests.
         */
        private TextView empty;

        public FragmentTests() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ((ActivityMain) getActivity()).getRefresh().setVisibility(View.GONE);

            // The layout is built in code: the pager and the empty message both fill the
            // FrameLayout.
            FrameLayout layout = new FrameLayout(getActivity());
            pager = new ViewPager(getActivity());
            // A fragment pager adapter adds its pages to the container with the pager's id, so the
            // pager needs an id before an adapter is set.
            pager.setId(R.id.testsPager);
            layout.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            empty = new TextView(getActivity());
            empty.setText(R.string.main_tests_empty);
            empty.setGravity(Gravity.CENTER);
            empty.setVisibility(View.GONE);
            layout.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The default user's tests are read from the local store before the view is returned.
            // For other users the page stays blank until the fetch answers.
            if (RenreZo.getInstance().isDefaultUser()) {
                // Every stored MedicalTest row is read, with no filter.
                List<MedicalTest> medicalTests = new Select().from(MedicalTest.class).execute();
                List<FragmentTest> fragments = new ArrayList<>();
                for (MedicalTest medicalTest : medicalTests) {
                    // FragmentTest loads the fields whose medicalTest column holds this row id.
                    fragments.add(FragmentTest.newInstance(medicalTest.getId()));
                }
                setTests(fragments);
            } else {
                GetAllDataASync async = new GetAllDataASync(getActivity());
                async.setOnSeeded(new GetAllDataASync.RestData<List<MedicalTest>>() {
                    @Override
                    public void onSeeded(List<MedicalTest> result) {
                        // A failed fetch delivers null; the view may be gone by then.
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        List<FragmentTest> fragments = new ArrayList<>();
                        if (result != null) {
                            for (MedicalTest medicalTest : result) {
                                // A test with a null field list still gets a page, built from an
                                // empty list. Otherwise its fields are copied into a new
                                // ArrayList.
                                List<MedicalTestFields> fields = medicalTest.getMedicalTestFieldsList();
                                fragments.add(FragmentTest.newInstance(fields != null ? new ArrayList<>(fields) : new ArrayList<MedicalTestFields>()));
                            }
                        }
                        setTests(fragments);
                    }
                });
                // The string passed to execute selects the request that GetAllDataASync makes.
                async.execute("getMedicalTests");
            }

            return layout;
        }

        /**
         * The adapter returns the prebuilt instances in list order. For example, two tests give a
         * count of 2 with the empty text hidden, and zero tests give a pager with no pages and the
         * empty text shown.
         */
        private void setTests(final List<FragmentTest> fragments) {
            empty.setVisibility(fragments.isEmpty() ? View.VISIBLE : View.GONE);
            // Child fragment manager, so the pages belong to this fragment; only the page on
            // screen is resumed.
            pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            });
        }
    }
}
