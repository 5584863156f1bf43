/*
 * Pulls the user's data from the REST API and mirrors it into the local ActiveAndroid database in
 * one blocking call. sync stores Retrofit service proxies, the preferences helper and the user id
 * in static fields, then submits seven Runnable tasks to a shared thread pool and waits for each
 * in turn. Every task reads those static fields, so sync must set them before submitting anything.
 * Each task makes its network calls, opens its own non-exclusive transaction and inserts or
 * updates rows, mostly skipping records whose server id is already stored. Once all tasks return,
 * the pool is shut down and the last-update time and setup-sync flag are recorded.
 */
package pl.renrezo.api;

import android.content.Context;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.Slug;
import pl.renrezo.Utils;
import pl.renrezo.background.BackgroundManager;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.RestUniversalArray;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.bmi.BMIState;
import pl.renrezo.objects.bmi.RestBMIState;
import pl.renrezo.objects.diet.DietStatus;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.diet.Meal;
import pl.renrezo.objects.diet.Replacement;
import pl.renrezo.objects.diet.RestUserDiet;
import pl.renrezo.objects.diet.Status;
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

import retrofit.RestAdapter;
import retrofit.client.Response;

public class SyncManager {
    /**
     * Created eagerly at class load, so the first getInstance or sync call already finds a pool in
     * place; sync replaces it after a shutdown.
     */
    private static SyncManager sInstance = new SyncManager();

    /**
     * The constructor writes static fields, so every new instance replaces the pool, its queue and
     * the futures list for all callers, not just for itself.
     */
    private SyncManager() {
        mWorkQueue = new LinkedBlockingQueue<>();
        // A processor count of zero or less falls back to one thread, so the pool always has at
        // least one worker.
        int coreNo = Runtime.getRuntime().availableProcessors() > 0 ? Runtime.getRuntime().availableProcessors() : 1;
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
        // past coreNo threads; extra tasks wait in mWorkQueue. With 4 processors, 4 of the seven
        // sync tasks run at once and 3 queue.
        executorService = new ThreadPoolExecutor(
                coreNo, coreNo,
                1, TimeUnit.SECONDS,
                mWorkQueue);
        futures = new LinkedList<>();
    }

    public static SyncManager getInstance() {
        return sInstance;
    }

    private static BlockingQueue<Runnable> mWorkQueue;
    private static ThreadPoolExecutor executorService;
    /**
     * Holds the futures of the current sync in submission order; sync waits on them in that order.
     */
    private static Collection<Future<?>> futures;

    private static Context context;
    private static APIRequests.BMIService serviceBMI;
    private static APIRequests.MTService serviceMT;
    private static APIRequests.TService serviceT;
    private static APIRequests.USService serviceUS;
    private static APIRequests.UWService serviceUW;
    private static APIRequests.UDService serviceUD;
    private static APIRequests.UFService serviceUF;
    private static APIRequests.EService serviceE;
    private static APIRequests.NearestService serviceN;
    /**
     * Read from preferences at the start of each sync; weightsData stamps it onto the weight
     * status and BMI rows it saves.
     */
    private static int userId;
    private static RestAdapter restAdapter;
    private static PreferecesHelper preferecesHelper;

