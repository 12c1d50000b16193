/*
 * Renders a review summary card. Gson binds the JSON to the model ReviewSummary, which shares this
 * class's simple name and so must be written fully qualified. The layout then gets an overall star
 * fill and score line plus a five-row histogram. Each row's bar and percent label come from its
 * star count against the total review count. A "colors" entry recolours the star fill and every
 * text label.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysavio.meat.AppSession;
import com.cysavio.meat.R;
import com.cysavio.meat.model.reviews.RatingDetail;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.utils.MeatUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class ReviewSummary extends WidgetHandler {

    @Override
    public View prepareWidget(BasePageActivity meat_activity, ViewGroup parent,
            JsonObject json) throws Exception {

        // The date format that the API will send
        GsonBuilder gb = new GsonBuilder();
        // Same timestamp pattern as the single-review widget, used whenever Gson reads a date
        // field.
        gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        Gson gson = gb.create();

        com.cysavio.meat.model.reviews.ReviewSummary summary = gson.fromJson(json, com.cysavio.meat.model.reviews.ReviewSummary.class);

        LinearLayout review_summary_layout = (LinearLayout) meat_activity.getLayoutInflater().inflate(R.layout.bbmeat_review_summary_widget, parent, false);

            // Overall rating
            RatingDetail overall = summary.getRatings().getOverall();
            // Measured from zero against the maximum, as in the single-review card.
            int star_rating_pct = MeatUtils.intPercent(overall.getValue(), overall.getMax());
            setStarFill(review_summary_layout, R.id.bbmeat_overall_stars, star_rating_pct, json, meat_activity);
            // The alpha digits are dropped from the colour as in the single-review card; 4.5 of 5
            // over 120 reviews reads "4.5 / 5 based on 120 reviews".
            String summary_text = String.format("<b><font color=\"#" + Integer.toHexString(
                    meat_activity.getResources().getColor(R.color.bbmeat_default_review_ratings_color)
                ).substring(2) + "\">%.1f</font> / %d</b> based on %d reviews",
                    overall.getValue(), overall.getMax(), summary.getTotalReviews());
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_ratings_summary)).setText(
                    Html.fromHtml(StringEscapeUtils.unescapeHtml4(summary_text))
            );

            // Histogram
            int five_star_pct = MeatUtils.intPercent(summary.getHistogram().getFiveStars(), summary.getTotalReviews());
            // Every row divides by the same total, so 30 four-star reviews out of 120 pass 30 and
            // 120; bars are not scaled to the largest row.
            int four_star_pct = MeatUtils.intPercent(summary.getHistogram().getFourStars(), summary.getTotalReviews());
            int three_star_pct = MeatUtils.intPercent(summary.getHistogram().getThreeStars(), summary.getTotalReviews());
            int two_star_pct = MeatUtils.intPercent(summary.getHistogram().getTwoStars(), summary.getTotalReviews());
            int one_star_pct = MeatUtils.intPercent(summary.getHistogram().getOneStar(), summary.getTotalReviews());

            // Fill the histogram bars to those percents
            ((ProgressBar) review_summary_layout.findViewById(R.id.bbmeat_five_star_bar)).setProgress(five_star_pct);
            ((ProgressBar) review_summary_layout.findViewById(R.id.bbmeat_four_star_bar)).setProgress(four_star_pct);
            ((ProgressBar) review_summary_layout.findViewById(R.id.bbmeat_three_star_bar)).setProgress(three_star_pct);
            ((ProgressBar) review_summary_layout.findViewById(R.id.bbmeat_two_star_bar)).setProgress(two_star_pct);
            ((ProgressBar) review_summary_layout.findViewById(R.id.bbmeat_one_star_bar)).setProgress(one_star_pct);

            // Label the histogram bars with their percent
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_five_star_percent)).setText(five_star_pct + "%");
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_four_star_percent)).setText(four_star_pct + "%");
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_three_star_percent)).setText(three_star_pct + "%");
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_two_star_percent)).setText(two_star_pct + "%");
            ((TextView) review_summary_layout.findViewById(R.id.bbmeat_one_star_percent)).setText(one_star_pct + "%");

            // colors
            if (json.has("colors")) {
                Map<String, JsonElement> pageColors = meat_activity.getPageColors();
                Map<String, Integer> globalColors = AppSession.getInstance(meat_activity.getApplication()).getGlobalColors();
                JsonObject colors = json.getAsJsonObject("colors");

                // One text colour, with black as the fallback, covers the score line and all five
                // percent labels; the bars keep their layout colours.
                int textColor = retrieveColor("text", Color.BLACK, pageColors, globalColors, colors);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_ratings_summary)).setTextColor(textColor);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_five_star_percent)).setTextColor(textColor);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_four_star_percent)).setTextColor(textColor);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_three_star_percent)).setTextColor(textColor);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_two_star_percent)).setTextColor(textColor);
                ((TextView) review_summary_layout.findViewById(R.id.bbmeat_one_star_percent)).setTextColor(textColor);
            }
        return review_summary_layout;
    }

    // Calculate the correct level for the ClipDrawable for the stars
    private static void setStarFill(ViewGroup vg, int stars_view_id, int pct, JsonObject json, BasePageActivity activity) {
        ImageView imageview = (ImageView) vg.findViewById(stars_view_id);
        LayerDrawable ld = (LayerDrawable) imageview.getDrawable();
        // The stars drawable must be a LayerDrawable holding a stars_progress clip layer and, when
        // colours are given, a progress_shape ShapeDrawable.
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

        // ClipDrawable levels run from 0 to 10000, so a pct of 60 becomes 6000 and fills three
        // fifths of the stars.
        drawable.setLevel(pct * 100);
    }

}
