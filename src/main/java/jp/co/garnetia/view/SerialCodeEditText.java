/*
 * Turns whatever is typed or pasted into a code of at most 16 characters. After each change,
 * afterTextChanged strips the text to letters and digits, regroups it with hyphens, writes it back
 * and reports the result. mFormatting keeps that write-back from re-entering the watcher.
 * mReportedValid remembers the last result sent, so a short code only sends a failure right after
 * a success. Leaving the field runs the full ValidationUtil check.
 */
package jp.co.garnetia.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import jp.co.garnetia.util.ValidationUtil;

/**
 * Input for a 16-character alphanumeric code (ValidationUtil.isSerialCode). Other characters are
 * dropped and the code is shown in groups of four joined by hyphens; getSerialCode returns it
 * without them.
 * The listener hears validationSuccess and then inputCompleted once all 16 characters are in,
 * validationFailure when a code that had passed loses characters, and the result of a check
 * whenever the field loses focus with text in it.
 */
public class SerialCodeEditText extends AppCompatEditText {

    public interface SerialCodeListener {
        void validationSuccess();

        void validationFailure();

        void inputCompleted();
    }

    private static final int CODE_LENGTH = 16;
    private static final int GROUP_LENGTH = 4;

    private SerialCodeListener mListener;
    /**
     * This is true only while the watcher replaces the text itself, so the nested afterTextChanged
     * that the replace fires returns at once.
     */
    private boolean mFormatting;
    private boolean mReportedValid;

    public SerialCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFormatting) {
                    return;
                }
                String code = toCode(s);
                String formatted = format(code);
                // The text is replaced only when it differs, which avoids a rewrite and a cursor
                // jump on edits that are already formatted. For example, typing "abcde" is
                // rewritten as "abcd-e".
                if (!formatted.contentEquals(s)) {
                    mFormatting = true;
                    s.replace(0, s.length(), formatted);
                    mFormatting = false;
                    // After a rewrite the cursor moves to the end, because the edit position in
                    // the new text is not tracked.
                    setSelection(s.length());
                }
                // Extra characters are cut off by toCode. So each later edit that still leaves 16
                // characters reports success and completion again; typing a 17th character, for
                // instance, fires both once more.
                if (code.length() == CODE_LENGTH) {
                    report(true);
                    if (mListener != null) {
                        mListener.inputCompleted();
                    }
                } else if (mReportedValid) {
                    // report(false) clears mReportedValid, so further short edits send nothing
                    // until 16 characters are reached again.
                    report(false);
                }
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // An empty field reports nothing on losing focus. Otherwise the ValidationUtil result is
        // sent, which can differ from the plain length test used while typing.
        if (!focused && length() > 0) {
            report(checkIdValidity());
        }
    }

    public void setSerialCodeListener(SerialCodeListener listener) {
        mListener = listener;
    }

    public boolean checkIdValidity() {
        return ValidationUtil.isSerialCode(getSerialCode());
    }

    public String getSerialCode() {
        // getText can be null; toCode then gets the empty string and returns it.
        return toCode(getText() == null ? "" : getText());
    }

    private void report(boolean valid) {
        // The flag is stored even with no listener, so it still governs when failures are sent
        // after a listener is set.
        mReportedValid = valid;
        if (mListener == null) {
            return;
        }
        if (valid) {
            mListener.validationSuccess();
        } else {
            mListener.validationFailure();
        }
    }

    /**
     * Keeps the ASCII letters and digits, at most CODE_LENGTH of them.
     */
    private static String toCode(CharSequence text) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < text.length() && code.length() < CODE_LENGTH; i++) {
            char c = text.charAt(i);
            // Only ASCII ranges are kept; any other character is dropped, full-width letters and
            // digits included.
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                code.append(c);
            }
        }
        return code.toString();
    }

    private static String format(String code) {
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            // A hyphen goes before indexes 4, 8 and 12, so 16 characters become 19, as in
            // "ABCD-EFGH-IJKL-MNOP".
            if (i > 0 && i % GROUP_LENGTH == 0) {
                formatted.append('-');
            }
            formatted.append(code.charAt(i));
        }
        return formatted.toString();
    }
}
