/*
 * Holds three groups of conditions that Gson parses from the JSON keys Choroby, Alergie and
 * Nietolerancje. Each group is a map from integer id to Disease. getAllWithHeaders flattens the
 * groups into one list for display and puts a header entry before each group.
 */
package pl.renrezo.objects.diseases;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

import pl.renrezo.R;

public class Diseases {
	
	@SerializedName("Choroby")
    private Map<Integer, Disease> diseases;
	@SerializedName("Alergie")
    private Map<Integer, Disease> allergies;
	@SerializedName("Nietolerancje")
    private Map<Integer, Disease> intolerances;
    
    /**
     * Copies the map's values into a new list, so changes to the list do not affect the map.
     */
    public ArrayList<Disease> getDiseases() {
    	return new ArrayList<Disease>(diseases.values());
    }

	public Map<Integer, Disease> getAllergies() {
		return allergies;
	}

	public Map<Integer, Disease> getIntolerances() {
		return intolerances;
	}
    
	/**
	 * Example: with 2 diseases, 1 allergy and 0 intolerances, the list is a header, 2 diseases, a
	 * header, 1 allergy, an intolerances header, an "other" header, then the no-diseases entry, 8
	 * items in all. Headers carry id -1 and the final entry id 0, which lets callers tell them
	 * apart from real entries. Any null group map makes values() throw.
	 */
	public ArrayList<Disease> getAllWithHeaders(Context context) {
		ArrayList<Disease> result = new ArrayList<Disease>();
		Disease diseaseHeader = new Disease();
		diseaseHeader.setName(context.getResources().getString(R.string.form_questionarie_diseases_header_diseases));
		diseaseHeader.setDId(-1);
		result.add(diseaseHeader);
		result.addAll(diseases.values());
		
		Disease allergiesHeader = new Disease();
		allergiesHeader.setName(context.getResources().getString(R.string.form_questionarie_diseases_header_allergies));
		allergiesHeader.setDId(-1);
		result.add(allergiesHeader);
		result.addAll(allergies.values());
		
		Disease interolerancesHeader = new Disease();
		interolerancesHeader.setName(context.getResources().getString(R.string.form_questionarie_diseases_header_intolerances));
		interolerancesHeader.setDId(-1);
		result.add(interolerancesHeader);
		result.addAll(intolerances.values());
		
		Disease otherHeader = new Disease();
		otherHeader.setName(context.getResources().getString(R.string.form_questionarie_diseases_header_other));
		otherHeader.setDId(-1);
		result.add(otherHeader);
		
		Disease disease = new Disease();
		disease.setName(context.getResources().getString(R.string.form_questionarie_diseases_no_diseases));
		disease.setDId(0);
		result.add(disease);
		
		return result;
	}
	
	@Override
    public String toString() {
    	return  ToStringBuilder.reflectionToString(this);
    }
}
