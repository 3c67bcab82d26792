/*
 * Gives typed read and write access to one saved reservation record kept in the app's default
 * SharedPreferences file. Each reader method returns a field object bound to a key string and a
 * fallback value (false, "" or 0), and the nested editor exposes the same keys as chainable
 * setters on one editor. Reads see whatever was last persisted, while writes go through an editor
 * obtained from edit() and stay pending until that editor applies them. The keys fall into a plain
 * group and an ex_-prefixed group, and each reader and editor pair must use the same key and the
 * same value type.
 */
package jp.co.garnetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Inherits the typed field factories from SharedPreferencesHelper and holds a single
 * SharedPreferences instance. Keys such as "id" and "name" live in the default preferences file,
 * so they share that file with any other code in the app that uses the default preferences.
 */
public final class ReservationPreference_ extends SharedPreferencesHelper {

    /**
     * Batches changes over one SharedPreferences.Editor; each setter returns this same editor, so
     * calls chain, for example edit().hasReservation().put(true).id().put(12).apply(), and nothing
     * reaches the file until apply() runs.
     */
    public static final class ReservationPreferenceEditor_ extends EditorHelper<ReservationPreferenceEditor_> {
        /**
         * Package-private, so outside code gets an editor only through edit(), which passes the
         * helper's own preferences.
         */
        ReservationPreferenceEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Writes a boolean under "hasReservation"; the reader of the same key falls back to false
         * when the key is absent.
         */
        public BooleanPrefEditorField<ReservationPreferenceEditor_> hasReservation() {
            return booleanField("hasReservation");
        }

