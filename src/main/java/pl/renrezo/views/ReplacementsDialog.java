/*
 * Shows the replacements of a dish in a vertical list and sends the chosen one to the server.
 * newInstance copies the list into the arguments, and onCreate reads it back. onCreateView wires
 * DialogReplacementsAdapter, whose choose callback calls setReplacement. setReplacement checks
 * connectivity, shows a blocking progress dialog and sends the replacement's id. On success the
 * dialog closes and every OnDataChanged fragment of the activity reloads; errors appear as toasts
 * through showError.
 */
package pl.renrezo.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.NetworkUtil;
import pl.renrezo.OnDataChanged;
import pl.renrezo.R;
import pl.renrezo.adapters.DialogReplacementsAdapter;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.diet.Replacement;

import retrofit.client.Response;

/**
 * Lists the replacements of a dish. The chosen one is sent to the server, then the dashboard
 * reloads and the dialog closes.
 */
public class ReplacementsDialog extends DialogFragment {

    /**
     * Never null after onCreate; an empty list shows an empty list of choices.
     */
    private List<Replacement> replacements;

    /**
     * The replacements travel as parcelables in the arguments, so they survive recreation.
     */
    public static ReplacementsDialog newInstance(List<Replacement> replacements) {
        ReplacementsDialog replacementsDialog = new ReplacementsDialog();
        Bundle args = new Bundle();
        // putParcelableArrayList takes an ArrayList, so any List is copied into one first.
        args.putParcelableArrayList("replacements", new ArrayList<>(replacements));
        replacementsDialog.setArguments(args);
        return replacementsDialog;
    }

    public ReplacementsDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Missing arguments or a missing key both end as an empty list.
        replacements = getArguments() != null ? getArguments().<Replacement>getParcelableArrayList("replacements") : null;
        if (replacements == null) {
            replacements = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_replacements, container, false);

        RecyclerView replacementsList = (RecyclerView) view.findViewById(R.id.replacementsList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        replacementsList.setLayoutManager(llm);

        DialogReplacementsAdapter adapter = new DialogReplacementsAdapter(replacements, getActivity());
        adapter.setOnChoose(new DialogReplacementsAdapter.OnChoose() {
            @Override
            public void onChoose(Replacement replacement) {
                setReplacement(replacement);
            }
        });
        replacementsList.setAdapter(adapter);

        Button buttonClose = (Button) view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Full width, but only as tall as the list needs.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void setReplacement(Replacement replacement) {
        // Kept apart from the dialog, which may be gone when the answer arrives.
        final FragmentActivity activity = getActivity();

        // Without a connection nothing is sent and the dialog stays open for another try.
        if (NetworkUtil.getConnectivityStatus(activity) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(activity, R.string.check_internet, Toast.LENGTH_LONG).show();
            return;
        }

        // Cannot be cancelled, so no second choice can be sent while one is waiting. Both
        // callbacks dismiss it.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        // Only the replacement's id goes to the server.
        APIRequests.getRestAdapter(activity).create(APIRequests.UDService.class).setReplacement(replacement.getRId(), new RestCallback<RestError>() {
            @Override
            public void success(RestError restError, Response response) {
                progress.dismiss();
                // A successful response can still carry errors. It is then handled like a failure:
                // a toast is shown and the dialog stays open.
                if (restError != null && restError.getErrors() != null) {
                    showError(activity, restError);
                    return;
                }

                // The dialog may have been closed while the request was running, and dismiss is
                // only valid while it is attached.
                if (isAdded()) {
                    dismiss();
                }
                // The dashboard pager reloads the day it shows, with the shopping list.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    // Only fragments held directly by the activity's manager are visited, not
                    // their children.
                    if (fragment instanceof OnDataChanged) {
                        ((OnDataChanged) fragment).OnDataChanged();
                    }
                }
            }

            @Override
            public void failure(RestError restError) {
                progress.dismiss();
                // The error may be null, in which case showError falls back to the generic
                // message.
                showError(activity, restError);
            }
        });
    }

    private void showError(FragmentActivity activity, RestError restError) {
        // The server's message is shown only when the error, its errors object and the message are
        // all non-null. Otherwise the generic unknown_error text is shown.
        if (restError != null && restError.getErrors() != null && restError.getErrors().getMessage() != null) {
            Toast.makeText(activity, restError.getErrors().getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }
    }
}
