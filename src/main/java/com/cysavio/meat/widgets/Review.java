/*
 * Turns one review's JSON into a detail card. Gson binds the JSON to a ReviewDetail using the
 * API's timestamp pattern. The inflated layout is then filled with the overall star fill and
 * score, the formatted date, one bar per individual rating, and the author, title and description.
 * When the JSON has "colors", the title, description, divider and star fill take themed colours;
 * otherwise the layout's own colours stay.
 */
package com.cysavio.meat.widgets;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.model.reviews.RatingDetail;
import com.cysavio.meat.model.reviews.ReviewDetail;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class Review extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
            JsonObject json) throws Exception {

        // The date format that the API will send
        GsonBuilder gb = new GsonBuilder();
        // Must match the timestamp text in the JSON, or Gson throws while reading the date field.
        gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Gson gson = gb.create();

        ReviewDetail review = gson.fromJson(json, ReviewDetail.class);

        LinearLayout review_layout = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_review_detail, parent, false);

        // Overall rating
        RatingDetail overall = review.getRatings().getOverall();
        // The overall fill is measured from zero against the maximum, while the individual bars
        // below are measured from their minimum.
        setStarFill(review_layout, R.id.bbmeat_overall_stars, MeatUtils.intPercent(overall.getValue(), overall.getMax()), json, meat_activity);
        // The hex form of the resource colour loses its first two digits, the alpha byte of an
        // opaque colour, so 0xFF336699 becomes "336699". A value of 4.5 with maximum 5 reads "4.5
        // / 5", with the score in that colour.
        String rating_text = String.format("<b><font color=\"#" + Integer.toHexString(
                    meat_activity.getResources().getColor(R.color.bbmeat_default_review_ratings_color)
                ).substring(2) + "\">%.1f</font> / %d</b>", overall.getValue(), overall.getMax());
        ((TextView) review_layout.findViewById(R.id.bbmeat_rating)).setText(
                Html.fromHtml(StringEscapeUtils.unescapeHtml4(rating_text))
        );

        // Review date format
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        ((TextView) review_layout.findViewById(R.id.bbmeat_review_date)).setText(sdf.format(review.getDate()));

        // Individual ratings
        LinearLayout individual_ratings_layout = (LinearLayout) review_layout.findViewById(R.id.bbmeat_individual_reviews);
        for (RatingDetail ir : review.getRatings().getIndividualRatings()) {
            // Each row is inflated without a parent and gets default params from addView; its left
            // compound drawable must be a LayerDrawable holding a bars_progress layer.
            TextView irtv = (TextView) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_review_individual_item, null);
            irtv.setText(ir.getTitle());

            // Subtracting the minimum puts the value on a zero-based scale: value 4 on a 1 to 5
            // scale passes 3 and 4 to intPercent.
            int pct = MeatUtils.intPercent(ir.getValue() - ir.getMin(), ir.getMax() - ir.getMin());
            setBarFill((LayerDrawable) irtv.getCompoundDrawables()[0], pct);

            individual_ratings_layout.addView(irtv);
        }

        // Review text
        ((TextView) review_layout.findViewById(R.id.bbmeat_author)).setText(
                Html.fromHtml(StringEscapeUtils.unescapeHtml4(
                        "<b>" + review.getAuthor().getName() + "</b><br/>" + review.getAuthor().getLocation()
                ))
        );

        // Title and description are unescaped into plain text, while the author line and rating
        // are unescaped and then parsed as HTML so their tags render.
        TextView title = (TextView) review_layout.findViewById(R.id.bbmeat_review_title);
        title.setText(StringEscapeUtils.unescapeHtml4(review.getTitle()));

        TextView description = (TextView) review_layout.findViewById(R.id.bbmeat_review_description);
        description.setText(StringEscapeUtils.unescapeHtml4(review.getDescription()));

        // colors
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = meat_activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            int titleColor = retrieveColor("title", Color.BLACK, pageColors, globalColors, colors);
            int descColor = retrieveColor("description",
                    meat_activity.getResources().getColor(R.color.bbmeat_default_review_content_text_color),
                    pageColors, globalColors, colors);

            // Title and description colors
            title.setTextColor(titleColor);
            description.setTextColor(descColor);

            // Generic color map using "border", "separator" or "seperator" for divider color
            int dividerColor = meat_activity.getResources().getColor(R.color.bbmeat_default_review_divider_color);
            // The first of "border", "separator" or "seperator" in the colour map sets the
            // divider; with none of them the default divider colour is still applied.
            if (colors.has("border")) {
                dividerColor = retrieveColor("border", dividerColor, pageColors, globalColors, colors);
            } else if (colors.has("separator")) {
                dividerColor = retrieveColor("separator", dividerColor, pageColors, globalColors, colors);
            } else if (colors.has("seperator")) {
                dividerColor = retrieveColor("seperator", dividerColor, pageColors, globalColors, colors);
            }
            review_layout.findViewById(R.id.bbmeat_review_seperator).setBackgroundColor(dividerColor);
        }

        return review_layout;
    }

    // Calculate the correct level for the ClipDrawable for the stars
    private static void setStarFill(ViewGroup vg, int stars_view_id, int pct, JsonObject json, BasePageActivity activity) {
        ImageView imageview = (ImageView) vg.findViewById(stars_view_id);
        LayerDrawable ld = (LayerDrawable) imageview.getDrawable();
        ClipDrawable drawable = (ClipDrawable) ld.findDrawableByLayerId(R.id.stars_progress);

        // Color map for star progress
        if (json.has("colors")) {
            Map<String, JsonElement> pageColors = activity.getPageColors();
            Map<String, Integer> globalColors = AppSession.getInstance(activity.getApplication()).getGlobalColors();
            JsonObject colors = json.getAsJsonObject("colors");

            // Repainting the progress_shape layer tints the filled stars, with the default ratings
            // colour as the fallback.
            int shapeColor = retrieveColor("starFill", activity.getResources().getColor(R.color.bbmeat_default_review_ratings_color), pageColors, globalColors, colors);
            ShapeDrawable cd = (ShapeDrawable) ld.findDrawableByLayerId(R.id.progress_shape);
            cd.getPaint().setColor(shapeColor);
        }

        // A ClipDrawable level runs from 0 to 10000, so a pct of 0 to 100 is scaled by 100: 75
        // becomes 7500 and shows three quarters of the stars.
        drawable.setLevel(pct * 100);
    }

    // Calculate the correct level for the ClipDrawable for the bars
    private static void setBarFill(LayerDrawable ld, int pct) {
        ClipDrawable drawable = (ClipDrawable) ld.findDrawableByLayerId(R.id.bars_progress);

        // Same scaling for a bar: pct 50 gives level 5000, half the bar.
        drawable.setLevel(pct * 100);
    }
}
