/*
 * Shows the user's weight history as a line graph, the current BMI as text and as a pie ring, a
 * table of BMI states, and a button for adding a new weight. onCreateView binds the views into
 * fields, then fills bmi, weightStatus and restUsersWeights. For a non-default user these come
 * from the "getBWU" background task; for the default user they come from local tables. In both
 * cases setView then reads those fields, draws the graph and calls setBMI with the latest weight.
 * It also wires the add-weight dialog, which checks the entered value against the latest weight
 * before sending it through the UW service.
 */
package pl.renrezo.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import java.util.Formatter;
import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.adapters.BMIStatesAdapter;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.GetAllDataASync;
import pl.renrezo.api.RestCallback;
import pl.renrezo.graphs.Line;
import pl.renrezo.graphs.LineGraph;
import pl.renrezo.graphs.LinePoint;
import pl.renrezo.graphs.PieGraph;
import pl.renrezo.graphs.PieSlice;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.bmi.BMIState;
import pl.renrezo.objects.weight.UsersWeight;
import pl.renrezo.objects.weight.WeightStatus;

import retrofit.client.Response;

public class FragmentStatistics extends Fragment {

    private PieGraph pg;
    /**
     * Weights are kept in list order. The last entry is taken as the current weight, and each
     * entry's position becomes its X coordinate.
     */
    private List<UsersWeight> restUsersWeights;
    private LineGraph li;
    private TextView bmi_value;
    private TextView bmi_value_text;
    private TextView bmi_weight;
    private TextView bmi_height;
    private TextView bmi_value_big;
    /**
     * bmi and weightStatus are assigned in onCreateView before setView runs, and setView reads
     * them without null checks.
     */
    private BMI bmi;
    private WeightStatus weightStatus;
    private ListView listViewBMIStates;
    private TextView current_weight;
    private TextView target_weight;

    public static FragmentStatistics newInstance() {
        return new FragmentStatistics();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_waga, container, false);

        // This screen offers no refresh action, so the icon shared through the host activity is
        // hidden.
        final ImageView refresh = ((ActivityMain) getActivity()).getRefresh();
        refresh.setVisibility(View.GONE);
        bmi_weight = (TextView) v.findViewById(R.id.bmi_weight);
        bmi_height = (TextView) v.findViewById(R.id.bmi_height);
        bmi_value = (TextView) v.findViewById(R.id.bmi_value);
        bmi_value_big = (TextView) v.findViewById(R.id.bmi_value_big);
        bmi_value_text = (TextView) v.findViewById(R.id.bmi_value_text);
        pg = (PieGraph) v.findViewById(R.id.graph);
        listViewBMIStates = (ListView) v.findViewById(R.id.listViewBMIStates);
        current_weight = (TextView) v.findViewById(R.id.current_weight);
        target_weight = (TextView) v.findViewById(R.id.target_weight);

        if (!RenreZo.getInstance().isDefaultUser()) {
            // The whole layout stays invisible, while still taking its space, until the task
            // result has been drawn into it.
            v.setVisibility(View.INVISIBLE);
            GetAllDataASync task = new GetAllDataASync(getActivity());
            task.setOnSeeded(new GetAllDataASync.RestData<GetAllDataASync.UW>() {
                @Override
                public void onSeeded(GetAllDataASync.UW bmiWeightWeightStatus) {
                    // All three fields must be set before setView is called, because it reads
                    // them.
                    bmi = bmiWeightWeightStatus.getBmi();
                    weightStatus = bmiWeightWeightStatus.getWeightStatus();
                    restUsersWeights = bmiWeightWeightStatus.getUsersWeights();
                    setView(v);
                    v.setVisibility(View.VISIBLE);
                }
            });
            task.execute("getBWU");
        } else {
            // The default user reads local rows: the latest BMI row for the stored user id, all
            // weights, and the first WeightStatus row.
            bmi = new Select().from(BMI.class).where("userid = ?", new PreferecesHelper(getActivity()).getUserId()).orderBy("Id DESC").executeSingle();
            restUsersWeights = new Select().from(UsersWeight.class).execute();
            weightStatus = new Select().from(WeightStatus.class).executeSingle();
            setView(v);
        }

