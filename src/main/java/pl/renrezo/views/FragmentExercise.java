/*
 * Shows one exercise suited to the user's BMI: a title, an HTML description in a WebView, an
 * image, and a button that opens a map search for a gym. For a non-default user the BMI comes from
 * the server via the "getBWU" call; for the default user it comes from the local BMI table. In
 * both cases it is stored in the bmi field before setView runs. setView picks among exercises
 * whose BMI range contains the value, and for the default user it fixes the pick per timestamp in
 * TodayExercise.
 */
package pl.renrezo.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Random;

import pl.renrezo.RenreZo;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.exercise.Exercise;
import pl.renrezo.objects.exercise.TodayExercise;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentExercise#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentExercise extends Fragment {
    /**
     * Must be set before setView, which reads it.
     */
    private BMI bmi;

    public FragmentExercise() {
        // Required empty public constructor
    }


    public static FragmentExercise newInstance() {
        return new FragmentExercise();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exercise, container, false);
        final Context context = getActivity();

        ((ActivityMain) getActivity()).getRefresh().setVisibility(View.GONE);
        if(!RenreZo.getInstance().isDefaultUser()){

            // INVISIBLE keeps the layout's space but hides the unfilled view until the fetched BMI
            // has been applied.
            v.setVisibility(View.INVISIBLE);

            GetAllDataASync async = new GetAllDataASync(context);
            async.setOnSeeded(new GetAllDataASync.RestData<GetAllDataASync.UW>() {
                @Override
                public void onSeeded(GetAllDataASync.UW result) {
                    bmi = result.getBmi();
                    setView(v);
                    v.setVisibility(View.VISIBLE);
                }
            });
            async.execute("getBWU");

        } else {
            bmi = new Select()
                    .from(BMI.class)
                    .where("userid = ?", new PreferecesHelper(context).getUserId())
                    .executeSingle();
            setView(v);
        }

        return v;
    }

    private void setView(View v) {
        // intValue truncates, so 24.9 becomes 24, and the query keeps exercises with bmi_min <= 24
        // <= bmi_max.
        int bmiNum = bmi.getBmi().intValue();
        Random rand = new Random();
        List<Exercise> dbExercise = new Select()
                .from(Exercise.class)
                .where("? >= bmi_min AND ? <= bmi_max", bmiNum, bmiNum)
                .orderBy("RANDOM()")
                .execute()
        ;

        Exercise exercise = null;
        if(RenreZo.getInstance().isDefaultUser()){
            TodayExercise todayExercise = new Select()
                    .from(TodayExercise.class)
                    .where("timestamp = ?", Utils.currentTimeStamp())
                    .executeSingle();
            // A pick is saved only when none exists for this timestamp and there is something to
            // pick. Reopening the screen while Utils.currentTimeStamp() returns the same value
            // therefore shows the same exercise.
            if(todayExercise == null && dbExercise.size() > 0){
                todayExercise = new TodayExercise();
                todayExercise.setTimestamp(Utils.currentTimeStamp());
                todayExercise.seteId(dbExercise.get(rand.nextInt(dbExercise.size())).getEId());
                todayExercise.save();
            }

            // Both new and stored picks are read back by eId. Without a pick, or if no row
            // matches, exercise stays null and the no-exercise text is shown.
            exercise = todayExercise == null ? null : new Select()
                    .from(Exercise.class)
                    .where("eId = ?", todayExercise.geteId())
                    .executeSingle();
        } else {

            // A non-default user gets a fresh random pick each time the view is built.
            exercise = dbExercise.size() > 0 ? dbExercise.get(rand.nextInt(dbExercise.size())) : null;
        }
        TextView title = v.findViewById(R.id.textViewTitle);
        if(exercise != null){

            final WebView wv = v.findViewById(R.id.webView);
            final ImageView imageView = v.findViewById(R.id.imageView);

            title.setText(exercise.getName());

            wv.setWebChromeClient(new WebChromeClient());
            // JavaScript is enabled for the exercise HTML, which is loaded from the string with a
            // null base URL.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadDataWithBaseURL(null, exercise.getText() , "text/html", "utf-8", null);

            String orig = exercise.getImage().getOrig();

            // Activity.isDestroyed exists only from API 17, and Glide.with throws for a destroyed
            // activity, so the check runs where available; older versions load without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if(!getActivity().isDestroyed()) {
                    Glide.with(getActivity()).load(orig).into(imageView);
                }
            } else {
                Glide.with(getActivity()).load(orig).into(imageView);
            }

            Log.d("TEST", orig);

            final Button button = v.findViewById(R.id.buttonGim);
            // Hidden when the Maps app is absent, because the click intent is limited to that
            // package and startActivity would find no handler.
            if(!Utils.isPackageInstalled("com.google.android.apps.maps", getActivity())){
                button.setVisibility(View.GONE);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A fixed search query is the default, and a stored nearest gym replaces it;
                    // setPackage limits the intent to the Maps app.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=siłownia");
                    PreferecesHelper preferecesHelper = new PreferecesHelper(getActivity());
                    if(preferecesHelper.getNearestGym() != null){
                        gmmIntentUri = Uri.parse("geo:0,0?q="+preferecesHelper.getNearestGym());
                    }
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);

                }
            });

        } else {

            title.setText(getActivity().getResources().getText(R.string.no_execise));
        }

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
