/*
 * Builds the ordered list of onboarding tour slides and ends the tour when the user leaves it.
 * init picks one slide set from fromReminder, the EngageApp.getAppType() value, Engage.isGuestUser
 * and the isTeamHealthApp and isLeapApp boolean resources. Slides appear in the order addSlide is
 * called. When the tour is not from a reminder and the app type is not 7, 8, 9 or 10, no slides
 * are added. Skip and Done both go through handleBackKey, which records completion only when
 * fromLogin is set and then closes the activity.
 */
package com.ms.engage.tour;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.Constants;

public class AppIntroAnimation extends AppIntro {

    @Override
    public void init(Bundle savedInstanceState) {

        // The reminder path wins over every app-type check: four image-only ReminderIntroSlide
        // pages, with the skip button turned off.
        if (fromReminder) {
            addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro1));
            addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro2));
            addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro3));
            addSlide(ReminderIntroSlide.newInstance(R.drawable.reminder_inro4));
            showSkipButton(false);
        } else {
            // Types 9 and 10 share one decision tree: guest first, then the two resource flags,
            // then a seven-slide default.
            if (EngageApp.getAppType() == 9 || EngageApp.getAppType() == 10) {
                if (Engage.isGuestUser) {
                    addGuestSlides();
                } else {
                    // A Leap-only build also goes to addIntranetSlides. That method checks only
                    // isTeamHealthApp, so Leap gets its seven-slide else branch. Those seven
                    // slides match the list below in content and order.
                    if (getResources().getBoolean(R.bool.isTeamHealthApp) || getResources().getBoolean(R.bool.isLeapApp)) {
                        addIntranetSlides();

                    } else {
                        // This list duplicates the else branch of addIntranetSlides slide for
                        // slide, so a change to one probably belongs in the other too.
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_two_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_one_text, R.drawable.company_app_intro, R.string.intranet_slide_one_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_three_text, R.drawable.departments_app_intro, R.string.intranet_slide_three_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_three_text, R.drawable.task_app_intro, R.string.collaboration_slide_three_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_four_text, R.drawable.files_app_intro, R.string.str_files_app_intro));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_six_text, R.drawable.chat_app_intro, R.string.collaboration_slide_six_header_text));
                    }
                }
            } else if (EngageApp.getAppType() == 7) {
                // Type 7 has no guest or resource-flag check, so guests and members both see these
                // five slides.
                addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_one_text, R.drawable.company_app_intro, R.string.intranet_slide_one_header_text));
                addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
                addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_three_text, R.drawable.departments_app_intro, R.string.intranet_slide_three_header_text));
                addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_four_text, R.drawable.groups_app_intro, R.string.groups_display_name));
                addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_five_text, R.drawable.people_app_intro, R.string.intranet_slide_five_header_text));
            } else if (EngageApp.getAppType() == 8) {
                // Same branching as types 9 and 10, but the non-flag default differs. It has six
                // slides, starts with the dashboard, adds the post slide, and drops the company
                // and departments slides.
                if (Engage.isGuestUser) {
                    addGuestSlides();
                } else {
                    if (getResources().getBoolean(R.bool.isTeamHealthApp) || getResources().getBoolean(R.bool.isLeapApp)) {
                        addIntranetSlides();
                    } else {
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_two_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_three_text, R.drawable.task_app_intro, R.string.collaboration_slide_three_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_four_text, R.drawable.files_app_intro, R.string.str_files_app_intro));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_five_text, R.drawable.post_app_intro, R.string.collaboration_slide_five_header_text));
                        addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_six_text, R.drawable.chat_app_intro, R.string.collaboration_slide_six_header_text));
                    }
                }
            }
        }
        // Runs after whichever branch ran, including the reminder branch, so every slide set gets
        // the same transition and indicator colours.
        setDepthAnimation();
        setIndicatorColor(ContextCompat.getColor(this, R.color.theme_color), Color.parseColor("#ffffff"));

    }

    /**
     * isTeamHealthApp is checked first, so a build with both flags true gets the six TeamHealth
     * slides. In that set the fourth slide uses collaboration_slide_four_header_text, where the
     * other set uses str_files_app_intro. Its images follow a different order: departments,
     * groups, chat, files.
     */
    private void addIntranetSlides() {
        if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_two_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_three_text, R.drawable.departments_app_intro, R.string.collaboration_slide_three_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_four_text, R.drawable.groups_app_intro, R.string.collaboration_slide_four_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_five_text, R.drawable.chat_app_intro, R.string.collaboration_slide_five_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_six_text, R.drawable.files_app_intro, R.string.collaboration_slide_six_header_text));

        } else {
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_two_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_one_text, R.drawable.company_app_intro, R.string.intranet_slide_one_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_three_text, R.drawable.departments_app_intro, R.string.intranet_slide_three_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_three_text, R.drawable.task_app_intro, R.string.collaboration_slide_three_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_four_text, R.drawable.files_app_intro, R.string.str_files_app_intro));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_six_text, R.drawable.chat_app_intro, R.string.collaboration_slide_six_header_text));

        }
    }

    /**
     * Slide count depends on the build. TeamHealth gets four slides, then Leap gets two (dashboard
     * and departments), and any other build gets four guest-specific slides. As in
     * addIntranetSlides, TeamHealth wins when both flags are true.
     */
    private void addGuestSlides() {
        if (getResources().getBoolean(R.bool.isTeamHealthApp)) {
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_two_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_three_text, R.drawable.departments_app_intro, R.string.collaboration_slide_three_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_five_text, R.drawable.chat_app_intro, R.string.collaboration_slide_five_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_six_text, R.drawable.files_app_intro, R.string.collaboration_slide_six_header_text));
        } else if (getResources().getBoolean(R.bool.isLeapApp)) {
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.collaboration_slide_one_text, R.drawable.dashboard_app_intro, R.string.dashboard_display_name));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.intranet_slide_three_text, R.drawable.departments_app_intro, R.string.intranet_slide_three_header_text));

        } else {
            // The body text comes from the guest_user strings, while the headers reuse the
            // collaboration and groups header strings.
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.guest_user_slide_one_text, R.drawable.feeds_app_intro, R.string.collaboration_slide_two_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.guest_user_slide_two_text, R.drawable.task_app_intro, R.string.collaboration_slide_three_header_text));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.guest_user_slide_three_text, R.drawable.groups_app_intro, R.string.groups_display_name));
            addSlide(SampleSlide.newInstance(R.layout.collaboration_intro2, R.string.guest_user_slide_four_text, R.drawable.chat_app_intro, R.string.collaboration_slide_six_header_text));
        }
    }

    /**
     * Skip and Done are handled the same way, so the stored tour state cannot tell which button
     * ended the tour.
     */
    @Override
    public void onSkipPressed() {
        handleBackKey();
    }

    @Override
    public void onDonePressed() {
        handleBackKey();

    }

    /**
     * isActivityPerformed is set before any other step, on both the login and non-login paths.
     */
    private void handleBackKey() {
        isActivityPerformed = true;
        // Only a tour launched from login marks the "app_tour" sequence finished and returns
        // RESULT_OK. Otherwise no result is set, so the caller gets the Android default,
        // RESULT_CANCELED.
        if (fromLogin) {
            // The preferences are opened with the context held in BaseActivity.baseIntsance, not
            // with this activity.
            PrefsManager prefs = new PrefsManager(BaseActivity.baseIntsance.get(), "app_tour");
            prefs.setSequenceStatus(Constants.SEQUENCE_FINISHED);
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Slide changes and Next presses need no extra handling here; these empty bodies only satisfy
     * the AppIntro callbacks.
     */
    @Override
    public void onSlideChanged() {

    }

    @Override
    public void onNextPressed() {

    }
}
