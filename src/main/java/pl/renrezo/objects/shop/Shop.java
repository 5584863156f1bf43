/*
 * Holds a range as two int values, date_from and date_to, plus a result map from String keys to
 * Products entries. The setter stores the given map reference, so later changes by the caller show
 * through getResult; toString prints all three fields by reflection.
 */
package pl.renrezo.objects.shop;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Shop {

    /**
     * Plain int fields, so an unset date reads as 0 rather than null.
     */
    private int date_from;
    private int date_to;
    private Map<String, Products> result;

    public void setDateFrom(int date_from) {
        this.date_from = date_from;
    }

    public int getDateFrom() {
        return this.date_from;
    }

    public void setDateTo(int date_to) {
        this.date_to = date_to;
    }

    public int getDateTo() {
        return this.date_to;
    }

    public void setResult(Map<String, Products> result) {
        this.result = result;
    }

    public Map<String, Products> getResult() {
        return this.result;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
