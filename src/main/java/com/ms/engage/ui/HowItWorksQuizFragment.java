/*
 * Shows the intro or the feedback page of a quiz or survey taken from the hosting activity.
 * getParentActivityData must run before quiz is read, since it loads the model and fills the
 * title, colours and image or icon header. A true "isFeedback" argument selects the success
 * message with a fixed completed image. Otherwise the description is shown with the question count
 * and, when set, the end time.
 */
package com.ms.engage.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.QuizSurveyModel;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextDrawable;

import java.lang.ref.WeakReference;

public class HowItWorksQuizFragment extends Fragment{

	private WeakReference<HowItWorksQuizFragment> weakFragment;

	private WebView webView;
	LinearLayout imageLayout;
	SimpleDraweeView image;
	TextView imageIcon;
	TextView titleText;
	QuizSurveyModel quiz;
	String infoText = "";
	String surveySingularName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.how_it_works_quiz_fragment, container, false);

		weakFragment = new WeakReference<>(this);
		webView = view.findViewById(R.id.txthowItWorks);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		image = view.findViewById(R.id.image_how_itworks);
		imageIcon = view.findViewById(R.id.image_how_itworks_icon);
		imageLayout = view.findViewById(R.id.imagelayout);
		titleText = view.findViewById(R.id.titletxt);

		// Must come before both branches below, which read quiz and override some header views it
		// sets.
		getParentActivityData();

		Bundle bundle = getArguments();

		if(bundle != null && bundle.containsKey("isFeedback") && bundle.getBoolean("isFeedback")) {
			//Feedback
			webView.setVisibility(View.VISIBLE);
			String successMsg = quiz.successMsg;
			// A message holding an ordered or unordered list is loaded trimmed as is; any other
			// text is wrapped in a center tag.
			if (successMsg != null && (successMsg.contains("<ol>") || successMsg.contains("<ul>"))) {
				webView.loadDataWithBaseURL(null, quiz.successMsg.trim(), "text/html", "UTF-8", null);
			}else {
				webView.loadDataWithBaseURL(null, "<center>" + quiz.successMsg + "</center>", "text/html", "UTF-8", null);
			}
			image.setImageResource(R.drawable.ic_survey_completed);
			image.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the icon's space in the layout while the fixed
			// image shows.
			imageIcon.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.GONE);
			imageLayout.setBackgroundColor(weakFragment.get().getResources().getColor(R.color.whiteDark));
		}else {
			//Instructions
			webView.setVisibility(View.VISIBLE);
			String info = quiz.quizDesc;

			String endTimeText = "";
			// Zero means no end time, so endTimeText stays empty and only the question count
			// follows the line break.
			if(quiz.quizEndTime != 0) {
				endTimeText = String.format(getString(R.string.str_quiz_end), surveySingularName) + " " + TimeUtility.formatTimeOfFeedToString(quiz.quizEndTime);
			}

			infoText = getString(R.string.str_total_question_to_answer) + " " + quiz.questions.size() + "<br>" + endTimeText;

			// infoText is appended straight after the description with no separator between them.
			webView.loadData(new StringBuilder().append(info).append(infoText).toString(), "text/html; charset=utf-8", "UTF-8");
		}
		
		return view;
	}

	public void getParentActivityData(){
		EngageBaseActivity parentActivity ;

		// The quiz comes from QuizActivity when that hosts the fragment; any other host is cast to
		// SurveyActivity.
		if(getActivity() instanceof QuizActivity) {
			parentActivity = (QuizActivity) getActivity();
		}else {
			parentActivity = (SurveyActivity)getActivity();
		}

		quiz = (parentActivity instanceof QuizActivity) ? ((QuizActivity)parentActivity).quiz : ((SurveyActivity)parentActivity).quiz;

		surveySingularName = ConfigurationCache.SurveySingularName;

		titleText.setText(quiz.quizTitle);
		// A colour string Color.parseColor cannot read throws, and the catch skips the rest of the
		// colour settings in this block.
		try{
			imageLayout.setBackgroundColor(Color.parseColor(quiz.imageBgColor));
			// When this server check passes, the title uses the quiz's own colour; otherwise it
			// gets a contrast colour computed from the background.
			if(Utility.isServerVersion15_6(parentActivity)) {
				titleText.setTextColor(Color.parseColor(quiz.titleColor));
			}else {
				titleText.setTextColor(UiUtility.getContrastColor(Color.parseColor(quiz.imageBgColor)));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		final String iconProperties = quiz.iconProperties;
		// Read as "textColor:backgroundColor:iconName"; fewer than three parts throws and is
		// caught, yet the icon still replaces the image below.
		if(iconProperties != null && iconProperties.isEmpty() == false) {
			try {
				String[] iconPropList = iconProperties.split(":");
				String icon_text_color = iconPropList[0];
				String icon_background_color= iconPropList[1];
				String icon_unicode_name = iconPropList[2];

				imageIcon.setTypeface(TextDrawable.getFont(parentActivity, icon_unicode_name));
				imageIcon.setText(Utility.getStringResourceByName(parentActivity, icon_unicode_name));
				imageIcon.setTextColor(Color.parseColor(icon_text_color));
				imageIcon.setBackgroundColor(Color.parseColor(icon_background_color));
			}catch(Exception ex){
				ex.printStackTrace();
			}

			image.setVisibility(View.GONE);
			imageIcon.setVisibility(View.VISIBLE);
		}else {
			if ((quiz.featuredImage != null)) {
				// Spaces become %20 so the URI parses; a null image clears the view with an empty
				// URI.
				String imageURL = quiz.featuredImage.replaceAll(" ", "%20");
				image.setImageURI(Uri.parse(imageURL));
			} else {
				image.setImageURI(Uri.EMPTY);
			}
			image.setVisibility(View.VISIBLE);
			imageIcon.setVisibility(View.GONE);
		}
	}

}
