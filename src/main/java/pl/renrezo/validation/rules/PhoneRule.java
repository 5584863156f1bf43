/*
 * Saripaar rule behind @Phone: an empty string passes only when the annotation is not required;
 * any other input must be 9 to 18 ASCII digits and nothing else.
 */
package pl.renrezo.validation.rules;

import com.mobsandgeeks.saripaar.AnnotationRule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.renrezo.validation.annotations.Phone;

public class PhoneRule extends AnnotationRule<Phone, String> {
    protected PhoneRule(Phone mRuleAnnotation) {
        super(mRuleAnnotation);
    }

    @Override
    public boolean isValid(String s) {
        if (s.length() == 0 && !mRuleAnnotation.required()) {
            return true;
        }
        // For example "123456789" passes, "+48123456789" fails on the plus, and an empty required
        // field fails the nine-digit minimum.
        Pattern phone_pattern = Pattern.compile("^[0-9]{9,18}$");
        Matcher mobNumMatcher = phone_pattern.matcher(s);
        return mobNumMatcher.matches();
    }
}
