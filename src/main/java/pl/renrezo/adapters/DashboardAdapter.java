/*
 * Feeds a RecyclerView of daily meal cards, with a random tip card inserted at adapter position 1
 * when tips exist for the user's gender. getItemViewType, getId and isPositionHeader together map
 * adapter positions onto meal indices around that card. Binding a meal card fills in its foods,
 * time, date, type and eaten status, and wires its dialog, replacement, scroll and eaten/not-eaten
 * buttons. setEaten and setNotEaten send the status to the API when a connection exists. A
 * DietStatus is saved locally when offline or when the request fails. Both then update the meal's
 * stored eaten state and the card in place.
 */
package pl.renrezo.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Random;

import pl.renrezo.RenreZo;
import pl.renrezo.NetworkUtil;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.UsersQuestionarie;
import pl.renrezo.objects.diet.DietStatus;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.diet.Replacement;
import pl.renrezo.objects.diet.Status;
import pl.renrezo.objects.tips.Tip;
import pl.renrezo.views.DishDialog;
import pl.renrezo.views.ReplacementsDialog;

import retrofit.client.Response;

/**
 * Builds two kinds of holders, TYPE_TIP and TYPE_ITEM, and all meal-related bookkeeping goes
 * through the position mapping below.
 */
public class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DashboardAdapter";

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_TIP = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Holds the most recently inflated card view; it is overwritten on each onCreateViewHolder
     * call.
     */
    private View itemView;

    private FragmentActivity context;
    private List<Meal> items;
    private List<Tip> tips;
    /**
     * Captured once in the constructor, so the "meal time reached" check uses the time the adapter
     * was built, not the time of binding.
     */
    private Calendar nowDate;

    /**
     * The RecyclerView this adapter feeds; it is used for scrolling to the next card and as the
     * Snackbar anchor.
     */
    private RecyclerView parent;

    /**
     * Counts tip-card bindings; it is incremented each time a tip card is bound.
     */
    private int displayedTips = 0;

    /**
     * Prepares meals and tips before any binding. Its queries run synchronously through
     * ActiveAndroid on the calling thread.
     */
    public DashboardAdapter(FragmentActivity context, List<Meal> items, RecyclerView parent) {
        this.context = context;
        this.parent = parent;

        // For the default user, each meal's foods are loaded from the local Food table by meal id
        // and attached with setFood.
        if (RenreZo.getInstance().isDefaultUser()) {
            for (Meal meal : items) {
                meal.setFood(new Select().from(Food.class).where("meal = ?", meal.getId()).execute());
            }
        }

        this.items = items;

        //INFO: Pobieramy listę porad do listy

        UsersQuestionarie uq = new Select().from(UsersQuestionarie.class)
                .where("userid = ?", new PreferecesHelper(context).getUserId())
                .executeSingle();

        // Loads the tips matching the questionnaire's gender. The questionnaire row for the stored
        // user id must exist, because uq is used without a null check.
        tips = new Select().from(Tip.class).where("gender = ?", uq.getGender()).execute();

        //INFO: Obecna data
        nowDate = Calendar.getInstance();
    }

    @Override
    public int getItemCount() {
        // One extra slot is added only when tips exist. For example, 5 meals plus tips give 6
        // positions.
        return items.size() + (tips.size() > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 is a tip card, and only when tips exist. Every other position is a meal.
        return isPositionHeader(position) && tips.size() > 0 ? TYPE_TIP : TYPE_ITEM;
    }

    /**
     * Maps an adapter position to a meal index. With tips, 0 stays 0, 1 is the tip, and 2, 3…
     * become 1, 2…. Without tips, the position is used unchanged.
     */
    private int getId(int position) {
        if (tips.size() > 0 && position > 1) {
            return position - 1;
        } else {
            return position;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflates the tip layout or the meal card layout according to the view type.
        if (viewType == TYPE_TIP) {
            //INFO: Implementacja widoku dla karty z poradami
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_dashboard_tip, viewGroup, false);

            //INFO: Przekazujemy wygenerowany widok do konwertera
            return new TipRecyclerView(itemView);
        } else {
            //INFO: Implementacja widoku dla karty dietetycznej
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_dashboard, viewGroup, false);

            //INFO: Przekazujemy wygenerowany widok do konwertera
            return new DietRecyclerView(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Tip card binding picks a fresh random tip on every bind. The card's text can therefore
        // change each time it scrolls back into view, and the tip text is rendered as HTML.
        if (getItemViewType(position) == TYPE_TIP) {
            if (tips.size() > 0) {
                TipRecyclerView item = (TipRecyclerView) viewHolder;

                int randomTip = new Random().nextInt(tips.size());
                item.textViewTip.setText(Html.fromHtml(tips.get(randomTip).getText()));
            }

            displayedTips++;
        } else if (getItemViewType(position) == TYPE_ITEM) {

            // This converts to a meal index. realPosition is captured for the listeners below.
            final int realPosition = getId(position);

            final DietRecyclerView item = (DietRecyclerView) viewHolder;

            final Meal meal = items.get(realPosition);

            // The last meal has realPosition == items.size() - 1, with or without the tip card. For
            // example, 5 meals give a last index of 4. On that card the "scroll to next" arrow is
            // hidden.
            if (realPosition == items.size() - 1) {
                item.scrollNextLayout.setVisibility(View.GONE);
            } else {
                item.scrollNextLayout.setVisibility(View.VISIBLE);
            }

            // A family member's meals are fetched without being stored: their foods are the fetched list.
            final List<Food> foods = meal.getId() != null ? meal.items() : meal.getFood();

            // The description joins the food names with ", " and appends the meal cost and the
            // złoty sign. For example, foods A and B with cost 12 give "A, B (12zł)".
            if (foods.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < foods.size(); i++) {
                    if (i > 0) {
                        stringBuilder.append(", ");
                    }
                    stringBuilder.append(foods.get(i).getName());
                }

                item.textViewDesc.setText(String.format("%s (%sz\u0142)", stringBuilder.toString(), meal.getCost()));

                // The card image is the first food's thumbnail, loaded with a center crop and
                // cross-fade.
                String thumb = foods.get(0).getImage().getThumb();
                Glide.with(context)
                        .load(thumb)
                        .centerCrop()
                        .crossFade()
                        .into(item.imageBig);
            } else {
                item.textViewDesc.setText("");
                // Clears the recycled holder's image so a previous meal's picture does not stay on
                // a card without foods.
                Glide.clear(item.imageBig);
            }

            // The dish, replacement and button listeners are attached only while a connection is
            // available at bind time; otherwise those of a previously bound meal are removed.
            if (NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED) {
                // A single listener opens the dish dialog with a copy of the foods. It is shared
                // by the image, the description and the dish button.
                View.OnClickListener showDialogListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!foods.isEmpty() && foods != null) {
                            DishDialog.newInstance(new ArrayList<>(foods)).show(context.getSupportFragmentManager(), "DishDialog");
                        }
                    }
                };

                item.imageBig.setOnClickListener(showDialogListener);
                item.textViewDesc.setOnClickListener(showDialogListener);
                item.buttonDishDialog.setOnClickListener(showDialogListener);

                // Only the default user gets the replacements button action; for other users the
                // button is hidden.
                if (RenreZo.getInstance().isDefaultUser()) {
                    item.buttonReplacementsDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Replacements come from the first food only. If that food has no
                            // replacements, or there are no foods, a short toast says so.
                            if (!foods.isEmpty() && foods.get(0) != null) {
                                List<Replacement> replacements = foods.get(0).replacements();

                                if (replacements != null && replacements.size() > 0) {
                                    ReplacementsDialog.newInstance(replacements).show(context.getSupportFragmentManager(), "ReplacementsDialog");
                                } else {
                                    Toast.makeText(context, "To danie nie posiada zamiennik\u00f3w", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "To danie nie posiada zamiennik\u00f3w", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    item.buttonReplacementsDialog.setVisibility(View.GONE);
                }
            } else {
                // Clears listeners that a recycled holder may carry from an earlier, online bind.
                item.imageBig.setOnClickListener(null);
                item.textViewDesc.setOnClickListener(null);
                item.buttonDishDialog.setOnClickListener(null);
                item.buttonReplacementsDialog.setOnClickListener(null);
            }

            // The hour is stored with a dot or colon separator and is always displayed with a
            // colon.
            item.textViewTime.setText(meal.getHour().replace(".", ":"));

            // Card header colours alternate by meal index: even indices are gray and odd indices
            // are green. The tip card does not shift this pattern.
            int backgroundColor = realPosition % 2 == 0 ? context.getResources()
                    .getColor(R.color.dashboardNameBackgroundGray) :
                    context.getResources()
                            .getColor(R.color.dashboardNameBackgroundGreen);

            item.textViewTypeBackground.setBackgroundColor(backgroundColor);

            // The eaten status has three states. Null means undecided, so the action buttons are
            // shown. True shows the eaten label. False shows the not-eaten label with the reason
            // filled into the reason string resource.
            if (meal.getEaten().getStatus() == null) {
                item.layoutButtonsActions.setVisibility(View.VISIBLE);
                item.textViewEated.setVisibility(View.GONE);
                item.textViewNotEated.setVisibility(View.GONE);

                item.textViewNotEatedDesc.setVisibility(View.GONE);
            } else {
                if (meal.getEaten().getStatus()) {
                    item.textViewEated.setVisibility(View.VISIBLE);
                    item.textViewNotEated.setVisibility(View.GONE);
                    item.layoutButtonsActions.setVisibility(View.GONE);

                    item.textViewNotEatedDesc.setVisibility(View.GONE);
                } else {
                    item.textViewNotEated.setVisibility(View.VISIBLE);
                    item.textViewNotEatedDesc.setVisibility(View.VISIBLE);
                    item.textViewEated.setVisibility(View.GONE);
                    item.layoutButtonsActions.setVisibility(View.GONE);

                    String reason = new Formatter().format(context.getResources().getString(R.string.reason), meal.getEaten().getComment()).toString();

                    item.textViewNotEatedDesc.setText(reason);

                    item.textViewNotEatedDesc.setVisibility(View.VISIBLE);
                }
            }

            // Przyciski aktywne dopiero od godziny posiłku
            if (nowDate.before(date(meal))) {
                // Both action buttons are disabled until the meal's date and hour is reached,
                // while their text colour stays white in both states.
                item.buttonEated.setEnabled(false);
                item.buttonEated.setTextColor(context.getResources().getColor(R.color.white));
                item.buttonNotEated.setEnabled(false);
                item.buttonNotEated.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                item.buttonEated.setEnabled(true);
                item.buttonEated.setTextColor(context.getResources().getColor(R.color.white));
                item.buttonNotEated.setEnabled(true);
                item.buttonNotEated.setTextColor(context.getResources().getColor(R.color.white));
            }

            // The eaten and not-eaten listeners are attached whether or not a connection exists.
            // setEaten and setNotEaten handle the offline case themselves.
            item.buttonEated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEaten(meal, item);
                }
            });

            item.buttonNotEated.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNotEaten(meal, item);
                }
            });

            // meal.getDate() is converted by Utils into the weekday label and the date label.
            item.textViewDay.setText(Utils.convertToDay(meal.getDate()));
            item.textViewDate.setText(Utils.convertToDate(meal.getDate()));

            String[] types = context.getResources().getStringArray(R.array.mealTypes);

            // Meal types are 1-based numeric strings indexing the mealTypes array. For example,
            // type "1" selects element 0.
            item.textViewType.setText(types[Integer.valueOf(meal.getType()) - 1]);

            // position is the adapter position captured at bind time, and it is used to compute
            // the scroll target.
            item.scrollNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps past the tip card when it sits next. With tips, from position 0 the
                    // target is 2; otherwise it is position + 1. Nothing happens on the last item.
                    int newPosition = position + (isPositionHeader(position + 1) && tips.size() > 0 ? 2 : 1);
                    if (newPosition < getItemCount()) {
                        parent.smoothScrollToPosition(newPosition);
                    }
                }
            });
        }
    }


    /**
     * Holder for the tip card; it holds only the tip text view.
     */
    class TipRecyclerView extends RecyclerView.ViewHolder {
        protected TextView textViewTip;

        public TipRecyclerView(View itemView) {
            super(itemView);

            this.textViewTip = (TextView) itemView.findViewById(R.id.textViewTip);
        }
    }

    /**
     * Holder for a meal card. All views are looked up once here and reused across binds.
     */
    public class DietRecyclerView extends RecyclerView.ViewHolder {
        protected LinearLayout layoutButtonsActions;
        protected TextView textViewType, textViewDesc,
                textViewTime, textViewDay, textViewDate,
                textViewEated, textViewNotEated, textViewNotEatedDesc;
        protected Button buttonEated, buttonNotEated;
        protected RelativeLayout scrollNextLayout;
        protected ImageButton buttonDishDialog, buttonReplacementsDialog;
        protected ImageView imageBig, scrollNext;
        protected FrameLayout textViewTypeBackground;

        public DietRecyclerView(View itemView) {
            super(itemView);

            this.layoutButtonsActions = (LinearLayout) itemView.findViewById(R.id.layoutButtonsActions);
            this.textViewType = (TextView) itemView.findViewById(R.id.textViewType);
            this.textViewDesc = (TextView) itemView.findViewById(R.id.textViewDesc);
            this.textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            this.textViewDay = (TextView) itemView.findViewById(R.id.textViewDay);
            this.textViewDate = (TextView) itemView.findViewById(R.id.textViewDate);
            this.textViewEated = (TextView) itemView.findViewById(R.id.textViewEated);
            this.textViewNotEated = (TextView) itemView.findViewById(R.id.textViewNotEated);
            this.textViewNotEatedDesc = (TextView) itemView.findViewById(R.id.textViewNotEatedDesc);
            this.buttonEated = (Button) itemView.findViewById(R.id.buttonEated);
            this.buttonNotEated = (Button) itemView.findViewById(R.id.buttonNotEated);
            this.buttonDishDialog = (ImageButton) itemView.findViewById(R.id.buttonDishDialog);
            this.buttonReplacementsDialog = (ImageButton) itemView.findViewById(R.id.buttonReplacementsDialog);
            this.scrollNextLayout = (RelativeLayout) itemView.findViewById(R.id.scrollNextLayout);
            this.imageBig = (ImageView) itemView.findViewById(R.id.imageBig);
            this.scrollNext = (ImageView) itemView.findViewById(R.id.scrollNext);
            this.textViewTypeBackground = (FrameLayout) itemView.findViewById(R.id.textViewTypeBackground);
        }
    }

    /**
     * Builds the meal's local date-time from meal.getDate(), which holds epoch seconds, and
     * meal.getHour().
     */
    private Calendar date(Meal meal) {
        Calendar c = Calendar.getInstance();
        // Seconds are turned into milliseconds for Calendar.
        c.setTimeInMillis(Long.parseLong(meal.getDate()) * 1000);

        String hour = meal.getHour();

        // Accepts "8.30" as well as "8:30" by normalising the dot to a colon before splitting.
        if (hour.contains(".")) {
            hour = hour.replace(".", ":");
        }

        String[] parts = hour.split(":");

        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        // An hour without minutes, such as "12", gets minute 0. "8.30" gives 08:30:00.
        c.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1]) : Integer.parseInt("00"));
        c.set(Calendar.SECOND, 0);
        return c;
    }

    /**
     * Marks a meal as eaten, both remotely and locally, and updates the card without rebinding it.
     */
    private void setEaten(final Meal meal, final DietRecyclerView item) {

        final DietStatus dietStatus = new DietStatus();

        dietStatus.setType(meal.getType());
        dietStatus.setStatus(true);
        dietStatus.setDate(Utils.convertToDateFormat(meal.getDate(), "yyyy-MM-dd"));

        // When online, the service is called with code 1 for eaten. The DietStatus is saved
        // locally only if that call fails; when offline it is saved at once.
        if (NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED) {
            APIRequests.getRestAdapter(context).create(APIRequests.EatenDietService.class).setEatenDate(dietStatus.getType(), 1, dietStatus.getDate(), new RestCallback<Status>() {
                @Override
                public void success(Status status, Response response) {
                }

                @Override
                public void failure(RestError restError) {
                    dietStatus.save();
                }
            });
        } else {
            dietStatus.save();
        }

        // The eaten object is saved before the meal that holds it; a family member's fetched meal
        // is not stored.
        meal.getEaten().setStatus(true);

        // Meals without an id are not stored, so only their in-memory eaten state changes.
        if (meal.getId() != null) {
            meal.getEaten().save();
            meal.save();
        }


        // The drawable needs explicit bounds before an ImageSpan can draw it.
        Drawable likeDrawable = context.getResources().getDrawable(R.drawable.ic_thumb_up_white_18dp);
        likeDrawable.setBounds(0, 0, likeDrawable.getIntrinsicWidth(), likeDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(likeDrawable, ImageSpan.ALIGN_BASELINE);

        SpannableStringBuilder ssb = new SpannableStringBuilder(context.getResources().getString(R.string.good_job));
        // The icon span covers the last two characters of the good_job text, so the string must be
        // at least two characters long.
        ssb.setSpan(imageSpan, ssb.length() - 2, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The Snackbar is anchored to the RecyclerView and tinted with the main green colour.
        Snackbar snackbar = Snackbar.make(parent, ssb, Snackbar.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor(context.getResources().getColor(R.color.main_green));

        snackbar.show();

        // Updates the bound card directly, hiding the actions and showing the eaten label.
        item.layoutButtonsActions.setVisibility(View.GONE);
        item.textViewEated.setVisibility(View.VISIBLE);
    }

    /**
     * Asks for a reason in a dialog, then records the meal as not eaten with that comment.
     */
    private void setNotEaten(final Meal meal, final DietRecyclerView item) {
        final EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint(R.string.not_eaten_reason);
        input.setLines(2);
        input.setMaxLines(5);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(input);

        // Saving sends code 0 with the comment when online, and falls back to a local DietStatus
        // save on failure or when offline, as setEaten does.
        alertDialogBuilder.setPositiveButton("Zapisz", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                String comment = input.getText().toString();

                final DietStatus dietStatus = new DietStatus();

                dietStatus.setType(meal.getType());
                dietStatus.setStatus(false);
                dietStatus.setComment(comment);

                dietStatus.setDate(Utils.convertToDateFormat(meal.getDate(), "yyyy-MM-dd"));

                if (NetworkUtil.getConnectivityStatus(context) != NetworkUtil.TYPE_NOT_CONNECTED) {
                    APIRequests.getRestAdapter(context).create(APIRequests.EatenDietService.class).setEatenComment(dietStatus.getType(), 0, dietStatus.getComment(), dietStatus.getDate(), new RestCallback<Status>() {
                        @Override
                        public void success(Status status, Response response) {
                        }

                        @Override
                        public void failure(RestError restError) {
                            dietStatus.save();
                        }
                    });
                } else {
                    dietStatus.save();
                }

                // The comment is kept on the meal's eaten object. It is persisted only for meals
                // that have an id.
                meal.getEaten().setStatus(false);
                meal.getEaten().setComment(comment);
                if (meal.getId() != null) {
                    meal.getEaten().save();
                    meal.save();
                }

                // The card is updated in place with the not-eaten label and the formatted reason.
                item.layoutButtonsActions.setVisibility(View.GONE);
                item.textViewNotEated.setVisibility(View.VISIBLE);

                String reason = new Formatter().format(context.getResources().getString(R.string.reason), comment).toString();

                item.textViewNotEatedDesc.setText(reason);
                item.textViewNotEatedDesc.setVisibility(View.VISIBLE);
            }
        });

        final AlertDialog alertdialog = alertDialogBuilder.create();

        alertdialog.show();

        // The positive button exists only after show(), so it is fetched and disabled here. The
        // reason text watcher below is what enables it.
        final Button ok = alertdialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setEnabled(false);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The Save button is enabled only while the reason field is non-empty.
                if (TextUtils.isEmpty(s)) {
                    ok.setEnabled(false);
                } else {
                    ok.setEnabled(true);
                }
            }
        });
    }

    /**
     * Position 1 is the tip card slot. Callers also check that tips exist.
     */
    private boolean isPositionHeader(int position) {
        return position == 1;
    }

    @Override
    public long getItemId(int i) {
        // The adapter position serves as the item id.
        return i;
    }
}
