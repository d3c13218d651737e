/*
 * Fills the parent tutorial with its pages in onCreate. The page set depends on two things:
 * whether the screen size from DeviceDetect is above 7, and which flavour Global reports. The
 * flavour checks run in order (Glamz, MydiosingBooth, Grammy), so the first true one wins, and the
 * final else is the default karaoke set. Each page is a Step passed to the parent's addFragment,
 * in display order. Finishing opens ScreenParent and closes this activity.
 */
package com.evromex.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.evromex.config.DeviceDetect;
import com.evromex.config.Global;
import com.evromex.library.Dialog;
import com.evromex.mydiosingapp.R;
import com.evromex.mydiosingapp.ScreenParent;

public class AppTutorialActivity extends TutorialActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Above 7 the _tab_ artwork and landscape are used. For example, a value of 10 takes the
        // first branch and 6.5 takes the second.
        double featureSize = new DeviceDetect().screen_size(AppTutorialActivity.this);
        if (featureSize > 7) {
            // Landscape is forced only on this path; smaller screens keep their default
            // orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            //GLAMZ
            if (Global.isGlamz()) {

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_tab_1)
                        .build());
                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_tab_2)
                        .build());
                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_tab_3)
                        .build());

                //MUSICTAINMENT
            } else if (Global.isMydiosingBooth()) {
                // Only MydiosingBooth on the larger-screen path shows this message dialog, and it
                // is raised before any page is added.
                Dialog.showMessage(AppTutorialActivity.this, "To experience the full feature set of our application (KARAFUN, Top Feeds, Profile), please try our mobile phone app.", getString(R.string.ok), null);

                // An empty summary is set so the summary view shows no text for this page.
                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_tab_1)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setSummary("")
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_tab_2)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setSummary("")
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_tab_3)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setSummary("")
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_tab_4)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setSummary("")
                        .build());

                //GRAMMY
            } else if (Global.isGrammy()) {
                // Ten pages are resolved by resource name, from @drawable/tab_frame1 at i = 0 to
                // tab_frame10 at i = 9. getIdentifier returns 0 for a name that does not exist, so
                // such a page gets drawable id 0.
                for (int i = 0; i < 10; i++) {
                    Step step = new Step.Builder().setBackgroundColor(com.ads.control.R.color.colorPrimaryDark).build();
                    String frame = "@drawable/tab_frame" + (i + 1);
                    step.setDrawable(getResources().getIdentifier(frame, null, getPackageName()));
                    addFragment(step);
                    Log.i("ITEMAVAILABLE111", " === " + i);
                }
                //KARAOK
            } else {
                // The default flavour on large screens gets two titled pages, KaraCast then
                // Autoplay, using the frame1 and frame2 artwork.
                addFragment(new Step.Builder()
                        .setTitle(getString(R.string.app_tutorial_karacast_title))
                        .setContent(getString(R.string.app_tutorial_karacast_content))
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setDrawable(R.drawable.tab_frame1)
                        .setSummary("")
                        .build());

                addFragment(new Step.Builder()
                        .setTitle(getString(R.string.app_tutorial_autoplay_title))
                        .setContent(getString(R.string.app_tutorial_autoplay_content))
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .setDrawable(R.drawable.tab_frame2)
                        .setSummary("")
                        .build());
            }
        } else {
            //GLAMZ
            if (Global.isGlamz()) {
                // Smaller screens use the welcome artwork without the tab suffix, one page per
                // image.
                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_1)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_2)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.welcome_3)
                        .build());
                //MUSICTAINMENT
            } else if (Global.isMydiosingBooth()) {

                // This path has five pages instead of four and shows no message dialog.
                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_1)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_2)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_3)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_4)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .build());

                addFragment(new Step.Builder()
                        .setDrawable(R.drawable.musictainment_5)
                        .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                        .build());

                //GRAMMY
            } else if (Global.isGrammy()) {

                // This is the same ten-page name lookup, using tutorial_1 to tutorial_10.
                for (int i = 0; i < 10; i++) {
                    Step step = new Step.Builder().setBackgroundColor(com.ads.control.R.color.colorPrimaryDark).build();
                    String frame = "@drawable/tutorial_" + (i + 1);
                    step.setDrawable(getResources().getIdentifier(frame, null, getPackageName()));
                    addFragment(step);
                    Log.i("ITEMAVAILABLE111", " === " + i);
                }

                //KARAOK
            } else {
                // Titles and contents are parallel five-entry arrays, so page i takes titles[i]
                // and contents[i].
                String[] titles = new String[]{getString(R.string.app_tutorial_vocal_on_off_title),
                        getString(R.string.app_tutorial_autoplay_title),
                        getString(R.string.app_tutorial_karacast_title),
                        getString(R.string.app_tutorial_karafie_content),
                        getString(R.string.app_tutorial_karaclip_title)};

                String[] contents = new String[]{getString(R.string.app_tutorial_vocal_on_off_content),
                        getString(R.string.app_tutorial_autoplay_content),
                        getString(R.string.app_tutorial_karacast_content),
                        getString(R.string.app_tutorial_karafie_content),
                        getString(R.string.app_tutorial_karaclip_content)};

                // The count comes from the tutorial_count integer resource and can be larger than
                // the five text entries.
                for (int i = 0; i < getResources().getInteger(R.integer.tutorial_count); i++) {
                    Step step = new Step.Builder()
                            .setBackgroundColor(com.ads.control.R.color.colorPrimaryDark)
                            .setSummary("")
                            .build();

                    // Pages after the fifth get empty text, which keeps the arrays from being read
                    // out of bounds. With a count of 7, i = 5 and 6 give i + 1 = 6 and 7, both
                    // above 5, so those pages show only the tutorial_6 and tutorial_7 artwork.
                    step.setTitle(i + 1 > 5 ? "" : titles[i]);
                    step.setContent(i + 1 > 5 ? "" : contents[i]);
                    String frame = "@drawable/tutorial_" + (i + 1);
                    step.setDrawable(getResources().getIdentifier(frame, null, getPackageName()));
                    addFragment(step);
                }
            }
        }
    }

    /**
     * Position updates are accepted but not used.
     */
    @Override
    public void currentFragmentPosition(int position) {

    }

    /**
     * ScreenParent is started first, then finish() takes this activity off the back stack, so back
     * does not return to the tutorial.
     */
    @Override
    public void finishTutorial() {
        startActivity(new Intent(this, ScreenParent.class));
        finish();
    }


}
