/*
 * Shows every question of the quiz or survey held by the hosting SurveyActivity in one vertical
 * list. onViewCreated takes the quiz from the activity and builds a QuestionInSingleViewAdapter
 * from it. The three public methods then pass user and team choices on to that adapter, and they
 * do nothing if called before onViewCreated, while the adapter is still null.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.model.QuestionsModel
import com.ms.engage.model.QuizSurveyModel
import com.ms.engage.widget.recycler.EmptyRecyclerView

class QuestionsInSingleViewFragment  : Fragment() {
    var questionsList = arrayListOf<QuizSurveyModel>()
    /**
     * The activity is cast on every access, so the fragment must be attached to a SurveyActivity
     * whenever this is read.
     */
    val parentActivity: SurveyActivity
        get() = activity as SurveyActivity
    companion object{
        const val TAG="QuestionsInSingleViewFragment"
    }

    var quiz: QuizSurveyModel? = null
    var questionInSingleViewAdapter: QuestionInSingleViewAdapter? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
         return inflater.inflate(R.layout.question_in_single_view_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
          // The activity's quiz must already be set when the view is created; the adapter receives
          // the quiz itself, its single-page flag and its question list.
          quiz = parentActivity.quiz
        questionInSingleViewAdapter = QuestionInSingleViewAdapter(
                quiz!!,
                quiz!!.showQuestionsInSinglePage,
                quiz!!.questions,
                requireContext(),
                parentActivity
            )

        val linearLayoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

        requireView().findViewById<EmptyRecyclerView>(R.id.questions_list).layoutManager = linearLayoutManager
        // This same adapter instance is kept in questionInSingleViewAdapter, so the forwarding
        // methods act on the list being shown.
        requireView().findViewById<EmptyRecyclerView>(R.id.questions_list).adapter = questionInSingleViewAdapter
    }
    fun resetUserTeam(isSingleViewTeam:Boolean,userTeamEditText: EditText){
        if(questionInSingleViewAdapter!=null) questionInSingleViewAdapter?.resetUserTeam(isSingleViewTeam, userTeamEditText)
    }
    fun setTeam(project: Project,userTeamEditText: EditText,userTeamQuestion:QuestionsModel){
        if(questionInSingleViewAdapter!=null) questionInSingleViewAdapter?.setTeam(project,userTeamEditText,userTeamQuestion)
    }
    fun setUser(user: EngageUser,userTeamEditText: EditText,userTeamQuestion:QuestionsModel){
        if(questionInSingleViewAdapter!=null) questionInSingleViewAdapter?.setUser(user,userTeamEditText,userTeamQuestion)
    }
}
