package com.ms.engage.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A quiz or survey with its questions. quizEndTime is epoch milliseconds, 0 when it never ends.
 * singlePageAnswers holds, by question id, the answers given on the single-page form: a String,
 * or a list of Strings for multiple choice. processingQuestionNo is the question being answered.
 */
public class QuizSurveyModel {
    public String id;
    public String feedId;
    public String quizTitle;
    public String quizDesc;
    public String successMsg = "";
    public String failureMsg = "";
    public String featuredImage;
    public String iconProperties;
    public String imageBgColor;
    public String titleColor;
    public ArrayList<QuestionsModel> questions = new ArrayList<>();
    public HashMap<String, Object> singlePageAnswers = new HashMap<>();
    public boolean isQuestionMovement;
    public boolean showResult;
    public boolean isCompleted;
    public boolean showQuestionsInSinglePage;
    public boolean canRetakeQuiz;
    public boolean isAnonymousQuizSurvey;
    public boolean passingCriteria;
    public int totalQuestions;
    public int totalQuestionAnswered;
    public int processingQuestionNo;
    public int myPercentage;
    public int passingPercentage;
    public long quizEndTime;
}
