/*
 * Lets Room persist android.graphics.Point values as JSON text through Gson. fromString and
 * fromPoint are inverse conversions, and each builds its own Gson per call.
 */
package com.draleza.spottestanalyser.db.typeconverters;

import android.graphics.Point;

import androidx.room.TypeConverter;

import com.google.gson.Gson;

public class PointTypeConverter {
    @TypeConverter
    public static Point fromString(String value) {
        Gson gson = new Gson();
        return gson.fromJson(value, Point.class);
    }

    @TypeConverter
    public static String fromPoint(Point point) {
        Gson gson = new Gson();
        return gson.toJson(point);
    }
}
