/*
 * Shows shopping categories in a RecyclerView through ShopAdapter for a date pair and a 7-day
 * flag. The inputs come either from the three-argument constructor or from newInstance, which
 * stores them in the arguments bundle that onCreate reads back. For a non-default user every given
 * category is shown. For the default user only categories with at least one matching Product row
 * in the local database are kept.
 */
package pl.renrezo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.R;
import pl.renrezo.adapters.ShopAdapter;
import pl.renrezo.objects.shop.Categories;
import pl.renrezo.objects.shop.Product;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentShoppingList#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentShoppingList extends Fragment {

    private List<Categories> cats;
    private String[] dates;
    private boolean is7day;


    public FragmentShoppingList() {
        // Required empty public constructor
    }

    /**
     * Sets the fields directly without an arguments bundle; onCreate leaves them as they are when
     * there are no arguments.
     */
    public FragmentShoppingList(List<Categories> cats, String[] dates, boolean is7day) {

        this.cats = cats;
        this.dates = dates;
        this.is7day = is7day;
    }


    public static FragmentShoppingList newInstance() {
        return new FragmentShoppingList();
    }

    public static FragmentShoppingList newInstance(List<Categories> cats, String[] dates, boolean is7day) {
        FragmentShoppingList fragment = new FragmentShoppingList();

        Bundle bundle = new Bundle();
        // Copied into an ArrayList because Bundle.putParcelableArrayList takes that type.
        bundle.putParcelableArrayList("categories", new ArrayList<Categories>(cats));
        bundle.putStringArray("dates", dates);
        bundle.putBoolean("is7days", is7day);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cats = getArguments().getParcelableArrayList("categories");
            dates = getArguments().getStringArray("dates");
            is7day = getArguments().getBoolean("is7days");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_zakupy, container, false);

        RecyclerView shopList = v.findViewById(R.id.shopList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        shopList.setLayoutManager(layoutManager);

        shopList.setHasFixedSize(true);

        if(!RenreZo.getInstance().isDefaultUser()) {

            ShopAdapter shopAdapter = new ShopAdapter(cats, getActivity(), dates, is7day);

            shopList.setAdapter(shopAdapter);
        } else {

            // This local list shadows the field: this.cats is the source and cats collects the
            // kept categories. For example, given A and B where only A has products, the adapter
            // gets [A].
            List<Categories> cats = new ArrayList<>();
            for(int i = 0; i<this.cats.size(); i++){

               List<Product> products;

               // Without the 7-day flag, products match when their dates fall within dates[0] to
               // dates[1] and is7days is 0. With it, dateFrom and dateTo must equal the pair
               // exactly and is7days is 1. dates must hold at least two values.
               if(!is7day) {

                   products = new Select()
                           .from(Product.class)
                           .where("category = ? AND dateFrom >= ? AND dateTo <= ? AND is7days = ?", this.cats.get(i).getSlug(), this.dates[0], this.dates[1], 0)
                           .execute();

               } else {

                   products = new Select()
                           .from(Product.class)
                           .where("category = ? AND dateFrom = ? AND dateTo = ? AND is7days = ?", this.cats.get(i).getSlug(), this.dates[0], this.dates[1], 1)
                           .execute();
               }
               if(products.size() > 0){
                  cats.add(this.cats.get(i));
               }

            }
            shopList.setAdapter(new ShopAdapter(cats, getActivity(), dates, is7day));

        }



        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
