/*
 * A date field: tapping it opens a picker set to today's date, whatever the field already shows,
 * and the date the user confirms is written back as yyyy-MM-dd text, the form that
 * FuncionesGenerales.validaFecha accepts. The view itself is the dialog's listener, so the text
 * changes only when the user confirms a date.
 */
package ixvilor.movil.simrocaevaluacion;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A TextView that opens a date picker when tapped and shows the chosen date as yyyy-MM-dd, the
 * format of the records' fecha.
 */
public class DateDisplayPicker extends TextView implements DatePickerDialog.OnDateSetListener {

    /**
     * This two-argument constructor is the one used when the view is created from a layout. It
     * installs the click handler right away, so every tap builds a new dialog.
     */
    public DateDisplayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(getContext(), DateDisplayPicker.this,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month counts from zero, so March 5 arrives as month 2 and is written as
        // "2026-03-05". Locale.US keeps the digits ASCII, so the text compares in date order.
        setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
