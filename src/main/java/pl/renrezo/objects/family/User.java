/*
 * An ActiveAndroid row, in the FamilyUser table, that links a family member's name to an Avatar
 * row.
 */
package pl.renrezo.objects.family;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A family member's name and avatar; the avatar row is saved before this one.
 */
@Table(name = "FamilyUser")
public class User extends Model {

    @Column(name = "name")
    private String name;
    @Column(name = "avatar")
    private Avatar avatar;

    public User() {
    }

    public String getName() {
        return name;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    /**
     * Only changes this object; the stored row points at the new avatar once save() runs again.
     */
    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
