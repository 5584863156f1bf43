/*
 * Adapts a list of BMIState entries into single-line list rows. Each row shows the state's BMI
 * range followed by its type, with the range part in bold.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Formatter;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.bmi.BMIState;

/**
 * Backs a ListView-style widget with a list it holds by reference, so changes to that list show up
 * on the next refresh.
 */
public class BMIStatesAdapter extends BaseAdapter {

    private Context context;
    private List<BMIState> list;

    public BMIStatesAdapter(Context context, List<BMIState> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BMIState getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row index doubles as the id, so ids are stable only while the list order does not
        // change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BMIState item = getItem(position);
        ViewHolderPattern holder;

        // Inflates the row layout only when there is no recycled view. The holder is stored as the
        // view's tag so later calls can skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_bmi_state,
                    parent, false);
            holder = new ViewHolderPattern();
            holder.textView = (TextView) convertView
                    .findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPattern) convertView.getTag();
        }

        String range = "";

        // Picks one of three range wordings. A lower bound of 0.0 gives "less than the upper
        // bound", and an upper bound of exactly 99.99 gives "lower bound and more". Any other pair
        // is shown as "from - to".
        if (item.getRangeFrom().doubleValue() == 0.0) {
            range = context.getResources().getString(R.string.less) + " " + item.getRangeTo();
        } else if (item.getRangeTo().doubleValue() == 99.99) {
            range = item.getRangeFrom() + " " + context.getResources().getString(R.string.andMore);
        } else {
            range = item.getRangeFrom() + " - " + item.getRangeTo();
        }

        // The range comes first in the formatted text, so characters 0 to range.length() are
        // exactly the range. That span is made bold, leaving " - type" in normal weight.
        Formatter formatter = new Formatter().format("%s - %s", range, item.getType());

        SpannableString spannableString = new SpannableString(formatter.toString());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, range.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.textView.setText(spannableString);
        return convertView;
    }

    /**
     * Holds the one TextView of a row, found once at inflation.
     */
    private class ViewHolderPattern {
        TextView textView;
    }

}
