/*
 * Shows a three-column region picker built from the JSON that CityData provides: an array of
 * provinces, each with a "city" array whose entries hold a "county" array of plain names. The
 * pickers and the name arrays they display are fields shared by the fill methods, the change
 * listeners and the confirm button, so every fill replaces the array the button later indexes. A
 * level with no entries shows a single blank name, so every picker always has at least one row.
 */
package little.elephant.PublicUIFuction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import little.elephant.PublicDataFuction.ChooseCityData.ChooseCityInterface;
import little.elephant.PublicDataFuction.ChooseCityData.CityData;

/**
 * A dialog with three linked pickers, province, city and county, filled from CityData. Changing
 * the province refills the cities, changing the city refills the counties; "确定" hands the three
 * names shown to ChooseCityInterface.sure.
 */
public class ChooseCityUtil {

    private JSONArray provinceArray;
    private NumberPicker provincePicker, cityPicker, countyPicker;
    private String[] provinceNames, cityNames, countyNames;

    public ChooseCityUtil() {
    }

    /**
     * @param cityCode 初始的省、市、区名称,找不到时从第一项开始
     */
    public void createDialog(Context context, String[] cityCode, final ChooseCityInterface cityInterface) {
        try {
            // A parse failure returns before any view is built, so no dialog appears and sure is
            // never called.
            provinceArray = new JSONObject(CityData.getJson()).getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        provincePicker = createPicker(context, layout);
        cityPicker = createPicker(context, layout);
        // Columns appear left to right in the order they are added: province, city, county.
        countyPicker = createPicker(context, layout);

        //初始位置
        provinceNames = namesOf(provinceArray);
        int province = indexOf(provinceNames, cityCode, 0);
        setPickerData(provincePicker, provinceNames, province);
        // The same initial names are passed down, so the city and county also start on their
        // matching entries.
        fillCity(province, cityCode);

        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // With no initial names, the new province starts at its first city and at that
                // city's first county.
                fillCity(newVal, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The province is read from its picker because this listener only learns the new
                // city index.
                fillCounty(provincePicker.getValue(), newVal, null);
            }
        });

        new AlertDialog.Builder(context)
                .setTitle("选择地区")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each picker value indexes the names array from that picker's latest
                        // fill, and that array has exactly as many entries as the picker's range.
                        String[] data = new String[]{provinceNames[provincePicker.getValue()],
                                cityNames[cityPicker.getValue()], countyNames[countyPicker.getValue()]};
                        if (cityInterface != null) {
                            cityInterface.sure(data);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker createPicker(Context context, LinearLayout layout) {
        NumberPicker picker = new NumberPicker(context);
        picker.setWrapSelectorWheel(false);
        // The names are only picked, never typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 splits the row into three equal columns.
        layout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** 填充城市 **/
    private void fillCity(int province, String[] cityCode) {
        JSONArray cityArray = provinceArray.optJSONObject(province).optJSONArray("city");
        cityNames = namesOf(cityArray);
        int city = indexOf(cityNames, cityCode, 1);
        setPickerData(cityPicker, cityNames, city);
        fillCounty(province, city, cityCode);
    }

    /** 填充区县 **/
    private void fillCounty(int province, int city, String[] cityCode) {
        JSONArray cityArray = provinceArray.optJSONObject(province).optJSONArray("city");
        // A missing city list or city entry gives no counties, which leaves a single blank name.
        JSONArray countyArray = cityArray == null || cityArray.optJSONObject(city) == null
                ? null : cityArray.optJSONObject(city).optJSONArray("county");
        int count = countyArray == null ? 0 : countyArray.length();
        // There is at least one slot, so with no counties the array is [""] and the picker still
        // has a row; with counties, the blank is overwritten by the first name.
        countyNames = new String[Math.max(count, 1)];
        countyNames[0] = "";
        for (int i = 0; i < count; i++) {
            // Counties are read as plain strings, while provinces and cities are objects holding a
            // "name".
            countyNames[i] = countyArray.optString(i);
        }
        setPickerData(countyPicker, countyNames, indexOf(countyNames, cityCode, 2));
    }

    /** "name" of each entry; an empty array gives one blank name so a picker is never empty **/
    private String[] namesOf(JSONArray array) {
        int count = array == null ? 0 : array.length();
        String[] names = new String[Math.max(count, 1)];
        names[0] = "";
        for (int i = 0; i < count; i++) {
            names[i] = array.optJSONObject(i).optString("name");
        }
        return names;
    }

    private int indexOf(String[] names, String[] cityCode, int level) {
        // level picks the entry of cityCode to match: 0 province, 1 city, 2 county. A missing
        // array, a shorter one or a null entry falls back to the first row; for example, a
        // two-name array at level 2 gives 0.
        if (cityCode == null || cityCode.length <= level || cityCode[level] == null) {
            return 0;
        }
        for (int i = 0; i < names.length; i++) {
            // This is an exact match: with duplicate names the first one wins, and no match also
            // gives 0.
            if (names[i].equals(cityCode[level])) {
                return i;
            }
        }
        return 0;
    }

    private void setPickerData(NumberPicker picker, String[] names, int value) {
        // The old names must go first, or a shorter new list can fail against the old maximum.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(value);
    }
}
