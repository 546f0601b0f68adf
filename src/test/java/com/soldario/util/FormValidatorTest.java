package com.soldario.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The form checks of career, user and practice info (CareerInformation, EditUserInfo, EditProfessionalInfo). */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    private static final String PHONE = "^1[0-9]{10}$";

    @Test
    public void passesSilentlyElseShowsOnlyTheFirstFailure() {
        assertTrue(new FormValidator().checkNotEmpty("13800138000", "x").checkMatches("13800138000", PHONE, "y")
                .checkCondition(true, "z").isValid());
        assertEquals(0, ShadowToast.shownToastCount());

        // An empty field fails; the checks after it must not run (not even the regex on null) nor show their message.
        assertFalse(new FormValidator().checkNotEmpty(null, "手机号不能为空")
                .checkMatches(null, PHONE, "手机号码格式不正确").checkCondition(false, "图片上传中").isValid());
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        // The regex must match the whole text; a failed condition shows its own message.
        assertFalse(new FormValidator().checkMatches("138001380001", PHONE, "手机号码格式不正确").isValid());
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(new FormValidator().checkMatches("13800138000", PHONE, "x").checkCondition(false, "请至少上传一张执业证照片").isValid());
        assertEquals("请至少上传一张执业证照片", ShadowToast.getTextOfLatestToast());
    }
}
