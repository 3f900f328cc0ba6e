/*
 * Stand-in for the Mob SMSSDK country list page (cn.smssdk.gui.CountryPage): a plain list dialog
 * of the countries in the smssdk_country_group_* arrays.
 */
package cn.smssdk.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pd.jlm.util.CountriesUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the countries grouped by letter; a picked row (String[]: name, zone, id, mcc, regex, ISO)
 * goes to the calling screen's public setCurrentCountry(String[]). Like the real page, it covers
 * the screen: the caller is paused while it shows and resumed when it closes, so the caller's
 * onResume shows the new country.
 */
public class CountryPage {

    private String countryId;
    private HashMap<String, String> countryRules;

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /** zone -> phone pattern; only countries that have a rule are listed, when rules are given. */
    public void setCountryRuls(HashMap<String, String> countryRules) {
        this.countryRules = countryRules;
    }

    /**
     * The intent argument is ignored in this stub, while the SDK's page uses it to start the
     * activity that hosts the page.
     */
    public void show(final Context context, Intent intent) {
        final List<String[]> rows = new ArrayList<String[]>();
        List<String> labels = new ArrayList<String>();
        int checked = -1;
        for (Map.Entry<Character, ArrayList<String[]>> group : CountriesUtils.getRawData(context).entrySet()) {
            for (String[] row : group.getValue()) {
                if (row.length < 3) {
                    continue;
                }
                if (countryRules != null && !countryRules.isEmpty() && !countryRules.containsKey(row[1])) {
                    continue;
                }
                if (row[2].equals(countryId)) {
                    checked = rows.size();
                }
                rows.add(row);
                labels.add(group.getKey() + "  " + row[0] + "  +" + row[1]);
            }
        }
        final Activity activity = context instanceof Activity ? (Activity) context : null;
        final Instrumentation instrumentation = new Instrumentation();
        if (activity != null) {
            instrumentation.callActivityOnPause(activity);
        }
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels.toArray(new String[labels.size()]), checked,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCurrentCountry(context, rows.get(which));
                                dialog.dismiss();
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (activity != null && !activity.isFinishing()) {
                            instrumentation.callActivityOnResume(activity);
                        }
                    }
                })
                .show();
    }

    private static void setCurrentCountry(Context context, String[] row) {
        try {
            Method m = context.getClass().getMethod("setCurrentCountry", String[].class);
            m.invoke(context, (Object) row);
        } catch (Exception e) {
            // the caller has no setCurrentCountry: nothing to hand the choice to
        }
    }
}
