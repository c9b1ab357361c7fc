/*
 * Edit box whose input connection is wrapped so that a delete key press sent through that
 * connection is handled by the view itself instead of the default editor. Other key events, and
 * delete on an empty field, pass on to the wrapped connection.
 */
package com.views;

import android.content.Context;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

        // The wrapper is built around the connection the superclass creates, so every other input
        // method call keeps its usual behavior; true marks the wrapper as mutable.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs),
                true);

    }

    private class ZanyInputConnection extends InputConnectionWrapper {
        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);

        }


        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // On delete down, the last character is removed and the cursor is moved to the end,
            // whatever the cursor position was; the event is then used up.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                //删除键：去掉最后一个字符，光标移到末尾
                String str = CustomEditText.this.getText().toString();
                if (str.length() > 0) {
                    String last = str.substring(0,str.length() - 1);
                    setText(""+last);
                    // The cursor is placed explicitly after the new text; for example, "abcd"
                    // becomes "abc" with the cursor at index 3.
                    Selection.setSelection(getText(),last.length());
                    return true;

                }
            }
            // Key releases, other keys and delete on empty text reach the wrapped connection
            // unchanged.
            return super.sendKeyEvent(event);
        }
    }

}
