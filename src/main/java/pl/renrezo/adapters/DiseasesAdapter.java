/*
 * Backs a list of diseases in which entries with dId -1 act as section headers and all other
 * entries are single-choice rows. The enabled flags keep headers out of selection, and getView
 * picks a layout per entry kind.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.renrezo.R;
import pl.renrezo.objects.diseases.Disease;

/**
 * Wraps a list held by reference; it uses the inflater for every row and the context for the
 * header colour.
 */
public class DiseasesAdapter extends BaseAdapter {

    private ArrayList<Disease> diseases;
    private LayoutInflater layoutInflater;
    private Context context;

    public DiseasesAdapter(Context context, ArrayList<Disease> diseases) {
        this.diseases = diseases;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return diseases.size();
    }

    @Override
    public Disease getItem(int i) {
        return diseases.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /** Header rows (dId -1) are disabled, so the list neither selects, checks nor clicks them. */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * For example, an entry with dId -1 returns false and any other dId returns true.
     */
    @Override
    public boolean isEnabled(int position) {
        return diseases.get(position).getDId() != -1;
    }

    /**
     * A fresh row is inflated on every call and convertView is not reused, so a header layout is
     * never handed back for a choice row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        Disease disease = diseases.get(position);

        View v;

        // A dId of -1 marks a section header: green plain text (isEnabled keeps it from being chosen).
        if (disease.getDId() == -1) {
            // Inflating with a null parent uses the layout's own defaults, since no container
            // params are applied.
            v = this.layoutInflater.inflate(android.R.layout.simple_list_item_1, null);

            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setTextColor(context.getResources().getColor(R.color.main_green));
            tv.setText(disease.getName());

            // The header view is also made unclickable and unfocusable, with its click listener
            // removed.
            v.setClickable(false);
            v.setFocusable(false);
            v.setOnClickListener(null);
        } else if (disease.getDId() == 0) {
            v = this.layoutInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
            CheckedTextView ctv = (CheckedTextView) v.findViewById(android.R.id.text1);
            ctv.setText(disease.getName());
        } else {
            v = this.layoutInflater.inflate(android.R.layout.simple_list_item_single_choice, null);
            ((TextView) v.findViewById(android.R.id.text1)).setText(disease.getName());
        }

        return v;
    }

}
