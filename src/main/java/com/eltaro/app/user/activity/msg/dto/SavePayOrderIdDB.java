/*
 * Records order ids in the pay_orderid table and later checks whether an id was recorded; each
 * insert adds a new row, and the check returns true for one or more matching rows.
 */
package com.eltaro.app.user.activity.msg.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.eltaro.app.user.util.DbOpenHelper;

public class SavePayOrderIdDB {

    public void insertPay_Orderid(Context context, Long orderid) {
        ContentValues values2 = new ContentValues();
        values2.put("orderid", orderid);
        DbOpenHelper.insert(context, "pay_orderid", null, values2);

    }

    public boolean isHashOrderId(Context context, Long orderid) {
        // The id is bound as a parameter; orderid must not be null, since toString is called on
        // it.
        Cursor cursor = DbOpenHelper.query(context,"select * from pay_orderid where orderid=?", new String[]{orderid.toString()});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
}
