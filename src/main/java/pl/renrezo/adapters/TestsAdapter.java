/*
 * Displays a list of MedicalTestFields records in a RecyclerView. onCreateViewHolder inflates one
 * item_badania row and wraps it in a holder that looks up its five text views once.
 * onBindViewHolder fills those views from the record at the bound position and colours the value
 * and the check label by the record's check flag. The list is held by reference, so the
 * RecyclerView shows changes to it only after the adapter is notified.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.research.MedicalTestFields;

public class TestsAdapter extends RecyclerView.Adapter<TestsAdapter.TestRecyclerView> {

    /**
     * Used only to resolve colour resources when binding.
     */
    private Context context;
    private List<MedicalTestFields> medicalTestFields;

    public TestsAdapter(Context context, List<MedicalTestFields> medicalTestFields) {
        this.context = context;
        this.medicalTestFields = medicalTestFields;
    }

    @Override
    public TestRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_badania, parent, false);

        return new TestRecyclerView(view);
    }

    @Override
    public void onBindViewHolder(TestRecyclerView holder, int position) {
        MedicalTestFields fields = medicalTestFields.get(position);

        holder.textViewName.setText(fields.getName());
        holder.textViewDesc.setText(fields.getDescription());
        // String.format uses the default locale and two decimals, so 3.14159 shows as "3.14", or
        // as "3,14" where the comma is the decimal separator.
        holder.textViewValue.setText(String.format("%.2f", (double)fields.getValue()));
        holder.textViewUnit.setText(fields.getUnit());

        // Both branches set the label and both colours, so a recycled holder never keeps the
        // colours of the row it showed before.
        if (fields.getCheck()) {
            holder.textViewCheck.setText(R.string.medical_test_check);
            holder.textViewCheck.setTextColor(context.getResources().getColor(R.color.main_green));
            holder.textViewValue.setTextColor(context.getResources().getColor(R.color.main_green));
        } else {
            holder.textViewCheck.setText(R.string.medical_test_not_check);
            holder.textViewCheck.setTextColor(context.getResources().getColor(R.color.main_red));
            holder.textViewValue.setTextColor(context.getResources().getColor(R.color.main_red));
        }

    }

    @Override
    public int getItemCount() {
        return medicalTestFields.size();
    }

    public class TestRecyclerView extends RecyclerView.ViewHolder{
        protected TextView textViewName;
        protected TextView textViewDesc;
        protected TextView textViewValue;
        protected TextView textViewUnit;
        protected TextView textViewCheck;

        public TestRecyclerView(View itemView) {
            super(itemView);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewDesc = (TextView) itemView.findViewById(R.id.textViewDesc);
            textViewValue = (TextView) itemView.findViewById(R.id.textViewValue);
            textViewUnit = (TextView) itemView.findViewById(R.id.textViewUnit);
            textViewCheck = (TextView) itemView.findViewById(R.id.textViewCheck);

        }
    }


}
