/*
 * Drives form pages built from JSON page descriptions through AppDriver. It checks field
 * validation, keyboard input types, how selects, switches and checkboxes feed a submit, and a
 * variation that sends one form's fields into another form. Searches are checked end to end: tap
 * send, follow the started activity, and look for a text ending in the quoted query. One test runs
 * under BBApplication, whose validators land in the static HandlerRegistry, so an @After step
 * removes them again.
 */
package com.syleria;

import android.app.Activity;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormValidationTest {

    @Test
    public void requiredAndMinLengthFieldsShowTheirMessagesAndHoldTheSubmitBack() {
        // Field q is required and code needs at least four characters. The send button's update
        // action submits form find, whose successAction pushes the response as a new page.
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"forms\":[{\"id\":\"find\",\"action\":\"/search\",\"method\":\"GET\","
                + "\"fields\":[{\"id\":\"q\",\"required\":true},{\"id\":\"code\",\"minLength\":4}],\"successAction\":{\"type\":\"navigation\",\"method\":\"push\"}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"TextField\",\"id\":\"q\"},{\"type\":\"TextField\",\"id\":\"code\"},"
                + "{\"type\":\"Button\",\"id\":\"send\",\"imageSource\":[{\"src\":\"/img/send.png\"}],\"action\":{\"type\":\"update\",\"method\":\"widget\",\"submitForm\":\"find\"}}]}]}");
        EditText q = (EditText) page.pageLayout.findViewWithTag("q");
        EditText code = (EditText) page.pageLayout.findViewWithTag("code");

        // With q empty and code at three characters, both fields fail at once. Each field gets its
        // own message, a toast appears and no activity is started.
        code.setText("abc");
        AppDriver.tap(page, "send");
        assertEquals("This field is required.", q.getError().toString());
        assertEquals("Must be at least 4 characters long.", code.getError().toString());
        assertEquals("Please go back and fix the errors in your form.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Once both values pass, the earlier errors must be cleared and the push must run, with
        // "dress" echoed in the results text.
        q.setText("dress");
        code.setText("abcd");
        AppDriver.tap(page, "send");
        assertNull(q.getError());
        assertNull(code.getError());
        Activity results = AppDriver.follow(page);
        assertTrue(AppDriver.texts(results.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("results for \"dress\"")));
    }

    /** A search form whose field q is the given widget, with a send button. */
    private static FormPageActivity searchForm(String rows) {
        // rows is spliced into the rows array ahead of the send button, so it must be one or more
        // complete JSON objects with no trailing comma.
        return (FormPageActivity) AppDriver.open("Page", "{\"forms\":[{\"id\":\"find\",\"action\":\"/search\",\"method\":\"GET\","
                + "\"fields\":[{\"id\":\"q\"}],\"successAction\":{\"type\":\"navigation\",\"method\":\"push\"}}],\"sections\":[{\"rows\":[" + rows + ","
                + "{\"type\":\"Button\",\"id\":\"send\",\"imageSource\":[{\"src\":\"/img/send.png\"}],\"action\":{\"type\":\"update\",\"method\":\"widget\",\"submitForm\":\"find\"}}]}]}");
    }

    private static void assertSearchedFor(Activity form, String query) {
        // Tapping send must start the results page; follow opens it, and some text on it must end
        // with the quoted query.
        AppDriver.tap(form, "send");
        Activity results = AppDriver.follow(form);
        assertTrue(AppDriver.texts(results.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("results for \"" + query + "\"")));
    }

    @Test
    public void keyboardsGiveTheirInputTypesAndASecureFieldStaysHidden() {
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"sections\":[{\"rows\":["
                + "{\"type\":\"TextField\",\"id\":\"url\",\"keyboard\":\"URL\"},{\"type\":\"TextField\",\"id\":\"punct\",\"keyboard\":\"NumbersAndPunctuation\"},"
                + "{\"type\":\"TextField\",\"id\":\"name\",\"keyboard\":\"NamePhonePad\"},{\"type\":\"TextField\",\"id\":\"email\",\"keyboard\":\"EmailAddress\"},"
                + "{\"type\":\"TextField\",\"id\":\"amount\",\"keyboard\":\"DecimalPad\"},{\"type\":\"TextField\",\"id\":\"pin\",\"keyboard\":\"NumberPad\",\"secure\":true}]}]}");
        // URL and NumbersAndPunctuation are both expected to map to the URI text variation.
        // NumberPad with secure set gets the numeric password variation, plus a password
        // transformation that masks what is typed.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, field(page, "url").getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, field(page, "punct").getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, field(page, "name").getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field(page, "email").getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field(page, "amount").getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, field(page, "pin").getInputType());
        assertTrue(field(page, "pin").getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static EditText field(FormPageActivity page, String id) {
        return (EditText) page.pageLayout.findViewWithTag(id);
    }

    @Test
    public void aSelectRowWithOnlyAValueShowsItAndSubmitsIt() {
        // The item has a value but no title, so that value must serve both as its visible label
        // and as what q submits.
        FormPageActivity page = searchForm("{\"type\":\"Select\",\"id\":\"q\",\"items\":[{\"type\":\"SelectItem\",\"value\":\"dress\"}]}");
        AppDriver.tapText(page, "dress");
        assertSearchedFor(page, "dress");
    }

    @Test
    public void aCheckedSwitchSubmitsItsValueAndACheckedCheckboxRunsItsActionOnce() {
        // Both rows start checked. The switch's value becomes q, and the checkbox carries an
        // onCheckAction that pushes a small page.
        FormPageActivity page = searchForm("{\"type\":\"Switch\",\"id\":\"q\",\"value\":\"dress\",\"isChecked\":true},"
                + "{\"type\":\"Checkbox\",\"id\":\"gift\",\"value\":\"yes\",\"isChecked\":true,"
                + "\"onCheckAction\":{\"type\":\"navigation\",\"method\":\"push\",\"page\":{\"sections\":[{\"rows\":[{\"type\":\"TextBlock\",\"title\":\"Gift wrap\"}]}]}}}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Exactly one activity starts while the page opens, so the checkbox action runs once and
        // no more. The submit must still search for the switch's value.
        assertNotNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());
        assertSearchedFor(page, "dress");
    }

    @Test
    public void aVariationThatMakesTheSubmitAnUpdateFillsTheOtherFormWhichThenRunsItsSuccessAction() {
        // Form pick has action find and a local variation whose method is UPDATE. The pick button
        // submits pick with that variation, so its fixed q value dress is expected to fill form
        // find. Send then runs find's success push. If find fails, its errorAction writes Failed
        // into note.
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"forms\":[{\"id\":\"find\",\"action\":\"/search\",\"method\":\"GET\","
                + "\"fields\":[{\"id\":\"q\"}],\"successAction\":{\"type\":\"navigation\",\"method\":\"push\"},"
                + "\"errorAction\":{\"type\":\"update\",\"method\":\"widget\",\"widgets\":[{\"id\":\"note\",\"value\":\"Failed\"}]}},"
                + "{\"id\":\"pick\",\"action\":\"find\",\"method\":\"POST\",\"fields\":[{\"id\":\"q\",\"value\":\"dress\"}],\"variations\":{\"local\":{\"method\":\"UPDATE\"}}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"TextField\",\"id\":\"note\"},"
                + "{\"type\":\"Button\",\"id\":\"pick\",\"imageSource\":[{\"src\":\"/img/pick.png\"}],\"action\":{\"type\":\"submit\",\"target\":\"pick\",\"variation\":\"local\"}},"
                + "{\"type\":\"Button\",\"id\":\"send\",\"imageSource\":[{\"src\":\"/img/send.png\"}],\"action\":{\"type\":\"submit\",\"target\":\"find\"}}]}]}");

        AppDriver.tap(page, "pick");
        assertSearchedFor(page, "dress");
    }

    @Test
    @Config(application = BBApplication.class)
    public void baseApplicationValidatesEmailsAndCardNumbers() {
        // The @Config swap means these validators come from BBApplication itself; MainApplication
        // leaves email unregistered.
        assertEquals(BBApplication.class, RuntimeEnvironment.getApplication().getClass());
        IValidation email = HandlerRegistry.getValidationMethod("email");
        assertTrue(email.validate("ann.lee@mail.example.com").isValid());
        assertTrue(email.validate("ann+shop@mail.co").isValid());
        // The bad inputs cover null, empty, a missing @, a missing domain, no dot in the domain, a
        // space, and a one-letter final part. Each one must give the same message.
        for (String bad : new String[]{null, "", "ann", "ann@", "ann@mail", "ann lee@mail.com", "ann@mail.c"}) {
            IValidation.Validation v = email.validate(bad);
            assertFalse(bad, v.isValid());
            assertEquals("Please enter a valid email.", v.getResponse());
        }
        IValidation card = HandlerRegistry.getValidationMethod("creditcard");
        assertTrue(card.validate("4111111111111111").isValid());
        assertTrue(card.validate("79927398713").isValid());
        // Spaces, dashes, exponent notation and a sign are all refused. 4111111111111112 differs
        // only in its last digit from an accepted number, so more than a digits-only format check
        // is expected.
        for (String bad : new String[]{null, "", "4111111111111112", "4111 1111 1111 1111", "4111-1111-1111-1111", "1e5", "-0"}) {
            IValidation.Validation v = card.validate(bad);
            assertFalse(bad, v.isValid());
            assertEquals("Please enter a valid credit card number.", v.getResponse());
        }
    }

    /** The registry outlives the application in the test process: take back what BBApplication added for the next test. */
    @After
    public void forgetBaseValidations() throws Exception {
        // validationMap is private and is reached by reflection. Only the two keys BBApplication
        // added are removed, so entries such as phone stay in place.
        Field validations = HandlerRegistry.class.getDeclaredField("validationMap");
        validations.setAccessible(true);
        ((Map<?, ?>) validations.get(HandlerRegistry.getInstance())).keySet().removeAll(Arrays.asList("email", "creditcard"));
    }
}
