/*
 * Chainable field validation: a FieldValidator wraps one input string, and each rule method checks
 * it and records a failure's message in a ValidationState. Once a rule fails, later rules in the
 * chain are counted but not evaluated, so the message belongs to the earliest failing rule.
 * Callers read the outcome through getResult after the chain.
 */
package biz.calnovan;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {

    public static class ValidationState{

        private boolean valid = true;
        private String message = "";
        /**
         * Starts at -1 and each rule call adds one, so it is 0 after the first rule.
         */
        private long checkCount = -1;

        public String getMessage() {
            return message;
        }

        public boolean isValid() {
            return valid;
        }

        public void setError(String message){
            this.valid = false;
            this.message = message;
        }

        public void reset(){
            valid = true;
            message = "";
            checkCount = -1;
        }
    }

    public static class FieldValidator{

        private String input;
        private ValidationState result;

        public FieldValidator(String input)
        {
            this.input = input;
            result = new ValidationState();
        }

        /**
         * Clears any earlier failure when the input is null or empty, so an optional field can
         * pass; it only undoes rules already run, so place it after them.
         */
        public FieldValidator resetIfEmpty(){
            if(TextUtils.isEmpty(input)){
                result.reset();
            }
            return this;
        }

        public ValidationState getResult() {
            return result;
        }

        /**
         * Null or empty input fails even when lowest is 0. Example: lengthBetween(2, 5, m) passes
         * "abc" and fails "abcdef".
         */
        public FieldValidator lengthBetween(int lowest, int highest, String message){
            result.checkCount++;
            if(result.isValid()){
                if(TextUtils.isEmpty(input) || input.length() < lowest || input.length() > highest){
                    result.setError(message);
                }
            }
            return this;
        }

        /**
         * Empty input fails here too, so maxLength also acts as required.
         */
        public FieldValidator maxLength(int highest, String message){
            result.checkCount++;
            if(result.isValid()){
                if(TextUtils.isEmpty(input) || input.length() > highest){
                    result.setError(message);
                }
            }
            return this;
        }

        /**
         * find accepts a match anywhere in the input, so anchor the pattern with ^ and $ to test
         * the whole string; the input must not be null.
         */
        public FieldValidator matchesPattern(String pattern, String message){
            result.checkCount++;
            if(result.isValid()){
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(input);
                if(!m.find()){
                    result.setError(message);
                }
            }
            return this;
        }

        public FieldValidator required(String message){
            result.checkCount++;
            if(result.isValid()){
                if(TextUtils.isEmpty(input)){
                    result.setError(message);
                }
            }
            return this;
        }

        /**
         * input must not be null; a null target simply fails.
         */
        public FieldValidator equalTo(String target, String message){
            result.checkCount++;
            if(result.isValid()){
                if(!input.equals(target)){
                    result.setError(message);
                }
            }
            return this;
        }

        /**
         * Fails with an empty message, so only isValid reveals the mismatch.
         */
        public FieldValidator equalTo(String target){
            return equalTo(target, "");
        }

        public FieldValidator email(String message){
            result.checkCount++;
            if(result.isValid()){
                Pattern p = Patterns.EMAIL_ADDRESS;
                Matcher m = p.matcher(input);
                // Unlike find above, matches requires the whole input to be an address.
                if(!m.matches()){
                    result.valid = false;
                    result.message = message;
                    result.checkCount++;
                }
            }
            return this;
        }
    }
}
