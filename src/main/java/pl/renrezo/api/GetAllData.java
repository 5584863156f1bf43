/*
 * Synchronises the signed-in user's data between REST services and the local ActiveAndroid
 * database as a background AsyncTask. onPreExecute records the app version and the last-update
 * time, then builds one Retrofit adapter and a service proxy for each data area. doInBackground
 * first checks the weight-status response for error codes 453 and 401. It then uploads stored diet
 * statuses and pulls weight, BMI, a week of diet with meal notifications, family, medical tests,
 * shop lists, nearest places, tips and exercises, optionally inside one SQL transaction.
 * onPostExecute marks the setup sync as done and, for an Activity context, opens the main screen
 * on success and finishes that Activity.
 */
package pl.renrezo.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Map;
import java.util.Set;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.Slug;
import pl.renrezo.Utils;
import pl.renrezo.background.BackgroundManager;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.bmi.BMIState;
import pl.renrezo.objects.bmi.RestBMIState;
import pl.renrezo.objects.diet.DietStatus;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.diet.Replacement;
import pl.renrezo.objects.diet.RestUserDiet;
import pl.renrezo.objects.exercise.RestExercise;
import pl.renrezo.objects.family.People;
import pl.renrezo.objects.family.RestFamily;
import pl.renrezo.objects.geolocation.NearestRest;
import pl.renrezo.objects.research.MedicalTest;
import pl.renrezo.objects.research.MedicalTestDetails;
import pl.renrezo.objects.research.MedicalTestFields;
import pl.renrezo.objects.research.MedicalTestsList;
import pl.renrezo.objects.shop.Categories;
import pl.renrezo.objects.shop.Product;
import pl.renrezo.objects.shop.Products;
import pl.renrezo.objects.shop.Shop;
import pl.renrezo.objects.tips.RestTip;
import pl.renrezo.objects.weight.RestWeight;
import pl.renrezo.objects.weight.UsersWeight;
import pl.renrezo.objects.weight.WeightStatus;
import pl.renrezo.objects.weight.Weights;
import pl.renrezo.views.ActivityLogin;
import pl.renrezo.views.ActivityMain;

import retrofit.RestAdapter;
import retrofit.client.Response;

/**
 * The String parameters are never read by doInBackground. The Boolean result is false when the
 * first request reports code 453 or 401, and true after a full sync.
 */
public class GetAllData extends AsyncTask<String, String, Boolean> {

    /**
     * context
     **/
    private Context context;
    /**
     * RestError validator
     **/
    private RestError restError;
    /**
     * error for update data from api
     **/
    private boolean error = false;
    /**
     * Services
     **/
    private APIRequests.UDService serviceUD;
    /**
     * Each service proxy is created from the same restAdapter in onPreExecute, so all of them are
     * null until that method has run.
     */
    private APIRequests.UWService serviceUW;
    private APIRequests.BMIService serviceBMI;
    private APIRequests.UFService serviceUF;
    private APIRequests.USService serviceUS;
    private APIRequests.MTService serviceMT;
    private APIRequests.TService serviceT;
    private APIRequests.EService serviceE;
    private APIRequests.NearestService serviceN;

    /**
     * user data
     **/
    private int userId;
    /**
     * Stores the app version, user id, last-update time, nearest shop and gym, and the setup-sync
     * flag that gates the tips download.
     */
    private PreferecesHelper preferecesHelper;
    /**
     * api
     **/
    private String api_key, android_id;
    private RestAdapter restAdapter;
    private RestAdapter logRestAdapter;
    /**
     * When true, every database write in doInBackground shares one ActiveAndroid transaction,
     * which is committed only if the whole sync finishes without throwing.
     */
    private boolean sqlTransaction;

    /**
     * Overload resolution picks this constructor for Activity arguments; an Activity context lets
     * the 401 path and onPostExecute start screens and finish it.
     */
    public GetAllData(Activity context, boolean sqlTransaction) {
        this.context = context;
        preferecesHelper = new PreferecesHelper(context);
        this.sqlTransaction = sqlTransaction;
    }

