/*
 * Fills a dish detail screen. The background step downloads the dish image. The UI-thread step
 * writes the name, recipe and product list, three pie charts of summed nutrients, a carbohydrate
 * figure and time/cost text, then shows the content layout and hides the progress bar. The dish
 * and eleven views arrive as execute arguments in a fixed order. They are kept in fields that
 * doInBackground sets and onPostExecute reads, and AsyncTask orders the two steps so those writes
 * are visible. The image download is the only network work; all totals are computed on the UI
 * thread.
 */
package pl.renrezo.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.Formatter;
import java.util.Iterator;

import pl.renrezo.R;
import pl.renrezo.adapters.ProductsDialogItemAdapter;
import pl.renrezo.graphs.PieGraph;
import pl.renrezo.graphs.PieSlice;
import pl.renrezo.objects.dish.Dish;
import pl.renrezo.objects.dish.Product;

public class DishFetch extends AsyncTask<Object, Bitmap, Bitmap> {

    /**
     * Used for the product adapter and for string resources in onPostExecute.
     */
    private Context context;
    private Dish dish;

    /**
     * View references. doInBackground only assigns them, and every call on a view happens in
     * onPostExecute on the UI thread.
     */
    private TextView textViewTimeCost;
    private TextView textView;
    private TextView textViewTitle;
    private ImageView imageView;
    private ProgressBar progressBar;
    private RecyclerView productsList;
    private PieGraph pieGraphMinerals;
    private PieGraph pieGraphVitamins;
    private PieGraph pieGraphValues;
    private TextView textViewWW;
    private LinearLayout linearLayout;

    public DishFetch(Context context) {
        this.context = context;
    }

