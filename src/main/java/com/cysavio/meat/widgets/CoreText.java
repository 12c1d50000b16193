/*
 * Turns a JSON "text" into a styled TextView. A foreground color and an optional absolute size
 * span cover the whole text, and "alignment" sets horizontal gravity. Spans from an optional
 * "attributes" array are then applied over ranges for color, font (bold, size, family) and
 * underline. The base color comes from an ARGB "textColor" object, else from "colors" resolved
 * through retrieveColor against page and global colors, else black. Without "text" the method logs
 * and returns null.
 */
package com.cysavio.meat.widgets;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.BBLog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class CoreText extends WidgetHandler {
    @Override
    public View prepareWidget(final BasePageActivity meat_activity, final ViewGroup parent, final JsonObject json) throws Exception {
        // Inflated before the text check, so a widget with no text still inflates a view that is
        // then dropped.
        TextView coreTextWidget = (TextView)meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_coretext_widget,parent,false);
        
        if (!json.has("text")) {
            BBLog.d("Core text MUST have text value defined.");
            return null;
        }
        
        SpannableStringBuilder spannableText = new SpannableStringBuilder(json.get("text").getAsString());
        int pointSize = 0;
        String alignment = "left";
        int textColor = android.graphics.Color.BLACK;
        
        if (json.has("pointSize")) {
            // pointSize is used as dip in the size spans below, so 14 means 14dp.
            pointSize = json.get("pointSize").getAsInt();
        } else {
            // With no pointSize, -1 marks that no size span is set, so the layout's size stays.
            pointSize = -1;
        }
            
        if (json.has("alignment")) {
            alignment = json.get("alignment").getAsString();
        }
        
        // An explicit textColor wins; "colors" is read only when textColor is absent.
        if (json.has("textColor")) {
            JsonObject textColorObject = json.getAsJsonObject("textColor");
            
            // Missing channels default to opaque black, so {"r": 255} gives argb(255, 255, 0, 0),
            // which is red.
            int a = 255;
            int r = 0;
            int g = 0;
            int b = 0;
            
            if (textColorObject.has("a")) {
                a = textColorObject.get("a").getAsInt();
            }
            
            if (textColorObject.has("r")) {
                r = textColorObject.get("r").getAsInt();
            }
            
            if (textColorObject.has("g")) {
                g = textColorObject.get("g").getAsInt();
            }
            
            if (textColorObject.has("b")) {
                b = textColorObject.get("b").getAsInt();
            }
            
            textColor = android.graphics.Color.argb(a,r,g,b);
        } else if (json.has("colors")) {
            // retrieveColor is asked for the "text" entry, given the page colors, the session's
            // global colors and this widget's own colors; a null answer keeps black.
            Map<String,Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");
            Integer textColorFromConfig = retrieveColor("text", meat_activity.getPageColors(), globalColors, colors);
            
            if (textColorFromConfig != null) {
                textColor = textColorFromConfig;
            }
        }
        
        // Any other alignment value leaves the layout's gravity as inflated.
        if (alignment.equals("center")) {
            coreTextWidget.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (alignment.equals("right")) {
            coreTextWidget.setGravity(Gravity.RIGHT);
        } else if (alignment.equals("left")) {
            coreTextWidget.setGravity(Gravity.LEFT);
        }
        
        spannableText.setSpan(new ForegroundColorSpan(textColor), 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Only the -1 marker skips the span; a pointSize of 0 still sets a size span of 0.
        if (pointSize >= 0) {
            spannableText.setSpan(new AbsoluteSizeSpan(pointSize,true), 0, spannableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        
        JsonArray attributes = null;
        
        if (json.has("attributes")) {
            attributes = json.getAsJsonArray("attributes");
        }
        
        if (attributes != null) {
            for (JsonElement element : attributes) {
                JsonObject attr = element.getAsJsonObject();
                
                // Without both location and length the attribute spans the whole text; having only
                // one of them is ignored.
                int location = 0;
                int length = spannableText.length();

                // Example: on "Hello world", location 6 with length 5 covers "world" (end 11); an
                // end past the text length makes setSpan throw.
                if (attr.has("location") && attr.has("length")) {
                    location = attr.get("location").getAsInt();
                    length = attr.get("length").getAsInt();
                }
                
                // An attribute without a type is skipped, though its range has already been read.
                if (!attr.has("type")) {
                    continue;
                }
                
                String type = attr.get("type").getAsString();
                
                if (type.equals("color")) {
                    // Same channel defaults as textColor: missing alpha is 255, missing r, g or b
                    // is 0.
                    JsonObject value = attr.getAsJsonObject("value");
                    
                    int a = 255;
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    
                    if (value.has("a")) {
                        a = value.get("a").getAsInt();
                    }
                    
                    if (value.has("r")) {
                        r = value.get("r").getAsInt();
                    }
                    
                    if (value.has("g")) {
                        g = value.get("g").getAsInt();
                    }
                    
                    if (value.has("b")) {
                        b = value.get("b").getAsInt();
                    }
                    
                    ForegroundColorSpan fcs = new ForegroundColorSpan(android.graphics.Color.argb(a,r,g,b));
                    spannableText.setSpan(fcs, location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else if (type.equals("font")) {
                    boolean isBold = false;
                    // Falls back to the widget's point size, or to no size span without one.
                    int size = pointSize;
                    
                    if(attr.has("bold")) {
                        isBold = attr.get("bold").getAsBoolean();
                    }
                    
                    if(attr.has("size")) {
                        size = attr.get("size").getAsInt();
                    }
                    
                    // Bold only adds a span; "bold": false adds nothing.
                    if (isBold) {
                        spannableText.setSpan(new StyleSpan(Typeface.BOLD), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // A negative attribute size, or no size with no widget pointSize, adds no size
                    // span for the range.
                    if (size >= 0) {
                        spannableText.setSpan(new AbsoluteSizeSpan(size,true), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    
                    // Optional font attributes.
                    if (attr.has("name")) {
                        String font = attr.get("name").getAsString();
                        // TODO: Implement actual font instead of emulating as a typeface? This isn't exactly "correct".
                        spannableText.setSpan(new TypefaceSpan(font), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (type.equals("underline") && attr.has("style")) {
                    // Only "single", "double" and "thick" add an underline; other styles add
                    // nothing.
                    String style = attr.get("style").getAsString();
                    if (style.equals("single")) {
                        spannableText.setSpan(new UnderlineSpan(), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (style.equals("double")) {
                        spannableText.setSpan(new UnderlineSpan(), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else if (style.equals("thick")) {
                        spannableText.setSpan(new UnderlineSpan(), location, location + length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        
        // Setting the builder itself keeps all the spans on the shown text.
        coreTextWidget.setText(spannableText);
        
        return coreTextWidget;
    }
}
