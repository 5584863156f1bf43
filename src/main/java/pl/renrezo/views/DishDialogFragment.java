/*
 * Shows the details of one dish. The Food given to newInstance is stored as a parcelable argument
 * and restored in onCreate, and onCreateView uses its id to fetch the dish from the server. The
 * view looks up every target widget and builds its own Retrofit RestAdapter with a header
 * interceptor and an error handler. On success it hands the dish and those widgets to a DishFetch.
 * Without a Food argument, the inflated layout is returned as it is and no request is made.
 */
package pl.renrezo.views;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.adapters.SubLinearLayoutManager;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.MyErrorHandler;
import pl.renrezo.api.RestCallback;
import pl.renrezo.background.DishFetch;
import pl.renrezo.graphs.PieGraph;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.diet.Food;
import pl.renrezo.objects.dish.Dish;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Dialog fragment with dish info
 */
public class DishDialogFragment extends Fragment {

    private Food food;

    /**
     * Arguments survive fragment recreation, so the Food goes through a Bundle rather than a
     * constructor parameter.
     */
    public static DishDialogFragment newInstance(Food food) {
        DishDialogFragment fragment = new DishDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("food", food);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates the fragment through this constructor, and onCreate then reads the
     * Food back from the arguments.
     */
    public DishDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // food stays null when no arguments are set, and onCreateView checks for that before
            // any lookup.
            food = getArguments().getParcelable("food");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        final View view = inflater.inflate(R.layout.dialog_dish_item, container, false);

        if (food != null) {

            TextView textView = (TextView) view.findViewById(R.id.textView);
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            TextView textViewTimeCost = (TextView) view.findViewById(R.id.textViewTimeCost);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            // Indeterminate, because no progress count is known while the dish loads.
            progressBar.setIndeterminate(true);
            final RecyclerView productsList = (RecyclerView) view.findViewById(R.id.productsList);
            SubLinearLayoutManager llm = new SubLinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            productsList.setLayoutManager(llm);
            // Declares that the list's size does not depend on its adapter's contents, so
            // RecyclerView can skip some layout passes.
            productsList.setHasFixedSize(true);

            final PieGraph pieGraphMinerals = (PieGraph) view.findViewById(R.id.pieGraphMinerals);
            final PieGraph pieGraphVitamins = (PieGraph) view.findViewById(R.id.pieGraphVitamins);
            final PieGraph pieGraphValues = (PieGraph) view.findViewById(R.id.pieGraphValues);
            TextView weight = (TextView) view.findViewById(R.id.ww);
            LinearLayout dialogWrapper = (LinearLayout) view.findViewById(R.id.dialogWrapper);

            new PreferecesHelper(getContext()).getUserId();
            // The device id and key are read once here and captured by the interceptor, so every
            // request from this adapter carries the same values.
            final String android_id = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            final String APIKey = new PreferecesHelper(getContext()).getApiKey();

            // User Interceptor
            RequestInterceptor interceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // Runs before each request and adds the device id, a fixed device type, the
                    // model name and the stored key as headers.
                    request.addHeader("device", android_id);
                    request.addHeader("device-type", "appandroid");
                    request.addHeader("device-name", Build.MODEL);
                    request.addHeader("key", APIKey);
                }
            };

            // Custom error handler
            MyErrorHandler errorHandler = new MyErrorHandler();
            errorHandler.setActivity(getContext());

            RestAdapter restAdapter;

            // On API 23 and above, Gson skips final, transient and static fields; below that,
            // Retrofit's default converter is used. Both adapters share the endpoint, interceptor
            // and error handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
                final Gson gson = gsonBuilder.create();
                restAdapter = new RestAdapter.Builder()
                        .setConverter(new GsonConverter(gson))
                        .setEndpoint(APIRequests.BASE_URL)
                        .setRequestInterceptor(interceptor)
                        .setErrorHandler(errorHandler)
                        .build();
            }
            else {
                restAdapter = new RestAdapter.Builder()
                        .setEndpoint(APIRequests.BASE_URL)
                        .setRequestInterceptor(interceptor)
                        .setErrorHandler(errorHandler)
                        .build();
            }

            final RestCallback<RestUniversal<Dish>> restCallbackRest = new RestCallback<RestUniversal<Dish>>() {
                @Override
                public void success(RestUniversal<Dish> restDish, Response response) {

                    final DishFetch dishFetch = new DishFetch(getContext());
                    // Each success starts a new DishFetch with the fetched dish data and every
                    // widget looked up above; filling the widgets is left to it.
                    dishFetch.execute(restDish.getData(), textViewTimeCost, textView, textViewTitle, imageView, progressBar, productsList, pieGraphMinerals, pieGraphVitamins, pieGraphValues, weight, dialogWrapper);

                }

                // On failure nothing in the layout changes.
                @Override
                public void failure(RestError error) {

                }
            };

            // getFId returns a string, so it is parsed first; a non-numeric id throws
            // NumberFormatException before any request is sent.
            restAdapter.create(APIRequests.UDService.class).getDish(Integer.parseInt(food.getFId()), restCallbackRest);

        }

        // The view is returned before the request completes, and the callback fills it in later.
        return view;
    }

}
