/*
 * A shopping list category that is both an ActiveAndroid row and a Parcelable for passing between
 * screens. Name, slug, image and the two date numbers are columns; the products list is not, so
 * save() leaves it out. A category built in memory collects products through addProduct, and
 * writeToParcel carries them with the other fields, so a family member's list survives the trip to
 * another screen.
 */
package pl.renrezo.objects.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

import pl.renrezo.objects.diet.Image;

/**
 * A shopping list category, matched by its slug. Stored rows keep no products: those are looked
 * up by the category column of Product. The products list is filled only for data that is not
 * stored (a family member's).
 */
@Table(name = "Categories")
public class Categories extends Model implements Parcelable {

    @Column(name = "name")
    private String name;
    /**
     * Indexed so stored categories can be queried by slug.
     */
    @Column(name = "slug", index = true)
    private String slug;
    @Column(name = "image")
    private Image image;
    @Column(name = "dateFrom")
    private int dateFrom;
    @Column(name = "dateTo")
    private int dateTo;
    /**
     * Not a column; it starts as an empty list rather than null, so addProduct works on a new
     * instance.
     */
    private List<Product> products = new ArrayList<Product>();

    public Categories() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Categories(Parcel in) {
        name = in.readString();
        slug = in.readString();
        // Image goes through Java serialization and is cast back on read.
        image = (Image) in.readSerializable();
        dateFrom = in.readInt();
        dateTo = in.readInt();
        // Each product is rebuilt through Product.CREATOR as a new object with no row id.
        products = in.createTypedArrayList(Product.CREATOR);
    }

    public static final Creator<Categories> CREATOR = new Creator<Categories>() {
        @Override
        public Categories createFromParcel(Parcel in) {
            return new Categories(in);
        }

        @Override
        public Categories[] newArray(int size) {
            return new Categories[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setDateFrom(int dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(int dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Returns the live list, so adding to it has the same effect as addProduct.
     */
    public List<Product> getProducts() {
        return products;
    }

    /**
     * Only adds to the in-memory list; no Product row is saved.
     */
    public void addProduct(Product product) {
        products.add(product);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(slug);
        dest.writeSerializable(image);
        dest.writeInt(dateFrom);
        dest.writeInt(dateTo);
        // The list is written last, so the Parcel constructor must read it last.
        dest.writeTypedList(products);
    }
}
