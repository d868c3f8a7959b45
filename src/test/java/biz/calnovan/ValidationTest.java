/*
 * Exercises the chained FieldValidator. Each rule call may record a failure, and getResult yields
 * a ValidationState. The tests show that the first broken rule's message wins, and that
 * resetIfEmpty clears only the failures recorded before it.
 */
package biz.calnovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import biz.calnovan.Validation.FieldValidator;
import biz.calnovan.Validation.ValidationState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValidationTest {

    /**
     * Applies required, length 6 to 20, email and equality in that order. Returns null if the
     * state is valid, otherwise its message.
     */
    private static String firstError(String input, String repeat) {
        ValidationState state = new FieldValidator(input)
                .required("required")
                .lengthBetween(6, 20, "length")
                .email("email")
                .equalTo(repeat, "equal")
                .getResult();
        return state.isValid() ? null : state.getMessage();
    }

    @Test
    public void fieldRulesReportTheFirstFailingCheck() {
        assertEquals(null, firstError("ann@example.com", "ann@example.com"));
        assertEquals("required", firstError("", ""));
        assertEquals("length", firstError("a@b.c", "a@b.c"));
        assertEquals("length", firstError("ann.longname@example.com", "ann.longname@example.com"));
        assertEquals("email", firstError("ann.example.com", "ann.example.com"));
        assertEquals("equal", firstError("ann@example.com", "ann@example.org"));
    }

    @Test
    public void blankOptionalFieldPassesOnlyWhenResetFollowsTheChecks() {
        // An empty field passes when resetIfEmpty comes after maxLength. It fails when maxLength
        // runs after the reset. The non-empty "x" keeps its email failure in any order.
        assertTrue(new FieldValidator("").maxLength(10, "long").resetIfEmpty().getResult().isValid());
        assertFalse(new FieldValidator("").resetIfEmpty().maxLength(10, "long").getResult().isValid());
        assertFalse(new FieldValidator("x").maxLength(10, "long").email("email").resetIfEmpty().getResult().isValid());
    }
}
