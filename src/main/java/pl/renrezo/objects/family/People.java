/*
 * Persists one People row linking an indexed user_id with a User, a UsersTarget and a
 * UsersQuestionarie, each held in its own column. Values are stored and returned unchanged through
 * plain accessors, and toString prints them by reflection.
 */
package pl.renrezo.objects.family;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

import pl.renrezo.objects.UsersQuestionarie;

@Table(name = "People")
public class People extends Model {

    @Column(name = "user_id", index = true)
    private int user_id;
    @Column(name = "User")
    private User User;
    @Column(name = "UsersTarget")
    private UsersTarget UsersTarget;
    @Column(name = "UsersQuestionarie")
    private UsersQuestionarie UsersQuestionarie;

    /**
     * Despite the method name, this writes the user_id column; getFamilyid reads the same field
     * back.
     */
    public void setFamilyid(int user_id) {
        this.user_id = user_id;
    }

    public int getFamilyid() {
        return this.user_id;
    }

    public void setUser(User User) {
        this.User = User;
    }

    public User getUser() {
        return this.User;
    }

    public void setUsersTarget(UsersTarget usersTarget) {
        this.UsersTarget = usersTarget;
    }

    public UsersTarget getUsersTarget() {
        return this.UsersTarget;
    }

    public void setUsersQuestionarie(UsersQuestionarie usersQuestionarie) {
        this.UsersQuestionarie = usersQuestionarie;
    }

    public UsersQuestionarie getUsersQuestionarie() {
        return this.UsersQuestionarie;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
