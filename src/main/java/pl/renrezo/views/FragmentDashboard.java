package pl.renrezo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.adapters.DashboardAdapter;
import pl.renrezo.objects.diet.Meal;

/**
 * Widok dla jednego dnia !
 */

public class FragmentDashboard extends Fragment {

	/**
	 * Shows the meals of one day, either from a passed list or by querying the stored meals for a
	 * timestamp.
	 */
	public final static String CURRENT_DAY = "CurrentDay";

	private List<Meal> meal;

	public static FragmentDashboard newInstance(Long time) {
		FragmentDashboard fragmentDashboard = new FragmentDashboard();
		final Bundle bundle = new Bundle();
		bundle.putLong("timestamp", time);
		fragmentDashboard.setArguments(bundle);
		return fragmentDashboard;
	}

	public static FragmentDashboard newInstance(List<Meal> meal) {
		FragmentDashboard fragmentDashboard = new FragmentDashboard();
		final Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("meals", new ArrayList<>(meal));
		fragmentDashboard.setArguments(bundle);
		return fragmentDashboard;
	}

	public FragmentDashboard() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view;
		// A passed "meals" list takes priority over the timestamp and is kept in the field. A day's
		// meals are queried on each new view, so a reused page shows what a refresh stored.
		if (meal == null && getArguments().getParcelableArrayList("meals") != null) {
			meal = getArguments().getParcelableArrayList("meals");
		}
		else if (getArguments().getParcelableArrayList("meals") == null){
			// The query matches "date" exactly against the timestamp, so the value must equal what
			// was stored for that day. The arguments must come from newInstance, or getArguments
			// returns null.
			meal = new Select().from(Meal.class).where("date = ?", getArguments().getLong("timestamp")).execute();
		}

		// Jak w danym dniu nie przypisaliśmy posiłków to wyświetlamy odpowiedni komunikat
		if (meal.size() > 0) {
			view = inflater.inflate(R.layout.fragment_activity_main, container, false);
			RecyclerView listView = (RecyclerView) view.findViewById(R.id.listView);

			DashboardAdapter mealArrayAdapter = new DashboardAdapter(getActivity(), meal, listView);

			LinearLayoutManager llm = new LinearLayoutManager(getActivity());
			llm.setOrientation(LinearLayoutManager.VERTICAL);
			listView.setLayoutManager(llm);
			listView.setHasFixedSize(true);

			listView.setAdapter(mealArrayAdapter);
		}
		else {
			view = inflater.inflate(R.layout.empty_day_dashboard, container, false);
		}


		return view;
	}


}
