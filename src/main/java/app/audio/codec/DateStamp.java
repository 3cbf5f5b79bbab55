/*
 * Supplies the current date as yyyy-MM-dd text, formatted anew on each getText call.
 */
package app.audio.codec;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateStamp implements TokenValue {

    private final DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public DateStamp(){}

    @Override
    public String getText() {
        return format.format(new Date());
    }
}
