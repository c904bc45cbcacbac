package com.ms.engage.stubserver;

import com.ms.engage.stubserver.StubServer.Failure;
import com.ms.engage.stubserver.StubServer.Request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Quizzes and surveys of the stand-in server: the seeded ones ("quizzes" of
 * stub-data.json: kind quiz or survey, questions with their choices and, for a quiz, the correct
 * ones), each user's answers, marked against the quiz, and who has completed each.
 */
final class QuizRoutes {
    static final class Quiz {
        String id, kind, title, description;
        boolean singlePage;
        int passingPercentage;
        List<Map<String, Object>> questions;
        /** Each user's answers (question id to answer) and who has completed it. */
        final Map<String, Map<String, Object>> answers = new LinkedHashMap<>();
        final List<String> completedBy = new ArrayList<>();
    }

    private final Store store;
    final Map<String, Quiz> quizzes = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    QuizRoutes(Store store, Map<String, Object> data) {
        this.store = store;
        for (Map<String, Object> q : (List<Map<String, Object>>) data.getOrDefault("quizzes", List.of())) {
            Quiz quiz = new Quiz();
            quiz.id = store.seeded(q.get("id"));
            quiz.kind = (String) q.get("kind");
            quiz.title = (String) q.get("title");
            quiz.description = (String) q.get("description");
            quiz.singlePage = Boolean.TRUE.equals(q.get("single_page"));
            quiz.passingPercentage = ((Number) q.getOrDefault("passing_percentage", 0)).intValue();
            quiz.questions = (List<Map<String, Object>>) q.get("questions");
            for (Map<String, Object> question : quiz.questions)
                store.seeded(question.get("id"));
            quizzes.put(quiz.id, quiz);
        }
    }

    @SuppressWarnings("unchecked")
    Object answer(Request r) {
        Store.User me = r.user();
        Quiz quiz = quizzes.get(r.key.endsWith("bulk_answer") ? String.valueOf(r.body.get("id")) : r.ids.get(0));
        if (quiz == null || !quiz.kind.equals(r.key.contains("v2/quiz") ? "quiz" : "survey"))
            throw new Failure(404, "NOT_FOUND", "No such " + (r.key.contains("v2/quiz") ? "quiz" : "survey"));
        Map<String, Object> mine = quiz.answers.computeIfAbsent(me.id, id -> new LinkedHashMap<>());
        switch (r.key) {
            case "GET v2/quiz/*/play":
            case "GET v2/survey/*/play":
                if ("true".equals(r.param("retake")) && quiz.completedBy.remove(me.id))
                    mine.clear();
                return Map.of("quiz", json(quiz, me, false));
            case "GET v2/quiz/*/results":
                return Map.of("quiz", json(quiz, me, true));
            case "POST v2/quiz/*/question/*/answer":
            case "POST v2/survey/*/question/*/answer":
            case "POST v2/survey/bulk_answer": {
                if (quiz.completedBy.contains(me.id))
                    throw new Failure(422, "ALREADY_COMPLETED", "You have already completed this " + quiz.kind + ".");
                List<Object> parts = r.body.get("data") instanceof List ? (List<Object>) r.body.get("data") : List.of(r.body.get("data"));
                for (Object part : parts) {
                    for (Map.Entry<String, Object> answer : ((Map<String, Object>) part).entrySet()) {
                        if (question(quiz, answer.getKey()) == null)
                            throw new Failure(404, "NOT_FOUND", "No such question");
                        mine.put(answer.getKey(), answer.getValue());
                    }
                }
                if (Boolean.TRUE.equals(r.body.get("isEnd")) && !quiz.completedBy.contains(me.id))
                    quiz.completedBy.add(me.id);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("is_completed", quiz.completedBy.contains(me.id));
                if (r.ids.size() > 1) {
                    Map<String, Object> question = question(quiz, r.ids.get(1));
                    answer.put("question_id", r.ids.get(1));
                    answer.put("is_correct", correct(question, mine.get(r.ids.get(1))));
                    answer.put("correct_answers", question.getOrDefault("correct", List.of()));
                }
                return answer;
            }
            default: {
                // players (quiz) or audience (survey): those who have completed it
                List<Store.User> players = new ArrayList<>();
                for (String id : quiz.completedBy)
                    players.add(store.users.get(id));
                Map<String, Object> answer = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                for (Store.User user : StubServer.page(players, r, answer))
                    list.add(store.userJson(user, me));
                answer.put("users", list);
                return answer;
            }
        }
    }

    private static Map<String, Object> question(Quiz quiz, String id) {
        for (Map<String, Object> question : quiz.questions) {
            if (question.get("id").equals(id))
                return question;
        }
        return null;
    }

    /** Whether the answer (a choice or a list of them) is the question's correct set; true for a question without one. */
    private static boolean correct(Map<String, Object> question, Object answer) {
        Object correct = question.get("correct");
        if (!(correct instanceof List) || ((List<?>) correct).isEmpty())
            return true;
        List<Object> given = answer instanceof List ? new ArrayList<>((List<?>) answer) : new ArrayList<>(List.of(String.valueOf(answer)));
        return given.size() == ((List<?>) correct).size() && given.containsAll((List<?>) correct);
    }

    private Map<String, Object> json(Quiz quiz, Store.User me, boolean results) {
        Map<String, Object> mine = quiz.answers.getOrDefault(me.id, Map.of());
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", quiz.id);
        json.put("title", quiz.title);
        json.put("description", quiz.description);
        json.put("total_questions", quiz.questions.size());
        json.put("total_questions_answered", mine.size());
        json.put("is_completed", quiz.completedBy.contains(me.id));
        json.put("show_questions_in_single_page", quiz.singlePage);
        json.put("show_result", quiz.kind.equals("quiz"));
        json.put("can_retake", quiz.kind.equals("quiz"));
        json.put("passing_percentage", quiz.passingPercentage);
        int right = 0;
        List<Object> questions = new ArrayList<>();
        for (Map<String, Object> question : quiz.questions) {
            Map<String, Object> q = new LinkedHashMap<>();
            q.put("id", question.get("id"));
            q.put("question", question.get("question"));
            q.put("type", question.get("type"));
            q.put("is_mandatory", question.getOrDefault("mandatory", false));
            q.put("answers", question.getOrDefault("answers", List.of()));
            if (mine.containsKey(question.get("id"))) {
                Object answer = mine.get(question.get("id"));
                q.put("your_answer", answer instanceof List ? answer : List.of(String.valueOf(answer)));
                boolean isCorrect = correct(question, answer);
                right += isCorrect ? 1 : 0;
                if (results) {
                    q.put("is_correct", isCorrect);
                    q.put("correct_answers", question.getOrDefault("correct", List.of()));
                }
            }
            questions.add(q);
        }
        int percentage = quiz.questions.isEmpty() ? 0 : right * 100 / quiz.questions.size();
        json.put("my_percentage", results ? percentage : 0);
        json.put("passing_criteria", quiz.passingPercentage > 0);
        json.put("questions", questions);
        return json;
    }
}
