package pl.renrezo.validation.rules;

import com.mobsandgeeks.saripaar.AnnotationRule;

import java.util.regex.Pattern;

import pl.renrezo.validation.annotations.Time;

public class TimeRule extends AnnotationRule<Time, String> {
    protected TimeRule(Time mRuleAnnotation) {
        super(mRuleAnnotation);
    }

    @Override
    public boolean isValid(String s) {
        // hour:minute, hour 0-23 with or without a leading zero, minute two digits: "8:05" and
        // "08:05" pass, "8.05", "24:00" and "" fail.
        return s != null && Pattern.matches("^([01]?[0-9]|2[0-3]):[0-5][0-9]$", s);
    }
}