        /**
         * Stored as text; the reader returns "" when the key is missing, so an empty string and a
         * missing key read the same.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> reservationCacheType() {
            return stringField("reservationCacheType");
        }

        /**
         * Written with putInt; reading it back through a method of another type fails with
         * ClassCastException, so the int type must stay the same on both sides.
         */
        public IntPrefEditorField<ReservationPreferenceEditor_> reservationCategory() {
            return intField("reservationCategory");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> id() {
            return intField("id");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> shop_id() {
            return intField("shop_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> name() {
            return stringField("name");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> regist_no() {
            return intField("regist_no");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> department_id() {
            return intField("department_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> department_name() {
            return stringField("department_name");
        }

        /**
         * displaytime, datetime and call_date are kept as plain strings, so whatever format the
         * caller writes is the format it reads back, with no parsing here.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> displaytime() {
            return stringField("displaytime");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> guide_status() {
            return intField("guide_status");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> number_of_persons() {
            return intField("number_of_persons");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> datetime() {
            return stringField("datetime");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> call_date() {
            return stringField("call_date");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> certify_no() {
            return stringField("certify_no");
        }

        /**
         * The URL is stored as given; no image is loaded or validated at this point.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> qr_code_image_url() {
            return stringField("qr_code_image_url");
        }

        public BooleanPrefEditorField<ReservationPreferenceEditor_> is_auto_guide() {
            return booleanField("is_auto_guide");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> auto_guide_message() {
            return stringField("auto_guide_message");
        }

        /**
         * Start of the ex_-prefixed keys, which form a second set of record fields beside the
         * plain ones above and are written by the same editor.
         */
        public IntPrefEditorField<ReservationPreferenceEditor_> ex_member_id() {
            return intField("ex_member_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_member_name() {
            return stringField("ex_member_name");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_reserve_id() {
            return intField("ex_reserve_id");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_shop_id() {
            return intField("ex_shop_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_shop_name() {
            return stringField("ex_shop_name");
        }

        /**
         * Category names and values are stored as five numbered name and value pairs; fields of
         * the same number go together, and unused slots simply stay unset.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_name_1() {
            return stringField("ex_category_name_1");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_value_1() {
            return stringField("ex_category_value_1");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_name_2() {
            return stringField("ex_category_name_2");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_value_2() {
            return stringField("ex_category_value_2");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_name_3() {
            return stringField("ex_category_name_3");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_value_3() {
            return stringField("ex_category_value_3");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_name_4() {
            return stringField("ex_category_name_4");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_value_4() {
            return stringField("ex_category_value_4");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_name_5() {
            return stringField("ex_category_name_5");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_category_value_5() {
            return stringField("ex_category_value_5");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_entry_type() {
            return stringField("ex_entry_type");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_receipt_date() {
            return stringField("ex_receipt_date");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_receipt_no() {
            return intField("ex_receipt_no");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_waiting_number() {
            return intField("ex_waiting_number");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_waiting_time() {
            return intField("ex_waiting_time");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_reserving_date() {
            return stringField("ex_reserving_date");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_receive_id() {
            return intField("ex_receive_id");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_receive_status() {
            return intField("ex_receive_status");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_guide_status() {
            return intField("ex_guide_status");
        }

        public IntPrefEditorField<ReservationPreferenceEditor_> ex_department_id() {
            return intField("ex_department_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_department_name() {
            return stringField("ex_department_name");
        }

        /**
         * Unlike the other id keys, ex_condition_id is a string, and its reader also uses
         * stringField, so the two sides match.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> ex_condition_id() {
            return stringField("ex_condition_id");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_condition_name() {
            return stringField("ex_condition_name");
        }

        public StringPrefEditorField<ReservationPreferenceEditor_> ex_condition_value() {
            return stringField("ex_condition_value");
        }

        /**
         * Last editor key; any key added to the reader side needs a matching setter here with the
         * same name and type.
         */
        public StringPrefEditorField<ReservationPreferenceEditor_> ex_receipt_time() {
            return stringField("ex_receipt_time");
        }
    }

    /**
     * Binds to PreferenceManager.getDefaultSharedPreferences for the given context, so every
     * instance built from any context of the same app reads and writes the same file.
     */
    public ReservationPreference_(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /**
     * Each call creates a new editor over the shared preferences; separate editors do not see each
     * other's pending changes until they are applied.
     */
    public ReservationPreferenceEditor_ edit() {
        return new ReservationPreferenceEditor_(getSharedPreferences());
    }

    /**
     * Returns false when the key has never been written, so a fresh install reads as having no
     * reservation.
     */
    public BooleanPrefField hasReservation() {
        return booleanField("hasReservation", false);
    }

    /**
     * Defaults to "" so callers never get null for a missing key.
     */
    public StringPrefField reservationCacheType() {
        return stringField("reservationCacheType", "");
    }

    /**
     * Falls back to 0, so a stored 0 cannot be told apart from an absent key by value alone.
     */
    public IntPrefField reservationCategory() {
        return intField("reservationCategory", 0);
    }

    /**
     * Like the other int readers, it yields 0 until a value is written, so 0 works as the "not
     * set" marker here.
     */
    public IntPrefField id() {
        return intField("id", 0);
    }

    public IntPrefField shop_id() {
        return intField("shop_id", 0);
    }

    public StringPrefField name() {
        return stringField("name", "");
    }

    public IntPrefField regist_no() {
        return intField("regist_no", 0);
    }

    public IntPrefField department_id() {
        return intField("department_id", 0);
    }

    public StringPrefField department_name() {
        return stringField("department_name", "");
    }

    /**
     * Returns the stored text unchanged, or "" when the key is missing.
     */
    public StringPrefField displaytime() {
        return stringField("displaytime", "");
    }

    public IntPrefField guide_status() {
        return intField("guide_status", 0);
    }

    public IntPrefField number_of_persons() {
        return intField("number_of_persons", 0);
    }

    public StringPrefField datetime() {
        return stringField("datetime", "");
    }

    public StringPrefField call_date() {
        return stringField("call_date", "");
    }

    public StringPrefField certify_no() {
        return stringField("certify_no", "");
    }

    /**
     * Returns "" when no URL has been saved, so callers must check for an empty string before
     * using the value.
     */
    public StringPrefField qr_code_image_url() {
        return stringField("qr_code_image_url", "");
    }

    /**
     * Defaults to false; paired with auto_guide_message, which defaults to "".
     */
    public BooleanPrefField is_auto_guide() {
        return booleanField("is_auto_guide", false);
    }

    public StringPrefField auto_guide_message() {
        return stringField("auto_guide_message", "");
    }

    /**
     * ex_ readers use the same defaults as the plain group: 0 for ints and "" for strings.
     */
    public IntPrefField ex_member_id() {
        return intField("ex_member_id", 0);
    }

    public StringPrefField ex_member_name() {
        return stringField("ex_member_name", "");
    }

    public IntPrefField ex_reserve_id() {
        return intField("ex_reserve_id", 0);
    }

    public IntPrefField ex_shop_id() {
        return intField("ex_shop_id", 0);
    }

    public StringPrefField ex_shop_name() {
        return stringField("ex_shop_name", "");
    }

    /**
     * Slot 1 of the five category pairs; read the name and value of the same number together,
     * since each reads "" on its own when unset.
     */
    public StringPrefField ex_category_name_1() {
        return stringField("ex_category_name_1", "");
    }

    public StringPrefField ex_category_value_1() {
        return stringField("ex_category_value_1", "");
    }

    public StringPrefField ex_category_name_2() {
        return stringField("ex_category_name_2", "");
    }

    public StringPrefField ex_category_value_2() {
        return stringField("ex_category_value_2", "");
    }

    public StringPrefField ex_category_name_3() {
        return stringField("ex_category_name_3", "");
    }

    public StringPrefField ex_category_value_3() {
        return stringField("ex_category_value_3", "");
    }

    public StringPrefField ex_category_name_4() {
        return stringField("ex_category_name_4", "");
    }

    public StringPrefField ex_category_value_4() {
        return stringField("ex_category_value_4", "");
    }

    public StringPrefField ex_category_name_5() {
        return stringField("ex_category_name_5", "");
    }

    public StringPrefField ex_category_value_5() {
        return stringField("ex_category_value_5", "");
    }

    public StringPrefField ex_entry_type() {
        return stringField("ex_entry_type", "");
    }

    public StringPrefField ex_receipt_date() {
        return stringField("ex_receipt_date", "");
    }

    /**
     * ex_receipt_no, ex_waiting_number and ex_waiting_time are ints that read 0 when absent, so a
     * real 0 and a missing entry look the same.
     */
    public IntPrefField ex_receipt_no() {
        return intField("ex_receipt_no", 0);
    }

    public IntPrefField ex_waiting_number() {
        return intField("ex_waiting_number", 0);
    }

    public IntPrefField ex_waiting_time() {
        return intField("ex_waiting_time", 0);
    }

    public StringPrefField ex_reserving_date() {
        return stringField("ex_reserving_date", "");
    }

    public IntPrefField ex_receive_id() {
        return intField("ex_receive_id", 0);
    }

    public IntPrefField ex_receive_status() {
        return intField("ex_receive_status", 0);
    }

    public IntPrefField ex_guide_status() {
        return intField("ex_guide_status", 0);
    }

    public IntPrefField ex_department_id() {
        return intField("ex_department_id", 0);
    }

    public StringPrefField ex_department_name() {
        return stringField("ex_department_name", "");
    }

    /**
     * Read as text to match its editor setter; calling getInt on this key would throw
     * ClassCastException.
     */
    public StringPrefField ex_condition_id() {
        return stringField("ex_condition_id", "");
    }

    public StringPrefField ex_condition_name() {
        return stringField("ex_condition_name", "");
    }

    public StringPrefField ex_condition_value() {
        return stringField("ex_condition_value", "");
    }

    /**
     * Final reader key, also falling back to "" until the editor writes it.
     */
    public StringPrefField ex_receipt_time() {
        return stringField("ex_receipt_time", "");
    }
}