        return v;
    }

    /**
     * Requires weightStatus and bmi to be non-null. Every weight must be an integer string,
     * because parseInt throws on "72.5".
     */
    private void setView(View v) {
        target_weight.setText(weightStatus.getTargetWeight() + " kg");

        li = (LineGraph) v.findViewById(R.id.linegraph);
        Line weightLine = new Line();

        // Both bounds start at 0, so min stays 0 unless a weight is negative. For example, weights
        // 80, 78 and 82 give a Y range of 0 to 82.
        int min = 0;
        int max = 0;
        int x = 0;
        // Points are numbered by list position, so X runs 0, 1, 2 and so on rather than following
        // the date. The date string is converted with the "dd.MM" pattern and stored on the point
        // separately.
        for (UsersWeight usersWeight : restUsersWeights) {
            if (min > Integer.parseInt(usersWeight.getWeight())) {
                min = Integer.parseInt(usersWeight.getWeight());
            }
            if (max < Integer.parseInt(usersWeight.getWeight())) {
                max = Integer.parseInt(usersWeight.getWeight());
            }
            LinePoint point = new LinePoint();
            point.setDate(Utils.convertToDateMilis(usersWeight.getDate(), "dd.MM"));
            point.setX(x);
            point.setY(Integer.valueOf(usersWeight.getWeight()));
            weightLine.addPoint(point);
            x++;
        }
        weightLine.setColor(getActivity().getResources().getColor(R.color.main_green));
        weightLine.setStrokeWidth(5);
        weightLine.setShowingPoints(false);
        li.addLine(weightLine);
        li.setRangeY(min, max);
        li.setLineToFill(0);
        // The current weight is the last element: for weights 80, 78 and 82 it is 82. With no
        // history it is 0, and the current_weight label keeps its layout text.
        final int currentWeight = restUsersWeights.size() > 0
                ? Integer.valueOf(restUsersWeights.get(restUsersWeights.size() - 1).getWeight())
                : 0;

        if (restUsersWeights.size() > 0) {
            current_weight.setText(currentWeight + " kg");
        }

        // The weight shown in the BMI box is this latest logged weight, passed in next to the BMI
        // row's own value, type and height.
        setBMI(bmi.getBmi(), bmi.getType(), currentWeight, bmi.getHeight());

        List<BMIState> list = new Select().from(BMIState.class).execute();
        BMIStatesAdapter adapter = new BMIStatesAdapter(getActivity(), list);
        listViewBMIStates.setAdapter(adapter);
        // The list's height is set to fit every row. Its width is set to 105% of the widest row,
        // so a widest row of 200 px gives 210 px.
        Utils.setListViewHeightBasedOnChildren(listViewBMIStates);
        ViewGroup.LayoutParams params = listViewBMIStates.getLayoutParams();
        params.width = (int) (Utils.getWidestView(getActivity(), adapter) * 1.05);

        final ImageView addWeightButton = (ImageView) v.findViewById(R.id.add_weight);
        int status = NetworkUtil.getConnectivityStatus(getActivity());
        // Connectivity is checked only once, when setView runs. If the device is offline then, the
        // button is hidden, and the listener below cannot be reached while it stays hidden.
        if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
            addWeightButton.setVisibility(View.GONE);
        }
        addWeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new input field and a new dialog.
                final EditText input = new EditText(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                input.setHint(R.string.enter_weight);
                input.setLines(2);
                input.setMaxLines(2);
                // Only digits can be typed.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setView(input);
                alertDialog.setPositiveButton(R.string.add,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Empty input cannot reach here because the add button is disabled
                                // while the text is empty. A number beyond the int range counts as
                                // too high a change.
                                int newWeight;
                                try {
                                    newWeight = Integer.parseInt(input.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(FragmentStatistics.this.getActivity(), R.string.to_high_weight_change, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // new weight may differ from the current one by at most 10 kg
                                int min = currentWeight - 10;
                                int max = currentWeight + 10;
                                // A current weight of 80 accepts 70 to 90 inclusive. With no
                                // history there is no current weight, so any weight passes.
                                if (restUsersWeights.isEmpty() || newWeight >= min && newWeight <= max) {
                                    APIRequests.UWService uwService = APIRequests.getRestAdapter(getActivity()).create(APIRequests.UWService.class);
                                    // The value sent is the same number that was checked above,
                                    // parsed again from the unchanged text.
                                    uwService.addUW(Integer.parseInt(input.getText().toString()), new RestCallback<RestError>() {
                                        @Override
                                        public void success(RestError result, Response response) {
                                            // A null body, or one without errors, counts as a
                                            // successful add. An error body that arrives through
                                            // success is shown as the already-added-today message.
                                            if (result == null || result.getErrors() == null) {
                                                Toast.makeText(FragmentStatistics.this.getActivity(), R.string.added_weight, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(FragmentStatistics.this.getActivity(), R.string.weight_added_today, Toast.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void failure(RestError error) {
                                            // The failure path reads the message from
                                            // error.getErrors() and shows it as it is.
                                            Toast.makeText(FragmentStatistics.this.getActivity(), error.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    Toast.makeText(FragmentStatistics.this.getActivity(), R.string.to_high_weight_change, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                final AlertDialog dialog = alertDialog.create();
                dialog.show();
                // getButton is called after show(), when the dialog's buttons exist. The add
                // button starts disabled because the field starts empty.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                input.addTextChangedListener(new TextWatcher() {
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    // The add button is enabled as soon as any character is present and disabled
                    // again when the field is cleared.
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s)) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the BMI value, type, weight and height into the labels and adds a two-slice ring to
     * the pie graph. value must not be null, because the comparison with 40 unboxes it.
     */
    public void setBMI(Float value, String type, int weight, int height){
        Formatter sb = new Formatter();
        String bmi_text = getActivity().getResources().getString(R.string.bmi_current);
        // The result is the label, a space and the value. A 10-character label with value 23.5
        // gives a 15-character string.
        sb = sb.format("%s %s", bmi_text, String.valueOf(value));
        Spannable spanRange = new SpannableString( sb.toString() );
        int weightGreenColor = getActivity().getResources().getColor(R.color.main_green);
        // The span runs from the end of the label to the end of the string. In the 10-character
        // example it colours positions 10 to 15, which are the space and "23.5".
        spanRange.setSpan(new ForegroundColorSpan(weightGreenColor), bmi_text.length(), sb.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        bmi_value.setText(spanRange);
        bmi_value_big.setText(String.valueOf(value));
        bmi_weight.setText(String.valueOf(weight));
        bmi_value_text.setText(type);
        bmi_height.setText(String.valueOf(height));

        // The ring is capped at 40, but the labels above already show the uncapped value. A BMI of
        // 45 fills the green slice fully and leaves a rest slice of 0.
        if(value > 40) {
            value = 40f;
        }
        PieSlice slice = new PieSlice();
        slice.setColor(Color.parseColor("#65BC5B"));
        slice.setValue(value);
        pg.addSlice(slice);
        PieSlice restSlice = new PieSlice();
        restSlice.setColor(Color.parseColor("#F1F1F1"));
        // The rest slice fills the ring up to 40. A BMI of 23.5 gives slices of 23.5 and 16.5.
        restSlice.setValue(40f - value);
        pg.addSlice(restSlice);
        pg.setInnerCircleRatio(180);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
