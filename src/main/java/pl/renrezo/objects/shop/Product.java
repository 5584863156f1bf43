/*
 * A shopping list product stored by ActiveAndroid in the ShopProduct table that can also be passed
 * between screens as a Parcelable. After Gson fills the server's fields, the setters fill the
 * category slug, dates and is7days, and save() then writes the row. writeToParcel and the Parcel
 * constructor move all eight fields in the same order; the row id is not carried, so a parceled
 * product is a copy, not the stored row.
 */
package pl.renrezo.objects.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A product of the shopping list. The server sends code, name and measures; category (the slug
 * of its category), the dates of the list (epoch seconds) and is7days (seven-day list or one
 * day) are set by the sync before saving.
 */
@Table(name = "ShopProduct")
public class Product extends Model implements Parcelable {

    /**
     * Indexed to speed queries that filter on productCode.
     */
    @Column(name = "productCode", index = true)
    private String code;
    @Column(name = "name")
    private String name;
    /**
     * Measures are text, shown as received.
     */
    @Column(name = "measure_grams")
    private String measure_grams;
    @Column(name = "measure_home")
    private String measure_home;
    /**
     * Indexed because stored products are found through the category slug held here.
     */
    @Column(name = "category", index = true)
    private String category;
    /**
     * Seconds fit an int; two values 86,400 apart are one day apart.
     */
    @Column(name = "dateFrom")
    private int dateFrom;
    @Column(name = "dateTo")
    private int dateTo;
    @Column(name = "is7days")
    private boolean is7days;

    public Product() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected Product(Parcel in) {
        code = in.readString();
        name = in.readString();
        measure_grams = in.readString();
        measure_home = in.readString();
        category = in.readString();
        dateFrom = in.readInt();
        dateTo = in.readInt();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        is7days = in.readByte() != 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMeasureGrams() {
        return measure_grams;
    }

    public String getMeasureHome() {
        return measure_home;
    }

    /**
     * Takes the category's slug, not its display name, since stored products are matched on the
     * slug.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setDateFrom(int dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(int dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Without this call the column stores false, which marks the one-day list.
     */
    public void setIs7days(boolean is7days) {
        this.is7days = is7days;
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
        // Field order here is the contract with the Parcel constructor; a new field has to be
        // written and read at the same place in both.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(measure_grams);
        dest.writeString(measure_home);
        dest.writeString(category);
        dest.writeInt(dateFrom);
        dest.writeInt(dateTo);
        dest.writeByte((byte) (is7days ? 1 : 0));
    }
}
