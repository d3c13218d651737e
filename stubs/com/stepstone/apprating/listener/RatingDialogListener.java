/* Stand-in for the AppRating library's RatingDialogListener (stepstone app-rating is not served): what the rating dialog reports to its activity. */
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
