package com.ms.engage.ui.learns.fragments

import android.content.Intent
import android.view.View
import com.ms.engage.Engage
import com.ms.engage.model.ReviewsModel
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView

class ReviewProfileClickListener(val fragment: CourseInfoFragment, val reviewModel: ReviewsModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        val user = reviewModel.users
        if (user.id == Engage.felixId) {
            val intent = Intent(fragment.context, SelfProfileView::class.java)
        } else {
            // Guest users get no colleague-profile intent at all.
            if (!Engage.isGuestUser) {
                val intent = Intent(fragment.context, ColleagueProfileView::class.java)
            }
        }
    }
}
