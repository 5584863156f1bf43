package pl.renrezo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrezo.R;
import pl.renrezo.objects.shop.Product;

/**
 * This is adapter class that helps to nested populate data in ShopAdapter
 * It needed to creating multilevel recyclerView
 *
 * @see ShopAdapter
 */
public class SubShopItemAdapter extends RecyclerView.Adapter<SubShopItemAdapter.ShopItemRecyclerView> {

    /**
     * Product rows nested inside one ShopAdapter category row. The list is used as passed and must
     * not be null.
     */
    private List<Product> productsList;

    /**
     * This is our ViewHolder class that helps to populate data to the view
     */
    public class ShopItemRecyclerView extends RecyclerView.ViewHolder
    {
        protected TextView textView;

        public ShopItemRecyclerView(View view)
        {
            super(view);
            this.textView = (TextView) view.findViewById(R.id.textView);
        }
    }
    public SubShopItemAdapter(List<Product> productList)
    {
        this.productsList = productList;
    }
    @Override
    public ShopItemRecyclerView onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop, parent, false);
        return new ShopItemRecyclerView(itemView);
    }
    @Override
    public void onBindViewHolder(SubShopItemAdapter.ShopItemRecyclerView holder, int position)
    {
        final Product product = productsList.get(position);
        // For example, name "Milk", home measure "1 glass" and 250 grams show "Milk - 1 glass
        // (250g)".
        holder.textView.setText(product.getName()+ " - " + product.getMeasureHome() + " (" + product.getMeasureGrams() +"g)");
    }
    @Override
    public int getItemCount()
    {
        return productsList.size();
    }
}
