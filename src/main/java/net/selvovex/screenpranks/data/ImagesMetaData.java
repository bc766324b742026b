package net.selvovex.screenpranks.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One prank, as stored under IMAGE_META_DATA: its type, overlay alpha, run time and items.
 */
public class ImagesMetaData {

    public int mType;
    public double mAlpha;
    /** How long the prank runs, in ms; 0 runs it until it is stopped. */
    public long mTimeStamp;
    private List<ImageItem> list;

    /**
     * Null when the JSON holds no item list.
     */
    public List<ImageItem> getList() {
        return list;
    }

    public static ImagesMetaData fromJSON(JSONObject json) throws JSONException {
        ImagesMetaData metaData = new ImagesMetaData();
        metaData.mType = json.optInt("type");
        metaData.mAlpha = json.optDouble("alpha", 1);
        metaData.mTimeStamp = json.optLong("timeStamp");
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            metaData.list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                metaData.list.add(new ImageItem(items.getJSONObject(i)));
            }
        }
        return metaData;
    }
}
