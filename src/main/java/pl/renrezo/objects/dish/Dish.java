package pl.renrezo.objects.dish;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Dish details shown in the dish dialog. Time and cost are text; an empty string means the
 * value is not given.
 */
public class Dish {
    private String name;
    private String receipt;
    private String time;
    private String cost;
    private Image image;
    private List<Product> products;

    public String getName() {
        return name;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getTime() {
        return time;
    }

    public String getCost() {
        return cost;
    }

    public Image getImage() {
        return image;
    }

    public List<Product> getProducts() {
        return products;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
