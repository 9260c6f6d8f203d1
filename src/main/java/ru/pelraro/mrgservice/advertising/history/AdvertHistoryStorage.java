/*
 * Persists the advert history as a single JSON array string in a private SharedPreferences file.
 * read parses that string back into items, and write serializes the full list and replaces the
 * stored value. Each item goes through its MRGSMap form.
 */
package ru.pelraro.mrgservice.advertising.history;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSJson;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

public class AdvertHistoryStorage implements HistoryStorage<List<AdvertHistoryItem>> {

    private final static String PREF_NAME = "piligrim.history";
    private final static String SHOWED_ADVERTS_KEY = "showed_adverts";

    private final Context context;

    public AdvertHistoryStorage(Context context) {
        this.context = context;
    }

    /**
     * Fetched on each call rather than cached.
     */
    private SharedPreferences pref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<AdvertHistoryItem> read() {
        List<AdvertHistoryItem> advertHistoryItemsList = new ArrayList<>();
        String jsonString = pref().getString(SHOWED_ADVERTS_KEY, "");
        // With no stored value, an empty list is returned.
        if (MRGSStringUtils.isEmpty(jsonString)) {
            return advertHistoryItemsList;
        }
        MRGSList mrgsList = MRGSJson.listWithString(jsonString);
        // If parsing gives null, the list stays empty, so callers never get null from read.
        if (mrgsList != null) {
            // The raw cast treats each array element as an MRGSMap, the shape write produces.
            for (MRGSMap mrgsMap : (Iterable<MRGSMap>) (Iterable) mrgsList) {
                advertHistoryItemsList.add(AdvertHistoryItem.fromMRGSMap(mrgsMap));
            }
        }
        return advertHistoryItemsList;
    }

    @Override
    public void write(List<AdvertHistoryItem> list) {
        MRGSList mrgsList = new MRGSList(list.size());
        for (AdvertHistoryItem item : list) {
            mrgsList.add(item.toMRGSMap());
        }
        String json = MRGSJson.stringWithList(mrgsList);
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // each write overwrites the previous list.
        pref().edit().putString(SHOWED_ADVERTS_KEY, json).apply();
    }

}
