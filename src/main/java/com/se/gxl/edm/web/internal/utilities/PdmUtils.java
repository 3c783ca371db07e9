package com.se.gxl.edm.web.internal.utilities;

import com.se.gxl.forum.pdm.mapping.PdmMapper;
import com.se.gxl.forum.service.models.ForumId;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class PdmUtils {

    /**
     * Get the PDM key from a ForumId with required length
     * @param forumId forum ID
     * @param withAlias whether a four-item ID is looked up by alias
     * @return PDM key, or null if the ID has two items or fewer
     */
    public static String getPdmShortName(ForumId forumId, boolean withAlias) {
        // Splitting on "_" keeps empty items, so "a__b" gives three items with an empty middle
        // one. Only the items from index 2 onward are used.
        List<String> forumIdItems = Arrays.stream(forumId.toString().split("_")).collect(Collectors.toList());
        int nbItems = forumIdItems.size();

        String pdmShortName;

        if (nbItems <= 2) {
            pdmShortName = null;
        } else if (nbItems == 3) {
            // With exactly three items the third one is used both as the lookup name and as the
            // fallback value.
            pdmShortName = PdmMapper.getPdmShortNameId(forumIdItems.get(2), "value", forumIdItems.get(2));
        } else if (withAlias && nbItems == 4) {
           // 4 items is found even if the ID is not an alias
            pdmShortName = PdmMapper.getPdmShortNameIdByAlias(forumIdItems.get(2), forumIdItems.get(3));
        } else {
          // Otherwise join the remaining items into the measurement name
          String measurement = String.join("_", forumIdItems.subList(2, nbItems));
          // For example, "x_y_temp_max" with withAlias false gives measurement "temp_max".
          pdmShortName = PdmMapper.getPdmShortNameId(measurement, "value", measurement);
        }

        return pdmShortName;
    }

}
