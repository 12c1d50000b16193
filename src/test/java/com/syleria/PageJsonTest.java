/*
 * Checks how page JSON becomes a Page model and views: sections, top and bottom anchors and forms,
 * image sources picked from a list, CoreText spans, and a collection with its own asset. Each test
 * opens a page from a JSON string through AppDriver.open and inspects the views it built, by tag
 * or by their texts. The first test also parses the same string with
 * StandardWidgetsHandler.createPage to check the model fields directly.
 */
package com.syleria;

import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavio.meat.StandardWidgetsHandler;
import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.cysavio.meat.model.Page;
import com.cysavio.meat.pagetypes.FormPageActivity;
import com.google.gson.JsonParser;
import com.syleria.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PageJsonTest {

    @Test
    public void pageJsonBecomesSectionsAnchorsAndFormsOnThePage() throws Exception {
        // The field id is URL-encoded, the second form has no id or method and gives its fields as
        // a plain object, and the first section holds a null row, so decoding, defaults and a null
        // entry are all covered.
        String json = "{\"title\":\"Sign in\",\"anchors\":{\"top\":[{\"type\":\"TextBlock\",\"title\":\"Top\"}],\"bottom\":[{\"type\":\"TextBlock\",\"title\":\"Bottom\"}]},"
                + "\"forms\":[{\"id\":\"login\",\"method\":\"POST\",\"action\":\"/login\",\"fields\":[{\"id\":\"logon%20Id\",\"required\":true,\"minLength\":3,\"validation\":\"phone\"}],"
                + "\"inputs\":{\"keep\":\"1\"}},{\"fields\":{\"q\":\"dress\"}}],"
                + "\"sections\":[{\"rows\":[{\"type\":\"TextBlock\",\"title\":\"One\"},null,{\"type\":\"TextBlock\",\"title\":\"Two\"}]},{\"rows\":[{\"type\":\"TextBlock\",\"title\":\"Three\"}]}]}";
        FormPageActivity activity = (FormPageActivity) AppDriver.open("Page", json);
        Page page = StandardWidgetsHandler.createPage(activity, JsonParser.parseString(json).getAsJsonObject());

        assertEquals("Sign in", page.getTitle());
        assertEquals(2, page.getSections().size());
        // One and Two, with the null between them, end up as the two widgets of the first
        // section's first row.
        assertEquals(2, page.getSections().get(0).getRows().get(0).widgets.size());
        assertEquals("Three", page.getSections().get(1).getRows().get(0).widgets.get(0).get("title").getAsString());
        assertEquals("Top", page.getTopAnchors().get(0).widgets.get(0).get("title").getAsString());
        assertEquals("Bottom", page.getBottomAnchors().get(0).widgets.get(0).get("title").getAsString());

        Form login = page.getForms().get(0);
        assertEquals("login", login.getId());
        assertEquals("/login", login.getAction());
        // The field is looked up under its decoded id, with a space where the JSON has %20.
        FormField id = login.getFieldsMap().get("logon Id");
        assertTrue(id.isRequired());
        assertEquals(3, id.getMinLength());
        assertEquals("phone", id.getValidationMethod());
        // A field given no value reads as an empty string.
        assertEquals("", id.getValue());
        // The inputs object supplies form values as well as the fields do.
        assertEquals("1", login.getFieldValue("keep"));
        Form plain = page.getForms().get(1);
        // A form without an id, method or field rules gets noIDForForm, GET, not required and a
        // minimum length of -1.
        assertEquals("noIDForForm", plain.getId());
        assertEquals("GET", plain.getMethod());
        assertFalse(plain.getFieldsMap().get("q").isRequired());
        assertEquals(-1, plain.getFieldsMap().get("q").getMinLength());

        // Reading the whole decor view takes in the anchors as well as the sections, whatever
        // container each sits in.
        List<String> shown = AppDriver.texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Top", "One", "Two", "Three", "Bottom")));
        // The form that has an id is registered on the activity under that id.
        assertTrue(activity.formMap.containsKey("login"));
    }

    @Test
    public void imageViewsLoadTheSourceTheirJsonPicks() {
        // The first image has a plain and an @2x relative source, the second only an absolute @2x
        // one, and the third gives its source under image instead of imageSource.
        String relative = "\"imageSource\":[{\"src\":\"/img/small.png\"},{\"src\":\"/img/large@2x.png\"}]";
        String absolute = "\"iconImageSource\":[{\"src\":\"" + ShopServer.BASE + "/img/only@2x.png\"}]";
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"sections\":[{\"rows\":["
                + "{\"type\":\"Image\",\"id\":\"pair\"," + relative + "},{\"type\":\"Image\",\"id\":\"single\"," + absolute + "},"
                + "{\"type\":\"Image\",\"id\":\"none\",\"image\":[{\"src\":\"/img/small.png\"}]}]}]}");
        ImageView pair = (ImageView) page.pageLayout.findViewWithTag("pair");
        ImageView single = (ImageView) page.pageLayout.findViewWithTag("single");
        // Images load in the background, so the test waits until both drawables are set.
        AppDriver.await(() -> pair.getDrawable() != null && single.getDrawable() != null);
        // A width of 88 for both checks which entry of the pair was picked against the lone @2x
        // source.
        assertEquals(88, ((BitmapDrawable) pair.getDrawable()).getBitmap().getWidth());
        assertEquals(88, ((BitmapDrawable) single.getDrawable()).getBitmap().getWidth());
        View none = page.pageLayout.findViewWithTag("none");
        // A source under the key image, not imageSource, loads nothing.
        assertNull(((ImageView) none).getDrawable());
    }

    @Test
    public void coreTextWithoutAPointSizeIsDrawnAtTheTextViewsSize() {
        // The bold attribute covers the first four characters and gives no point size.
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"sections\":[{\"rows\":[{\"type\":\"CoreText\",\"id\":\"note\","
                + "\"text\":\"Free returns\",\"attributes\":[{\"type\":\"font\",\"location\":0,\"length\":4,\"bold\":true}]}]}]}");
        TextView note = (TextView) page.pageLayout.findViewWithTag("note");
        // The size the text is drawn at, as its layout works it out from the view's paint and the text's spans
        Spanned text = (Spanned) note.getText();
        TextPaint drawn = new TextPaint();
        drawn.setTextSize(note.getTextSize());
        // Applies each metric-affecting span in turn to a paint that starts at the view's size, as
        // layout would when measuring.
        for (MetricAffectingSpan span : text.getSpans(0, text.length(), MetricAffectingSpan.class)) span.updateMeasureState(drawn);
        // Equal sizes mean the bold span left the size alone instead of setting one of its own.
        assertEquals(note.getTextSize(), drawn.getTextSize(), 0);
    }

    @Test
    public void aCollectionWithAnAssetOfItsOwnShowsItsRowsAsAPlainCollection() {
        // A Collection with its own asset still lays out its rows, so both titles from its one row
        // must be drawn.
        FormPageActivity page = (FormPageActivity) AppDriver.open("Page", "{\"sections\":[{\"rows\":[{\"type\":\"Collection\",\"asset\":\"FeatureCollection\","
                + "\"rows\":[{\"widgets\":[{\"type\":\"TextBlock\",\"title\":\"New arrivals\"},{\"type\":\"TextBlock\",\"title\":\"On sale\"}]}]}]}]}");
        assertTrue(AppDriver.texts(page.pageLayout).containsAll(List.of("New arrivals", "On sale")));
    }
}
