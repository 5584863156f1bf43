/*
 * Maps one row of the Products table through ActiveAndroid: the Model base class persists each
 * annotated field in the column named by its @Column, so these annotations, not the Java or
 * accessor names, define the schema. Descriptive fields (name, both measures, price) are kept as
 * text, while every vitamin, mineral and macronutrient value is a boxed Double. All access goes
 * through plain getters and setters that store and return values unchanged, with no validation or
 * unit conversion. toString builds its output by reflection, so new fields appear in it without
 * edits.
 */
package pl.renrezo.objects.dish;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * The table name is fixed here, so renaming the class does not change it, but changing this string
 * points the model at a different table.
 */
@Table(name = "Products")
public class Product extends Model {

    /**
     * Name is free text with no uniqueness or non-null constraint declared on its column.
     */
    @Column(name = "name")
    private String name;
    /**
     * Both measures are stored as strings, so any numeric use needs parsing by the caller; the
     * column keeps the underscore name while the accessors are getMeasureGrams and getMeasureHome.
     */
    @Column(name = "measure_grams")
    private String measure_grams;
    @Column(name = "measure_home")
    private String measure_home;
    /**
     * Price is also a string, so it carries no numeric type or currency at storage level.
     */
    @Column(name = "price")
    private String price;

    //Witaminy
    @Column(name = "a")
    private Double a;
    /**
     * Nutrient fields use Double rather than double, so an unset value stays null instead of 0;
     * unboxing one into a primitive without a null check throws NullPointerException.
     */
    @Column(name = "d")
    private Double d;
    @Column(name = "e")
    private Double e;
    @Column(name = "tiamina")
    private Double tiamina;
    @Column(name = "ryboflawina")
    private Double ryboflawina;
    @Column(name = "niacyna")
    private Double niacyna;
    @Column(name = "b6")
    private Double b6;
    @Column(name = "foliany")
    private Double foliany;
    @Column(name = "b12")
    private Double b12;
    @Column(name = "c")
    private Double c;

    //Minerały
    @Column(name = "sod")
    private Double sod;
    @Column(name = "potas")
    private Double potas;
    @Column(name = "magnez")
    private Double magnez;
    @Column(name = "wapn")
    private Double wapn;
    @Column(name = "fosfor")
    private Double fosfor;
    @Column(name = "zelazo")
    private Double zelazo;
    @Column(name = "cynk")
    private Double cynk;
    @Column(name = "mangan")
    private Double mangan;
    @Column(name = "miedz")
    private Double miedz;

    //Makroelementy
    @Column(name = "bialko")
    private Double bialko;
    /**
     * Column names match the Java field names, so editing one of these strings changes which
     * database column is read and written.
     */
    @Column(name = "tluszcz")
    private Double tluszcz;
    @Column(name = "weglowodany")
    private Double weglowodany;
    @Column(name = "blonnik")
    private Double blonnik;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getMeasureGrams() {
        return measure_grams;
    }

    public void setMeasureGrams(final String grams) {
        this.measure_grams = grams;
    }

    public String getMeasureHome() {
        return measure_home;
    }

    public void setMeasureHome(final String home) {
        this.measure_home = home;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(final String price) {
        this.price = price;
    }

    /**
     * Getters return the stored Double as is, which may be null for a product saved without this
     * value.
     */
    public Double getBialko() {
        return bialko;
    }

    public void setBialko(final Double bialko) {
        this.bialko = bialko;
    }

    public Double getTluszcz() {
        return tluszcz;
    }

    public void setTluszcz(final Double tluszcz) {
        this.tluszcz = tluszcz;
    }

    public Double getWeglowodany() {
        return weglowodany;
    }

    public void setWeglowodany(final Double weglowodany) {
        this.weglowodany = weglowodany;
    }

    public Double getBlonnik() {
        return blonnik;
    }

    public void setBlonnik(final Double blonnik) {
        this.blonnik = blonnik;
    }

    public Double getSod() {
        return sod;
    }

    public void setSod(final Double sod) {
        this.sod = sod;
    }

    public Double getPotas() {
        return potas;
    }

    public void setPotas(final Double potas) {
        this.potas = potas;
    }

    public Double getWapn() {
        return wapn;
    }

    public void setWapn(final Double wapn) {
        this.wapn = wapn;
    }

    public Double getFosfor() {
        return fosfor;
    }

    public void setFosfor(final Double fosfor) {
        this.fosfor = fosfor;
    }

    public Double getMagnez() {
        return magnez;
    }

    public void setMagnez(final Double magnez) {
        this.magnez = magnez;
    }

    public Double getZelazo() {
        return zelazo;
    }

    public void setZelazo(final Double zelazo) {
        this.zelazo = zelazo;
    }

    public Double getCynk() {
        return cynk;
    }

    public void setCynk(final Double cynk) {
        this.cynk = cynk;
    }

    public Double getMiedz() {
        return miedz;
    }

    public void setMiedz(final Double miedz) {
        this.miedz = miedz;
    }

    public Double getMangan() {
        return mangan;
    }

    public void setMangan(final Double mangan) {
        this.mangan = mangan;
    }

    public Double getA() {
        return a;
    }

    public void setA(final Double a) {
        this.a = a;
    }

    public Double getD() {
        return d;
    }

    public void setD(final Double d) {
        this.d = d;
    }

    public Double getE() {
        return e;
    }

    public void setE(final Double e) {
        this.e = e;
    }

    public Double getTiamina() {
        return tiamina;
    }

    public void setTiamina(final Double tiamina) {
        this.tiamina = tiamina;
    }

    public Double getRyboflawina() {
        return ryboflawina;
    }

    public void setRyboflawina(final Double ryboflawina) {
        this.ryboflawina = ryboflawina;
    }

    public Double getNiacyna() {
        return niacyna;
    }

    public void setNiacyna(final Double niacyna) {
        this.niacyna = niacyna;
    }

    public Double getB6() {
        return b6;
    }

    public void setB6(final Double b6) {
        this.b6 = b6;
    }

    public Double getFoliany() {
        return foliany;
    }

    public void setFoliany(final Double foliany) {
        this.foliany = foliany;
    }

    public Double getB12() {
        return b12;
    }

    public void setB12(final Double b12) {
        this.b12 = b12;
    }

    public Double getC() {
        return c;
    }

    public void setC(final Double c) {
        this.c = c;
    }

    @Override
    public String toString() {
        // reflectionToString reads the object's fields at call time, so its output follows field
        // changes but costs more than a hand-written string.
        return ToStringBuilder.reflectionToString(this);
    }
}
