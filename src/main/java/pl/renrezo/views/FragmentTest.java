/*
 * Shows one medical test's fields as a vertical list. The fields come either straight from the
 * arguments or, when only an id is given, from the local MedicalTestFields table filtered by that
 * id. onCreate resolves them into medicalTestFields, and onCreateView hands that list to
 * TestsAdapter, so onCreate must run first, which the fragment lifecycle ensures.
 */
package pl.renrezo.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import pl.renrezo.R;
import pl.renrezo.adapters.TestsAdapter;
import pl.renrezo.objects.research.MedicalTest;
import pl.renrezo.objects.research.MedicalTestFields;

public class FragmentTest extends Fragment {

    /**
     * This factory passes only the id, so the fields are loaded from the database in onCreate.
     */
    public static FragmentTest newInstance(long medicalTestId) {
        FragmentTest f = new FragmentTest();
        Bundle b = new Bundle();
        b.putLong("medicalTestId", medicalTestId);
        f.setArguments(b);
        return f;
    }

    /**
     * The list is parcelled into the arguments, so it can be read back from them when the
     * framework recreates the fragment.
     */
    public static FragmentTest newInstance(ArrayList<MedicalTestFields> medicalTestFields) {
        FragmentTest f = new FragmentTest();
        Bundle b = new Bundle();
        b.putParcelableArrayList("medicalTestFields", medicalTestFields);
        f.setArguments(b);
        return f;
    }

    private MedicalTest medicalTest;
    private List<MedicalTestFields> medicalTestFields;

    /**
     * The framework recreates fragments through this empty public constructor and then restores
     * their saved arguments.
     */
    public FragmentTest() {
    }

    /**
     * medicalTest itself is not put into the arguments, only what newInstance would put: its id
     * when stored, its fields list when it has one.
     */
    public FragmentTest(MedicalTest medicalTest) {
        this.medicalTest = medicalTest;
        Bundle b = new Bundle();
        if (medicalTest.getId() != null)
            b.putLong("medicalTestId", medicalTest.getId());
        if (medicalTest.getMedicalTestFieldsList() != null)
            b.putParcelableArrayList("medicalTestFields", new ArrayList<>(medicalTest.getMedicalTestFieldsList()));
        setArguments(b);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Arguments must exist, so create this through newInstance or the MedicalTest constructor.
        // A missing id reads as 0.
        long medicalTestId = getArguments().getLong("medicalTestId");
        ArrayList<MedicalTestFields> medicalTestFields = getArguments().getParcelableArrayList("medicalTestFields");
        // When both keys are present, as from the constructor for a stored test that has fields,
        // the parcelled list wins and no query runs.
        if (medicalTestFields == null) {
            this.medicalTestFields = new Select().from(MedicalTestFields.class).where("medicalTest = ?", medicalTestId).execute();
        } else {
            this.medicalTestFields = getArguments().getParcelableArrayList("medicalTestFields");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_badania_single, container, false);
        RecyclerView testsList = (RecyclerView) view.findViewById(R.id.testsList);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        testsList.setLayoutManager(llm);
        // Changes to the adapter's content do not resize the RecyclerView itself.
        testsList.setHasFixedSize(true);
        testsList.setAdapter(new TestsAdapter(getActivity(), medicalTestFields));
        return view;
    }

}