    /**
     * Blocks the calling thread until all seven tasks have run, so it must not be called on the UI
     * thread. If any task throws, the RuntimeException escapes before shutdown, setLastUpdate and
     * setSetupSync, so the last-update time is only advanced after a fully successful run.
     */
    public static void sync(Context mContext) {
        context = mContext;
        // The services below are rebuilt on every sync from the current context, so a changed
        // adapter configuration takes effect on the next run.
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
        preferecesHelper = new PreferecesHelper(context);
        // Only ever raises the stored version: if the stored value is 5 and the app reports 6 it
        // becomes 6, while a stored 7 stays 7.
        if (preferecesHelper.getLastVersion() < Utils.getVersion(context))
            preferecesHelper.setLastVersion(Utils.getVersion(context));
        // Captured before any task is submitted, since weightsData reads this static value from a
        // worker thread.
        userId = preferecesHelper.getUserId();
        // Each sync shuts the pool down at its end, so a later sync in the same process (the next
        // half-daily alarm) builds a new one; futures of an earlier sync that failed are dropped.
        if (executorService.isShutdown())
            sInstance = new SyncManager();
        futures.clear();
        Log.d("ExecutorService", "All tasks start, pools: "+Runtime.getRuntime().availableProcessors());
        long beforeCall = System.currentTimeMillis();
        // False on a fresh or replaced pool, so in practice all seven tasks are submitted; the
        // numbered markers give the submission order, which is also the order the loop below waits
        // in.
        if(!executorService.isTerminated()) {
            //0
            futures.add(executorService.submit(new shop()));

            //1
            futures.add(executorService.submit(new userDiet()));

            //2
            futures.add(executorService.submit(new dietStatuses()));

            //3
            futures.add(executorService.submit(new weightsData()));

            //4
            futures.add(executorService.submit(new family()));

            //5
            futures.add(executorService.submit(new medicalTests()));

            //6
            futures.add(executorService.submit(new other()));
        }
        // Waiting in submission order means a slow early task delays noticing a failure in a later
        // one; get rethrows the first task exception met as an ExecutionException, wrapped here.
        for(Future<?> f : futures) {
            Log.d("ExecutorService", "Tasks left: "+futures.size());
            try {
                f.get();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            } catch (ExecutionException e) {
                throw new RuntimeException(e);
            }
        }
        // Lets worker threads exit once idle; the next sync sees isShutdown and builds a new pool.
        executorService.shutdown();
        Log.d("ExecutorService", "All tasks done");
        Log.d("ExecutorService", "fullSync: "+((System.currentTimeMillis()-beforeCall)/1000f));
        // Reached only when every future completed without error.
        preferecesHelper.setLastUpdate(Utils.currentTimeStamp());
        // The flag stays false until the first full sync succeeds; the other task uses it to
        // import tips only on that first run.
        if (!preferecesHelper.isSetupSync())
            preferecesHelper.setSetupSync(true);
    }

    /**
     * Returns true when at least one row of mClass has column field equal to param. The field name
     * is concatenated into the SQL text, so it must be a real column name; only param is bound as
     * an argument. For example checkExist(People.class, "user_id", 12) runs a single-row select on
     * user_id = 12.
     */
    public static boolean checkExist(Class<? extends Model> mClass, String field, Object param) {
        return (new Select()
                .from(mClass)
                .where(field+" = ?", param)
                .executeSingle()) != null;
    }

    /**
     * Syncs the nearest shop and gym values, tips and exercises. All four network calls run before
     * the transaction opens, so a network failure leaves the database untouched.
     */
    private static class other implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: other start");
            RestUniversal<NearestRest> nShop = serviceN.getShop();
            RestUniversal<NearestRest> nGym = serviceN.getGym();
            RestUniversalArray<RestTip> tips = serviceT.getTL();
            RestUniversalArray<RestExercise> exercises = serviceE.getEAall();

            // Spins, logging each pass, for as long as the database reports a lock held by this
            // worker thread; a thread holding no transaction passes straight through.
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            // Non-exclusive mode still lets other connections read while this task writes; every
            // task opens its transaction the same way and ends it in finally.
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                preferecesHelper.setNearestShop(nShop.getData().getNearestShop().getValue());
                preferecesHelper.setNearestGym(nGym.getData().getNearestShop().getValue());

                // Tips are only imported while the first setup sync has not yet completed, and a
                // tip whose tId is already stored is skipped, so re-running a failed first sync
                // does not duplicate tips.
                if (!preferecesHelper.isSetupSync())
                    for (RestTip rt : tips.getData()) {
                        if (!SyncManager.checkExist(pl.renrezo.objects.tips.Tip.class, "tId", rt.getTip().getTId()))
                            rt.getTip().save();
                    }

