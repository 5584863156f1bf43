/*
 * Runs one of its own public methods, chosen by name, on a background thread and hands whatever it
 * returns to a RestData callback on the UI thread, while a non-cancelable progress dialog blocks
 * the screen. The constructor builds one Retrofit adapter that adds device and key headers to
 * every request, and creates all six service proxies from it. Some methods only fetch and return
 * remote data (diet, shop, BMI, weights, medical tests). The refresh methods instead rewrite the
 * local ActiveAndroid tables inside a single transaction. setOnSeeded must be called before
 * execute, because onPostExecute calls the callback without a null check.
 */
package pl.renrezo.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.renrezo.RenreZo;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.Slug;
import pl.renrezo.Utils;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.diet.Replacement;
import pl.renrezo.objects.diet.RestUserDiet;
import pl.renrezo.objects.research.MedicalTest;
import pl.renrezo.objects.research.MedicalTestDetails;
import pl.renrezo.objects.research.MedicalTestsList;
import pl.renrezo.objects.shop.Categories;
import pl.renrezo.objects.shop.Product;
import pl.renrezo.objects.shop.Products;
import pl.renrezo.objects.shop.Shop;
import pl.renrezo.objects.weight.UsersWeight;
import pl.renrezo.objects.weight.WeightStatus;
import pl.renrezo.objects.weight.Weights;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Runs one of its public methods, chosen by name, in the background
 * and hands the result to the registered callback.
 */
public class GetAllDataASync extends AsyncTask<String, String, Object> {
    private boolean FORCE_SYNC = false;
    private int userId;
    private boolean error = false;

    private Context context;
    private PreferecesHelper preferecesHelper;
    private RestAdapter restAdapter;
    private RestAdapter logRestAdapter;

    private APIRequests.BMIService serviceBMI;
    private APIRequests.UDService serviceUD;
    private APIRequests.UFService serviceUF;
    private APIRequests.USService serviceUS;
    private APIRequests.UWService serviceUW;
    private APIRequests.MTService serviceMT;

    /**
     * Receives the result in onPostExecute. Set it through setOnSeeded before the task runs, or
     * the post-execute step throws a NullPointerException.
     */
    private RestData restData;
    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, after the callback has
     * run.
     */
    private ProgressDialog progressDialog;
    private String android_id;
    private String api_key;

    private RestError restError;

    /**
     * Reads the user id, device id and API key once, then builds the adapter and the service
     * proxies that every public method below uses.
     */
    public GetAllDataASync(Context context) {
        this.context = context;
        this.preferecesHelper = new PreferecesHelper(context);

        this.userId = preferecesHelper.getUserId();
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        api_key = new PreferecesHelper(context).getApiKey();

        //add custom header to authorize
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            // Runs before each request sent through any of the six services. android_id and
            // api_key are fields fixed when the constructor runs, so a key saved to preferences
            // later is not seen by this instance.
            @Override
            public void intercept(RequestFacade request) {
                //headers
                request.addHeader("device", android_id);
                request.addHeader("device-type", "appandroid");
                request.addHeader("device-name", android.os.Build.MODEL);
                request.addHeader("key", api_key);
                // Unlike the other headers, this is read from RenreZo on each request, not from
                // the userId captured above.
                request.addHeader("user-family", String.valueOf(RenreZo.getInstance().getUserId()));
            }
        };

        // Failed calls made through the adapter go to this handler, which is given the context.
        MyErrorHandler myErrorHandler = new MyErrorHandler();
        myErrorHandler.setActivity(context);

        // Forwards log lines to Logcat under the tag "Retrofit". Both adapters below set
        // LogLevel.NONE, so as configured nothing is passed to it.
        RestAdapter.Log logAdapter = new RestAdapter.Log() {
            @Override
            public void log(String s) {
                Log.d("Retrofit", s);
            }
        };

        // From API 23 on, responses are converted with a Gson that skips final, transient and
        // static fields. On older versions, Retrofit's default converter is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Fields that are final, transient or static are neither read nor written.
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson gson = gsonBuilder.create();

