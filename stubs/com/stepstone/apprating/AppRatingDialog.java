/*
 * Stand-in for the AppRating library's AppRatingDialog (stepstone app-rating is not served): an
 * AlertDialog with a RatingBar, the note for the stars picked and an optional comment field. The
 * buttons report the stars and comment to the activity when it is a RatingDialogListener.
 */
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    private final AlertDialog dialog;

    private AppRatingDialog(FragmentActivity activity, Builder b) {
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, 0);

        TextView description = new TextView(activity);
        description.setText(b.description);
        content.addView(description);

        RatingBar stars = new RatingBar(activity);
        stars.setNumStars(b.numberOfStars);
        stars.setStepSize(1f);
        stars.setRating(b.defaultRating);
        if (b.starColor != 0) {
            stars.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, b.starColor)));
        }
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.addView(stars, wrap);

        TextView note = new TextView(activity);
        if (b.noteDescriptionTextColor != 0) {
            note.setTextColor(ContextCompat.getColor(activity, b.noteDescriptionTextColor));
        }
        content.addView(note);
        RatingBar.OnRatingBarChangeListener showNote = (bar, rating, fromUser) -> {
            int i = Math.round(rating) - 1;
            note.setText(b.noteDescriptions != null && i >= 0 && i < b.noteDescriptions.size() ? b.noteDescriptions.get(i) : "");
        };
        stars.setOnRatingBarChangeListener(showNote);
        showNote.onRatingChanged(stars, stars.getRating(), false);

        EditText comment = new EditText(activity);
        if (b.commentInputEnabled) content.addView(comment);

        RatingDialogListener listener = activity instanceof RatingDialogListener ? (RatingDialogListener) activity : null;
        // This is a plain AlertDialog, not the library's DialogFragment, so it is not restored
        // after a configuration change. No neutral button is built either, so
        // onNeutralButtonClicked is never called.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(b.title)
                .setView(content)
                .setCancelable(b.cancelable)
                .setPositiveButton(b.positiveButtonText, (d, which) -> {
                    if (listener != null) listener.onPositiveButtonClicked(Math.round(stars.getRating()), comment.getText().toString());
                })
                .setNegativeButton(b.negativeButtonText, (d, which) -> {
                    if (listener != null) listener.onNegativeButtonClicked();
                })
                .create();
        dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String positiveButtonText, negativeButtonText, title, description;
        private List<String> noteDescriptions;
        private int noteDescriptionTextColor, starColor, defaultRating, numberOfStars = 5;
        private boolean commentInputEnabled = true, cancelable = true, canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setNumberOfStars(int stars) {
            numberOfStars = stars;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            commentInputEnabled = enabled;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
