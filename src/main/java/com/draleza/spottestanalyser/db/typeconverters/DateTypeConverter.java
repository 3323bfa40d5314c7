package com.draleza.spottestanalyser.db.typeconverters;

import androidx.room.TypeConverter;

import java.util.Date;

/**
 * Room stores a Date as its epoch milliseconds; null stays null both ways.
 */
public class DateTypeConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Null maps to null both ways, so an empty column never reads back as the epoch.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
