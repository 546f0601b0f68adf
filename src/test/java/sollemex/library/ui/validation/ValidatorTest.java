/*
 * Checks FormValidator rules on a group of check boxes and on a field read from an object. A
 * refused change to the group unchecks the box that caused it and leaves the rest working. A
 * failing number rule makes isValid false and shows that rule's message.
 */
package sollemex.library.ui.validation;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void refusedCheckIsRevertedAndTheGroupStillWorks() {
        FormValidator form = new FormValidator(RuntimeEnvironment.getApplication());
        CheckBox one = new CheckBox(RuntimeEnvironment.getApplication());
        CheckBox two = new CheckBox(RuntimeEnvironment.getApplication());
        CheckBoxGroupValidator group = form.addCheckBoxGroupValidator(2);
        group.addCheckBox(one, "1").addCheckBox(two, "2");
        // "1,2" is no number: the rule refuses it, so the second check is undone
        group.addMaxNumber(9, "最多9");
        one.setChecked(true);
        two.setChecked(true);
        assertTrue(one.isChecked());
        assertFalse(two.isChecked());
        // Only the box that passed the rule remains in the group value.
        assertEquals("1", group.getValue());
    }

    @Test
    public void numberBelowTheMinimumShowsTheRuleMessage() {
        FormValidator form = new FormValidator(RuntimeEnvironment.getApplication());
        form.addFieldValidator(new Object() {
            String age = "3";
        }, "age").addMinNumber(18, "年龄不能小于18");
        assertFalse(form.isValid());
        // The failing rule's message is shown as a toast.
        assertEquals("年龄不能小于18", ShadowToast.getTextOfLatestToast());
    }
}
