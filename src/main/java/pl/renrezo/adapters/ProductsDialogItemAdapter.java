/*
 * Lists a dish's products in a dialog, one text line per product, built by filling a localized
 * format string with the product's name, household measure and weight in grams.
 */
package pl.renrezo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Formatter;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.dish.Product;

public class ProductsDialogItemAdapter extends RecyclerView.Adapter<ProductsDialogItemAdapter.ItemRecyclerView> {

    private List<Product> productsList;
    /**
     * Needed only to read the format string resource during binding.
     */
    private Context context;

    /**
     * This is our ViewHolder class that helps to populate data to the view
     */
    public class ItemRecyclerView extends RecyclerView.ViewHolder
    {
        protected TextView textView;

        public ItemRecyclerView(View view)
        {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.textView);
        }

    }

    public ProductsDialogItemAdapter(List<Product> productList, Context context)
    {
        this.productsList = productList;
        this.context = context;
    }

    @Override
    public ItemRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_products, parent, false);

        return new ItemRecyclerView(itemView);
    }

    @Override
    public void onBindViewHolder(ItemRecyclerView holder, int position) {
        final Product product  = productsList.get(position);
        // A fresh Formatter writes into its own StringBuilder, so text from earlier rows never
        // carries over. The format resource must accept three arguments in the order name, home
        // measure, grams.
        Formatter formatter = new Formatter();
        formatter.format(context.getResources().getString(R.string.dialog_product), product.getName(), product.getMeasureHome(), product.getMeasureGrams());
        holder.textView.setText(formatter.toString());
    }
    @Override
    public int getItemCount() {
        return productsList.size();
    }


}
