/*
 * Loads the fee table once from an asset XML into a list, then looks up items by pay id and price
 * together. The constructor pull-parses the whole file, and each lookup scans the list.
 */
package com.brilavan.pay.manager;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// 计费点表: assets中的 <feedata><item payid="" price="" code="" desc=""/></feedata>
public class FeeInfo {
    private final List<FeeItem> mFeeItems = new ArrayList<>();

    public static class FeeItem {
        private final int mPayId;
        private final int mPrice;
        private final String mCode;
        private final String mDesc;

        FeeItem(int payId, int price, String code, String desc) {
            mPayId = payId;
            mPrice = price;
            mCode = code;
            mDesc = desc;
        }

        public String getCode() {
            return mCode;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    public FeeInfo(Context context, String fileName) throws Exception {
        try (InputStream in = context.getAssets().open(fileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Every item start tag counts, at any nesting depth; other tags and text are skipped.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // A missing or non-numeric payid or price makes parseInt throw, so the whole
                    // table fails to load. A missing code or desc simply stays null.
                    mFeeItems.add(new FeeItem(Integer.parseInt(parser.getAttributeValue(null, "payid")),
                            Integer.parseInt(parser.getAttributeValue(null, "price")),
                            parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "desc")));
                }
            }
        }
    }

    /**
     * Returns the first item whose pay id and price both match, or null. With a table holding
     * payid 1 at price 600, getFeeItem(1, 3000) is null.
     */
    public FeeItem getFeeItem(int payid, int price) {
        for (FeeItem item : mFeeItems) {
            if (item.mPayId == payid && item.mPrice == price) {
                return item;
            }
        }
        return null;
    }
}
