/*
 * Small working replacement for TokenAutoComplete's TokenCompleteTextView (served builds need the
 * old support library, not served here). Text typed and ended by the split char (also ',', ';' or
 * a new line), by Enter / the IME action, or by focus loss becomes an object through
 * defaultObject(text); it is added to getObjects(), shown as a chip drawn from
 * getViewForObject(object), and reported to onTokenAdded right after its defaultObject call.
 * Deleting into a chip, or removing it by click (TokenClickStyle.Delete; Select / SelectDeselect
 * mark it and Del removes it), drops the object and reports onTokenRemoved; clear() removes all.
 */
package com.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {
    public enum TokenClickStyle {None, Delete, Select, SelectDeselect}

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    private final ArrayList<T> objects = new ArrayList<>();
    private final ArrayList<TokenSpan> deleted = new ArrayList<>();
    private char splitChar = ',';
    private TokenListener<T> listener;
    private TokenClickStyle clickStyle = TokenClickStyle.None;
    private boolean editing;

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** The chip shown for an object. */
    protected abstract View getViewForObject(T object);

    /** The object for text the user typed; null keeps the text as it is. */
    protected abstract T defaultObject(String completionText);

    public void setSplitChar(char splitChar) {
        this.splitChar = splitChar;
    }

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle clickStyle) {
        this.clickStyle = clickStyle;
    }

    public List<T> getObjects() {
        return new ArrayList<>(objects);
    }

    /** Removes every token (each reported to onTokenRemoved) and any typed text. */
    public void clear() {
        editing = true;
        Editable text = getText();
        for (TokenSpan span : spans(text, 0, text.length())) {
            text.removeSpan(span);
            dropObject(span);
        }
        text.clear();
        editing = false;
    }

    @SuppressWarnings("unchecked")
    private TokenSpan[] spans(Spanned text, int start, int end) {
        return text.getSpans(start, end, TokenSpan.class);
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (editing || count == 0) {
                    return;
                }
                Spanned text = (Spanned) s;
                for (TokenSpan span : spans(text, start, start + count)) {
                    if (text.getSpanStart(span) < start + count && text.getSpanEnd(span) > start) {
                        deleted.add(span);
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editing) {
                    return;
                }
                editing = true;
                for (TokenSpan span : deleted) {
                    removeSpan(s, span);
                }
                deleted.clear();
                tokenize(s, false);
                editing = false;
            }
        });
    }

    /** Turns typed text into tokens: text before each split char, and with all also the rest. */
    private void tokenize(Editable s, boolean all) {
        while (true) {
            int from = 0;
            for (TokenSpan span : spans(s, 0, s.length())) {
                from = Math.max(from, s.getSpanEnd(span));
            }
            String tail = s.subSequence(from, s.length()).toString();
            int split = -1;
            for (int i = 0; i < tail.length() && split < 0; i++) {
                char c = tail.charAt(i);
                if (c == splitChar || c == ',' || c == ';' || c == '\n') {
                    split = i;
                }
            }
            if (split < 0) {
                if (!all || tail.trim().isEmpty()) {
                    return;
                }
                split = tail.length();
            }
            String typed = tail.substring(0, split).trim();
            int end = Math.min(from + split + 1, s.length());
            if (typed.isEmpty()) {
                s.delete(from, end);
                continue;
            }
            T object = defaultObject(typed);
            if (object == null) {
                return;
            }
            String shown = typed + " ";
            s.replace(from, end, shown);
            s.setSpan(new TokenSpan(getViewForObject(object), object), from, from + shown.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            objects.add(object);
            if (listener != null) {
                listener.onTokenAdded(object);
            }
        }
    }

    private void tokenizeAll() {
        editing = true;
        tokenize(getText(), true);
        editing = false;
    }

    private void removeSpan(Editable s, TokenSpan span) {
        int start = s.getSpanStart(span), end = s.getSpanEnd(span);
        s.removeSpan(span);
        if (start >= 0 && end > start) {
            s.delete(start, end);
        }
        dropObject(span);
    }

    private void dropObject(TokenSpan span) {
        objects.remove(span.object);
        if (listener != null) {
            listener.onTokenRemoved(span.object);
        }
    }

    private TokenSpan selectedSpan() {
        for (TokenSpan span : spans(getText(), 0, getText().length())) {
            if (span.view.isSelected()) {
                return span;
            }
        }
        return null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            tokenizeAll();
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        tokenizeAll();
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            tokenizeAll();
            return true;
        }
        TokenSpan selected = selectedSpan();
        if (keyCode == KeyEvent.KEYCODE_DEL && selected != null) {
            editing = true;
            removeSpan(getText(), selected);
            editing = false;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && clickStyle != TokenClickStyle.None) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            TokenSpan hit = null;
            for (TokenSpan span : spans(text, offset, offset)) {
                if (text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                    hit = span;
                }
            }
            if (hit != null && clickStyle == TokenClickStyle.Delete) {
                editing = true;
                removeSpan(text, hit);
                editing = false;
                return true;
            }
            boolean wasSelected = hit != null && hit.view.isSelected();
            for (TokenSpan span : spans(text, 0, text.length())) {
                span.view.setSelected(false);
            }
            if (hit != null) {
                hit.view.setSelected(!(wasSelected && clickStyle == TokenClickStyle.SelectDeselect));
                invalidate();
                return true;
            }
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    /** Draws an object's chip view in place of its text. */
    private class TokenSpan extends ReplacementSpan {
        final View view;
        final T object;

        TokenSpan(View view, T object) {
            this.view = view;
            this.object = object;
        }

        private void prepare() {
            int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            view.measure(maxWidth > 0 ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                    : MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepare();
            if (fm != null) {
                paint.getFontMetricsInt(fm);
                int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (extra > 0) {
                    fm.ascent -= extra;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, Paint paint) {
            prepare();
            canvas.save();
            canvas.translate(x, bottom - view.getMeasuredHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
