/*
 * Models the login response that Gson fills from JSON. Each @SerializedName key maps to one field:
 * the user, its API key, its questionnaire and a family-account flag. Callers read these parts
 * through the getters after parsing.
 */
package pl.renrezo.objects;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Login{



	@SerializedName("User")
    private User user;
	@SerializedName("ApiKey")
    private ApiKey apiKey;
	@SerializedName("UsersQuestionarie")
    private UsersQuestionarie usersQuestionarie;
    /**
     * A missing FamilyAccount key leaves this false, the primitive default.
     */
    @SerializedName("FamilyAccount")
    private boolean familyAccount;
    
    public User getUser() {
        return user;
    }
    
    public void setUser(User user) {
    	this.user = user;
    }
    public ApiKey getApiKey() {
    	return apiKey;
    }
    public void setApiKey(ApiKey apiKey) {
    	this.apiKey = apiKey;
    }
    public UsersQuestionarie getUsersQuestionarie() {
    	return usersQuestionarie;
    }
    public void setUsersQuestionarie(UsersQuestionarie usersQuestionarie){
    	this.usersQuestionarie = usersQuestionarie;
    }
    public boolean isFamilyAccount() {
        return familyAccount;
    }
    public void setFamilyAccount(boolean familyAccount) {
        this.familyAccount = familyAccount;
    }
    
    /**
     * Lists every field reflectively, so new fields appear in the output without edits here.
     */
    @Override
    public String toString() {
    	return  ToStringBuilder.reflectionToString(this);
    }
}
