// Stand-in for the photofilters library's FilterPack (com.zomato.photofilters): a set of ready-made
// filters built from brightness, contrast, saturation and colour-overlay sub-filters.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.SubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPack {

    /**
     * The library's pack holds named filters built largely from tone curves; this stub returns six
     * unnamed filters of simple adjustments instead.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        // Warm, cool, black and white, vivid, faded, bright.
        filters.add(filter(new ColorOverlaySubFilter(40, 1f, 0.6f, 0.2f), new ContrastSubFilter(1.1f)));
        filters.add(filter(new ColorOverlaySubFilter(40, 0.2f, 0.5f, 1f), new BrightnessSubFilter(10)));
        filters.add(filter(new SaturationSubfilter(0f), new ContrastSubFilter(1.2f)));
        filters.add(filter(new SaturationSubfilter(1.6f), new ContrastSubFilter(1.15f)));
        filters.add(filter(new SaturationSubfilter(0.6f), new ContrastSubFilter(0.8f), new BrightnessSubFilter(20)));
        filters.add(filter(new BrightnessSubFilter(40), new SaturationSubfilter(1.1f)));
        return filters;
    }

    private static Filter filter(SubFilter... subFilters) {
        Filter filter = new Filter();
        for (SubFilter subFilter : subFilters) {
            filter.addSubFilter(subFilter);
        }
        return filter;
    }
}
