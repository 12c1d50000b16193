package com.syleria;

import android.app.Activity;
import android.widget.EditText;

import com.cysavio.meat.BBApplication;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.interfaces.IValidation;
import com.cysavio.meat.pagetypes.FormPageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    @Test
    public void requiredAndMinLengthFieldsShowTheirMessagesAndHoldTheSubmitBack() {
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"forms\":[{\"id\":\"find\",\"action\":\"/search\",\"method\":\"GET\","
                + "\"fields\":[{\"id\":\"q\",\"required\":true},{\"id\":\"code\",\"minLength\":4}],\"successAction\":{\"type\":\"navigation\",\"method\":\"push\"}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"TextField\",\"id\":\"q\"},{\"type\":\"TextField\",\"id\":\"code\"},"
                + "{\"type\":\"Button\",\"id\":\"send\",\"imageSource\":[{\"src\":\"/img/send.png\"}],\"action\":{\"type\":\"update\",\"method\":\"widget\",\"submitForm\":\"find\"}}]}]}");
        EditText q = (EditText) page.pageLayout.findViewWithTag("q");
        EditText code = (EditText) page.pageLayout.findViewWithTag("code");

        code.setText("abc");
        AppDriver.tap(page, "send");
        assertEquals("This field is required.", q.getError().toString());
        assertEquals("Must be at least 4 characters long.", code.getError().toString());
        assertEquals("Please go back and fix the errors in your form.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        q.setText("dress");
        code.setText("abcd");
        AppDriver.tap(page, "send");
        assertNull(q.getError());
        assertNull(code.getError());
        Activity results = AppDriver.follow(page);
        assertTrue(AppDriver.texts(results.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("results for \"dress\"")));
    }

    @Test
    public void aVariationThatMakesTheSubmitAnUpdateFillsTheOtherFormWhichThenRunsItsSuccessAction() {
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"forms\":[{\"id\":\"find\",\"action\":\"/search\",\"method\":\"GET\","
                + "\"fields\":[{\"id\":\"q\"}],\"successAction\":{\"type\":\"navigation\",\"method\":\"push\"},"
                + "\"errorAction\":{\"type\":\"update\",\"method\":\"widget\",\"widgets\":[{\"id\":\"note\",\"value\":\"Failed\"}]}},"
                + "{\"id\":\"pick\",\"action\":\"find\",\"method\":\"POST\",\"fields\":[{\"id\":\"q\",\"value\":\"dress\"}],\"variations\":{\"local\":{\"method\":\"UPDATE\"}}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"TextField\",\"id\":\"note\"},"
                + "{\"type\":\"Button\",\"id\":\"pick\",\"imageSource\":[{\"src\":\"/img/pick.png\"}],\"action\":{\"type\":\"submit\",\"target\":\"pick\",\"variation\":\"local\"}},"
                + "{\"type\":\"Button\",\"id\":\"send\",\"imageSource\":[{\"src\":\"/img/send.png\"}],\"action\":{\"type\":\"submit\",\"target\":\"find\"}}]}]}");

        AppDriver.tap(page, "pick");
        AppDriver.tap(page, "send");
        Activity results = AppDriver.follow(page);
        assertTrue(AppDriver.texts(results.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("results for \"dress\"")));
    }

    @Test
    @Config(application = BBApplication.class)
    public void baseApplicationValidatesEmailsAndCardNumbers() {
        assertEquals(BBApplication.class, RuntimeEnvironment.getApplication().getClass());
        IValidation email = HandlerRegistry.getValidationMethod("email");
        assertTrue(email.validate("ann.lee@mail.example.com").isValid());
        assertTrue(email.validate("ann+shop@mail.co").isValid());
        for (String bad : new String[]{null, "", "ann", "ann@", "ann@mail", "ann lee@mail.com", "ann@mail.c"}) {
            IValidation.Validation v = email.validate(bad);
            assertFalse(bad, v.isValid());
            assertEquals("Please enter a valid email.", v.getResponse());
        }
        IValidation card = HandlerRegistry.getValidationMethod("creditcard");
        assertTrue(card.validate("4111111111111111").isValid());
        assertTrue(card.validate("79927398713").isValid());
        for (String bad : new String[]{null, "", "4111111111111112", "4111 1111 1111 1111", "4111-1111-1111-1111", "1e5", "-0"}) {
            IValidation.Validation v = card.validate(bad);
            assertFalse(bad, v.isValid());
            assertEquals("Please enter a valid credit card number.", v.getResponse());
        }
    }

    /** The registry outlives the application in the test process: take back what BBApplication added for the next test. */
    @After
    public void forgetBaseValidations() throws Exception {
        Field validations = HandlerRegistry.class.getDeclaredField("validationMap");
        validations.setAccessible(true);
        ((Map<?, ?>) validations.get(HandlerRegistry.getInstance())).keySet().removeAll(Arrays.asList("email", "creditcard"));
    }
}
