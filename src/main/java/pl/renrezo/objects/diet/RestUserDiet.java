/*
 * Holds parsed diet data as a two-level map from an outer key to inner keys to Meal, exposed
 * through getDiets and setDiets.
 */
package pl.renrezo.objects.diet;

import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class RestUserDiet{

    private Map<String, Map<String, Meal>> data;
    
    public Map<String, Map<String, Meal>> getDiets() {
        return data;
    }

    public void setDiets(Map<String, Map<String, Meal>> data){
        this.data = data;
    }

    @Override
    public String toString() {
    	return  ToStringBuilder.reflectionToString(this);
    }
}
