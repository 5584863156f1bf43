/*
 * Lists every family member stored in the local People table in a RecyclerView through
 * FamilyAdapter, or shows a placeholder when there are none. It hides ActivityMain's shared
 * refresh icon. For a non-default user it also shows a button that returns to the main account by
 * resetting the user in RenreZo and restarting ActivityMain.
 */
package pl.renrezo.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.util.List;

import pl.renrezo.RenreZo;
import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.adapters.FamilyAdapter;
import pl.renrezo.objects.family.People;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragmentFamily#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragmentFamily extends Fragment {

    public FragmentFamily() {
        // Required empty public constructor
    }

    public static FragmentFamily newInstance() {
        return new FragmentFamily();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.fragment_rodzina, container, false);


        ((ActivityMain)getActivity()).getRefresh().setVisibility(View.GONE);

        RelativeLayout relativeLayout = v.findViewById(R.id.buttonBackMainAccount);
        // setUser(true, 0) runs before a new ActivityMain is started and this one finished, so the
        // new activity is built for the default user.
        if(!RenreZo.getInstance().isDefaultUser()){
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RenreZo.getInstance().setUser(true, 0);
                    Intent intent = new Intent(getActivity(), ActivityMain.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
        }
        final RecyclerView familyList = v.findViewById(R.id.familyList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        familyList.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        familyList.setHasFixedSize(true);

        new PreferecesHelper(getActivity()).getUserId();
        // No filter is applied, so every stored People row is listed.
        List<People> peopleList= new Select().from(People.class).execute();
        familyList.setAdapter(new FamilyAdapter(peopleList, getActivity()));
        LinearLayout noFamiLayout = v.findViewById(R.id.noFamilyMembers);
        if(peopleList.size() == 0){
            noFamiLayout.setVisibility(View.VISIBLE);
            familyList.setVisibility(View.GONE);
        } else {
            noFamiLayout.setVisibility(View.GONE);
            familyList.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Entry 0 is the bottom of the back stack, so its inclusive pop clears the whole stack.
     * popBackStack is queued rather than run at once, so the count and entries read in the loop
     * are still those from before any pop.
     */
    private void clearBS(){

        int stack = getActivity().getSupportFragmentManager().getBackStackEntryCount();

        for(int i = 0; i< stack; i++){

            int backID = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getId();
            getActivity().getSupportFragmentManager().popBackStack(backID, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