                // Exercises are saved on every sync without an existence check.
                for (RestExercise re : exercises.getData()) {
                    // The image is saved first so that it has a row id when the exercise row that
                    // references it is written.
                    re.getExercise().getImage().save();
                    re.getExercise().save();
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: other finish");
        }
    }

    /**
     * Fetches offers for two kinds of period and stores them as Product rows with their
     * Categories. All fourteen network calls happen inside the open transaction, so the
     * transaction stays open for the whole download.
     */
    private static class shop implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: shopDays start");
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                // Seven overlapping seven-day windows: for i = 2 the request spans offsets 2 to 8
                // from Utils.currentTimePlus, and the products it returns are flagged is7days =
                // true.
                for (int i = 0; i < 7; i++) {
                    Shop shop = serviceUS.getUS(Utils.currentTimePlus(i), Utils.currentTimePlus(i + 6)).getData();
                    if (shop.getResult() != null && shop.getResult().size() > 0)
                        for (Map.Entry<String, Products> entry : shop.getResult().entrySet()) {
                            for (Product product : entry.getValue().getProduct()) {

                                // A product is only inserted when no row has the same code,
                                // response dateFrom and is7days flag, so repeated syncs and
                                // overlapping windows do not add duplicates; dateFrom comes from
                                // the response, not from the requested range.
                                if ((new Select()
                                        .from(Product.class)
                                        .where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), shop.getDateFrom(), true)
                                        .executeSingle()) == null) {
                                    // The category key is stored in slug form, matching the slug
                                    // column used to look up Categories below.
                                    product.setCategory(Slug.parse(entry.getKey()));
                                    product.setDateFrom(shop.getDateFrom());
                                    product.setDateTo(shop.getDateTo());
                                    product.setIs7days(true);
                                    product.save();
                                }
                                // Categories are upserted by slug: a missing one is created with
                                // the raw key as its name, an existing one only gets its image
                                // replaced. The image is saved before the category so the category
                                // can store its id.
                                Categories category = (new Select()
                                        .from(Categories.class)
                                        .where("slug = ?", Slug.parse(entry.getKey()))
                                        .executeSingle());
                                if (category == null) {
                                    category = new Categories();
                                    category.setName(entry.getKey());
                                    category.setSlug(Slug.parse(entry.getKey()));
                                    category.setImage(entry.getValue().getImage());
                                    category.getImage().save();
                                    category.save();
                                } else {
                                    category.setImage(entry.getValue().getImage());
                                    category.getImage().save();
                                    category.save();
                                }
                            }
                        }
                }

                // Second pass over single days: for i = 3 both range ends are offset 3, and the
                // products are stored with is7days = false, so they never collide with the
                // seven-day rows above.
                for (int i = 0; i < 7; i++) {
                    Shop shop = serviceUS.getUS(Utils.currentTimePlus(i), Utils.currentTimePlus(i)).getData();
                    if (shop.getResult() != null && shop.getResult().size() > 0)
                        for (Map.Entry<String, Products> entry : shop.getResult().entrySet()) {
                            for (Product product : entry.getValue().getProduct()) {

                                if ((new Select()
                                        .from(Product.class)
                                        .where("productCode = ? AND dateFrom = ? AND is7days = ?", product.getCode(), shop.getDateFrom(), false)
                                        .executeSingle()) == null) {
                                    product.setCategory(Slug.parse(entry.getKey()));
                                    product.setDateFrom(shop.getDateFrom());
                                    product.setDateTo(shop.getDateTo());
                                    product.setIs7days(false);
                                    product.save();
                                }
                                Categories category = (new Select()
                                        .from(Categories.class)
                                        .where("slug = ?", Slug.parse(entry.getKey()))
                                        .executeSingle());
                                if (category == null) {
                                    category = new Categories();
                                    category.setName(entry.getKey());
                                    category.setSlug(Slug.parse(entry.getKey()));
                                    category.setImage(entry.getValue().getImage());
                                    category.getImage().save();
                                    category.save();
                                } else {
                                    category.setImage(entry.getValue().getImage());
                                    category.getImage().save();
                                    category.save();
                                }
                            }
                        }
                }
                // Marking success here means a failure in either pass rolls back both passes
                // together.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: shopDays finish");
        }
    }

    /**
     * Syncs the medical test list and, for every test, its detail fields; one detail request is
     * made per test, inside the transaction.
     */
    private static class medicalTests implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: medicalTests start");
            RestUniversalArray<MedicalTestsList> med = serviceMT.getMTL();
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                for (MedicalTestsList m : med.getData()) {
                    // The test is inserted only when its server id is not yet stored in tId; the
                    // stored row is then reloaded so the fields below link to the database row,
                    // whether it was just saved or already existed.
                    if (!SyncManager.checkExist(MedicalTest.class, "tId", m.getMedicalTest().getMId()))
                        m.getMedicalTest().save();

                    RestUniversal<MedicalTestDetails> res = serviceMT.getMT(m.getMedicalTest().getMId());
                    MedicalTest mt = (new Select()
                            .from(MedicalTest.class)
                            .where("tId = ?", m.getMedicalTest().getMId())
                            .executeSingle());
                    // A test whose details carry no field list is skipped; otherwise each field is
                    // matched by its server id and its parent test's row id.
                    if (res.getData().getMedicalTestFields() != null)
                        for (MedicalTestFields mf : res.getData().getMedicalTestFields()) {
                            MedicalTestFields saved = (new Select()
                                    .from(MedicalTestFields.class)
                                    .where("tId = ? AND medicalTest = ?", mf.getMId(), mt.getId())
                                    .executeSingle());
                            // New fields are linked to the stored test and inserted; existing ones
                            // are saved only when the check value differs, so unchanged fields
                            // cost no write.
                            if (saved == null) {
                                mf.setMedicalTest(mt);
                                mf.save();
                            } else {
                                if (saved.getCheck() != mf.getCheck()) {
                                    saved.setCheck(mf.getCheck());
                                    saved.save();
                                }
                            }
                        }
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: medicalTests finish");
        }
    }

    /**
     * Syncs family members, keyed by the family id in the user_id column. A null or empty member
     * list writes nothing but still commits an empty transaction.
     */
    private static class family implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: family start");
            RestFamily restFamily = serviceUF.getUF();
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                if (restFamily.getPeoples() != null && restFamily.getPeoples().size() > 0)
                    for (People p : restFamily.getPeoples()) {
                        // New member: the avatar, user, target and questionnaire are saved before
                        // the People row so each reference has an id when the parent row is
                        // written.
                        if (!SyncManager.checkExist(People.class, "user_id", p.getFamilyid())) {
                            p.getUser().getAvatar().save();
                            p.getUser().save();
                            if (p.getUsersTarget() != null)
                                p.getUsersTarget().save();
                            if (p.getUsersQuestionarie() != null)
                                p.getUsersQuestionarie().save();
                            p.save();
                        } else {
                            // Existing member: the stored row takes the fresh avatar and user;
                            // target and questionnaire are replaced only when the server sent
                            // them, otherwise the stored ones are kept.
                            People po = (new Select()
                                    .from(People.class)
                                    .where("user_id = ?", p.getFamilyid())
                                    .executeSingle());
                            po.getUser().setAvatar(p.getUser().getAvatar());
                            po.getUser().getAvatar().save();
                            po.setUser(p.getUser());
                            po.getUser().save();
                            if (p.getUsersTarget() != null) {
                                po.setUsersTarget(p.getUsersTarget());
                                po.getUsersTarget().save();
                            }
                            if (p.getUsersQuestionarie() != null) {
                                po.setUsersQuestionarie(p.getUsersQuestionarie());
                                po.getUsersQuestionarie().save();
                            }
                            po.save();
                        }
                    }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: family finish");
        }
    }

    /**
     * Replaces the user's stored meal plan for each day returned up to six days ahead, schedules a
     * notification per meal and stores foods with their replacements.
     */
    private static class userDiet implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: userDiet start");
            RestUserDiet ud = serviceUD.getUDToDate(Utils.currentTimePlus(6));
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                // Days are paired with their meals by position: the key at index dayP is taken as
                // the date for the dayP-th value, which relies on keySet and values of the same
                // map iterating in the same order.
                Set<String> keySet = ud.getDiets().keySet();
                BackgroundManager bm = new BackgroundManager(context);
                int dayP = 0;
                for (Map<String, Meal> map : ud.getDiets().values()) {
                    String datePosition = (String)keySet.toArray()[dayP];
                    // All meals of that date are removed first, so a day's meals are fully
                    // replaced by the server's version on every sync.
                    new Delete()
                            .from(Meal.class)
                            .where("date = ?", datePosition)
                            .execute();
                    for (Meal meal : map.values()) {
                        meal.setDate(datePosition);

                        // After the delete this only finds a row when the same day holds two meals
                        // at the same hour; the second then updates the first's eaten record and
                        // cost instead of adding a row. For two meals at 8.00, the first is
                        // inserted and the second overwrites its cost.
                        Meal find = (new Select()
                                .from(Meal.class)
                                .where("date = ? AND hour = ?", datePosition, meal.getHour())
                                .executeSingle());
                        if (find == null) {
                            meal.getEaten().save();
                            meal.save();
                        } else {
                            find.setEaten(meal.getEaten());
                            find.getEaten().save();
                            find.setCost(meal.getCost());
                            find.save();
                        }

                        // Hours arrive with a dot separator, for example 12.30, and are passed on
                        // as 12:30.
                        bm.addNotification(datePosition, meal.getHour().replace(".", ":"), meal.getType());

                        // Food rows are not deleted with the meals; a food is inserted only when
                        // no row shares its id, type and date, and its replacements are saved only
                        // on that first insert. Its image is saved either way.
                        for (Food food : meal.getFood()) {
                            food.setMeal(meal);
                            food.setDate(meal.getDate());
                            food.getImage().save();
                            if ((new Select()
                                    .from(Food.class)
                                    .where("food_id = ? AND type = ? AND date = ?", food.getFId(), food.getType(), meal.getDate())
                                    .executeSingle()) == null) {
                                food.save();
                                for (Replacement replacement : food.getReplacements()) {
                                    replacement.setFood(food);
                                    replacement.getImage().save();
                                    replacement.save();
                                }
                            }
                        }
                    }
                    dayP++;
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: userDiet finish");
        }
    }

    /**
     * Syncs the weight status, the current BMI, the BMI state list and the weight history. Only
     * the status request runs before the transaction; the rest are made while it is open.
     */
    private static class weightsData implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: weightsData start");
            RestUniversal<WeightStatus> statusRUW = serviceUW.getUWS();
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                // The user id is set before the existence check, and the status is stored only
                // once per user; later syncs leave the stored status as it is.
                statusRUW.getData().setUserid(userId);
                if (!SyncManager.checkExist(WeightStatus.class, "userid", userId))
                    statusRUW.getData().save();

                // A BMI row is saved on every sync with no existence check.
                RestUniversal<BMI> restRUBMI = serviceBMI.getBMI();
                restRUBMI.getData().setUserid(userId);
                restRUBMI.getData().save();

                RestUniversalArray<RestBMIState> rbmiS = serviceBMI.getBMIStates();
                for (RestBMIState rs : rbmiS.getData()) {
                    // BMI states and weight entries are inserted only when their server id, sId or
                    // weightId respectively, is not yet stored.
                    if ((new Select()
                            .from(BMIState.class)
                            .where("sId = ?", rs.getBMIState().getsId())
                            .executeSingle()) == null)
                        rs.getBMIState().save();
                }

                RestWeight weight = serviceUW.getUW();
                if (weight.getWeights() != null && weight.getWeights().size() > 0)
                    for (Weights w : weight.getWeights()) {
                        if ((new Select()
                                .from(UsersWeight.class)
                                .where("weightId = ?", w.getUsersWeight().getWeightId())
                                .executeSingle()) == null)
                            w.getUsersWeight().save();
                    }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: weightsData finish");
        }
    }

    /**
     * Sends locally stored diet status rows, the pending eaten reports, to the server. The calls
     * are asynchronous, so this task returns once they are queued and sync does not wait for their
     * answers.
     */
    private static class dietStatuses implements Runnable {
        @Override
        public void run() {
            Log.d("ExecutorService", "Task: dietStatuses start");
            while(ActiveAndroid.getDatabase().isDbLockedByCurrentThread()) {
                Log.d("ExecutorService", "Task locked");
            }
            ActiveAndroid.getDatabase().beginTransactionNonExclusive();
            try {
                // A row is deleted only inside the success callback; on failure it stays in the
                // table and is sent again on the next sync.
                for (final DietStatus ds : new Select().from(DietStatus.class).<DietStatus>execute()) {
                    RestCallback callback = new RestCallback<Status>() {
                        @Override
                        public void success(Status status, Response response) {
                            ds.delete();
                        }

                        @Override
                        public void failure(RestError restError) {}
                    };
                    APIRequests.EatenDietService serviceED = restAdapter.create(APIRequests.EatenDietService.class);
                    // A true status reports the meal type as eaten with value 1 and its date;
                    // otherwise value 0 is sent together with the stored comment.
                    if (ds.getStatus())
                        serviceED.setEatenDate(ds.getType(), 1, ds.getDate(), callback);
                    else
                        serviceED.setEatenComment(ds.getType(), 0, ds.getComment(), ds.getDate(), callback);
                }
                // The rows are read and the calls queued inside this transaction, but the deletes
                // run later in the callbacks rather than here.
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
            Log.d("ExecutorService", "Task: dietStatuses finish");
        }
    }
}
