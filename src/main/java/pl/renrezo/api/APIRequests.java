/*
 * Builds a Retrofit 1 RestAdapter for the backend and declares the service interfaces that
 * RestAdapter.create turns into HTTP calls. getRestAdapter reads the stored API key and the
 * device's Android ID and adds them, with other device headers, to each request through an
 * interceptor. It also routes errors to MyErrorHandler and gathers the log of each exchange into
 * logHTTP for crash reports. Interface methods that take a RestCallback return void and deliver
 * their result through it, while methods that return a value run synchronously on the calling
 * thread.
 */
package pl.renrezo.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.acra.ACRA;

import java.lang.reflect.Modifier;

import pl.renrezo.RenreZo;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.objects.Active;
import pl.renrezo.objects.Debug;
import pl.renrezo.objects.Login;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestMessage;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.RestUniversalArray;
import pl.renrezo.objects.UsersQuestionarie;
import pl.renrezo.objects.ads.RestAd;
import pl.renrezo.objects.bmi.BMI;
import pl.renrezo.objects.bmi.RestBMI;
import pl.renrezo.objects.bmi.RestBMIState;
import pl.renrezo.objects.diet.RestUserDiet;
import pl.renrezo.objects.diet.Status;
import pl.renrezo.objects.diseases.Diseases;
import pl.renrezo.objects.dish.Dish;
import pl.renrezo.objects.exercise.RestExercise;
import pl.renrezo.objects.family.RestFamily;
import pl.renrezo.objects.geolocation.NearestRest;
import pl.renrezo.objects.questionarie.UserQuestionarie;
import pl.renrezo.objects.questionarie.UserTarget;
import pl.renrezo.objects.questionarie.UsersQuestionarieSave;
import pl.renrezo.objects.register.User;
import pl.renrezo.objects.research.MedicalTestDetails;
import pl.renrezo.objects.research.MedicalTestsList;
import pl.renrezo.objects.shop.RestShop;
import pl.renrezo.objects.tips.RestTip;
import pl.renrezo.objects.weight.RestWeight;
import pl.renrezo.objects.weight.WeightStatus;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class APIRequests {

    /**
     * Read from a JVM system property when it is set, otherwise the fixed default is used. Service
     * paths are relative to it, so "/diseases.json" becomes BASE_URL + "/diseases.json".
     */
    public static final String BASE_URL = System.getProperty("renrezo.api.url", "https://api.service.example");

    /**
     * Maps Java field names to snake_case JSON keys, so a field named userId matches the key
     * user_id.
     */
    public static Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Shared by every adapter's log callback; it is reset when a request starts and grows line by
     * line until the response ends.
     */
    public static String logHTTP;//this string is only because of acra

    public static RestAdapter getRestAdapter(Context context) {

        PreferecesHelper preferecesHelper = new PreferecesHelper(context);

        // Read once here and captured by the interceptor, so a key saved after this adapter is
        // built is not sent until a new adapter is created.
        final String api_key = preferecesHelper.getApiKey();

        final String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Runs before each request; the three device headers are always sent, while the
                // key header is left out when no key is stored.
                request.addHeader("device", android_id);
                request.addHeader("device-type", "appandroid");
                request.addHeader("device-name", Build.MODEL);
                if (api_key != null)
                    request.addHeader("key", api_key);

                // Unlike the captured values above, the user state is read from the singleton on
                // every request, so a change of current user takes effect without rebuilding the
                // adapter; the header is sent only while that user is not the default one.
                if (RenreZo.getInstance().isDefaultUser() == false) {
                    request.addHeader("user-family", String.valueOf(RenreZo.getInstance().getUserId()));
                }

            }
        };

        // Every failed request made through this adapter goes to this handler, which is given the
        // context.
        MyErrorHandler myErrorHandler = new MyErrorHandler();
        myErrorHandler.setActivity(context);

        RestAdapter.Log log = new RestAdapter.Log() {
            @Override
            public void log(String message) {
                // A line starting with "---> HTTP" opens a new request, so the buffer is cleared.
                // Each message is then appended after an HTML line break. The "<--- END HTTP" line
                // stores the whole exchange in ACRA's custom data under the key "Retrofit",
                // replacing the previous one. For example, three messages give "<br />---> HTTP
                // GET ...<br />...<br /><--- END HTTP".
                if (message.startsWith("---> HTTP")) {
                    logHTTP = "";
                }

                logHTTP += "<br />" + message;

                if (message.startsWith("<--- END HTTP")) {
                    ACRA.getErrorReporter().putCustomData("Retrofit", logHTTP);
                }

                Log.d("Retrofit", message);
            }
        };

        // On API 23 and above, a custom Gson skips final, transient and static fields when
        // converting; older versions use Retrofit's default converter. Neither converter applies
        // the snake_case policy of the gson field, so JSON keys must match field names exactly.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson myGson = builder.create();

            return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setConverter(new GsonConverter(myGson))
                .setEndpoint(BASE_URL)
                .setRequestInterceptor(requestInterceptor)
                .setErrorHandler(myErrorHandler)
                .setLog(log)
                .build();
        } else {
            return new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .setEndpoint(BASE_URL)
                    .setRequestInterceptor(requestInterceptor)
                    .setErrorHandler(myErrorHandler)
                    .setLog(log)
                    .build();
        }
    }

    public interface UserService {

        @FormUrlEncoded
        @POST("/users.json")
        public void register(@Field("email") String email, @Field("phone") String phone, @Field("password") String password, @Field("name") String name, RestCallback<RestUniversal<User>> cb);

        @FormUrlEncoded
        @POST("/sessions.json")
        public RestUniversal<Login> loginUser(@Field("email") String email, @Field("password") String password);
//for facebook
        @FormUrlEncoded
        @POST("/sessions.json")
        public RestUniversal<Login> loginUserFacebook(@Field("fb_token") String token);

        /**
         * The three login methods post to the same /sessions.json path and differ only in which
         * form field carries the credential.
         */
        @FormUrlEncoded
        @POST("/sessions.json")
        public RestUniversal<Login> loginUserGoogle(@Field("google_token") String token);

        @GET("/sessions/debug.json")
        public RestUniversal<Debug> debug();

        @GET("/users_questionaries.json")
        public void getQuestionarie(RestCallback<RestUniversal<UsersQuestionarie>> cb);

        @POST("/users_questionaries.json")
        public void saveQuestionarie(@Body UserQuestionarie userQuestionarie, RestCallback<RestUniversal<UsersQuestionarieSave>> cb);

        @POST("/users_targets.json")
        public void saveTargetWeight(@Body UserTarget userTarget, RestCallback<RestUniversal<UsersQuestionarieSave>> cb);

        @GET("/diseases.json")
        public RestUniversal<Diseases> getDiseases();

        /**
         * The {hash} placeholder is filled from the argument, so "abc" requests
         * /users/pwd_reset/abc.json.
         */
        @GET("/users/pwd_reset/{hash}.json")
        public void activeResetPassword(@Path("hash") String hash, RestCallback<RestUniversal<RestMessage>> rcb);

        @FormUrlEncoded
        @POST("/users/pwd_reset.json")
        public void resetPassword(@Field("email") String email, RestCallback<RestUniversal<RestMessage>> rcb);

        @FormUrlEncoded
        @POST("/users/activate.json")
        public void activeAccount(@Field("user_id") String user_id, @Field("hash") String hash, RestCallback<RestUniversal<Active>> rcb);

    }

    public interface BMIService {

        /**
         * Both getBMI overloads hit the same path. The callback one runs asynchronously and parses
         * into RestBMI; the other blocks and returns a RestUniversal<BMI>.
         */
        @GET("/bmi/current.json")
        public void getBMI(RestCallback<RestBMI> rcb);

        @GET("/bmi/current.json")
        public RestUniversal<BMI> getBMI();

        @GET("/bmi.json")
        public RestUniversalArray<RestBMIState> getBMIStates();
    }

    public interface UDService {

        @GET("/users_diets.json")
        public void getUD(RestCallback<RestUserDiet> rcb);

        @GET("/users_diets.json")
        public RestUserDiet getUD();

        @GET("/users_diets.json")
        public RestUserDiet getUDToDate(@Query("date_to") String to);

        @GET("/users_diets.json")
        public RestUserDiet getUDFromDateToDate(@Query("date_from") String from, @Query("date_to") String to);

        @GET("/users_diets.json")
        public void getUDToDate(@Query("date_to") String to, RestCallback<RestUserDiet> rcb);

        @GET("/dish/{id}.json")
        public void getDish(@Path("id") int id, RestCallback<RestUniversal<Dish>> rcb);

        @FormUrlEncoded
        @POST("/users_diets/dish_replacement.json")
        public void setReplacement(@Field("replacement_id") String replacement_id, RestCallback<RestError> rcb);

    }

    public interface UFService {
        @GET("/users_family.json")
        public void getUF(RestCallback<RestFamily> rcb);

        @GET("/users_family.json")
        public RestFamily getUF();
    }

    public interface USService {
        @GET("/shopping.json")
        public void getUS(RestCallback<RestShop> rcb);

        @GET("/shopping.json")
        public RestShop getUS();

        @GET("/shopping.json")
        public RestShop getUS(@Query("date_from") String date_from, @Query("date_to") String date_to);
    }

    public interface UWService {
        @GET("/users_weights.json")
        public void getUW(RestCallback<RestWeight> rcb);

        @GET("/users_weights.json")
        public RestWeight getUW();

        @GET("/users_targets/current.json")
        public RestUniversal<WeightStatus> getUWS();

        /**
         * The weight is an int, so the form always carries a whole number such as 72.
         */
        @FormUrlEncoded
        @POST("/users_weights.json")
        public void addUW(@Field("weight") int weight, RestCallback<RestError> rcb);

    }

    public interface EatenService {
        @POST("/users_weights.json")
        public RestWeight getUW();

        @POST("/users_weights.json")
        public void getUW(RestCallback<RestWeight> rcb);
    }

    public interface EatenDietService {
        @FormUrlEncoded
        @POST("/users_dish_eaten.json")
        public void setEaten(@Field("type") String type, @Field("status") int status, RestCallback<Status> rcb);

        @FormUrlEncoded
        @POST("/users_dish_eaten.json")
        public void setEatenDate(@Field("type") String type, @Field("status") int status, @Field("date") String date_, RestCallback<Status> rcb);

        /**
         * Adds a comment field to the same post that setEatenDate makes; all three methods share
         * the type and status fields.
         */
        @FormUrlEncoded
        @POST("/users_dish_eaten.json")
        void setEatenComment(@Field("type") String type, @Field("status") int status, @Field("comment") String eatComment, @Field("date") String date_, RestCallback<Status> rcb);

    }

    public interface NearestService {
        @GET("/config/view/nearest_shop.json")
        public RestUniversal<NearestRest> getShop();

        @GET("/config/view/nearest_gym.json")
        public RestUniversal<NearestRest> getGym();
    }

    public interface TService {

        @GET("/tips.json")
        public RestUniversalArray<RestTip> getTL();

    }

    public interface EService {

        @GET("/exercises.json")
        public RestUniversalArray<RestExercise> getEAall();

        /**
         * The Float is converted with toString into the path, so 22.5 becomes
         * /exercises/get_by_bmi/22.5.json.
         */
        @GET("/exercises/get_by_bmi/{bmi}.json")
        public RestUniversalArray<RestExercise> getE(@Path("bmi") Float bmi);

    }

    public interface AdsService {
        @GET("/ads/get.json")
        public void getFirstAd(RestCallback<RestUniversal<RestAd>> rcb);
    }

    public interface MTService {

        @GET("/medical_tests.json")
        public RestUniversalArray<MedicalTestsList> getMTL();

        /**
         * getMT(5), for example, requests /medical_tests/5.json and returns the details wrapped in
         * RestUniversal.
         */
        @GET("/medical_tests/{id}.json")
        public RestUniversal<MedicalTestDetails> getMT(@Path("id") int id);

    }

}