    /**
     * With a non-Activity context, the instanceof checks skip all navigation and the sync only
     * writes data.
     */
    public GetAllData(Context context, boolean sqlTransaction) {
        this.context = context;
        preferecesHelper = new PreferecesHelper(context);
        this.sqlTransaction = sqlTransaction;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // update version field
        if (preferecesHelper.getLastVersion() < Utils.getVersion(context))
            preferecesHelper.setLastVersion(Utils.getVersion(context));
        // userId is read once here and later stamped onto the weight-status and BMI rows.
        userId = preferecesHelper.getUserId();

        // One adapter is shared by every service, including the diet-tracking proxies created in
        // the upload loop.
        restAdapter = APIRequests.getRestAdapter(context);
        serviceBMI = restAdapter.create(APIRequests.BMIService.class);
        serviceUD = restAdapter.create(APIRequests.UDService.class);
        serviceUF = restAdapter.create(APIRequests.UFService.class);
        serviceUS = restAdapter.create(APIRequests.USService.class);
        serviceUW = restAdapter.create(APIRequests.UWService.class);
        serviceMT = restAdapter.create(APIRequests.MTService.class);
        serviceT = restAdapter.create(APIRequests.TService.class);
        serviceE = restAdapter.create(APIRequests.EService.class);
        serviceN = restAdapter.create(APIRequests.NearestService.class);

        // The update time is recorded before any request is made, so it is set even when the sync
        // later returns false or throws.
        preferecesHelper.setLastUpdate(Utils.currentTimeStamp());
        try {
            // Pauses for one second before the background work starts; an interrupt is only
            // printed and does not stop the task.
            Thread.sleep(1000, 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the table has a row whose column equals the given value.
     */
    public static boolean checkExist(Class<? extends Model> table, String columnName, Object value) {
        // The column name is concatenated into the "column = ?" clause and the value is bound as a
        // parameter. executeSingle gives the first match or null, so checkExist(People.class,
        // "user_id", 5) is true when any People row has user_id 5.
        return new Select().from(table).where(columnName + " = ?", value).executeSingle() != null;
    }

    @Override
    protected Boolean doInBackground(String... args) {
        // user weight status
        RestUniversal<WeightStatus> uws = serviceUW.getUWS();
        // check errors
        if ((uws.getErrors() != null) && uws.getErrors().getCode() == 453) {
            // Code 453 ends the task without clearing data or starting a transaction;
            // onPostExecute then finishes an Activity without opening the main screen.
            return false;
        } else if (uws.getErrors() != null && uws.getErrors().getCode() == 401) {
            // Code 401 clears the stored user data and, for an Activity, opens the login screen
            // with "Unauthorized" set to true before returning false.
            Utils.clearUserData(context);
            if (context instanceof Activity) { //go to the login page
                Intent intent = new Intent(context, ActivityLogin.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("Unauthorized", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
            return false;
        }
        // The transaction begins only after both early returns, so those paths never need an
        // endTransaction call.
        if (sqlTransaction)
            ActiveAndroid.beginTransaction();
        try {
            // start times the diet upload only, while full times the whole sync up to the final
            // log.
            long start = System.currentTimeMillis();
            long full = System.currentTimeMillis();
            Log.d("TIME", "start");
            // send stored diet statuses, each is deleted once sent
            for (DietStatus ds : new Select().from(DietStatus.class).execute()) {
                // The local status row is deleted only on success; after a failure it stays stored
                // and is sent again on the next sync.
                RestCallback<pl.renrezo.objects.diet.Status> restDietCallback = new RestCallback<pl.renrezo.objects.diet.Status>() {
                    @Override
                    public void success(pl.renrezo.objects.diet.Status serviceResponse, Response response) {
                        ds.delete();
                    }

                    @Override
                    public void failure(RestError restError) {
                    }
                };
                // A new tracking proxy is created for every stored status from the shared adapter.
                APIRequests.EatenDietService trackkingService = restAdapter.create(APIRequests.EatenDietService.class);
                // An eaten status sends flag 1 with its date; otherwise flag 0 is sent with the
                // comment and date.
                if (ds.getStatus())
                    trackkingService.setEatenDate(ds.getType(), 1, ds.getDate(), restDietCallback);
                else
                    trackkingService.setEatenComment(ds.getType(), 0, ds.getComment(), ds.getDate(), restDietCallback);
            }
            // Milliseconds divided by 1000F give seconds, so 2500 ms is logged as 2.5.
            Log.d("TIME", "dietStatuses: " + (System.currentTimeMillis() - start) / 1000F);
            long sWeights = System.currentTimeMillis();
            //User weight status
            uws.getData().setUserid(userId);
            if (!checkExist(WeightStatus.class, "userid", userId))
                uws.getData().save(); //only one records
            //Body mass index
            RestUniversal<BMI> bmistatus = serviceBMI.getBMI();
            // The BMI record is stamped with the user and saved on every sync without a lookup.
            bmistatus.getData().setUserid(userId);
            bmistatus.getData().save();

            //BMI states
            for (RestBMIState restBMIState : serviceBMI.getBMIStates().getData()) {
                if (restBMIState != null) {
                    BMIState bmiState = new Select().from(BMIState.class).where("sId = ?", restBMIState.getBMIState().getsId()).executeSingle();
                    if (bmiState == null) {
                        restBMIState.getBMIState().save();
                    }
                }
            }
            //User weights
            RestWeight rw = serviceUW.getUW();
            // Only weights whose weightId is not stored yet are inserted; an empty or null list
            // skips this step.
            if (rw.getWeights() != null && rw.getWeights().size() > 0) {
                for (Weights weight : rw.getWeights()) {
                    UsersWeight usersWeight = new Select().from(UsersWeight.class).where("weightId = ?", weight.getUsersWeight().getWeightId()).executeSingle();
                    if (usersWeight == null)
                        weight.getUsersWeight().save();
                }
            }
            Log.d("TIME", "weights: " + (System.currentTimeMillis() - sWeights) / 1000F);
            long sUD = System.currentTimeMillis();
            // 7 days currentTime date and 6 days forward
            RestUserDiet rd = serviceUD.getUDFromDateToDate(Utils.currentTimePlus(0), Utils.currentTimePlus(6));
            Set<String> keySet = rd.getDiets().keySet();
            // push notifications init
            BackgroundManager backgroundManager = new BackgroundManager(context);
            int counterDate = 0;
            for (Map<String, Meal> meals : rd.getDiets().values()) {
                // The date for the n-th value is the n-th key of the same map, so its keys and
                // values line up. For example, counterDate 2 takes the third key.
                String dateOfEvent = (keySet.toArray())[counterDate].toString();

                for (Meal meal : meals.values()) {
                    meal.setDate(dateOfEvent);
                    // Meals are matched by date and hour. A new meal saves its eaten record first
                    // so the meal can refer to it, while a stored meal keeps its row and only gets
                    // the new eaten record.
                    Meal findMeal = new Select().from(Meal.class).where("date = ? AND hour = ?", dateOfEvent, meal.getHour()).executeSingle();
                    if (findMeal == null) {
                        meal.getEaten().save();
                        meal.save();
                        findMeal = meal;
                    } else {
                        findMeal.setEaten(meal.getEaten());
                        findMeal.getEaten().save();
                        findMeal.save();
                    }
                    // A notification is added for every meal on every sync, with dots in the hour
                    // replaced by colons, so "8.30" becomes "8:30".
                    backgroundManager.addNotification(dateOfEvent, meal.getHour().replace(".", ":"), meal.getType());

                    // The stored foods of the meal are deleted by the stored row's id and then
                    // inserted again from the response, so they mirror the server.
                    new Delete().from(Food.class).where("meal = ?", findMeal.getId()).execute();

                    // Each food points at the stored meal row. Its image is saved before the food,
                    // and its replacements are saved after it so they can reference it.
                    for (Food food : meal.getFood()) {
                        food.setMeal(findMeal);
                        food.setDate(meal.getDate());
                        food.getImage().save();
                        food.save();
                        for (Replacement replacement : food.getReplacements()) {
                            replacement.setFood(food);
                            replacement.getImage().save();
                            replacement.save();
                        }
                    }
                }

                counterDate++;
            }
            Log.d("TIME", "userDiet: " + (System.currentTimeMillis() - sUD) / 1000F);
            long sUF = System.currentTimeMillis();

            //User families
            RestFamily rf = serviceUF.getUF();
            if (rf.getPeoples() != null && rf.getPeoples().size() > 0) {
                for (People peoples : rf.getPeoples()) {
                    People familyFind = null;
                    // A person is looked up by matching the user_id column against the family id.
                    // When none is found, the avatar, user and optional target and questionnaire
                    // are saved before the person row.
                    if (!checkExist(People.class, "user_id", peoples.getFamilyid())) {
                        peoples.getUser().getAvatar().save();
                        peoples.getUser().save();
                        if (peoples.getUsersTarget() != null)
                            peoples.getUsersTarget().save();
                        if (peoples.getUsersQuestionarie() != null)
                            peoples.getUsersQuestionarie().save();
                        peoples.save();

                    } else {
                        // For a stored person, the response's user, target and questionnaire
                        // replace the stored ones. A null target or questionnaire in the response
                        // leaves the stored value in place.
                        familyFind = new Select().from(People.class).where("user_id = ?", peoples.getFamilyid()).executeSingle();
                        familyFind.getUser().setAvatar(peoples.getUser().getAvatar());
                        familyFind.getUser().getAvatar().save();
                        familyFind.setUser(peoples.getUser());
                        familyFind.getUser().save();
                        if (peoples.getUsersTarget() != null) {
                            familyFind.setUsersTarget(peoples.getUsersTarget());
                            familyFind.getUsersTarget().save();
                        }
                        if (peoples.getUsersQuestionarie() != null) {
                            familyFind.setUsersQuestionarie(peoples.getUsersQuestionarie());
                            familyFind.getUsersQuestionarie().save();
                        }
                        familyFind.save();
                    }
                }
            }
            Log.d("TIME", "family: " + (System.currentTimeMillis() - sUF) / 1000F);
            long sMT = System.currentTimeMillis();
            //Medical Test
            for (MedicalTestsList rmtl : serviceMT.getMTL().getData()) {
                if (!checkExist(MedicalTest.class, "tId", rmtl.getMedicalTest().getMId())) {
                    rmtl.getMedicalTest().save();
                }
                RestUniversal<MedicalTestDetails> mt = serviceMT.getMT(rmtl.getMedicalTest().getMId());
                // The stored test row is loaded again so its local id can serve as the owner of
                // the fields.
                MedicalTest medicalTest = new Select().from(MedicalTest.class).where("tId = ?", rmtl.getMedicalTest().getMId()).executeSingle();
                if (mt.getData().getMedicalTestFields() != null)
                    for (MedicalTestFields medicalTestFields : mt.getData().getMedicalTestFields()) {
                        // Fields are matched by tId within this test. An existing field is saved
                        // only when its check flag differs, and no other attribute is updated.
                        MedicalTestFields findField = new Select().from(MedicalTestFields.class).where("tId = ? AND medicalTest = ?", medicalTestFields.getMId(), medicalTest.getId()).executeSingle();
                        if (findField == null) {
                            medicalTestFields.setMedicalTest(medicalTest);
                            medicalTestFields.save();
                        } else {
                            //check changes if not update
                            if (findField.getCheck() != medicalTestFields.getCheck()) {
                                findField.setCheck(medicalTestFields.getCheck());
                                findField.save();
                            }
                        }
                    }
            }
            Log.d("TIME", "medical test: " + (System.currentTimeMillis() - sMT) / 1000F);
            long sUS = System.currentTimeMillis();
            //drop products and shop category
            new Delete().from(Product.class).execute();
            new Delete().from(pl.renrezo.objects.shop.Categories.class).execute();

            //Shop list
            for (int i = 0; i < 7; i++) {
                // each day of the current week
                String dateFrom7days = Utils.currentTimePlus(i);
                String dateTo7days = Utils.currentTimePlus(i);
                Shop shop = serviceUS.getUS(dateFrom7days, dateTo7days).getData();
                if (shop.getResult() == null || shop.getResult().size() <= 0)
                    continue;
                for (Map.Entry<String, Products> entry : shop.getResult().entrySet()) {
                    //Find category
                    for (Product prod : entry.getValue().getProduct()) {
                        // A product is kept once per code, start date and is7days flag, so the
                        // daily and weekly lists can hold the same code.
                        Product findProd = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", prod.getCode(), shop.getDateFrom(), false).executeSingle();
                        if (findProd == null) {
                            prod.setCategory(Slug.parse(entry.getKey()));
                            prod.setDateFrom(shop.getDateFrom());
                            prod.setDateTo(shop.getDateTo());
                            prod.setIs7days(false);
                            prod.save();
                        }
                        // Categories are keyed by the slug of the map key. The lookup and image
                        // save run once per product, so a category with N products is saved N
                        // times.
                        Categories categ = new Select().from(Categories.class).where("slug = ?", Slug.parse(entry.getKey())).executeSingle();
                        if (categ == null) {
                            categ = new Categories();
                            categ.setName(entry.getKey());
                            categ.setSlug(Slug.parse(entry.getKey()));
                            categ.setImage(entry.getValue().getImage());
                            categ.getImage().save();
                            categ.save();
                        } else {
                            categ.setImage(entry.getValue().getImage());
                            categ.getImage().save();
                            categ.save();
                        }
                    }
                }
            }
            Log.d("TIME", "shop: " + (System.currentTimeMillis() - sUS) / 1000F);
            long s7days = System.currentTimeMillis();
            //Shop list
            for (int i = 0; i < 7; i++) {
                // 7 days from each day of the current week
                String dateFrom7days = Utils.currentTimePlus(i);
                String dateTo7days = Utils.currentTimePlus(i + 6);
                Shop shop = serviceUS.getUS(dateFrom7days, dateTo7days).getData();
                if (shop.getResult() == null || shop.getResult().size() <= 0)
                    continue;
                for (Map.Entry<String, Products> entry : shop.getResult().entrySet()) {
                    //Find category
                    for (Product prod : entry.getValue().getProduct()) {
                        Product findProd = new Select().from(Product.class).where("productCode = ? AND dateFrom = ? AND is7days = ?", prod.getCode(), shop.getDateFrom(), true).executeSingle();
                        if (findProd == null) {
                            prod.setCategory(Slug.parse(entry.getKey()));
                            prod.setDateFrom(shop.getDateFrom());
                            prod.setDateTo(shop.getDateTo());
                            // The true flag keeps these weekly rows apart from the single-day rows
                            // stored above.
                            prod.setIs7days(true);
                            prod.save();
                        }
                        Categories categ = new Select().from(Categories.class).where("slug = ?", Slug.parse(entry.getKey())).executeSingle();
                        if (categ == null) {
                            categ = new Categories();
                            categ.setName(entry.getKey());
                            categ.setSlug(Slug.parse(entry.getKey()));
                            categ.setImage(entry.getValue().getImage());
                            categ.getImage().save();
                            categ.save();
                        } else {
                            categ.setImage(entry.getValue().getImage());
                            categ.getImage().save();
                            categ.save();
                        }
                    }
                }
            }
            Log.d("TIME", "shop 7days: " + (System.currentTimeMillis() - s7days) / 1000F);
            // Both the shop and the gym response are read through getNearestShop, and their values
            // are stored in preferences rather than the database.
            RestUniversal<NearestRest> nearestShop = serviceN.getShop();
            preferecesHelper.setNearestShop(nearestShop.getData().getNearestShop().getValue());
            RestUniversal<NearestRest> nearestGym = serviceN.getGym();
            preferecesHelper.setNearestGym(nearestGym.getData().getNearestShop().getValue());
            Log.d("TIME", "nearest: " + (System.currentTimeMillis() - s7days) / 1000F);

            long sT = System.currentTimeMillis();
            // all tips, only before the setup sync is done
            if (!preferecesHelper.isSetupSync()) {
                for (RestTip tip : serviceT.getTL().getData()) {
                    if (!checkExist(pl.renrezo.objects.tips.Tip.class, "tId", tip.getTip().getTId())) {
                        tip.getTip().save();
                    }
                }
                Log.d("TIME", "tips: " + (System.currentTimeMillis() - sT) / 1000F);
                // The timer is reset so the exercise log excludes the time spent on tips.
                sT = System.currentTimeMillis();
            }
            // all exercises
            for (RestExercise restExercise : serviceE.getEAall().getData()) {
                restExercise.getExercise().getImage().save();
                restExercise.getExercise().save();
            }
            Log.d("TIME", "exercises: " + (System.currentTimeMillis() - sT) / 1000F);
            Log.d("TIME", "fullSync: " + (System.currentTimeMillis() - full) / 1000F);
            // This line is reached only when no step threw, so any exception makes endTransaction
            // discard all writes and then propagates out of doInBackground.
            if (sqlTransaction)
                ActiveAndroid.setTransactionSuccessful();
        } finally {
            if (sqlTransaction)
                ActiveAndroid.endTransaction();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The setup flag is set whatever the result, including after a 453 or 401 return.
        if (!preferecesHelper.isSetupSync())
            preferecesHelper.setSetupSync(true);
        // The main screen opens only after a full sync with an Activity context.
        if (result && context instanceof Activity) {
            Intent intent = new Intent(context, ActivityMain.class);
            context.startActivity(intent);
        }
        // The Activity is finished in every case; on the 401 path the login screen has already
        // been started.
        if (context instanceof Activity)
            ((Activity) context).finish();
    }
}
