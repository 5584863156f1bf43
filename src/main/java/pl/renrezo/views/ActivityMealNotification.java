/*
 * Shows one stored meal for a reminder. The MEAL_TS and MEAL_TYPE extras are read from the intent
 * and used to look up the Meal with that date and type. If the meal is found, its type name, day
 * and date, hour and comma-joined food names are filled into four text views. If either extra is
 * missing or no row matches, only the foods line changes, to a not-found message. The action bar's
 * menu toggle and refresh icons are hidden, and OK finishes the activity.
 */
package pl.renrezo.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.util.List;

import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Opened from the meal reminder. MEAL_TS (the day's seconds, as stored in Meal.date) and MEAL_TYPE
 * pick the stored meal, whose type, hour and foods are shown.
 */
public class ActivityMealNotification extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_notification);

        RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.actionbar);
        // This screen offers no menu and no refresh, so both action bar icons are hidden.
        actionbar.findViewById(R.id.toggleMenu).setVisibility(View.GONE);
        actionbar.findViewById(R.id.refresh).setVisibility(View.GONE);

        TextView textViewType = (TextView) findViewById(R.id.textViewType);
        TextView textViewDate = (TextView) findViewById(R.id.textViewDate);
        TextView textViewTime = (TextView) findViewById(R.id.textViewTime);
        TextView textViewFoods = (TextView) findViewById(R.id.textViewFoods);

        String mealTs = getIntent().getStringExtra("MEAL_TS");
        String mealType = getIntent().getStringExtra("MEAL_TYPE");

        // The same lookup as AlarmService, so the screen shows the meal the reminder named.
        Meal meal = null;
        if (mealTs != null && mealType != null) {
            // Both values are bound as query arguments. A missing row leaves meal null, which is
            // handled below.
            meal = new Select().from(Meal.class).where("date = ? AND type = ?", mealTs, mealType).executeSingle();
        }

        if (meal != null) {
            String[] mealTypes = getResources().getStringArray(R.array.mealTypes);
            // Types are 1-based, as on the dashboard.
            textViewType.setText(mealTypes[Integer.valueOf(meal.getType()) - 1]);
            textViewDate.setText(Utils.convertToDay(meal.getDate()) + ", " + Utils.convertToDate(meal.getDate()));
            // The stored hour uses a dot, so "8.30" is shown as "8:30".
            textViewTime.setText(meal.getHour().replace(".", ":"));

            List<Food> foods = new Select().from(Food.class).where("meal = ?", meal.getId()).execute();
            StringBuilder stringBuilder = new StringBuilder();
            // Separators go only between names: foods A, B and C give "A, B, C", and a meal with
            // no foods gives an empty string.
            for (int i = 0; i < foods.size(); i++) {
                if (i > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(foods.get(i).getName());
            }
            textViewFoods.setText(stringBuilder.toString());
        } else {
            // The type, date and time views keep whatever text the layout gives them.
            textViewFoods.setText(R.string.meal_notification_not_found);
        }

        Button buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
