/*
 * Lays out one button per selector from the JSON items on a product page, and each button opens a
 * ProductSelectFragment with that selector's option titles. Picking an option shows it in bold on
 * the button and records it on the ProductPageActivity. Then every selector of higher priority is
 * refiltered to the options still valid. A selector left with exactly one option is chosen
 * automatically and greyed out; the others are cleared and re-enabled. The spinners map links
 * names to buttons, and selectFragments holds the fragments in JSON order, which the cascade reads
 * by priority.
 */
package com.syleria.widgets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysavio.meat.model.Selector;
import com.cysavio.meat.pagetypes.BasePageActivity;
import com.cysavio.meat.pagetypes.ProductPageActivity;
import com.cysavio.meat.widgets.Select;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syleria.R;
import com.syleria.fragments.ProductSelectFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The {@code NMRProductSelect} class renders horizontal selectors for products.
 */
public class NMRProductSelect extends Select {

    /**
     * Indexed by position in the JSON items; the cascade below reads it by selector priority, so
     * priority values must match these positions.
     */
    final List<ProductSelectFragment> selectFragments = new ArrayList<>();
    /**
     * Keyed by each select's title but later read by selector name, so each title must equal its
     * selector's name.
     */
    final Map<String, Button> spinners = new HashMap<>();

    @Override
    public View prepareWidget(final BasePageActivity meat_activity, ViewGroup parent, JsonObject json)
            throws Exception {
        final ProductPageActivity productPageActivity;

        // The cascade needs the product selectors and selection maps of ProductPageActivity; on
        // any other page no view is built.
        if (!(meat_activity instanceof ProductPageActivity)) {
            return null;
        }
        productPageActivity = (ProductPageActivity) meat_activity;

        LinearLayout nmrSelect = new LinearLayout(meat_activity);
        nmrSelect.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                meat_activity.getResources().getDimensionPixelSize(R.dimen.selector_height)));


        JsonElement items = json.get("items");

        if (items != null) {
            for (JsonElement je: items.getAsJsonArray()) {
                JsonObject select = je.getAsJsonObject();
                Button selectWidget = (Button) meat_activity.getLayoutInflater()
                        .inflate(R.layout.select_option_button, parent, false);
                List<String> titles = new ArrayList<>();

                if (select.has("items")) {
                    for (JsonElement ji : select.getAsJsonArray("items")) {
                        JsonObject option = ji.getAsJsonObject();
                        titles.add(option.get("title").getAsString());
                    }
                }

                final String selectTitle;
                if (select.has("title")) {
                    selectTitle = select.get("title").getAsString();
                } else {
                    // All untitled selects share the key NO TITLE, so a later one replaces an
                    // earlier one in spinners.
                    selectTitle = "NO TITLE";
                }

                spinners.put(selectTitle, selectWidget);
                selectWidget.setText("Select a " + selectTitle);


                final ProductSelectFragment df = new ProductSelectFragment(selectTitle, titles, new ProductSelectFragment.SelectListener() {
                    @Override
                    public void onOptionSelected(String selectName, String option) {
                        // The bold span starts right after the prompt: for selectName Size and
                        // option M, the text is Select a Size, a line break, then M, 15 characters
                        // long, and bold covers positions 13 to 15, which are the line break and
                        // the option.
                        SpannableStringBuilder builder =
                                new SpannableStringBuilder("Select a " +selectName + "\n" + option);
                        builder.setSpan(new StyleSpan(Typeface.BOLD),
                                ("Select a " + selectName).length(), builder.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spinners.get(selectName).setText(builder);

                        // Selectors are found under the select name plus Select, such as
                        // SizeSelect, while the chosen option is stored under the selector's own
                        // name.
                        Selector selector = productPageActivity.mProductSelectors
                                .get(selectName + "Select");

                        productPageActivity.mValidSelectionMap.put(selectName + "Select", true);

                        productPageActivity.mCurrentSelectionMap.put(selector.getName(), option);

                        productPageActivity.checkValidSelection();

                        Set<String> selectorValidOptions =
                                productPageActivity.getValidSelectorOptions(selector.getName());

                        // With only one valid option left the choice is final, so the button is
                        // disabled and greyed.
                        if (selectorValidOptions.size() == 1) {
                            spinners.get(selectName).setEnabled(false);
                            spinners.get(selectName).setBackgroundColor(Color.parseColor("#f1f1f1"));
                        }

                        // Only selectors with a priority above the picked one, up to mMaxPriority
                        // inclusive, are revisited; selectors at or below it keep their current
                        // choice.
                        for (int priority = selector.getPriority() + 1; priority <=
                                productPageActivity.mMaxPriority; priority++) {
                            Selector currentSelector = productPageActivity.getSelector(priority);
                            Set<String> validOptions = productPageActivity.getValidSelectorOptions(
                                    currentSelector.getName());
                            Button currentWidget = spinners.get(currentSelector.getName());

                            selectFragments.get(priority).updateOptions(validOptions);

                            currentWidget.setText("Select a " + currentSelector.getName());

                            if (validOptions.size() == 1) {
                                // The set has exactly one element here; the loop just takes it.
                                String singleOption = "";

                                for (String validOption: validOptions) {
                                    singleOption = validOption;
                                }

                                currentWidget.setEnabled(false);
                                currentWidget.setBackgroundColor(Color.parseColor("#f1f1f1"));
                                SpannableStringBuilder builder2 =
                                        new SpannableStringBuilder("Select a " + currentSelector.getName() + "\n" + singleOption);
                                builder2.setSpan(new StyleSpan(Typeface.BOLD),
                                        ("Select a " + currentSelector.getName()).length(), builder2.length(),
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                spinners.get(currentSelector.getName()).setText(builder2);

                                productPageActivity.mValidSelectionMap
                                        .put(currentSelector.getName() + "Select", true);

                                productPageActivity.mCurrentSelectionMap
                                        .put(currentSelector.getName(), singleOption);

                                // Runs after both map updates, so the check sees the auto-filled
                                // choice as valid.
                                productPageActivity.checkValidSelection();

                            } else {
                                productPageActivity.mValidSelectionMap
                                        .put(currentSelector.getName() + "Select", false);

                                // The choice is cleared to null because the option picked earlier
                                // may no longer be among the valid ones.
                                productPageActivity.mCurrentSelectionMap
                                        .put(currentSelector.getName(), null);

                                selectFragments.get(priority).updateOptions(validOptions);
                                // Undoes the greying of a single option picked earlier: a new
                                // button carries the theme's background.
                                currentWidget.setEnabled(true);
                                currentWidget.setBackgroundDrawable(new Button(meat_activity).getBackground());
                                spinners.get(currentSelector.getName())
                                        .setText("Select a " + currentSelector.getName());
                                productPageActivity.checkValidSelection();
                            }
                        }
                    }
                });

                selectWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // df.getTag() is null before the fragment has first been added, so the
                        // first show passes no tag.
                        df.show(meat_activity.getSupportFragmentManager(), df.getTag());
                    }
                });

                selectFragments.add(df);

                nmrSelect.addView(selectWidget);
            }

            // Selects the first option of the first select so later selectors start filtered; an
            // empty items array has no select to start from.
            if (!selectFragments.isEmpty()) {
                selectFragments.get(0).performSelection(0);
            }

        }

        return nmrSelect;
    }

    /**
     * Left empty, so no size from the JSON is applied here; the row's height comes from
     * selector_height above.
     */
    @Override
    public void setSize(BasePageActivity activity, View view, JsonObject json) {

    }
}
