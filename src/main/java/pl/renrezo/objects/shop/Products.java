package pl.renrezo.objects.shop;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

import pl.renrezo.objects.diet.Image;

/**
 * One category of the shop response: its image and its products. The category name is the key
 * of the result map in Shop.
 */
public class Products {

    private Image image;
    private List<Product> products;

    public Image getImage() {
        return image;
    }

    public List<Product> getProduct() {
        return products;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
