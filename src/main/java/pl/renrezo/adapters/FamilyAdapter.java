/*
 * Shows one card per family member with their name, target and current weight, a progress
 * percentage and an avatar, and lets the app switch to another member's dashboard. Each row is
 * bound from a People entry. The switch button is hidden on the row whose family id equals the
 * user id held by the RenreZo singleton, so only other members can be chosen. Choosing a member
 * updates that singleton, empties the activity's fragment back stack and swaps in a fresh
 * dashboard pager. That is why the adapter holds a FragmentActivity rather than a plain Context.
 */
package pl.renrezo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.R;
import pl.renrezo.graphs.Percentage;
import pl.renrezo.objects.family.People;
import pl.renrezo.views.FragmentDashboardPager;

public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.FamilyRecyclerView> {


    /**
     * Used for its fragment manager when switching users, and as the context for Glide and Toast.
     */
    private FragmentActivity context;
    /**
     * The adapter keeps the list reference passed in and reads it by position, so later changes to
     * the list need RecyclerView notify calls to show up.
     */
    private List<People> familyList;
    /*
     *   This is our ViewHolder class that helps to populate data to the view
     */
    public class FamilyRecyclerView extends RecyclerView.ViewHolder {
        protected TextView textViewImie;
        protected TextView textViewNazwisko;
        protected TextView textViewWagaDV;
        protected TextView textViewWagaOV;
        protected Percentage percentage;

        protected ImageView imageViewAvatar;
        protected Button changeUser;

        public FamilyRecyclerView(View view) {
            super(view);
            this.textViewImie = (TextView) view.findViewById(R.id.textViewImie);
            this.textViewNazwisko = (TextView) view.findViewById(R.id.textViewNazwisko);
            this.textViewWagaDV = (TextView) view.findViewById(R.id.textViewWagaDV);
            this.textViewWagaOV = (TextView) view.findViewById(R.id.textViewWagaOV);
            this.percentage = (Percentage) view.findViewById(R.id.percent);
            this.imageViewAvatar = (ImageView) view.findViewById(R.id.imageViewAvatar);
            this.changeUser = (Button) view.findViewById(R.id.changeUser);
        }

    }
    public FamilyAdapter(List<People> familyList, FragmentActivity context) {
        this.familyList = familyList;
        this.context = context;
    }
    @Override
    public FamilyRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family, parent, false);
        return new FamilyRecyclerView(itemView);

    }
    @Override
    public void onBindViewHolder(final FamilyRecyclerView holder, int position) {
        final People people = familyList.get(position);
        // The full name is split on runs of whitespace, and only the first two tokens are shown; a
        // name "A B C" yields tokens A, B and C, and C is dropped.
        String[] name = people.getUser().getName().split("\\s+");

        holder.textViewImie.setText(name[0]);
        // A single-word name has no second token, so the surname view is emptied.
        if (name.length>1)
        holder.textViewNazwisko.setText(name[1]);
        else
        holder.textViewNazwisko.setText("");
        // Target weight goes in the DV view and actual weight in the OV view, both as plain
        // String.valueOf text.
        holder.textViewWagaDV.setText(String.valueOf(people.getUsersTarget().getTargetWeight()));
        holder.textViewWagaOV.setText(String.valueOf(people.getUsersTarget().getActualWeight()));
        holder.percentage.setPercent(people.getUsersTarget().getPercent());
        // Visibility is set in both branches because holders are recycled; setting it in only one
        // branch would leave a button hidden or shown from a previous row.
        if (RenreZo.getInstance().getUserId() == people.getFamilyid()) {
            holder.changeUser.setVisibility(View.GONE);
        } else {
            holder.changeUser.setVisibility(View.VISIBLE);
        }

        holder.changeUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero weight in the member's questionnaire blocks the switch and shows a long
                // toast instead.
                if (people.getUsersQuestionarie().getWeight() != 0){
                    // The active user is switched first, then the old back stack is cleared, and
                    // only then is the dashboard replaced without adding this transaction to the
                    // back stack, so no back-stack entry from before the switch remains.
                    RenreZo.getInstance().setUser(false, people.getFamilyid());
                    clearBS();
                    FragmentDashboardPager fragmentDashboardPager = new FragmentDashboardPager();
                    context.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                            .replace(R.id.container, fragmentDashboardPager, "FragmentDashboard")
                            .disallowAddToBackStack()
                            .commit();
                }else {
                    Toast toast = Toast.makeText(context, R.string.family_member_targets_questionarie, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // The avatar is loaded on each bind from the member's original-size image URL,
        // center-cropped with a cross-fade; Glide cancels any earlier load into a recycled
        // ImageView.
        Glide.with(context).load(people.getUser().getAvatar().getOrig()).centerCrop().crossFade().into(holder.imageViewAvatar);

    }
    /**
     * Reads the entry count once, then pops by entry id with POP_BACK_STACK_INCLUSIVE, which
     * removes that entry and everything above it; fragment manager pops are asynchronous and take
     * effect later.
     */
    private void clearBS() {// pops every entry from the back stack
        int backStackCount = context.getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            int backStackId = context.getSupportFragmentManager().getBackStackEntryAt(i).getId();
            context.getSupportFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list shows no cards.
        return familyList.size();
    }

}
