/*
 * Builds a shopping list screen in which position 0 is a header with the date or week label and a
 * map shortcut. Every later position is a product category showing its name, thumbnail and a
 * nested list of products. Categories are read at position minus one, so the item count is the
 * category count plus one. For the default user the nested products come from the local
 * ActiveAndroid database, filtered by the category slug and the date pair; for any other user they
 * come from the category object itself. Nested lists use SubLinearLayoutManager so each category
 * row grows to fit its products.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Utils;
import pl.renrezo.objects.shop.Categories;
import pl.renrezo.objects.shop.Product;

/**
 * RecyclerView adapter for create sections in shopping list
 * Creating two ViewHolders
 * - header shopping list
 * - categories
 *
 * @see pl.renrezo.objects.shop.Categories
 * @see pl.renrezo.objects.shop.Product
 */

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private List<Categories> categories;
    private List<Product> products;
    private Context context;
    /**
     * Holds the most recently inflated row view, of either type; it is overwritten on each
     * onCreateViewHolder call.
     */
    private View itemView;
    /**
     * Two epoch-second strings, start and end. Both are used in database queries and in the
     * header, so the array needs at least two elements.
     */
    private String[] dates;
    /**
     * Selects which product query runs for the default user; see onBindViewHolder.
     */
    private boolean is7days;

    /**
     * This is our ViewHolder class that helps to populate data to the views
     * It creating multilevel recyclerView
     */
    class ShopRecyclerView extends RecyclerView.ViewHolder {
        protected TextView textView;
        protected ImageView imageView;
        protected FrameLayout textViewTypeBackground;
        protected RecyclerView listView;

        public ShopRecyclerView(View view) {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.textView);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.listView = (RecyclerView) view.findViewById(R.id.listView);
            this.textViewTypeBackground = (FrameLayout) view.findViewById(R.id.textViewTypeBackground);
        }
    }

    /**
     * This is our ViewHolder class that helps to populate data to the views
     */
    class HeaderShopRecyclerView extends RecyclerView.ViewHolder {
        protected TextView dateDay;
        protected TextView dateFull;
        protected ImageButton buttonShop;

        public HeaderShopRecyclerView(View view) {
            super(view);
            this.dateDay = (TextView) view.findViewById(R.id.dateDay);
            this.dateFull = (TextView) view.findViewById(R.id.dateFull);
            this.buttonShop = (ImageButton) view.findViewById(R.id.buttonShop);
        }
    }

    public ShopAdapter(List<Categories> categories, Context context, String[] dates, boolean is7days) {
        this.categories = categories;
        this.context = context;
        this.dates = dates;
        this.is7days = is7days;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_shop, parent, false);
            return new HeaderShopRecyclerView(itemView);
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_shop, parent, false);
        return new ShopRecyclerView(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShopRecyclerView) {
            // Shifts past the header: adapter position 1 maps to category index 0, and position is
            // rebound to that index for the color choice below.
            Categories category = this.categories.get(position - 1);
            position = position - 1;

            final ShopRecyclerView shopHolder = (ShopRecyclerView) holder;
            // Backgrounds alternate by category index: indexes 0, 2 and 4 use the gray color,
            // while 1, 3 and 5 use the green one.
            int backgroundColorIndex = (position % 2 == 0) ? context.getResources().getColor(R.color.dashboardNameBackgroundGray) :
                    context.getResources().getColor(R.color.dashboardNameBackgroundGreen);
            shopHolder.textViewTypeBackground.setBackgroundColor(backgroundColorIndex);

            shopHolder.textView.setText(category.getName());
            String url = category.getImage().getThumb();
            // Clearing the image first keeps a recycled row from showing the previous category's
            // thumbnail while Glide loads the new one.
            shopHolder.imageView.setImageDrawable(null);
            Glide.with(context).load(url).centerCrop().crossFade().into(shopHolder.imageView);
            SubLinearLayoutManager layoutManager = new SubLinearLayoutManager(context);
            //to jest kwestia sprawdzania warunków selecta z bazy. w zależności czy ma zakupy itd.
            List<Product> products;
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            shopHolder.listView.setLayoutManager(layoutManager);

            // Week lists must match the stored range exactly and need is7days = 1. Other lists
            // accept any product whose range lies within dates[0] and dates[1] and need is7days =
            // 0. The dates are bound to the query as the strings passed in.
            if (RenreZo.getInstance().isDefaultUser()) {
                if (!is7days) {
                    products = new Select().from(Product.class)
                            .where("category = ? AND dateFrom >= ? AND dateTo <= ? AND is7days = ?", category.getSlug(), dates[0], dates[1], 0)
                            .execute();
                } else {
                    products = new Select().from(Product.class).
                            where("category = ? AND dateFrom = ? AND dateTo = ? AND is7days = ?", category.getSlug(), dates[0], dates[1], 1)
                            .execute();
                }
            } else {
                products = category.getProducts();
            }
            // A new nested adapter and layout manager are created on every bind, so the inner list
            // reflects the current query result.
            shopHolder.listView.setAdapter(new SubShopItemAdapter(products));
            itemView.invalidate(); //todo sprawdzanie kiedy odmierzać.
        }
        else if (holder instanceof HeaderShopRecyclerView) {
            HeaderShopRecyclerView headerHolder = (HeaderShopRecyclerView) holder;
            // Equal start and end means a single day. The string is read as seconds and multiplied
            // by 1000 for Date; for example "1000" becomes 1000000 ms. The weekday, followed by a
            // comma and a space, goes in dateDay, and dd.MM.yyyy goes in dateFull. Otherwise only
            // the full-week label is set, and dateFull is not touched.
            if (dates[0].equals(dates[1])) {
                Long ms = (Long.parseLong(dates[0])) * 1000L;
                Date d = new Date((ms));
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                String stringDate = dayFormat.format(d);
                stringDate += ", ";
                headerHolder.dateDay.setText(stringDate);
                stringDate = dateFormat.format(d);
                headerHolder.dateFull.setText(stringDate);
            }else{
                headerHolder.dateDay.setText(context.getResources().getString(R.string.full_week));
            }
            // The button is made invisible rather than gone, so the header layout keeps its shape;
            // this adapter never sets it back to visible.
            if (!Utils.isPackageInstalled("com.google.android.apps.maps", context)) {
                headerHolder.buttonShop.setVisibility(View.INVISIBLE);
            }

            headerHolder.buttonShop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fixed search query is the default, and a non-null saved nearest-shop value
                    // replaces it. The intent is pinned to the Maps package, the same package the
                    // visibility check above looks for.
                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=sklep spożywczy");
                    PreferecesHelper preferecesHelper = new PreferecesHelper(context);
                    if (preferecesHelper.getNearestShop() != null) {
                        gmmIntentUri = Uri.parse("geo:0,0?q=" + preferecesHelper.getNearestShop());
                    }
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // Always one more than the category count, so an empty category list still shows the
        // header.
        return (categories.size() + 1);
    }
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) return TYPE_HEADER;

        return TYPE_ITEM;
    }
    /**
     * Only position 0 is the header.
     */
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
}