    /**
     * Runs on a worker thread; the returned bitmap, possibly null, is passed to onPostExecute.
     */
    @Override
    protected Bitmap doInBackground(Object... objects) {

        // Arguments must come in exactly this order: dish, time/cost text, recipe text, title,
        // image, progress bar, product list, mineral, vitamin and macronutrient graphs,
        // carbohydrate text, content layout. A wrong order or fewer than twelve items throws here.
        dish = (Dish)objects[0];
        textViewTimeCost=(TextView)objects[1];
        textView =(TextView)objects[2];
        textViewTitle=(TextView)objects[3];
        imageView=(ImageView)objects[4];
        progressBar=(ProgressBar)objects[5];
        productsList=(RecyclerView)objects[6];
        pieGraphMinerals=(PieGraph)objects[7];
        pieGraphVitamins=(PieGraph)objects[8];
        pieGraphValues=(PieGraph)objects[9];
        textViewWW=(TextView)objects[10];
        linearLayout=(LinearLayout)objects[11];

        Bitmap bitmap = null;

        try {
            // Uses the dish's original-size image URL. A dish without an image object throws here,
            // because only IOException is caught. OkHttp runs the call synchronously, which is
            // fine on this background thread.
            URL url = new URL(dish.getImage().getOrig());

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();


            InputStream inputStream = response.body().byteStream();
            // decodeStream returns null for data it cannot decode, and an IOException also leaves
            // bitmap null. The image view is then cleared rather than the task failing.
            bitmap = BitmapFactory.decodeStream(inputStream);
            // The body is closed only after decoding has consumed the stream.
            response.body().close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Runs on the UI thread after doInBackground returns, whether or not the download succeeded.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        textViewTitle.setText(dish.getName());
        textView.setText(dish.getReceipt());

        ProductsDialogItemAdapter itemAdapter = new ProductsDialogItemAdapter(dish.getProducts(), context);
        productsList.setAdapter(itemAdapter);

        // Mineral totals in mg, each starting at 0.0.
        Double sod = 0.0;
        Double potas = 0.0;
        Double wapn = 0.0;
        Double fosfor = 0.0;
        Double magnez = 0.0;
        Double zelazo = 0.0;
        Double cynk = 0.0;
        Double miedz = 0.0;
        Double mangan = 0.0;

        // Per-100g values scaled by product weight
        Iterator<Product> products = dish.getProducts().iterator();
        // Each nutrient group iterates over all products once. An empty product list leaves every
        // total at 0.0, so all slices have zero size.
        while (products.hasNext()){
            Product product = products.next();
            // A product with a null value adds 0. For example, 40 per 100g with a measure of 250 g
            // adds 40 * 250 / 100 = 100.
            sod = sod + ((product.getSod() != null) ? (product.getSod() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            potas = potas + ((product.getPotas() != null) ? (product.getPotas() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            wapn = wapn + ((product.getWapn() != null) ? (product.getWapn() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            fosfor = fosfor + ((product.getFosfor() != null) ? (product.getFosfor() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            magnez = magnez + ((product.getMagnez() != null) ? (product.getMagnez() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            zelazo = zelazo + ((product.getZelazo() != null) ? (product.getZelazo() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            cynk = cynk + ((product.getCynk() != null) ? (product.getCynk() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            miedz = miedz + ((product.getMiedz() != null) ? (product.getMiedz() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            mangan = mangan + ((product.getMangan() != null) ? (product.getMangan() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
        }

        // Each mineral slice uses the total rounded to two decimals, both as its size and in its
        // label.
        pieGraphMinerals.setWithLabels(true);
        PieSlice sodSlice = new PieSlice();
        sodSlice.setColor(Color.parseColor("#3366CC"));
        sodSlice.setValue(round(sod).floatValue());
        sodSlice.setTitle("Sód - " + round(sod) + "mg");
        pieGraphMinerals.addSlice(sodSlice);

        PieSlice potasSlice = new PieSlice();
        potasSlice.setColor(Color.parseColor("#DC3912"));
        potasSlice.setValue(round(potas).floatValue());
        potasSlice.setTitle("Potas - " + round(potas) + "mg");
        pieGraphMinerals.addSlice(potasSlice);

        PieSlice wapnSlice = new PieSlice();
        wapnSlice.setColor(Color.parseColor("#FF9900"));
        wapnSlice.setValue(round(wapn).floatValue());
        wapnSlice.setTitle("Wapń - " + round(wapn) + "mg");
        pieGraphMinerals.addSlice(wapnSlice);

        PieSlice fosforSlice = new PieSlice();
        fosforSlice.setColor(Color.parseColor("#109618"));
        fosforSlice.setValue(round(fosfor).floatValue());
        fosforSlice.setTitle("Fosfor - " + round(fosfor) + "mg");
        pieGraphMinerals.addSlice(fosforSlice);

        PieSlice magnezSlice = new PieSlice();
        magnezSlice.setColor(Color.parseColor("#990099"));
        magnezSlice.setValue(round(magnez).floatValue());
        magnezSlice.setTitle("Magnez - " + round(magnez) + "mg");
        pieGraphMinerals.addSlice(magnezSlice);

        PieSlice zelazoSlice = new PieSlice();
        zelazoSlice.setColor(Color.parseColor("#0099C6"));
        zelazoSlice.setValue(round(zelazo).floatValue());
        zelazoSlice.setTitle("Żelazo - " + round(zelazo) + "mg");
        pieGraphMinerals.addSlice(zelazoSlice);

        PieSlice cynkSlice = new PieSlice();
        cynkSlice.setColor(Color.parseColor("#DD4477"));
        cynkSlice.setValue(round(cynk).floatValue());
        cynkSlice.setTitle("Cynk - " + round(cynk) + "mg");
        pieGraphMinerals.addSlice(cynkSlice);

        PieSlice miedzSlice = new PieSlice();
        miedzSlice.setColor(Color.parseColor("#555555"));
        miedzSlice.setValue(round(miedz).floatValue());
        miedzSlice.setTitle("Miedź - " + round(miedz) + "mg");
        pieGraphMinerals.addSlice(miedzSlice);

        PieSlice manganSlice = new PieSlice();
        manganSlice.setColor(Color.parseColor("#60c05b"));
        manganSlice.setValue(round(mangan).floatValue());
        manganSlice.setTitle("Mangan - " + round(mangan) + "mg");
        pieGraphMinerals.addSlice(manganSlice);

        pieGraphMinerals.setInnerCircleRatio(180);


        // Vitamin totals: a, d, foliany and b12 are in µg and the rest in mg, matching the slice
        // labels.
        Double a = 0.0;
        Double d = 0.0;
        Double e = 0.0;
        Double tiamina = 0.0;
        Double ryboflawina = 0.0;
        Double niacyna = 0.0;
        Double b6 = 0.0;
        Double foliany = 0.0;
        Double b12 = 0.0;
        Double c = 0.0;

        // Second pass over the products, with a new iterator because the first one is exhausted.
        products = dish.getProducts().iterator();
        while (products.hasNext()){
            Product product = products.next();
            a = a + ((product.getA() != null) ? (product.getA() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            d = d + ((product.getD() != null) ? (product.getD() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            e = e + ((product.getE() != null) ? (product.getE() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            tiamina = tiamina + ((product.getTiamina() != null) ? (product.getTiamina() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            ryboflawina = ryboflawina + ((product.getRyboflawina() != null) ? (product.getRyboflawina() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            niacyna = niacyna + ((product.getNiacyna() != null) ? (product.getNiacyna() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            b6 = b6 + ((product.getB6() != null) ? (product.getB6() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            foliany = foliany + ((product.getFoliany() != null) ? (product.getFoliany() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            b12 = b12 + ((product.getB12() != null) ? (product.getB12() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            c = c + ((product.getC() != null) ? (product.getC() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
        }

        pieGraphVitamins.setWithLabels(true);
        PieSlice aSlice = new PieSlice();
        aSlice.setColor(Color.parseColor("#3366CC"));
        // µg totals are divided by 1000 so these slice sizes share the mg scale of the other
        // vitamins. The label shows the unrounded µg float, e.g. 450 µg gives size 0.45 and the
        // label "Witamina A - 450.0µg". Small amounts round to zero size: 2.4 µg becomes 0.0024
        // and then 0.0.
        aSlice.setValue(round(a / 1000).floatValue());
        aSlice.setTitle("Witamina A - " + a.floatValue() + "µg");
        pieGraphVitamins.addSlice(aSlice);

        PieSlice dSlice = new PieSlice();
        dSlice.setColor(Color.parseColor("#DC3912"));
        dSlice.setValue(round(d / 1000).floatValue());
        dSlice.setTitle("Witamina D - " + d.floatValue() + "µg");
        pieGraphVitamins.addSlice(dSlice);

        // e, tiamina, ryboflawina, niacyna, b6 and c are summed in mg and only rounded to two
        // decimals.
        PieSlice eSlice = new PieSlice();
        eSlice.setColor(Color.parseColor("#FF9900"));
        eSlice.setValue(round(e).floatValue());
        eSlice.setTitle("Witamina E - " + round(e) + "mg");
        pieGraphVitamins.addSlice(eSlice);

        PieSlice tiaminaSlice = new PieSlice();
        tiaminaSlice.setColor(Color.parseColor("#109618"));
        tiaminaSlice.setValue(round(tiamina).floatValue());
        tiaminaSlice.setTitle("Tiamina - " + round(tiamina) + "mg");
        pieGraphVitamins.addSlice(tiaminaSlice);

        PieSlice ryboflawinaSlice = new PieSlice();
        ryboflawinaSlice.setColor(Color.parseColor("#990099"));
        ryboflawinaSlice.setValue(round(ryboflawina).floatValue());
        ryboflawinaSlice.setTitle("Ryboflawina - " + round(ryboflawina) + "mg");
        pieGraphVitamins.addSlice(ryboflawinaSlice);

        PieSlice niacynaSlice = new PieSlice();
        niacynaSlice.setColor(Color.parseColor("#0099C6"));
        niacynaSlice.setValue(round(niacyna).floatValue());
        niacynaSlice.setTitle("Niacyna - " + round(niacyna) + "mg");
        pieGraphVitamins.addSlice(niacynaSlice);

        PieSlice b6Slice = new PieSlice();
        b6Slice.setColor(Color.parseColor("#DD4477"));
        b6Slice.setValue(round(b6).floatValue());
        b6Slice.setTitle("Witamina B6 - " + round(b6) + "mg");
        pieGraphVitamins.addSlice(b6Slice);

        PieSlice folianySlice = new PieSlice();
        folianySlice.setColor(Color.parseColor("#555555"));
        folianySlice.setValue(round(foliany / 1000).floatValue());
        folianySlice.setTitle("Foliany - " + foliany.floatValue() + "µg");
        pieGraphVitamins.addSlice(folianySlice);

        PieSlice b12Slice = new PieSlice();
        b12Slice.setColor(Color.parseColor("#60c05b"));
        b12Slice.setValue(round(b12 / 1000).floatValue());
        b12Slice.setTitle("Witamina B12 - " + b12.floatValue() + "µg");
        pieGraphVitamins.addSlice(b12Slice);

        PieSlice cSlice = new PieSlice();
        cSlice.setColor(Color.parseColor("#FEDE5E"));
        cSlice.setValue(round(c).floatValue());
        cSlice.setTitle("Witamina C - " + round(c) + "mg");
        pieGraphVitamins.addSlice(cSlice);

        pieGraphVitamins.setInnerCircleRatio(180);

        Double bialko = 0.0;
        Double tluszcz = 0.0;
        Double weglowodany = 0.0;
        Double blonnik = 0.0;

        // Third pass, for protein, fat, carbohydrate and fibre in grams.
        products = dish.getProducts().iterator();
        while (products.hasNext()){
            Product product = products.next();
            bialko = bialko + ((product.getBialko() != null) ? (product.getBialko() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            tluszcz = tluszcz + ((product.getTluszcz() != null) ? (product.getTluszcz() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            weglowodany = weglowodany + ((product.getWeglowodany() != null) ? (product.getWeglowodany() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
            blonnik = blonnik + ((product.getBlonnik() != null) ? (product.getBlonnik() * Double.valueOf(product.getMeasureGrams()) / 100) : 0);
        }

        // The figure is (carbohydrates - fibre) / 10 to one decimal, e.g. 45.0 g and 5.0 g give
        // 4.0. It is shown after the ww string resource.
        String ww = context.getResources().getString(R.string.ww) + " " + round((weglowodany - blonnik) / 10, 1);
        textViewWW.setText(ww);

        pieGraphValues.setWithLabels(true);
        PieSlice bialkoSlice = new PieSlice();
        bialkoSlice.setColor(Color.parseColor("#60C05B"));
        // Slice sizes drop the fraction (12.9 g becomes 12) while labels keep one decimal, so a
        // total under 1 g gets a zero-size slice.
        bialkoSlice.setValue(bialko.intValue());
        bialkoSlice.setTitle("Białko - " + round(bialko, 1) + "g");
        pieGraphValues.addSlice(bialkoSlice);

        PieSlice tluszczSlice = new PieSlice();
        tluszczSlice.setColor(Color.parseColor("#990099"));
        tluszczSlice.setValue(tluszcz.intValue());
        tluszczSlice.setTitle("Tłuszcze - " + round(tluszcz, 1) + "g");
        pieGraphValues.addSlice(tluszczSlice);

        PieSlice weglowodanySlice = new PieSlice();
        weglowodanySlice.setColor(Color.parseColor("#FEDE5E"));
        weglowodanySlice.setValue(weglowodany.intValue());
        weglowodanySlice.setTitle("Węglowodany - " + round(weglowodany, 1) + "g");
        pieGraphValues.addSlice(weglowodanySlice);

        PieSlice blonnikSlice = new PieSlice();
        blonnikSlice.setColor(Color.parseColor("#DA551B"));
        blonnikSlice.setValue(blonnik.intValue());
        blonnikSlice.setTitle("Błonnik - " + round(blonnik, 1) + "g");
        pieGraphValues.addSlice(blonnikSlice);

        pieGraphValues.setInnerCircleRatio(180);


        // Chooses the format by which of time and cost are non-empty, and both getters must return
        // non-null strings. One Formatter is enough because exactly one branch formats.
        Formatter fmt = new Formatter();
        if(dish.getTime().length() > 0 && dish.getCost().length() > 0) {
            // R.string.timeandcost receives time first, then cost.
            textViewTimeCost.setText(fmt.format(context.getResources().getString(R.string.timeandcost), dish.getTime(), dish.getCost()).toString());
        }
        else if(dish.getTime().length() > 0){
            textViewTimeCost.setText(fmt.format(context.getResources().getString(R.string.time), dish.getTime()).toString());
        }
        else if(dish.getCost().length() > 0){
            textViewTimeCost.setText(fmt.format(context.getResources().getString(R.string.cost), dish.getCost()).toString());
        }
        else{
            // With neither value, the text view is removed from the layout.
            textViewTimeCost.setVisibility(View.GONE);
        }

        // Showing the content and hiding the spinner come last, so the screen appears only once
        // every view is filled.
        linearLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Rounds to two decimals with HALF_EVEN, e.g. 0.125 gives 0.12 and 0.375 gives 0.38. new
     * BigDecimal(double) takes the exact binary value, so 2.675, which is stored just below
     * itself, gives 2.67. A null argument throws.
     */
    private Double round(Double val) {
        return new BigDecimal(val).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * scale is the number of decimal places, e.g. round(12.345, 1) gives 12.3.
     */
    private Double round(Double val, int scale) {
        // Same rounding as the two-decimal overload but with a chosen scale; it serves the
        // macronutrient labels and the carbohydrate figure.
        return new BigDecimal(val).setScale(scale, RoundingMode.HALF_EVEN).doubleValue();
    }
}
