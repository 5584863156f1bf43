/*
 * Dialog that fills the screen and has no title. newInstance stores the foods in its arguments,
 * and onCreate reads them back, using an empty list if they are missing. onCreateView builds a
 * pager whose adapter makes a DishDialogFragment for each food and uses the food's name as the
 * page title. Close dismisses the dialog, and onStart stretches its window.
 */
package pl.renrezo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import pl.renrezo.R;
import pl.renrezo.objects.diet.Food;

/**
 * Dish details of a meal: one DishDialogFragment page per food.
 */
public class DishDialog extends DialogFragment {

    /**
     * Never null after onCreate, so the adapter's count and getItem can use it directly.
     */
    private ArrayList<Food> foods;

    /**
     * The foods travel as parcelables in the arguments, so they survive recreation.
     */
    public static DishDialog newInstance(ArrayList<Food> foods) {
        DishDialog dishDialog = new DishDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("foods", foods);
        dishDialog.setArguments(args);
        return dishDialog;
    }

    public DishDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title bar, and theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
        // Missing arguments or a missing key both end as an empty list, which gives a pager with
        // no pages.
        foods = getArguments() != null ? getArguments().<Food>getParcelableArrayList("foods") : null;
        if (foods == null) {
            foods = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dish, container, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.dishPager);
        // Child fragments, so the pages go away with the dialog.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when its manager has no fragment for the
                // position, so each page's fragment is made once and then reused.
                return DishDialogFragment.newInstance(foods.get(position));
            }

            @Override
            public int getCount() {
                return foods.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return foods.get(position).getName();
            }
        });

        Button buttonClose = (Button) view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Applied after super.onStart has shown the dialog, so the full-screen size replaces
            // the window's default size.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
