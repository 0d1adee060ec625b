/*
 * Builds a horizontal row of one-character EditText boxes and moves focus between them as the user
 * types or deletes. Each box's text watcher and key listener read the box index from its tag into
 * the shared currentIndex, then step forward when the box is filled or back when it is emptied.
 * The ignoreChanges flag is raised while this view clears a box itself, so that clearing does not
 * cause another focus jump. The text listener receives the joined entry after each change, and the
 * finish listener is called only on a submit from the last box once every box holds a character.
 */
package fi.pridarel.ruutu2.views.auth;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.thirdpresence.ruutu.R;

import app.resources.StyleableAttrs;

/**
 * A view for entering a PIN or password, one character per box in a row.
 */
public class PinEntryView extends LinearLayout {
    /**
     * Number of boxes, read from the first styled attribute with a default of 3; it also bounds
     * forward moves and is the length a finished entry must reach.
     */
    public int charCount = 0;

    private OnFinishListener onFinishListener;
    private OnTextChangedListener onTextChangedListener;

    /**
     * Index of the box last touched. When focusNext or focusPrevious clears a neighbour, that
     * box's watcher runs and sets this index to the neighbour's, so it follows the moved focus.
     */
    private int currentIndex = 0;

    /**
     * True only while this view changes a box's text itself; the watcher and delete handler then
     * skip focus moves, so one edit moves focus at most one step.
     */
    private boolean ignoreChanges = false;

    /**
     * The shorter constructors delegate here, and the boxes are built while the attributes are
     * read, so the row is complete when construction returns.
     */
    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.attrIdGroup136, 0, 0);

        // first attribute: number of character boxes
        charCount = attributes.getInteger(0, 3);

        // The typed array is released once charCount has been copied out of it.
        attributes.recycle();

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        // Box i is added at child position i, so a box's child index equals its tag, which is what
        // focusNext and focusPrevious use to find neighbours.
        for (int i = 0; i < charCount; i++) {
            this.addView(createCharBox(i, context), i);
        }
    }

    private View createCharBox(final int index, Context context) {
        final EditText charBox = new EditText(context);
        charBox.setMaxWidth(1);
        charBox.setTag(index);
        charBox.setGravity(Gravity.CENTER);
        charBox.setBackgroundColor(getResources().getColor(R.color.pinentry_charbox_background));
        charBox.setTextSize(24);
        charBox.setInputType(InputType.TYPE_CLASS_TEXT);
        charBox.setTextAlignment(EditText.TEXT_ALIGNMENT_CENTER);
        charBox.setPadding(0, 30, 0, 15);
        // LengthFilter(1) keeps at most one character per box, so a box that is already full
        // rejects input. AllCaps upper-cases what is typed.
        charBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1), new InputFilter.AllCaps()});

        // Replaces the colour background set above, so this drawable is what shows.
        charBox.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.pinentry_character_background, context.getTheme()));

        // A width of 0 with weight 1 gives every box an equal share of the row.
        ViewGroup.MarginLayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(0, 0, 0, 0);
        charBox.setLayoutParams(params);

        charBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Set before the ignoreChanges check, so programmatic clears update currentIndex
                // as well.
                currentIndex = Integer.parseInt(charBox.getTag().toString());

                String text = charBox.getText().toString();

                boolean isFilled = text.length() == 1;
                boolean isEmpty = charBox.getText().toString().length() == 0;

                // Example with 4 boxes: filling box 1 clears box 2 and moves focus to it. At box
                // 3, the last, focusNext does nothing, and because isAtLastBox is true this branch
                // is taken even when box 3 is emptied, so emptying the last box does not step back
                // here.
                if ((isFilled || isAtLastBox()) && !ignoreChanges) {
                    focusNext(currentIndex);
                } else if (isEmpty && !ignoreChanges) {
                    focusPrevious(currentIndex);
                }

                // Called after every change, including programmatic clears, with all non-empty
                // boxes joined.
                if (onTextChangedListener != null) {
                    onTextChangedListener.onTextChanged2(getEnteredText());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        charBox.setOnKeyListener((view, i, keyEvent) -> onCharBoxKey(charBox, view, i, keyEvent));
        charBox.setOnEditorActionListener((view, actionId, keyEvent) -> onEditorAction(view, actionId, keyEvent));

        return charBox;
    }

    /**
     * Clears the following box and focuses it; at the last box nothing happens. Clearing first
     * lets the next typed character go in instead of being rejected by the length filter.
     */
    private void focusNext(int position) {
        if (position < charCount - 1) {
            EditText toFocus = (EditText) this.getChildAt(position + 1);
            ignoreChanges = true;
            toFocus.setText("");
            toFocus.requestFocus();
            ignoreChanges = false;
        }
    }

    /**
     * Clears the preceding box and focuses it, so stepping back also erases the previous
     * character; at box 0 nothing happens.
     */
    private void focusPrevious(int position) {
        if (position > 0) {
            EditText toFocus = (EditText) this.getChildAt(position - 1);
            ignoreChanges = true;
            toFocus.setText("");
            toFocus.requestFocus();
            ignoreChanges = false;
        }
    }

    private boolean isSubmitKey(KeyEvent keyEvent, int actionId) {
        // For IME actions such as Done the key event may be null, which is why it is checked
        // before its key code is read.
        return (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (actionId == EditorInfo.IME_ACTION_DONE);
    }

    private boolean isAtLastBox() {
        return this.currentIndex == this.charCount - 1;
    }

    private boolean onCharBoxKey(EditText charBox, View view, int keyCode, KeyEvent keyEvent) {
        // backspace released: step back from an empty box, otherwise clear this one
        if (keyCode == KeyEvent.KEYCODE_DEL && KeyEvent.ACTION_UP == keyEvent.getAction()) {
            currentIndex = Integer.parseInt(charBox.getTag().toString());

            // Example: Delete in an empty box 2 clears box 1 and focuses it, while Delete in a
            // filled box 2 only empties box 2 with the watcher muted, so focus stays on box 2.
            if (charBox.getText().toString().length() == 0 && !ignoreChanges) {
                focusPrevious(currentIndex);
            } else {
                ignoreChanges = true;
                charBox.setText("");
                ignoreChanges = false;
            }
        }

        // Only Delete is reported as handled; every other key (characters, arrows, Enter, Back)
        // reaches the box's default processing.
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }

        return true;
    }

    private boolean onEditorAction(TextView charBox, int actionId, KeyEvent keyEvent) {
        if (isSubmitKey(keyEvent, actionId)) {
            // Example with 4 boxes: Done pressed after filling box 3 with all boxes full reports
            // the 4-character text; the same press while an earlier box is current reports
            // nothing.
            if (this.currentIndex == this.charCount - 1) {
                if (this.getEnteredText().length() == this.charCount) {
                    onFinishListener.onFinished(this.getEnteredText());
                }
            }
        }

        // The action is never reported as consumed, so the system's default handling still runs.
        return false;
    }

    /**
     * Joins the boxes in child order and skips empty ones, so a gap shortens the result: A, empty,
     * C gives "AC". The length equals charCount only when every box is filled.
     */
    public String getEnteredText() {
        StringBuilder enteredText = new StringBuilder();

        for (int i = 0; i < this.getChildCount(); i++) {
            EditText charBox = ((EditText) this.getChildAt(i));

            if (charBox.getText() != null && charBox.getText().toString().length() > 0) {
                enteredText.append(charBox.getText().toString());
            }
        }

        return enteredText.toString();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public interface OnFinishListener {
        void onFinished(String text);
    }

    public interface OnTextChangedListener {
        void onTextChanged2(String text);
    }
}