            restAdapter = new RestAdapter.Builder()
                    .setConverter(new GsonConverter(gson))
                    .setEndpoint(APIRequests.BASE_URL)
                    .setRequestInterceptor(requestInterceptor)
                    .setErrorHandler(myErrorHandler)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(logAdapter)
                    .build();
        } else {

            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(APIRequests.BASE_URL)
                    .setRequestInterceptor(requestInterceptor)
                    .setErrorHandler(myErrorHandler)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setLog(logAdapter)
                    .build();
        }

        // All proxies share the one adapter, so every call carries the same headers and error
        // handler.
        serviceBMI = restAdapter.create(APIRequests.BMIService.class);
        serviceUD = restAdapter.create(APIRequests.UDService.class);
        serviceUF = restAdapter.create(APIRequests.UFService.class);
        serviceUS = restAdapter.create(APIRequests.USService.class);
        serviceUW = restAdapter.create(APIRequests.UWService.class);
        serviceMT = restAdapter.create(APIRequests.MTService.class);
    }

    /**
     * Runs on the UI thread before doInBackground. Because the dialog cannot be cancelled, the
     * user waits until onPostExecute dismisses it.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //ProgressDialog
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * strings[0] names the method, and any further values become its String arguments. For
     * example, execute("refreshDiet", d) resolves refreshDiet(String), while
     * execute("refreshDiet") resolves the no-argument overload. Calling execute with no arguments
     * at all throws at strings[0].
     */
    @Override
    protected Object doInBackground(String... strings) {
        String method = strings[0];

        // remaining arguments are passed to the method as Strings
        String[] strs = new String[0];
        Class args_type[] = new Class[0];
        // With only a name given, both arrays stay empty, so getMethod looks for a zero-argument
        // overload.
        if (strings.length > 1) {
            strs = Arrays.copyOfRange(strings, 1, strings.length);
            args_type = new Class[strs.length];
            for (int i = 0, n = args_type.length; i < n; i++) {
                args_type[i] = String.class;
            }
        }


        try {
            // getMethod finds only public methods. The String[] is passed as invoke's argument
            // array, so each element becomes one parameter. Any exception thrown by the invoked
            // method, such as a failed request, arrives wrapped in InvocationTargetException and
            // ends with a null result.
            return getClass().getMethod(method, args_type).invoke(this, strs);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Reached after any caught reflection failure, so the callback then receives null.
        return null;

    }

    /**
     * Runs on the UI thread with either the invoked method's return value or null.
     */
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        restData.onSeeded(result);
        progressDialog.dismiss();
    }

    /**
     * Fetches the diet up to six days ahead and groups the meals by day in memory, without
     * touching the database. Each Food gets its meal's date copied onto it.
     */
    public HashMap<String, ArrayList<Meal>> getDiet() {
        //get Diet
        HashMap<String, ArrayList<Meal>> mealsHashMap = new HashMap<>();
        RestUserDiet restUserDiet = serviceUD.getUDToDate(Utils.currentTimePlus(6));
        Set<String> keys = restUserDiet.getDiets().keySet();
        int i = 0;
        for (Map<String, Meal> dayMeals : restUserDiet.getDiets().values()) {
            // Pairs the i-th values() entry with the i-th key. This relies on keySet and values
            // iterating the same map in the same order.
            String day = (String) keys.toArray()[i];
            for (Meal meal : dayMeals.values()) {
                meal.setDate(day);
                List<Food> foodList = new ArrayList<>();
                for (Food food : meal.getFood()) {
                    food.setDate(meal.getDate());
                    foodList.add(food);
                }
                meal.setFood(foodList);

                // The first meal seen for a day creates that day's list, and later meals for the
                // same day are appended to it.
                if (mealsHashMap.containsKey(day)) {
                    mealsHashMap.get(day).add(meal);


                } else {
                    mealsHashMap.put(day, new ArrayList<Meal>());
                    mealsHashMap.get(day).add(meal);
                }
            }
            i++;
        }

        return mealsHashMap;
    }

    /**
     * Syncs today through six days ahead into the local tables. If any step throws, endTransaction
     * runs without setTransactionSuccessful, so the whole sync is rolled back and the exception
     * reaches doInBackground.
     */
    public Boolean refreshDiet() {
        //get Diet
        ActiveAndroid.beginTransaction();
        try {
            RestUserDiet restUserDiet = serviceUD.getUDFromDateToDate(Utils.currentTimePlus(0), Utils.currentTimePlus(6));
            Set<String> keys = restUserDiet.getDiets().keySet();
            int i = 0;
            for (Map<String, Meal> dayMeals : restUserDiet.getDiets().values()) {
                String day = (String) keys.toArray()[i];
                for (Meal fetchedMeal : dayMeals.values()) {
                    fetchedMeal.setDate(day);

                    // Meals are matched by day and hour. A match keeps its existing row and only
                    // takes the fetched eaten value; a miss stores the fetched meal as a new row.
                    Meal meal = new Select().from(Meal.class).where("date = ? AND hour = ?", day, fetchedMeal.getHour()).executeSingle();
                    if (meal == null) {
                        // The eaten object is saved before the meal that refers to it, so that it
                        // already has a row when the meal is stored.
                        fetchedMeal.getEaten().save();
                        fetchedMeal.save();
                        meal = fetchedMeal;
                    } else {
                        meal.setEaten(fetchedMeal.getEaten());

                        meal.getEaten().save();
                        meal.save();
                    }

                    // Removes every stored food of this meal before inserting the fetched list.
                    // Foods are replaced as a whole rather than matched one by one, so foods the
                    // server no longer lists do not remain.
                    new Delete().from(Food.class).where("meal = ?", meal.getId()).execute();
                    for (Food food : fetchedMeal.getFood()) {
                        food.setMeal(meal);
                        food.setDate(fetchedMeal.getDate());
                        // The image is saved before the food and the food before its replacements,
                        // so each referenced row exists before the row that points to it.
                        food.getImage().save();
                        food.save();

                        for (Replacement replacement : food.getReplacements()) {
                            replacement.setFood(food);
                            replacement.getImage().save();
                            replacement.save();
                        }
                    }
                }
                i++;
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        // Returns true only when no exception was thrown. A failure propagates instead of
        // returning false.
        return true;
    }

    /**
     * Same sync as the no-argument overload, but for the single day given. That day is passed as
     * both the start and the end of the range.
     */
    public Boolean refreshDiet(String date) {
        //get Diet
        ActiveAndroid.beginTransaction();
        try {
            RestUserDiet restUserDiet = serviceUD.getUDFromDateToDate(date, date);
            Set<String> keys = restUserDiet.getDiets().keySet();
            int i = 0;
            for (Map<String, Meal> dayMeals : restUserDiet.getDiets().values()) {
                String day = (String) keys.toArray()[i];
                for (Meal fetchedMeal : dayMeals.values()) {
                    fetchedMeal.setDate(day);

                    Meal meal = new Select().from(Meal.class).where("date = ? AND hour = ?", day, fetchedMeal.getHour()).executeSingle();
                    if (meal == null) {
                        fetchedMeal.getEaten().save();
                        fetchedMeal.save();
                        meal = fetchedMeal;
                    } else {
                        meal.setEaten(fetchedMeal.getEaten());

                        meal.getEaten().save();
                        meal.save();
                    }

                    new Delete().from(Food.class).where("meal = ?", meal.getId()).execute();
                    for (Food food : fetchedMeal.getFood()) {
                        food.setMeal(meal);
                        food.setDate(fetchedMeal.getDate());
                        food.getImage().save();
                        food.save();

                        for (Replacement replacement : food.getReplacements()) {
                            replacement.setFood(food);
                            replacement.getImage().save();
                            replacement.save();
                        }
                    }
                }
                i++;
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    /**
     * Rebuilds the shop tables from scratch. It first deletes every Product and Categories row,
     * then runs two passes over the next seven days. The first pass stores single-day lists with
     * is7days false. The second stores seven-day windows starting at each day, with is7days true;
     * for example, j=2 requests today+2 to today+8.
     */
    public Boolean refreshShop() {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Product.class).execute();
            new Delete().from(Categories.class).execute();

            for (int j = 0; j < 7; j++) {

                String date = Utils.currentTimePlus(j);

                Shop shopData = serviceUS.getUS(date, date).getData();
                // Days whose response has a null or empty result are skipped.
                if (shopData.getResult() == null || shopData.getResult().size() <= 0) {
                    continue;
                }
                for (Map.Entry<String, Products> items : shopData.getResult().entrySet()) {
                    for (Product product : items.getValue().getProduct()) {

                        // Products are de-duplicated by code, the response's dateFrom and the
                        // is7days flag. The same product can therefore be stored once per day and
                        // again once per week window.
                        Product dbProduct = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), shopData.getDateFrom(), false).executeSingle();
                        if (dbProduct == null) {
                            // The category is stored as the slug of the map key, which is the
                            // value the Categories lookup below matches on.
                            product.setCategory(Slug.parse(items.getKey()));
                            product.setDateFrom(shopData.getDateFrom());
                            product.setDateTo(shopData.getDateTo());
                            product.setIs7days(false);
                            product.save();
                        }

                        // At most one category is kept per slug. A category already present only
                        // gets its image replaced, with the image row saved before the category.
                        Categories category = new Select().from(Categories.class).where("slug = ?", Slug.parse(items.getKey())).executeSingle();
                        if (category == null) {
                            Categories newCategory = new Categories();

                            newCategory.setName(items.getKey());
                            newCategory.setSlug(Slug.parse(items.getKey()));

                            newCategory.setImage(items.getValue().getImage());
                            newCategory.getImage().save();
                            newCategory.save();
                        } else {
                            category.setImage(items.getValue().getImage());

                            category.getImage().save();
                            category.save();
                        }
                    }
                }
            }

            // This second pass requests overlapping seven-day ranges rather than single days.
            for (int j = 0; j < 7; j++) {

                String from = Utils.currentTimePlus(j);
                String toDate = Utils.currentTimePlus(j + 6);

                Shop shopData = serviceUS.getUS(from, toDate).getData();
                if (shopData.getResult() == null || shopData.getResult().size() <= 0) {
                    continue;
                }
                for (Map.Entry<String, Products> items : shopData.getResult().entrySet()) {
                    for (Product product : items.getValue().getProduct()) {
                        Product dbProduct = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), shopData.getDateFrom(), true).executeSingle();
                        if (dbProduct == null) {
                            product.setCategory(Slug.parse(items.getKey()));
                            product.setDateFrom(shopData.getDateFrom());
                            product.setDateTo(shopData.getDateTo());
                            product.setIs7days(true);
                            product.save();
                        }

                        Categories category = new Select().from(Categories.class).where("slug = ?", Slug.parse(items.getKey())).executeSingle();
                        if (category == null) {
                            Categories newCategory = new Categories();

                            newCategory.setName(items.getKey());
                            newCategory.setSlug(Slug.parse(items.getKey()));

                            newCategory.setImage(items.getValue().getImage());
                            newCategory.getImage().save();
                            newCategory.save();
                        } else {
                            category.setImage(items.getValue().getImage());

                            category.getImage().save();
                            category.save();
                        }
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    /**
     * Deletes only the products and categories whose dateFrom equals the converted date. It then
     * stores that one day with is7days false and seven week windows starting at date+0 through
     * date+6 with is7days true, all in one transaction.
     */
    public Boolean refreshShop(String date) {
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(Product.class).where("dateFrom = ?", Utils.convertToTimestamp(date)).execute();
            new Delete().from(Categories.class).where("dateFrom = ?", Utils.convertToTimestamp(date)).execute();


            Shop shopData = serviceUS.getUS(date, date).getData();
            // The single-day part is skipped when the result is null or empty, but the week-window
            // loop below still runs.
            if (shopData.getResult() != null && shopData.getResult().size() > 0) {

                for (Map.Entry<String, Products> items : shopData.getResult().entrySet()) {
                    for (Product product : items.getValue().getProduct()) {

                        Product dbProduct = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), shopData.getDateFrom(), false).executeSingle();
                        if (dbProduct == null) {
                            product.setCategory(Slug.parse(items.getKey()));
                            product.setDateFrom(shopData.getDateFrom());
                            product.setDateTo(shopData.getDateTo());
                            product.setIs7days(false);
                            product.save();
                        }

                        Categories category = new Select().from(Categories.class).where("slug = ?", Slug.parse(items.getKey())).executeSingle();
                        if (category == null) {
                            Categories newCategory = new Categories();

                            newCategory.setName(items.getKey());
                            newCategory.setSlug(Slug.parse(items.getKey()));

                            newCategory.setImage(items.getValue().getImage());
                            newCategory.getImage().save();
                            newCategory.save();
                        } else {
                            category.setImage(items.getValue().getImage());

                            category.getImage().save();
                            category.save();
                        }
                    }
                }
            }

            for (int j = 0; j < 7; j++) {

                String from = Utils.datePlus(date, j);
                String toDate = Utils.datePlus(date, j + 6);

                Shop weekShopData = serviceUS.getUS(from, toDate).getData();
                if (weekShopData.getResult() == null || weekShopData.getResult().size() <= 0) {
                    continue;
                }
                for (Map.Entry<String, Products> items : weekShopData.getResult().entrySet()) {
                    for (Product product : items.getValue().getProduct()) {
                        Product dbProduct = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), weekShopData.getDateFrom(), true).executeSingle();
                        if (dbProduct == null) {
                            product.setCategory(Slug.parse(items.getKey()));
                            product.setDateFrom(weekShopData.getDateFrom());
                            product.setDateTo(weekShopData.getDateTo());
                            product.setIs7days(true);
                            product.save();
                        }

                        Categories category = new Select().from(Categories.class).where("slug = ?", Slug.parse(items.getKey())).executeSingle();
                        if (category == null) {
                            Categories newCategory = new Categories();

                            newCategory.setName(items.getKey());
                            newCategory.setSlug(Slug.parse(items.getKey()));

                            newCategory.setImage(items.getValue().getImage());
                            newCategory.getImage().save();
                            newCategory.save();
                        } else {
                            category.setImage(items.getValue().getImage());

                            category.getImage().save();
                            category.save();
                        }
                    }
                }
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    /**
     * The two refreshes run one after the other in separate transactions. If the diet refresh
     * throws, the shop refresh is not attempted.
     */
    public Boolean refreshDietAndShop(String date) {
        refreshDiet(date);
        refreshShop(date);
        return true;
    }

    /**
     * Builds shop categories for today through six days ahead in memory, without saving anything.
     * Days with an empty result get no key in the map.
     */
    public Map<String, List<Categories>> getShop() {
        //get Shop
        Map<String, List<Categories>> shopHashMap = new HashMap<>();
        for (int j = 0; j <= 6; j++) {
            String date = Utils.currentTimePlus(j);

            Shop shopData = serviceUS.getUS(date, date).getData();
            if (shopData.getResult() == null || shopData.getResult().size() <= 0) {
                continue;
            }
            // The key is the value from Utils.dateTimeStamp(j) with its last three characters
            // removed; for example, "123456789" becomes "123456".
            String timestamp = String.valueOf(Utils.dateTimeStamp(j));
            String newTimestamp = timestamp.substring(0, timestamp.length() - 3);

            shopHashMap.put(newTimestamp, new ArrayList<Categories>());

            for (Map.Entry<String, Products> items : shopData.getResult().entrySet()) {

                // A fresh Categories object per map entry collects all of that entry's products,
                // along with the response's date range.
                Categories category = new Categories();

                category.setName(items.getKey());
                category.setSlug(Slug.parse(items.getKey()));
                category.setDateFrom(shopData.getDateFrom());
                category.setDateTo(shopData.getDateTo());

                category.setImage(items.getValue().getImage());
                for (Product product : items.getValue().getProduct()) {
                    category.addProduct(product);
                }
                shopHashMap.get(newTimestamp).add(category);
            }
        }
        return shopHashMap;
    }

    /**
     * Unwraps the data member of the BMI response.
     */
    public BMI getBMI() {
        return serviceBMI.getBMI().getData();
    }

    public WeightStatus getWS() {
        return serviceUW.getUWS().getData();
    }

    /**
     * Flattens each Weights wrapper into its UsersWeight, keeping the server's order.
     */
    public List<UsersWeight> getUW() {
        List<UsersWeight> usersWeights = new ArrayList<>();

        List<Weights> usersWeightsWeights = serviceUW.getUW().getWeights();
        for (Weights weight : usersWeightsWeights) {
            usersWeights.add(weight.getUsersWeight());
        }

        return usersWeights;
    }

    /**
     * Makes one list request plus one detail request per test, so the number of calls grows with
     * the list. The fields list is set only when the detail response has one.
     */
    public List<MedicalTest> getMedicalTests() {
        List<MedicalTest> medicalTests = new ArrayList<>();
        for (MedicalTestsList medicalTestDetails : serviceMT.getMTL().getData()) {
            MedicalTest medicalTest = medicalTestDetails.getMedicalTest();

            RestUniversal<MedicalTestDetails> medicalTestRest = serviceMT.getMT(medicalTest.getMId());
            if (medicalTestRest.getData().getMedicalTestFields() != null) {
                medicalTest.setMedicalTestFieldsList(medicalTestRest.getData().getMedicalTestFields());
            }

            medicalTests.add(medicalTest);
        }
        return medicalTests;
    }

    /**
     * Uses 30-second connect and read timeouts and follows redirects. Returns null when an
     * IOException occurs, and BitmapFactory also returns null for data it cannot decode.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setInstanceFollowRedirects(true);
            InputStream inputStream = connection.getInputStream();
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes three calls in sequence (BMI, weight status, weight list) and combines them into one
     * result for a single callback. The list is flattened the same way as in getUW.
     */
    public UW getBWU() {
        UW uw = new UW();
        uw.setBmi(serviceBMI.getBMI().getData());
        uw.setWeightStatus(serviceUW.getUWS().getData());


        List<UsersWeight> usersWeights = new ArrayList<>();

        List<Weights> usersWeightsWeights = serviceUW.getUW().getWeights();
        for (Weights weight : usersWeightsWeights) {
            usersWeights.add(weight.getUsersWeight());
        }

        uw.setUsersWeights(usersWeights);
        return uw;
    }

    /**
     * Must be called before execute; see onPostExecute.
     */
    public void setOnSeeded(RestData data) {
        restData = data;
    }

    /**
     * Holds the three results of getBWU. It is an inner, non-static class, so each instance keeps
     * a reference to the task that created it.
     */
    public class UW {
        private BMI bmi;
        private WeightStatus weightStatus;
        private List<UsersWeight> usersWeights;

        public void setBmi(BMI bmi) {
            this.bmi = bmi;
        }

        public BMI getBmi() {
            return bmi;
        }

        public void setWeightStatus(WeightStatus ws) {
            weightStatus = ws;
        }

        public WeightStatus getWeightStatus() {
            return weightStatus;
        }

        public void setUsersWeights(List<UsersWeight> usersWeightsData) {
            usersWeights = usersWeightsData;
        }

        public List<UsersWeight> getUsersWeights() {
            return usersWeights;
        }
    }

    /**
     * The field holding this callback uses the raw type, so onSeeded receives an Object. The
     * caller must cast it to whatever the invoked method returns.
     */
    public interface RestData<T> {
        void onSeeded(T object);
    }
}
