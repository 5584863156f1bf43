/*
 * Shows a list of replacement dishes, each with a name, an image and a choose button. A click on
 * that button passes the replacement to the OnChoose listener registered through setOnChoose.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.diet.Replacement;

/**
 * Holds the replacements by reference and no selection state; choosing is delegated entirely to
 * the listener.
 */
public class DialogReplacementsAdapter extends RecyclerView.Adapter<DialogReplacementsAdapter.ViewHolder> {
    private List<Replacement> replacementList;
    private OnChoose onChoose;
    private Context context;

    public DialogReplacementsAdapter(List<Replacement> replacementList, Context context) {
        this.replacementList = replacementList;
        this.context = context;
    }

    /**
     * Callback that receives the replacement whose choose button was tapped.
     */
    public interface OnChoose {
        void onChoose(Replacement replacement);
    }

    /**
     * May be set or replaced at any time. Clicks read the field when they happen, so rows bound
     * earlier use the current listener.
     */
    public void setOnChoose(OnChoose onChoose) {
        this.onChoose = onChoose;
    }

    @Override
    public DialogReplacementsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_replacement, viewGroup, false);

        return new DialogReplacementsAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DialogReplacementsAdapter.ViewHolder holder, int i) {
        // item is final so the click listener below delivers this row's replacement, even though
        // the holder is reused later.
        final Replacement item = replacementList.get(i);

        holder.textView.setText(item.getName());
        // The row image is loaded from the replacement's original-size image through Glide.
        Glide.with(context)
                .load(item.getImage().getOrig())
                .into(holder.imageView);

        holder.buttonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a listener is set are ignored.
                if (onChoose != null) {
                    onChoose.onChoose(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return replacementList.size();
    }

    /**
     * Caches the row's image, name and choose button, found once at creation.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageView;
        protected TextView textView;
        protected Button buttonChoose;

        public ViewHolder(View itemView) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.imageView);
            this.textView = (TextView) itemView.findViewById(R.id.textView);
            this.buttonChoose = (Button) itemView.findViewById(R.id.buttonChoose);
        }
    }
}
