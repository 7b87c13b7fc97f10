/*
 * Ties a clear icon to an EditText, so the icon is visible only while the field holds text and a
 * tap on it empties the field. The constructor wires the click and sets the first visibility.
 * Later updates arrive through afterTextChanged, which runs only once this object is added to the
 * field as its TextWatcher.
 */
package com.cyberia.guard.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** Shows a field's clear icon while the field has text; the icon empties the field. */
public class TextWatchUtils implements TextWatcher {
    private ImageView clearView;
    private EditText editText;

    public TextWatchUtils(Context context, ImageView clearView, final EditText editText) {
        this.clearView = clearView;
        this.editText = editText;
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing changes the text, so a registered watcher then hides the icon.
                editText.setText("");
            }
        });
        // Sets visibility from any text already present at construction.
        updateClearView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearView();
    }

    private void updateClearView() {
        clearView.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
    }
}
