package com.ms.engage.model;

import java.util.ArrayList;

/**
 * One question of a quiz or survey and the user's answer. questionType is one of the question
 * kinds of Constants (0 single choice, 1 multiple choice ...). minLength, maxLength and mdefault
 * are numbers as text; for a seek bar they bound the value. requestStatus tracks the answer's
 * submission (2 once the server took it). The *MaxSize lists cache measured line counts, 0 while
 * not measured, per answer; maxLineCount does the same for the question text.
 */
public class QuestionsModel {
    public String questionID;
    public String questinName;
    public int questionType;
    public boolean isMandatory;
    public ArrayList<String> answerList = new ArrayList<>();
    public ArrayList<String> correctAnswer = new ArrayList<>();
    public boolean isCorrect;
    public String yourAnswerText = "";
    public ArrayList<String> yourAnswerList;
    public String minLength;
    public String maxLength;
    public String mdefault;
    public String dateFormat;
    public String filter;
    public int leftImage = -1;
    public int rightImage = -1;
    public int requestStatus;
    public int maxLineCount;
    public ArrayList<Integer> yourAnswerMaxSize;
    public ArrayList<Integer> correctAnswerMaxSize;
}
