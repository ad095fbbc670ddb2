/*
 * Registration hooks for this app. One checks birthdays by building a "dd.MM.yyyy" string, parsing
 * it strictly and comparing it to a cutoff at 23:59 on the day before today. Another sets up the
 * fields with either VSNR key as upper-case numeric input, with an 8-character VSNR filter and a
 * focus listener that shows the VSNR help and still calls the field's earlier focus listener. A
 * third shows an invalid-birthday dialog styled by DialogStyler.
 */
package de.torrato.ish.photo.gui.core.fragments.register.extension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.ibm.de.ish.photo.gui.core.ui.dialog.DialogStyler;
import com.ibm.de.ish.photo.gui.core.fragments.register.util.RegisterFieldHolder;

import de.torrato.ish.photo.gui.core.common.utils.EditTextHelper;
import de.torrato.ish.photo.gui.core.fragments.register.utils.OnVsnrInteractionListener;
import de.torrato.ish.photo.gui.core.fragments.register.utils.RegisterDialogHelper;
import de.torrato.ish.photo.gui.core.fragments.register.utils.VsnrInputFilter;

import ish.de.ibm.com.bluepostboxsdk.model.RegistrationField;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

// add application specific extensions
public class RegisterExtension {
    /**
     * The two keys differ only in case, and setRegistrationFieldDataInjection handles both.
     */
    public static final String KEY_REGISTRATION_FIELD_VSNR_PROD = "VSNR";
    public static final String KEY_REGISTRATION_FIELD_VSNR_DEMO = "vsnr";

    // yesterday 23:59
    private static long getCutoffMillis()
    {
        // Sets today's time to 23:59 and then goes back one day, keeping the current seconds and
        // millis: at 10:15:30 on 5 March the cutoff is 4 March 23:59:30.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.add(Calendar.DAY_OF_YEAR, -1);
        return c.getTimeInMillis();
    }

    @SuppressLint("SimpleDateFormat")
    private static boolean isBirthdayValid(int day, int month, int year) {
        boolean validBirthday = false;
        // The strict parser rejects impossible dates such as 31.02.2000 with a ParseException,
        // which ends in false.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        sdf.setLenient(false);
        // Zero-padded, so (1, 2, 1990) becomes "01.02.1990".
        final String birthday =  String.format(Locale.getDefault(),"%02d.%02d.%04d", day, month, year);

        try {
            final Calendar dat = Calendar.getInstance();
            dat.setLenient(false);
            final Date birthdayDate = sdf.parse(birthday);
            dat.setTime(birthdayDate);

            // birthday must be before yesterday 23:59
            if(dat.getTimeInMillis() < getCutoffMillis()) {
                validBirthday = true;
            }

        }catch (Exception parseException) {
            // not a valid date
        }
        return validBirthday;
    }

    // Hook to inject special registration fields
    public static void setRegistrationFieldDataInjection(Activity activity, RegistrationField registrationField, RegisterFieldHolder registerFieldHolder) {
        if (registrationField.getKey().equals(KEY_REGISTRATION_FIELD_VSNR_DEMO) || registrationField.getKey().equals(KEY_REGISTRATION_FIELD_VSNR_PROD) && activity != null) {
            final EditText editText = registerFieldHolder.getValue();
            //text input without predictions
            editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_NUMBER);
            // Appended after the existing filters and limited to 8 characters.
            EditTextHelper.addInputFilter(editText, new VsnrInputFilter(activity, 8));
            // The field's current focus listener is wrapped, so it still runs before the VSNR
            // help.
            editText.setOnFocusChangeListener(new OnVsnrInteractionListener(activity, editText.getOnFocusChangeListener()));
        }
    }

    /**
     * Pops up an alert dialog about an invalid birthday
     */
    public static void showInvalidBirthdayDialog(final Activity activity) {
        if (activity != null) {
            AlertDialog dialog = RegisterDialogHelper.createInvalidDateDialog(activity);
            dialog.show();
            DialogStyler.getInstance().applyDialogTheme(dialog, activity);
        }
    }

    // Hook to check, if date is a valid birthdate
    public static boolean validateRegistrationBirthdayDay(int p_day, int p_month, int p_year){
        // Delegates to the strict parse and the cutoff comparison.
        return isBirthdayValid(p_day, p_month, p_year);
    }
}
